/*
 * Drives the accounts screen under Robolectric. accountsOf signs in to the server that
 * StandInServer starts, builds home and waits for its resource list. It taps the named resource's
 * row, then builds AccountsActivity from the intent home started and waits for account rows. Tests
 * then click rows, buttons and sheets found through the text helpers. They poll with
 * StandInServer.waitUntil wherever the server answers asynchronously, and idle the main looper
 * where only posted UI work must run. Tests that change the server's data start it themselves and
 * pass signIn = false.
 */
package app.accounts.ui

import app.customfield.CustomFieldHolder
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.listeners.AccountDetailsBottomSheet
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.R
import com.calvodex.pam360.ui.MainActivity
import com.calvodex.pam360.ui.accounts.AccountsActivity
import di.HiltComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pamserver.StandInServer

/** A resource's accounts opened from home, the resource's details, an account's details sheet from its row, its password, its access request, check-out and check-in and its star, against the stand-in. */
@RunWith(PamTestRunner::class)
class AccountsScreenTest {
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent

    /** The list's rows as its adapter binds them. */
    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { position ->
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each row is created and bound through the adapter by hand, not laid out by the list, so
        // every position is returned even if off screen; clicks on these views run the bound
        // listeners.
        adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
    }

    /**
     * Collects the texts depth-first in child order; any TextView subclass, such as a button or
     * edit field, counts, and other leaf views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** The text view that reads [label] under [view]. */
    private fun labelled(view: View, label: String): View? = when {
        // The first match in depth-first order wins; null when nothing reads the label, which
        // callers turn into a failure with !!.
        view is TextView && view.text.toString() == label -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { labelled(view.getChildAt(it), label) }
        else -> null
    }

    private fun accountsOfTheFirstResource(): AccountsFragment = accountsOf("dc-01")

