/*
 * Builds a database file by hand in the shape a version-2 app left it, stamps it version 2, then
 * opens it through the app's own database provider so the migration to version 3 runs, and checks
 * what came out. Every table except the personal ones comes from AppDatabaseOpenDelegate.TABLES.
 * The four personal_ tables are written here in their older shape, with a few seed rows. The
 * assertions read the migrated file through the same open helper: the schema version, an added
 * TAGS field, the new ISMANDATORY column, the rows that were kept, and the re-created indices.
 */
package app.database.migration

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.core.database.AppDatabaseOpenDelegate
import dagger.hilt.internal.GeneratedComponentManager
import di.HiltComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** A version-2 database, as the previous app version left it, opened by the app's database. */
@RunWith(PamTestRunner::class)
class TelnoVanMigrationTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun version2DatabaseMovesToVersion3() {
        // Deleting first makes each run start with no file. A file left at version 3 by an earlier
        // run would open without migrating, and the test would check nothing.
        context.deleteDatabase("pam_database")
        context.openOrCreateDatabase("pam_database", Context.MODE_PRIVATE, null).apply {
            // Every current table statement is reused except those whose text contains personal_
            // anywhere. Only the personal tables then differ from the version-3 schema, so only
            // the personal part of the migration has work to do.
            AppDatabaseOpenDelegate.TABLES.filterNot { it.contains("personal_") }.forEach(::execSQL)
            execSQL("CREATE TABLE personal_categories (CATEGORYICON TEXT NOT NULL, CATEGORYID TEXT NOT NULL, CATEGORYNAME TEXT NOT NULL, ISDEFAULTCATEGORY INTEGER NOT NULL, CATEGORYTYPE TEXT, PRIMARY KEY(CATEGORYID))")
            execSQL("CREATE TABLE personal_category_default_fields (NAME TEXT NOT NULL, LABEL TEXT NOT NULL, TYPE TEXT NOT NULL, CATEGORY_ID TEXT NOT NULL, PRIORITY INTEGER NOT NULL, PRIMARY KEY(NAME, CATEGORY_ID))")
            execSQL("CREATE UNIQUE INDEX index_personal_category_default_fields_NAME_CATEGORY_ID ON personal_category_default_fields (NAME, CATEGORY_ID)")
            // This custom fields table has no ISMANDATORY column. The test expects the migration
            // to add it and leave NULL in the row that already exists.
            execSQL("CREATE TABLE personal_category_custom_fields (NAME TEXT NOT NULL, DESCRIPTION TEXT NOT NULL, LABEL TEXT NOT NULL, TYPE TEXT NOT NULL, VALUE TEXT NOT NULL, CATEGORY_ID TEXT NOT NULL, PRIORITY INTEGER NOT NULL, PRIMARY KEY(NAME, CATEGORY_ID))")
            execSQL("CREATE UNIQUE INDEX index_personal_category_custom_fields_NAME_CATEGORY_ID ON personal_category_custom_fields (NAME, CATEGORY_ID)")
            execSQL("CREATE TABLE personal_accounts (CATEGORYID TEXT NOT NULL, ACCOUNTID TEXT NOT NULL, ACCOUNTTAGS TEXT NOT NULL, ACCOUNTISFAVOURITE INTEGER NOT NULL, ACCOUNTRAW TEXT NOT NULL, ACCOUNTSORTFIELD TEXT NOT NULL, PRIMARY KEY(CATEGORYID, ACCOUNTID))")
            execSQL("CREATE UNIQUE INDEX index_personal_accounts_CATEGORYID_ACCOUNTID ON personal_accounts (CATEGORYID, ACCOUNTID)")
            // Category 1 gets no TAGS default field and category 2 gets one. This covers both
            // branches of the rule checked below: add the field when it is missing, keep it when
            // it is there.
            execSQL("INSERT INTO personal_categories VALUES ('web', '1', 'Web Accounts', 1, 'web'), ('note', '2', 'Notes', 0, 'note')")
            // Category 1's highest PRIORITY is 2 (PASSWORD). An added TAGS row should therefore
            // land at 3, which is the value asserted further down.
            execSQL("INSERT INTO personal_category_default_fields VALUES ('ACCOUNTNAME', 'Account Name', 'CHARACTER', '1', 1), ('PASSWORD', 'Password', 'PASSWORD', '1', 2), ('ACCOUNTNAME', 'Title', 'CHARACTER', '2', 1), ('TAGS', 'Tags', 'CHARACTER', '2', 2)")
            execSQL("INSERT INTO personal_category_custom_fields VALUES ('NOTES', 'Free text', 'Notes', 'CHARACTER', '', '1', 3)")
            execSQL("INSERT INTO personal_accounts VALUES ('1', '7', 'work', 1, 'sealed', 'Mail')")
            // Assigning version writes SQLite's user_version. Closing releases the file, so the
            // app's helper opens it, reads 2, and runs the 2→3 step.
            version = 2
            close()
        }

