package app.db.dao

import com.calvodex.pam360.data.db.OrgDetail

/** The organisations that the signed-in user belongs to (MSP servers). */
interface OrgDetailDao {
    suspend fun insertOrgDetails(orgDetails: List<OrgDetail>)

    suspend fun getOrgDetails(): List<OrgDetail>
}
