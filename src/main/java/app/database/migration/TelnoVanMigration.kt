/*
 * Upgrades the Room schema from version 2 to 3 inside a single transaction. The two personal
 * category field tables gain an ISMANDATORY column and are rebuilt with a composite (CATEGORY_ID,
 * NAME) primary key, a cascading foreign key to personal_categories and a category-first unique
 * index. Each rebuild renames the old table to a backup, creates the new table, copies the rows
 * across and drops the backup. Categories whose highest-priority default field is not TAGS get a
 * TAGS field appended. personal_accounts is rebuilt the same way, and lookup indexes are added to
 * the four offline tables.
 */
package app.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.db.DbUtil
import com.zoho.apptics.crash.AppticsNonFatals

/**
 * The two string literals differ, so the start version is 2; the end version is 3.
 */
class TelnoVanMigration(dbUtil: DbUtil) : Migration(
  if ("pam" == "pmp") 1 else 2,
  3
) {

  /**
   * Each backup name holds the old rows while the new table is filled, and each index pair is the
   * old name-first index that is dropped and the category-first index that replaces it.
   */
  private val defaultFieldsBackupTable = "personal_category_default_fields_backup"

  private val defaultFieldsNameIndex = "index_personal_category_default_fields_NAME_CATEGORY_ID"

  private val defaultFieldsCategoryIndex = "index_personal_category_default_fields_CATEGORY_ID_NAME"

  private val customFieldsBackupTable = "personal_category_custom_fields_backup"

  private val customFieldsNameIndex = "index_personal_category_custom_fields_NAME_CATEGORY_ID"

  private val customFieldsCategoryIndex = "index_personal_category_custom_fields_CATEGORY_ID_NAME"

  private val renamedAccountsTable = "personal_accounts_renamed"

  private val accountsCategoryIndex = "index_personal_accounts_CATEGORYID_ACCOUNTID"

  private val resourcesCustomFieldsIndex =
    "index_offline_resources_custom_fields_RESOURCE_ID"

  private val offlineResourcesIndex = "index_offline_resources_ID"

  private val offlineAccountsIndex = "index_offline_accounts_ID"

  private val offlineAccountsCustomFieldsIndex =
    "index_offline_accounts_custom_fields_ACCOUNT_ID"

  override fun migrate(db: SupportSQLiteDatabase) {
    // Every step shares one transaction. If any step throws, setTransactionSuccessful is skipped
    // and endTransaction rolls them all back. The exception is reported and then rethrown.
    db.beginTransaction()
    try {
      // Tags
      db.execSQL("ALTER TABLE personal_category_default_fields ADD COLUMN ISMANDATORY INTEGER")
      // The column is added before the rename so that the backup has every column the INSERT ...
      // SELECT below names, ISMANDATORY included.
      db.execSQL("ALTER TABLE personal_category_default_fields RENAME TO $defaultFieldsBackupTable")

      db.execSQL(
        """
                    CREATE TABLE IF NOT EXISTS personal_category_default_fields (
                    NAME TEXT NOT NULL,
                    LABEL TEXT NOT NULL,
                    TYPE TEXT NOT NULL,
                    ISMANDATORY INTEGER,
                    CATEGORY_ID TEXT NOT NULL,
                    PRIORITY INTEGER NOT NULL,
                    PRIMARY KEY(CATEGORY_ID, NAME),
                    FOREIGN KEY(CATEGORY_ID)
                    REFERENCES personal_categories(CATEGORYID) ON UPDATE NO ACTION ON DELETE CASCADE
                    )
                """
      )

      // Renaming a table keeps its indexes, so this index still sits on the backup table and is
      // dropped by name; DROP INDEX without IF EXISTS throws if it is absent, which rolls back the
      // whole migration.
      db.execSQL("DROP INDEX $defaultFieldsNameIndex")
      db.execSQL(
        """
                    CREATE UNIQUE INDEX IF NOT EXISTS $defaultFieldsCategoryIndex 
                    ON personal_category_default_fields (CATEGORY_ID, NAME)
                """
      )

      db.execSQL(
        """
                    INSERT INTO personal_category_default_fields
                    SELECT NAME, LABEL, TYPE, ISMANDATORY, CATEGORY_ID, PRIORITY
                    FROM $defaultFieldsBackupTable
                    """
      )

      db.execSQL("DROP TABLE $defaultFieldsBackupTable")
      // SQLite fills a bare column beside MAX() from the row that holds the maximum, so NAME is
      // the category's highest-priority field. A category with no default fields returns no row
      // and gets no TAGS field.
      db.query(
        """
                    SELECT CATEGORY_ID, MAX(PRIORITY), NAME FROM personal_category_default_fields GROUP BY CATEGORY_ID
                    """
      ).use { cursor ->
        while (cursor.moveToNext()) {
          val category = cursor.getString(0)
          val priority = cursor.getInt(1)
          val last = cursor.getString(2)
          // Example: a category whose highest field sits at priority 4 and is not TAGS gets TAGS
          // at priority 5, marked mandatory; a category whose highest field is already TAGS is
          // left as it is.
          if (last != "TAGS") {
            db.execSQL(
              """
                            INSERT INTO personal_category_default_fields
                            (CATEGORY_ID, NAME, LABEL, TYPE, PRIORITY, ISMANDATORY)
                            VALUES (?, "TAGS", "Tags", "CHARACTER", ${priority + 1}, 1)
                        """,
              arrayOf<Any?>(category)
            )
          }
        }
      }

      // Custom field IS mandatory
      db.execSQL("ALTER TABLE personal_category_custom_fields ADD COLUMN ISMANDATORY INTEGER")
      // Same rebuild as the default fields, with DESCRIPTION and VALUE kept and no rows added
      // afterwards.
      db.execSQL("ALTER TABLE personal_category_custom_fields RENAME TO $customFieldsBackupTable")

      db.execSQL(
        """
                    CREATE TABLE IF NOT EXISTS personal_category_custom_fields (
                    NAME TEXT NOT NULL,
                    DESCRIPTION TEXT NOT NULL,
                    LABEL TEXT NOT NULL,
                    TYPE TEXT NOT NULL,
                    VALUE TEXT NOT NULL,
                    ISMANDATORY INTEGER,
                    CATEGORY_ID TEXT NOT NULL,
                    PRIORITY INTEGER NOT NULL,
                    PRIMARY KEY(CATEGORY_ID, NAME),
                    FOREIGN KEY(CATEGORY_ID)
                    REFERENCES personal_categories(CATEGORYID) ON UPDATE NO ACTION ON DELETE CASCADE
                    )
                """
      )

      db.execSQL("DROP INDEX $customFieldsNameIndex")
      db.execSQL(
        """
                    CREATE UNIQUE INDEX IF NOT EXISTS $customFieldsCategoryIndex 
                    ON personal_category_custom_fields (CATEGORY_ID, NAME)
                """
      )

      db.execSQL(
        """
                    INSERT INTO personal_category_custom_fields
                    SELECT NAME, DESCRIPTION, LABEL, TYPE, VALUE, ISMANDATORY, CATEGORY_ID, PRIORITY
                    FROM $customFieldsBackupTable
                    """
      )

      db.execSQL("DROP TABLE $customFieldsBackupTable")

      // Recreate the personal accounts table
      db.execSQL("ALTER TABLE personal_accounts RENAME TO $renamedAccountsTable")
      db.execSQL(
        """
                    CREATE TABLE IF NOT EXISTS personal_accounts (
                    CATEGORYID TEXT NOT NULL,
                    ACCOUNTID TEXT NOT NULL,
                    ACCOUNTTAGS TEXT NOT NULL,
                    ACCOUNTISFAVOURITE INTEGER NOT NULL,
                    ACCOUNTRAW TEXT NOT NULL,
                    ACCOUNTSORTFIELD TEXT NOT NULL,
                    PRIMARY KEY(CATEGORYID, ACCOUNTID))
                """
      )

      // The new index reuses the old name, which the renamed table's index still holds, so that
      // index has to be dropped first.
      db.execSQL("DROP INDEX $accountsCategoryIndex")
      db.execSQL(
        """
                    CREATE UNIQUE INDEX IF NOT EXISTS $accountsCategoryIndex 
                    ON personal_accounts (CATEGORYID, ACCOUNTID)
                """
      )

      // SELECT * copies by column position, so the new table's columns have to stay in the same
      // order as the old table's.
      db.execSQL("INSERT INTO personal_accounts SELECT * FROM $renamedAccountsTable")
      db.execSQL("DROP TABLE $renamedAccountsTable")

      // IF NOT EXISTS leaves each of these indexes as it is where it already exists.
      db.execSQL(
        """
                        CREATE INDEX IF NOT EXISTS $offlineResourcesIndex
                        ON offline_resources (ID)
                    """
      )

      db.execSQL(
        """
                        CREATE INDEX IF NOT EXISTS $resourcesCustomFieldsIndex
                        ON offline_resources_custom_fields (RESOURCE_ID)
                    """
      )

      db.execSQL(
        """
                       CREATE INDEX IF NOT EXISTS $offlineAccountsIndex
                       ON offline_accounts (ID)
                    """
      )

      db.execSQL(
        """
                        CREATE INDEX IF NOT EXISTS $offlineAccountsCustomFieldsIndex
                        ON offline_accounts_custom_fields (ACCOUNT_ID)
                    """
      )
      db.setTransactionSuccessful()
    } catch(e: Exception) {
      // The failure is recorded as a non-fatal and rethrown, so Room still sees the migration
      // fail; the finally block then rolls the transaction back.
      AppticsNonFatals.recordNonFatal(e)
      throw e
    }finally {
      db.endTransaction()
    }

  }
}