        // Going through the Hilt singleton component on the application context yields the same
        // database provider the app itself injects.
        val component = ((context as GeneratedComponentManager<*>).generatedComponent() as HiltComponentHolder).singletonComponent
        // Nothing migrates until writableDatabase is asked for. This call opens the file and runs
        // the upgrade before any assertion reads it.
        val db = component.appDatabaseProvider.get().openHelper.writableDatabase

        assertEquals(3, db.version)
        // a category without a tags field gets one after its last field; one that has it keeps it
        db.query("SELECT NAME, PRIORITY, ISMANDATORY FROM personal_category_default_fields WHERE CATEGORY_ID = '1' ORDER BY PRIORITY").use {
            // generateSequence ends at the first null, which is when moveToNext returns false.
            // That collects every row of category 1 in PRIORITY order.
            val rows = generateSequence { if (it.moveToNext()) Triple(it.getString(0), it.getInt(1), it.getInt(2)) else null }.toList()
            assertEquals(listOf("ACCOUNTNAME", "PASSWORD", "TAGS"), rows.map { r -> r.first })
            // The added TAGS row is checked: priority 3, one past PASSWORD's 2, and ISMANDATORY
            // set to 1.
            assertEquals(3 to 1, rows.last().second to rows.last().third)
        }
        // Exactly one TAGS row for category 2 shows that the existing field was neither dropped
        // nor duplicated.
        db.query("SELECT COUNT(*) FROM personal_category_default_fields WHERE CATEGORY_ID = '2' AND NAME = 'TAGS'").use {
            it.moveToFirst(); assertEquals(1, it.getInt(0))
        }
        // the other rows are kept, and the custom fields have the mandatory flag too
        db.query("SELECT LABEL, ISMANDATORY FROM personal_category_custom_fields").use {
            // Only one custom field row was inserted, so moveToFirst lands on it. Its label
            // survived, and its new ISMANDATORY column is NULL.
            it.moveToFirst(); assertEquals("Notes", it.getString(0)); assertTrue(it.isNull(1))
        }
        db.query("SELECT ACCOUNTSORTFIELD FROM personal_accounts WHERE ACCOUNTID = '7'").use {
            it.moveToFirst(); assertEquals("Mail", it.getString(0))
        }
        // sqlite_master lists every index in the file by name, so the set covers indices on all
        // tables, not only the personal ones.
        val indices = db.query("SELECT name FROM sqlite_master WHERE type = 'index'").use {
            generateSequence { if (it.moveToNext()) it.getString(0) else null }.toSet()
        }
        // The expected names put CATEGORY_ID before NAME, while the version-2 indices were created
        // as NAME then CATEGORY_ID. containsAll lets other indices exist beside these four.
        assertTrue(indices.containsAll(listOf("index_personal_category_default_fields_CATEGORY_ID_NAME",
            "index_personal_category_custom_fields_CATEGORY_ID_NAME", "index_offline_resources_ID", "index_offline_accounts_ID")))
    }
}
