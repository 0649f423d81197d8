/*
 * Keeps the signed-in user's organisations in the organizations table, replacing the whole list on
 * each save and reading it back sorted by name, on Dispatchers.IO.
 */
package app.db.dao

import androidx.room.RoomDatabase
import com.calvodex.pam360.data.db.OrgDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The organisations' DAO, written in the place of the one Room's compiler makes. */
class OrgDetailDao_Impl(private val database: RoomDatabase) : OrgDetailDao {

    /**
     * The delete and the inserts share one transaction, so organisations absent from the new list
     * are dropped, an empty list empties the table, and a failure keeps the old rows.
     */
    override suspend fun insertOrgDetails(orgDetails: List<OrgDetail>) = withContext(Dispatchers.IO) {
        val db = database.openHelper.writableDatabase
        database.runInTransaction {
            db.execSQL("DELETE FROM organizations")
            orgDetails.forEach {
                db.execSQL(
                    "INSERT OR REPLACE INTO organizations (ORGID, ORGNAME, ORGURLNAME, ISMOBILEOFFLINEDISABLED, ISSELECTEDORG) VALUES (?, ?, ?, ?, ?)",
                    arrayOf(it.orgId, it.orgName, it.orgUrlName, if (it.isMobileOfflineDisabled) 1 else 0, if (it.isSelected) 1 else 0)
                )
            }
        }
    }

    /**
     * Columns are read by position in OrgDetail's constructor order; any non-zero flag counts as
     * true.
     */
    override suspend fun getOrgDetails(): List<OrgDetail> = withContext(Dispatchers.IO) {
        database.openHelper.writableDatabase
            .query("SELECT ORGID, ISMOBILEOFFLINEDISABLED, ISSELECTEDORG, ORGNAME, ORGURLNAME FROM organizations ORDER BY ORGNAME")
            .use { c -> generateSequence { if (c.moveToNext()) OrgDetail(c.getString(0), c.getInt(1) != 0, c.getInt(2) != 0, c.getString(3), c.getString(4)) else null }.toList() }
    }
}