    private fun accountsOf(resource: String, signIn: Boolean = true): AccountsFragment {
        // With signIn false the caller must already have started the server and signed in.
        if (signIn) StandInServer.signedIn(component, StandInServer.start(), "1")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The lookup runs on every call, so each wait reads the list as home's fragment shows it
        // at that moment.
        val resources = { home.supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById<RecyclerView>(R.id.resourceRecyclerView) }
        // A count of one or fewer rows keeps waiting.
        StandInServer.waitUntil { (resources().adapter?.itemCount ?: 0) > 1 }
        // Clicking the first row that shows the name makes home start AccountsActivity, which the
        // next line picks up from the shadow.
        rows(resources()).first { texts(it).contains(resource) }.performClick()
        val screen = Robolectric.buildActivity(AccountsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // single fails the test unless exactly one AccountsFragment is present.
        val fragment = screen.supportFragmentManager.fragments.filterIsInstance<AccountsFragment>().single()
        StandInServer.waitUntil { fragment.accountsAdapter.itemCount > 0 }
        return fragment
    }

    @Test
    fun backClosesTheSearchFirstAndThenLeaves() {
        val accounts = accountsOfTheFirstResource()
        accounts.binding.searchView.performClick()
        // Idling runs the click's posted work before the search container's visibility is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, accounts.binding.searchContainer.visibility)
        accounts.requireActivity().onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // The first back press only closes the search: the container is no longer visible (GONE or
        // INVISIBLE both pass) and the activity keeps running.
        assertTrue(accounts.binding.searchContainer.visibility != View.VISIBLE && !accounts.requireActivity().isFinishing)
        accounts.requireActivity().onBackPressedDispatcher.onBackPressed()
        // With the search closed, the second press finishes the screen.
        assertTrue(accounts.requireActivity().isFinishing)
    }

    @Test
    fun aResourcesAccountsOpenFromHomeAndAnAccountsDetailsFromItsRow() {
        val accounts = accountsOfTheFirstResource()
        assertEquals("dc-01", accounts.binding.tvResourceName.text.toString())
        rows(accounts.binding.accountsRecyclerView).first().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The details sheet is a child fragment of the accounts fragment, found by its tag
        // account_details.
        val sheet = accounts.childFragmentManager.findFragmentByTag("account_details") as AccountDetailsBottomSheet
        // "Last accessed" appearing is taken as the sign that the sheet's details have loaded from
        // the server.
        StandInServer.waitUntil { texts(sheet.requireView()).contains("Last accessed") }
        assertTrue(texts(sheet.requireView()).contains("Administrator"))
    }

    @Test
    fun anAccountsStarMarksItAsFavouriteOnTheServer() {
        val accounts = accountsOfTheFirstResource()
        val list = accounts.binding.accountsRecyclerView
        // The list is measured and laid out at 1080 by 1920, so it attaches real child rows;
        // getChildAt(0) is then a row the list itself shows, unlike the detached rows that rows()
        // builds.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).findViewById<View>(R.id.favouriteStar).performClick()
        // This first wait sees the starred state in the adapter's current list.
        StandInServer.waitUntil { accounts.accountsAdapter.currentList!!.first().isFavourite }
        // The refresh reloads the accounts, so the second wait checks that the server kept the
        // star; the list may be null or empty while reloading, hence the safe calls.
        accounts.getViewModel().accountsRefresh()
        StandInServer.waitUntil { accounts.accountsAdapter.currentList?.firstOrNull()?.isFavourite == true }
    }

    @Test
    fun theOptionsShowTheResourcesDetails() {
        val accounts = accountsOfTheFirstResource()
        accounts.binding.accountsOptionView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The options open a separate sheet, tagged resource_detail_bottom_sheet, which fills in
        // from the server.
        val sheet = accounts.childFragmentManager.findFragmentByTag("resource_detail_bottom_sheet")!!
        StandInServer.waitUntil { texts(sheet.requireView()).contains("Domain controller") }
    }

    @Test
    fun aTicketIsAskedBeforeThePasswordShowsInTheSheet() {
        val accounts = accountsOfTheFirstResource()
        rows(accounts.binding.accountsRecyclerView).first().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = accounts.childFragmentManager.findFragmentByTag("account_details") as AccountDetailsBottomSheet
        StandInServer.waitUntil { texts(sheet.requireView()).contains("Last accessed") }
        sheet.requireView().findViewById<View>(R.id.actionButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog the action button opened is read back as the latest dialog.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        val ticket = dialog.findViewById<TextView>(R.id.ticketIdField)
        dialog.findViewById<View>(R.id.confirmButton).performClick()
        // Confirming with an empty ticket field must leave the dialog open.
        assertTrue(dialog.isShowing)
        ticket.text = "T-1"
        dialog.findViewById<View>(R.id.confirmButton).performClick()
        // After a ticket id is typed and confirmed, the account's password must appear in the
        // sheet.
        StandInServer.waitUntil { texts(sheet.requireView()).contains("Adm1n!dc01") }
    }

    @Test
    fun aRefusedPasswordShowsTheServersMessageInTheSheet() {
        // Material's snackbar queue is one per process and outlives a test's looper: a snackbar that an
        // earlier test left showing would hold this one back for good, so this test starts with a new queue.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager").apply { isAccessible = true }.set(null, null)
        // Unlike dc-01, the deploy account of web-01 has its password refused by the server.
        val accounts = accountsOf("web-01")
        rows(accounts.binding.accountsRecyclerView).first { texts(it).contains("deploy") }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = accounts.childFragmentManager.findFragmentByTag("account_details") as AccountDetailsBottomSheet
        StandInServer.waitUntil { texts(sheet.requireView()).contains("Last accessed") }
        sheet.requireView().findViewById<View>(R.id.actionButton).performClick()
        // The message is searched for in the sheet dialog's whole window, not only in the sheet's
        // own view.
        StandInServer.waitUntil { texts(sheet.dialog!!.window!!.decorView).contains("You need access to this password first.") }
    }

    @Test
    fun anApprovalAccountsRequestIsSentFromTheSheetAndThenWaits() {
        val accounts = accountsOf("web-01")
        rows(accounts.binding.accountsRecyclerView).first { texts(it).contains("deploy") }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = accounts.childFragmentManager.findFragmentByTag("account_details") as AccountDetailsBottomSheet
        val status = { sheet.requireView().findViewById<TextView>(R.id.statusButton) }
        // The button must be shown as well as carry the request text before it is clicked.
        StandInServer.waitUntil { status().isShown && status().text == app.getString(R.string.accounts_detail_bottom_sheet_fragment_request_text) }
        status().performClick()
        // After the request is sent, the button shows the waiting text and stays disabled.
        StandInServer.waitUntil { status().text == app.getString(R.string.accounts_detail_bottom_sheet_fragment_waiting_text) }
        assertTrue(!status().isEnabled)
    }

    @Test
    fun anExclusiveAccountIsCheckedOutAndInFromTheSheet() {
        // start takes a block that edits the server's JSON before serving; here dc-01's backup
        // account is marked exclusive, and single fails if either name is missing or repeated.
        StandInServer.signedIn(component, StandInServer.start { data ->
            data.getAsJsonArray("resources").map { it.asJsonObject }.single { it.get("name").asString == "dc-01" }
                .getAsJsonArray("accounts").map { it.asJsonObject }.single { it.get("name").asString == "backup" }.addProperty("exclusive", true)
        }, "1")
        val accounts = accountsOf("dc-01", signIn = false)
        rows(accounts.binding.accountsRecyclerView).first { texts(it).contains("backup") }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = accounts.childFragmentManager.findFragmentByTag("account_details") as AccountDetailsBottomSheet
        val status = { sheet.requireView().findViewById<TextView>(R.id.statusButton) }
        // Check-out turns the button into check-in, and check-in turns it back.
        StandInServer.waitUntil { status().isShown && status().text == app.getString(R.string.accounts_detail_bottom_sheet_fragment_check_out_text) }
        status().performClick()
        StandInServer.waitUntil { status().text == app.getString(R.string.accounts_detail_bottom_sheet_fragment_check_in_text) }
        status().performClick()
        StandInServer.waitUntil { status().text == app.getString(R.string.accounts_detail_bottom_sheet_fragment_check_out_text) }
    }

    @Test
    fun theSheetRevealsAndCopiesTheTotpAndAPasswordFieldThatHidesAgain() {
        // web-01 becomes a web-site resource, and its root account gains a Password-type custom
        // field PIN with value 4711.
        StandInServer.signedIn(component, StandInServer.start { data ->
            val web = data.getAsJsonArray("resources").map { it.asJsonObject }.single { it.get("name").asString == "web-01" }
            web.addProperty("type", "WEB_SITE_ACCOUNTS")
            web.getAsJsonArray("accounts").map { it.asJsonObject }.single { it.get("name").asString == "root" }
                .add("customFields", com.google.gson.JsonParser.parseString("""[{"label": "PIN", "column": "PIN", "type": "Password", "value": "4711"}]"""))
        }, "1")
        // This matches the idleFor of 30 seconds below, after which the revealed PIN must be
        // masked again.
        component.loginPreferencesProvider.get().passwordDisplayTimeout = 30
        val accounts = accountsOf("web-01", signIn = false)
        rows(accounts.binding.accountsRecyclerView).first { texts(it).contains("root") }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = accounts.childFragmentManager.findFragmentByTag("account_details") as AccountDetailsBottomSheet
        StandInServer.waitUntil { texts(sheet.requireView()).containsAll(listOf("PIN", "TOTP")) }
        // Wraps the view two levels above the label's text view; it is rebuilt on each call, so
        // after the edit it wraps the new row.
        fun row(label: String) = CustomFieldHolder(labelled(sheet.requireView(), label)!!.parent.parent as View)
        // Reads the first item of the primary clip; the !! fails the test if nothing was copied.
        val clipboard = { app.getSystemService(android.content.ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString() }

        val pin = row("PIN")
        // The mask is eight asterisks, even though the value has four characters.
        assertEquals("********", pin.valueView.text.toString())
        pin.passwordToggle.performClick()
        assertEquals("4711", pin.valueView.text.toString())
        pin.copyButton.performClick()
        assertEquals("4711", clipboard())
        // Copying must schedule exactly one unique work named clear_clipboard.
        assertEquals(1, androidx.work.WorkManager.getInstance(app).getWorkInfosForUniqueWork("clear_clipboard").get().size)
        // Advancing the main looper's clock by 30 seconds runs the delayed re-hide.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30))
        assertEquals("********", pin.valueView.text.toString())
        pin.editButton.performClick()
        val edit = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        fun editText(view: View): android.widget.EditText? = view as? android.widget.EditText
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { editText(group.getChildAt(it)) } }
        // The first EditText found depth-first in the edit dialog gets the new value, and its
        // positive button saves it.
        editText(edit.window!!.decorView)!!.setText("0815")
        edit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Once saved, the sheet shows a new row view for PIN; the old holder pin still points at
        // the stale view.
        StandInServer.waitUntil { row("PIN").root !== pin.root }
        row("PIN").passwordToggle.performClick()
        // The new row starts masked, and its toggle reveals the edited value.
        assertEquals("0815", row("PIN").valueView.text.toString())

        val totp = row("TOTP")
        totp.passwordToggle.performClick()
        // The shown code must equal what StandInServer.totpNow computes for the account's secret;
        // it is awaited because it does not appear at once.
        StandInServer.waitUntil { totp.valueView.text.toString() == StandInServer.totpNow("GEZDGNBVGY3TQOJQ") }
        totp.copyButton.performClick()
        assertEquals(totp.valueView.text.toString(), clipboard())
        totp.passwordToggle.performClick()
        // Toggling again masks the code with the same eight asterisks.
        assertEquals("********", totp.valueView.text.toString())
    }

    @Test
    fun aFileFieldOrAFileStoresAccountOpensTheFilePreviewAndConnectStartsARemoteSession() {
        // dc-01 becomes a file store, and its backup account gains a file with a name and content.
        StandInServer.signedIn(component, StandInServer.start { data ->
            val dc = data.getAsJsonArray("resources").map { it.asJsonObject }.single { it.get("name").asString == "dc-01" }
            dc.addProperty("type", "FILE_STORE")
            dc.getAsJsonArray("accounts").map { it.asJsonObject }.single { it.get("name").asString == "backup" }
                .add("file", com.google.gson.JsonParser.parseString("""{"name": "backup.pdf", "content": "JVBERi0xLjQK"}"""))
        }, "1")
        val accounts = accountsOf("dc-01", signIn = false)
        rows(accounts.binding.accountsRecyclerView).first { texts(it).contains("backup") }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = accounts.childFragmentManager.findFragmentByTag("account_details") as AccountDetailsBottomSheet
        StandInServer.waitUntil { texts(sheet.requireView()).contains("Key file") }
        val host = shadowOf(accounts.requireActivity())
        (labelled(sheet.requireView(), "Key file")!!.parent.parent as View).performClick()
        // Each nextStartedActivityForResult consumes the intent, so the next read sees the
        // following start.
        val preview = host.nextStartedActivityForResult.intent
        assertEquals(com.calvodex.pam360.feature.filepreview.FilePreviewActivity::class.java.name, preview.component!!.className)
        // A field's preview carries its column name, here KEYFILE.
        assertEquals("KEYFILE", preview.getStringExtra("extra_custom_field_column_name"))
        sheet.binding.actionButton.performClick()
        val stored = host.nextStartedActivityForResult.intent
        // The action button of a file-store account opens the preview without a column name.
        assertEquals(null, stored.getStringExtra("extra_custom_field_column_name"))
        val file = Robolectric.buildActivity(com.calvodex.pam360.feature.filepreview.FilePreviewActivity::class.java, stored).setup().get()
        // The preview built from that intent shows its open-with button once the file has loaded.
        StandInServer.waitUntil { file.binding.openWithButton.visibility == View.VISIBLE }

        sheet.binding.connectionInfo.connectionInfoLayout.performClick()
        val remoteSession = com.calvodex.pam360.ui.remoteSession.RemoteSessionActivity::class.java.name
        // The remote session starts asynchronously; peeking waits for it without consuming the
        // intent, which the next line then takes.
        StandInServer.waitUntil { host.peekNextStartedActivityForResult()?.intent?.component?.className == remoteSession }
        val session = host.nextStartedActivityForResult.intent
        assertEquals("1011", session.getStringExtra("account_id"))
        // The session intent carries the account id 1011 and a non-empty ott_key.
        assertTrue(session.getStringExtra("ott_key")!!.isNotEmpty())
    }
}
