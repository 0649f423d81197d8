/*
 * Serves pages of a Room query to the positional paging library and turns each row into a model
 * chosen by queryType. The constructor wraps the given SQL twice: once as a COUNT(*) for the
 * total, and once with LIMIT and OFFSET for a single page. Both reuse the original query's bound
 * arguments. loadInitial counts the rows, then picks a start and a size. Both loadInitial and
 * loadRange go through dispatchLoad, which builds the page query, runs readRows over the cursor
 * and hands a PageResult to a LoadCallbackHelper. An observer on the database's invalidation
 * tracker is added at most once, and isInvalid refreshes that tracker before answering.
 */
package app.db.dao

import callback.LoadCallbackHelper
import com.calvodex.pam360.data.model.AccountMeta
import com.calvodex.pam360.core.model.response.PersonalAccountDetails
import com.calvodex.pam360.data.model.TelnoVanDetails
import com.calvodex.pam360.data.model.ResourceMeta
import data.LoadDataAction
import pagedlist.Receiver
import pageresult.PageResult
import androidx.paging.PositionalDataSource
import com.calvodex.pam360.util.ResourceType
import room.InvalidationObserver
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import statement.CursorSQLiteStatement
import util.getColumnIndexOrThrow
import java.util.Collections
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class AccountPagingSource : PositionalDataSource<Any> {
    val database: RoomDatabase
    /**
     * This query is never run itself. Its SQL is copied into the count and page queries, and its
     * bindings are copied in through copyArgumentsFrom.
     */
    val query: RoomSQLiteQuery
    /**
     * Guards registerObserver so the observer is added to the tracker only once, even though the
     * constructor, countRows and isInvalid all call it, from any thread.
     */
    val initialized: AtomicBoolean
    /**
     * For SELECT * FROM t ORDER BY rowid, this holds SELECT COUNT(*) FROM ( SELECT * FROM t ORDER
     * BY rowid ).
     */
    val countQuery: String
    /**
     * Adds two placeholders after the caller's own, so a page query has query.argCount + 2
     * arguments, and the last two are LIMIT and then OFFSET.
     */
    val limitQuery: String
    /**
     * Built over the tables given to the constructor. This is the one object that registerObserver
     * hands to the tracker.
     */
    val observer: InvalidationObserver

    // Selects which row mapping readRows applies.
    var queryType = 0
    /**
     * The count SQL and page SQL are fixed here, from the query's text at construction time. The
     * observer is added before the constructor returns, so it is in place before the first count
     * or page is read.
     */
    constructor(
        database: RoomDatabase,
        sql: RoomSQLiteQuery,
        vararg tables: String,
    ) : super() {
        this.initialized = AtomicBoolean(false)
        this.database = database
        this.query = sql
        val inputQuery = StringBuilder("SELECT COUNT(*) FROM ( ")
        inputQuery.append(sql.sql)
        inputQuery.append(" )")
        this.countQuery = inputQuery.toString()
        val limitQueryInput = StringBuilder("SELECT * FROM ( ")
        limitQueryInput.append(sql.sql)
        limitQueryInput.append(" ) LIMIT ? OFFSET ?")
        this.limitQuery = limitQueryInput.toString()
        observer = InvalidationObserver(this, tables as Array<String>)
        registerObserver()
    }

    /**
     * Runs the primary constructor, then sets queryType. queryType is 0 until this line, but no
     * rows are read during construction, so that value is never used.
     */
    constructor(
        database: RoomDatabase,
        sql: RoomSQLiteQuery,
        tables: Array<String>,
        queryType: Int,
    ) : this(database, sql, *tables) {
        this.queryType = queryType
    }

    /**
     * Takes the query before the database and has an extra second parameter. It then does the same
     * as the constructor above.
     */
    constructor(
        sql: RoomSQLiteQuery,
        ignored: Any?,
        db: RoomDatabase,
        tables: Array<String>,
        queryType: Int,
    ) : this(db, sql, *tables) {
        this.queryType = queryType
    }

    /**
     * Returns false in every case. Rows are addressed by position, not by keys taken from
     * neighbouring items.
     */
    fun isContiguous(): Boolean {
        return false
    }

    /** The first page: the rows from the position that paging asks for, with the count of all rows. */
    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<Any>) {
        // The rows are counted first so the start and size can be fitted to the real total. The
        // same count is then passed to onResult.
        val count = countRows()
        // The requested start is rounded down to a page boundary, so a start of 45 with a page
        // size of 20 becomes 40. An empty table gives start 0 and size min(0 - 0, requested) = 0,
        // which sends dispatchLoad down its empty-page branch.
        val position = computeInitialLoadPosition(params, count)
        // The executor runs each task at once on the calling thread rather than handing it to
        // another thread.
        dispatchLoad(0, position, computeInitialLoadSize(params, position, count), Executor { it.run() }) { _, result ->
            callback.onResult(result.page, result.positionOffset, count)
        }
    }

    /**
     * Later pages take the same path with load type 1. No count is taken here.
     */
    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<Any>) {
        dispatchLoad(1, params.startPosition, params.loadSize, Executor { it.run() }) { _, result -> callback.onResult(result.page) }
    }

    /**
     * Adds the observer first if it is not there yet. The count then runs on a pooled query that
     * carries the caller's bindings.
     */
    fun countRows(): Int {
        registerObserver()
        val db = RoomSQLiteQuery.acquire(countQuery, query.argCount)
        db.copyArgumentsFrom(query)
        val sql = database.query(db)
        try {
            // A cursor with no row yields 0. Otherwise the first column of the first row is the
            // total.
            if (!sql.moveToFirst()) {
                return 0
            } else {
                return sql.getInt(0)
            }
        } finally {
            // Both are freed on every path, including a throw from getInt. release returns the
            // query to Room's pool, so it must not be touched afterwards.
            sql.close()
            db.release()
        }
    }

    /**
     * As the two callers pass them, state is the start position and key is the number of rows.
     * loadType is 0 from loadInitial and 1 from loadRange.
     */
    fun dispatchLoad(
        loadType: Int,
        state: Int,
        key: Int,
        executor: Executor,
        advanceType: Receiver,
    ) {
        val getType = LoadCallbackHelper(
            this,
            loadType,
            executor,
            advanceType
        )
        // A size of 0, as with an empty table, yields an empty page at the given position and
        // never touches the database.
        if (key == 0) {
            val type = PageResult(Collections.emptyList<Any>(), 0, 0, state)
            // The page is handed to the receiver only when dispatchInvalidResultIfInvalid returns
            // false.
            if (!getType.dispatchInvalidResultIfInvalid()) getType.dispatchResultToReceiver(type)
        } else {
            // For position 40 and size 20, this binds LIMIT 20 OFFSET 40 after the caller's own
            // arguments.
            val pageQuery = buildLimitQuery(state, key)
            val cursor = database.query(pageQuery)
            // All rows are read into a list before the cursor closes. The finally block frees the
            // cursor and the pooled query even if readRows throws. In that case the exception
            // propagates and nothing is dispatched.
            val tables = try {
                readRows(CursorSQLiteStatement(cursor))
            } finally {
                cursor.close()
                pageQuery.release()
            }
            // The check is made again after the query ran, so when dispatchInvalidResultIfInvalid
            // returns true, rows read from a changed table are not handed on.
            if (!getType.dispatchInvalidResultIfInvalid()) getType.dispatchResultToReceiver(PageResult(tables, 0, 0, state))
        }
    }

    // The first argument is bound to OFFSET, the second to LIMIT.
    fun buildLimitQuery(
        limit: Int,
        queryString: Int,
    ): RoomSQLiteQuery {
        // The query comes from Room's pool with room for the caller's arguments plus two.
        // copyArgumentsFrom fills indices 1 to query.argCount and leaves the last two for paging.
        val db = RoomSQLiteQuery.acquire(limitQuery, query.argCount + 2)
        db.copyArgumentsFrom(query)
        // Indices start at 1. argCount - 1 is the LIMIT placeholder and takes queryString, the row
        // count. argCount is OFFSET and takes limit, the start. With one caller argument, argCount
        // is 3, so LIMIT is index 2 and OFFSET is index 3.
        db.bindLong(db.argCount - 1, queryString.toLong())
        db.bindLong(db.argCount, limit.toLong())
        return db
    }

    /**
     * Also adds the observer if that has not happened yet.
     */
    override val isInvalid: Boolean get() {
        registerObserver()
        val database = database.invalidationTracker
        // Refreshing synchronously lets table changes that are already committed reach the
        // observer before the inherited flag is read. Without this, the flag can lag behind a
        // write.
        database.refreshVersionsSync()
        return super.isInvalid

    }

    fun registerObserver() {
        // Only the one caller whose compareAndSet flips false to true adds the observer. Every
        // later call does nothing.
        if (initialized.compareAndSet(false, true)) {
            val database = database.invalidationTracker
            database.addObserver(observer)
        }
    }

    /**
     * Maps every row of the page cursor to a model chosen by queryType: 0-1 AccountMeta, 2-4
     * TelnoVanDetails, 5-7 PersonalAccountDetails, and 8, 9, 10 or any other value
     * ResourceMeta. Column indices are looked up once per page. getColumnIndexOrThrow throws if
     * the query does not select one of the listed names, so the SQL must return every column its
     * type reads.
     */
    fun readRows(statement: CursorSQLiteStatement): ArrayList<Any> {
        val list: ArrayList<Any>
        // The cases repeat one another: 1 maps rows like 0, 3 and 4 like 2, 6 and 7 like 5, and 9,
        // 10 and the else branch like 8. A change to one mapping has to be made in each of its
        // copies.
        when (queryType) {
            0 -> {
                val cursor = statement.cursor
                // DeleteAllDao asks pagedQuery for type 0 over SELECT * FROM
                // in_memory_account_metas, so that table has to hold all fifteen names looked up
                // here.
                val numIndex = getColumnIndexOrThrow(statement, "ID")
                val nameIndex = getColumnIndexOrThrow(statement, "NAME")
                val isFavouriteAccountIndex = getColumnIndexOrThrow(statement, "IS_FAVOURITE")
                val reasonRequiredIndex = getColumnIndexOrThrow(statement, "isReasonRequired")
                val isTicketIdRequiredIndex = getColumnIndexOrThrow(statement, "isTicketIdRequired")
                val ticketIdRequiredIndex = getColumnIndexOrThrow(statement, "isTicketIdRequiredAcw")
                val ticketIdRequiredMandatoryIndex =
                    getColumnIndexOrThrow(statement, "isTicketIdRequiredMandatory")
                val isPasswordIdIndex = getColumnIndexOrThrow(statement, "passwordId")
                val passwordStatusIndex = getColumnIndexOrThrow(statement, "passwordStatus")
                val passwordPolicyStatusIndex = getColumnIndexOrThrow(statement, "accountPasswordPolicy")
                val autoLogOnStatusIndex = getColumnIndexOrThrow(statement, "autoLogOnStatus")
                val autoLogListIndex = getColumnIndexOrThrow(statement, "autoLogList")
                val descriptionIndex = getColumnIndexOrThrow(statement, "accountDescription")
                val totpConfiguredIndex = getColumnIndexOrThrow(statement, "isTotpConfigured")
                val totpValidityIndex = getColumnIndexOrThrow(statement, "totpValidity")
                list = ArrayList()
                while (cursor.moveToNext()) {
                    val id = statement.getText(numIndex)
                    val name = statement.getText(nameIndex)
                    // Flags are stored as integers, and any nonzero value counts as true. Because
                    // getLong is narrowed with toInt before the test, 4294967296 becomes 0 and so
                    // reads as false.
                    val isFavourite = cursor.getLong(isFavouriteAccountIndex).toInt() != 0
                    val isReasonRequired = cursor.getLong(reasonRequiredIndex).toInt() != 0
                    val isTicketIdRequired = cursor.getLong(isTicketIdRequiredIndex).toInt() != 0
                    val isTicketIdRequiredAcw = cursor.getLong(ticketIdRequiredIndex).toInt() != 0
                    val isTicketIdRequiredMandatory = cursor.getLong(ticketIdRequiredMandatoryIndex).toInt() != 0
                    // Only autoLogOnStatus, autoLogList and accountDescription are checked for
                    // NULL before they are read. The other text columns are read directly.
                    // totpValidity is narrowed from Long to Int.
                    val passwordItem = AccountMeta(
                        id,
                        name,
                        isFavourite,
                        isReasonRequired,
                        isTicketIdRequired,
                        isTicketIdRequiredAcw,
                        isTicketIdRequiredMandatory,
                        statement.getText(isPasswordIdIndex),
                        statement.getText(passwordStatusIndex),
                        statement.getText(passwordPolicyStatusIndex),
                        if (cursor.isNull(autoLogOnStatusIndex)) null else statement.getText(
                            autoLogOnStatusIndex
                        ),
                        LoadDataAction.toList(if (cursor.isNull(autoLogListIndex)) null else statement.getText(autoLogListIndex)),
                        if (cursor.isNull(descriptionIndex)) null else statement.getText(descriptionIndex),
                        cursor.getLong(totpConfiguredIndex).toInt() != 0,
                        cursor.getLong(totpValidityIndex).toInt()
                    )
                    list.add(passwordItem)
                }
                return list
            }

            1 -> {
                val cursor = statement.cursor
                val numIndex = getColumnIndexOrThrow(statement, "ID")
                val nameIndex = getColumnIndexOrThrow(statement, "NAME")
                val isFavouriteAccountIndex = getColumnIndexOrThrow(statement, "IS_FAVOURITE")
                val reasonRequiredIndex = getColumnIndexOrThrow(statement, "isReasonRequired")
                val isTicketIdRequiredIndex = getColumnIndexOrThrow(statement, "isTicketIdRequired")
                val ticketIdRequiredIndex = getColumnIndexOrThrow(statement, "isTicketIdRequiredAcw")
                val ticketIdRequiredMandatoryIndex =
                    getColumnIndexOrThrow(statement, "isTicketIdRequiredMandatory")
                val isPasswordIdIndex = getColumnIndexOrThrow(statement, "passwordId")
                val passwordStatusIndex = getColumnIndexOrThrow(statement, "passwordStatus")
                val passwordPolicyStatusIndex = getColumnIndexOrThrow(statement, "accountPasswordPolicy")
                val autoLogOnStatusIndex = getColumnIndexOrThrow(statement, "autoLogOnStatus")
                val autoLogListIndex = getColumnIndexOrThrow(statement, "autoLogList")
                val descriptionIndex = getColumnIndexOrThrow(statement, "accountDescription")
                val totpConfiguredIndex = getColumnIndexOrThrow(statement, "isTotpConfigured")
                val totpValidityIndex = getColumnIndexOrThrow(statement, "totpValidity")
                list = ArrayList()
                while (cursor.moveToNext()) {
                    val id = statement.getText(numIndex)
                    val name = statement.getText(nameIndex)
                    val isFavourite = cursor.getLong(isFavouriteAccountIndex).toInt() != 0
                    val isReasonRequired = cursor.getLong(reasonRequiredIndex).toInt() != 0
                    val isTicketIdRequired = cursor.getLong(isTicketIdRequiredIndex).toInt() != 0
                    val isTicketIdRequiredAcw = cursor.getLong(ticketIdRequiredIndex).toInt() != 0
                    val isTicketIdRequiredMandatory = cursor.getLong(ticketIdRequiredMandatoryIndex).toInt() != 0
                    val passwordItem = AccountMeta(
                        id,
                        name,
                        isFavourite,
                        isReasonRequired,
                        isTicketIdRequired,
                        isTicketIdRequiredAcw,
                        isTicketIdRequiredMandatory,
                        statement.getText(isPasswordIdIndex),
                        statement.getText(passwordStatusIndex),
                        statement.getText(passwordPolicyStatusIndex),
                        if (cursor.isNull(autoLogOnStatusIndex)) null else statement.getText(
                            autoLogOnStatusIndex
                        ),
                        LoadDataAction.toList(if (cursor.isNull(autoLogListIndex)) null else statement.getText(autoLogListIndex)),
                        if (cursor.isNull(descriptionIndex)) null else statement.getText(descriptionIndex),
                        cursor.getLong(totpConfiguredIndex).toInt() != 0,
                        cursor.getLong(totpValidityIndex).toInt()
                    )
                    list.add(passwordItem)
                }
                return list
            }

            // Category rows. AccountDaoImpl.getCategories asks for type 3 with SELECT * FROM
            // personal_categories. Icon, id, name and the default flag go through the constructor.
            // CATEGORYTYPE is assigned afterwards as a property.
            2 -> {
                val cursor = statement.cursor
                val getIconItem = getColumnIndexOrThrow(statement, "CATEGORYICON")
                val getBackgroundItem = getColumnIndexOrThrow(statement, "CATEGORYID")
                val getContentItem = getColumnIndexOrThrow(statement, "CATEGORYNAME")
                val getWarningItem = getColumnIndexOrThrow(statement, "ISDEFAULTCATEGORY")
                val getErrorItem = getColumnIndexOrThrow(statement, "CATEGORYTYPE")
                list = ArrayList()
                while (cursor.moveToNext()) {
                    val item = TelnoVanDetails(
                        statement.getText(getIconItem),
                        statement.getText(getBackgroundItem),
                        statement.getText(getContentItem),
                        cursor.getLong(getWarningItem).toInt() != 0
                    )
                    // A NULL CATEGORYTYPE leaves type as null instead of being read as text.
                    if (cursor.isNull(getErrorItem)) item.type = null
                    else item.type = statement.getText(getErrorItem)
                    list.add(item)
                }
                return list
            }

            3 -> {
                val cursor = statement.cursor
                val getIconItem = getColumnIndexOrThrow(statement, "CATEGORYICON")
                val getBackgroundItem = getColumnIndexOrThrow(statement, "CATEGORYID")
                val getContentItem = getColumnIndexOrThrow(statement, "CATEGORYNAME")
                val getWarningItem = getColumnIndexOrThrow(statement, "ISDEFAULTCATEGORY")
                val getErrorItem = getColumnIndexOrThrow(statement, "CATEGORYTYPE")
                list = ArrayList()
                while (cursor.moveToNext()) {
                    val item = TelnoVanDetails(
                        statement.getText(getIconItem),
                        statement.getText(getBackgroundItem),
                        statement.getText(getContentItem),
                        cursor.getLong(getWarningItem).toInt() != 0
                    )
                    if (cursor.isNull(getErrorItem)) item.type = null
                    else item.type = statement.getText(getErrorItem)
                    list.add(item)
                }
                return list
            }

            4 -> {
                val cursor = statement.cursor
                val getIconItem = getColumnIndexOrThrow(statement, "CATEGORYICON")
                val getBackgroundItem = getColumnIndexOrThrow(statement, "CATEGORYID")
                val getContentItem = getColumnIndexOrThrow(statement, "CATEGORYNAME")
                val getWarningItem = getColumnIndexOrThrow(statement, "ISDEFAULTCATEGORY")
                val getErrorItem = getColumnIndexOrThrow(statement, "CATEGORYTYPE")
                list = ArrayList()
                while (cursor.moveToNext()) {
                    val item = TelnoVanDetails(
                        statement.getText(getIconItem),
                        statement.getText(getBackgroundItem),
                        statement.getText(getContentItem),
                        cursor.getLong(getWarningItem).toInt() != 0
                    )
                    if (cursor.isNull(getErrorItem)) item.type = null
                    else item.type = statement.getText(getErrorItem)
                    list.add(item)
                }
                return list
            }

            // These are the same six columns that AccountDaoImpl.getAccount reads by position.
            // Here they are found by name, so SELECT * over personal_accounts or
            // advanced_search_personal_accounts (types 5 and 6 there) works whatever the table's
            // column order.
            5 -> {
                val cursor = statement.cursor
                val numCategoryId = getColumnIndexOrThrow(statement, "CATEGORYID")
                val numAccountId = getColumnIndexOrThrow(statement, "ACCOUNTID")
                val numAccountIsFavourite = getColumnIndexOrThrow(statement, "ACCOUNTISFAVOURITE")
                val numAccountTags = getColumnIndexOrThrow(statement, "ACCOUNTTAGS")
                val numAccountRaw = getColumnIndexOrThrow(statement, "ACCOUNTRAW")
                val numAccountSortField = getColumnIndexOrThrow(statement, "ACCOUNTSORTFIELD")
                list = ArrayList()
                while (cursor.moveToNext()) {
                    val item = PersonalAccountDetails(
                        statement.getText(numCategoryId),
                        statement.getText(numAccountId),
                        cursor.getLong(numAccountIsFavourite).toInt() != 0,
                        statement.getText(numAccountTags),
                        statement.getText(numAccountRaw),
                        statement.getText(numAccountSortField)
                    )
                    list.add(item)
                }
                return list
            }

            6 -> {
                val cursor = statement.cursor
                val numCategoryId = getColumnIndexOrThrow(statement, "CATEGORYID")
                val numAccountId = getColumnIndexOrThrow(statement, "ACCOUNTID")
                val numAccountIsFavourite = getColumnIndexOrThrow(statement, "ACCOUNTISFAVOURITE")
                val numAccountTags = getColumnIndexOrThrow(statement, "ACCOUNTTAGS")
                val numAccountRaw = getColumnIndexOrThrow(statement, "ACCOUNTRAW")
                val numAccountSortField = getColumnIndexOrThrow(statement, "ACCOUNTSORTFIELD")
                list = ArrayList()
                while (cursor.moveToNext()) {
                    val item = PersonalAccountDetails(
                        statement.getText(numCategoryId),
                        statement.getText(numAccountId),
                        cursor.getLong(numAccountIsFavourite).toInt() != 0,
                        statement.getText(numAccountTags),
                        statement.getText(numAccountRaw),
                        statement.getText(numAccountSortField)
                    )
                    list.add(item)
                }
                return list
            }

            7 -> {
                val cursor = statement.cursor
                val numCategoryId = getColumnIndexOrThrow(statement, "CATEGORYID")
                val numAccountId = getColumnIndexOrThrow(statement, "ACCOUNTID")
                val numAccountIsFavourite = getColumnIndexOrThrow(statement, "ACCOUNTISFAVOURITE")
                val numAccountTags = getColumnIndexOrThrow(statement, "ACCOUNTTAGS")
                val numAccountRaw = getColumnIndexOrThrow(statement, "ACCOUNTRAW")
                val numAccountSortField = getColumnIndexOrThrow(statement, "ACCOUNTSORTFIELD")
                list = ArrayList()
                while (cursor.moveToNext()) {
                    val item = PersonalAccountDetails(
                        statement.getText(numCategoryId),
                        statement.getText(numAccountId),
                        cursor.getLong(numAccountIsFavourite).toInt() != 0,
                        statement.getText(numAccountTags),
                        statement.getText(numAccountRaw),
                        statement.getText(numAccountSortField)
                    )
                    list.add(item)
                }
                return list
            }

            // Resource rows. CategoryDaoImpl selects exactly these five columns for types 8 to 11.
            // A NULL RESOURCE_ACCOUNTS_NUMBER stays null rather than becoming 0. The TYPE text
            // goes through findResourceType.
            8 -> {
                val cursor = statement.cursor
                val numResourceAccountParent = getColumnIndexOrThrow(statement, "RESOURCE_ACCOUNTS_NUMBER")
                val getTitleLabelItem = getColumnIndexOrThrow(statement, "DESCRIPTION")
                val getSecretIdItem = getColumnIndexOrThrow(statement, "ID")
                val getSecretNameItem = getColumnIndexOrThrow(statement, "NAME")
                val resourceAssetTypeLabel = getColumnIndexOrThrow(statement, "TYPE")
                list = ArrayList()
                while (cursor.moveToNext()) {
                    list.add(
                        ResourceMeta(
                            if (!cursor.isNull(numResourceAccountParent)) cursor.getLong(
                                numResourceAccountParent
                            ).toInt() else null,
                            statement.getText(getTitleLabelItem),
                            statement.getText(getSecretIdItem),
                            statement.getText(getSecretNameItem),
                            findResourceType(statement.getText(resourceAssetTypeLabel))
                        )
                    )
                }
                return list
            }

            9 -> {
                val cursor = statement.cursor
                val numResourceAccountParent = getColumnIndexOrThrow(statement, "RESOURCE_ACCOUNTS_NUMBER")
                val getTitleLabelItem = getColumnIndexOrThrow(statement, "DESCRIPTION")
                val getSecretIdItem = getColumnIndexOrThrow(statement, "ID")
                val getSecretNameItem = getColumnIndexOrThrow(statement, "NAME")
                val resourceAssetTypeLabel = getColumnIndexOrThrow(statement, "TYPE")
                list = ArrayList()
                while (cursor.moveToNext()) {
                    list.add(
                        ResourceMeta(
                            if (!cursor.isNull(numResourceAccountParent)) cursor.getLong(
                                numResourceAccountParent
                            ).toInt() else null,
                            statement.getText(getTitleLabelItem),
                            statement.getText(getSecretIdItem),
                            statement.getText(getSecretNameItem),
                            findResourceType(statement.getText(resourceAssetTypeLabel))
                        )
                    )
                }
                return list
            }

            10 -> {
                val cursor = statement.cursor
                val numResourceAccountParent = getColumnIndexOrThrow(statement, "RESOURCE_ACCOUNTS_NUMBER")
                val getTitleLabelItem = getColumnIndexOrThrow(statement, "DESCRIPTION")
                val getSecretIdItem = getColumnIndexOrThrow(statement, "ID")
                val getSecretNameItem = getColumnIndexOrThrow(statement, "NAME")
                val resourceAssetTypeLabel = getColumnIndexOrThrow(statement, "TYPE")
                list = ArrayList()
                while (cursor.moveToNext()) {
                    list.add(
                        ResourceMeta(
                            if (!cursor.isNull(numResourceAccountParent)) cursor.getLong(
                                numResourceAccountParent
                            ).toInt() else null,
                            statement.getText(getTitleLabelItem),
                            statement.getText(getSecretIdItem),
                            statement.getText(getSecretNameItem),
                            findResourceType(statement.getText(resourceAssetTypeLabel))
                        )
                    )
                }
                return list
            }

            else -> {
                val cursor = statement.cursor
                val numResourceAccountParent = getColumnIndexOrThrow(statement, "RESOURCE_ACCOUNTS_NUMBER")
                val getTitleLabelItem = getColumnIndexOrThrow(statement, "DESCRIPTION")
                val getSecretIdItem = getColumnIndexOrThrow(statement, "ID")
                val getSecretNameItem = getColumnIndexOrThrow(statement, "NAME")
                val resourceAssetTypeLabel = getColumnIndexOrThrow(statement, "TYPE")
                list = ArrayList()
                while (cursor.moveToNext()) {
                    list.add(
                        ResourceMeta(
                            if (!cursor.isNull(numResourceAccountParent)) cursor.getLong(
                                numResourceAccountParent
                            ).toInt() else null,
                            statement.getText(getTitleLabelItem),
                            statement.getText(getSecretIdItem),
                            statement.getText(getSecretNameItem),
                            findResourceType(statement.getText(resourceAssetTypeLabel))
                        )
                    )
                }
                return list
            }
        }
    }

    companion object {
        // Moved here from app.session.ServiceFactory, which stays out of the build.
        @JvmStatic
        fun findResourceType(resourceName: String): ResourceType {
            // When fromResourceType returns null, the result is OTHER with the unmatched text
            // written into its resourceName. A type string that matches no entry therefore yields
            // OTHER carrying that string.
            return ResourceType.fromResourceType(resourceName) ?: ResourceType.OTHER.apply { this.resourceName = resourceName }
        }
    }
}
