/*
 * Drives the home screen's SSH key, certificate and CSR lists through Robolectric against a local
 * server started from example data, checking rows, search, detail sheets and the create flow. Each
 * test calls open, which signs in to a fresh server, builds MainActivity, navigates to one menu
 * item and returns the fragment in the container. rows binds every adapter position into a new
 * view holder, so a row counts even when it is off screen. shownTexts instead lays the list out on
 * a 1080 by 1920 screen and reads only the children that fit. Server results reach the views
 * through the main looper, so checks go through StandInServer.waitUntil, which idles that looper
 * until the condition holds.
 */
package kmp

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.R
import com.calvodex.pam360.ui.MainActivity
import di.HiltComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pamserver.StandInServer

/** The SSH keys, certificates, CSRs and home's create button, as home's menu opens them, against the stand-in's data. */
@RunWith(PamTestRunner::class)
class KmpListsTest {
    /**
     * The application is cast to AppDelegate to reach its generated Hilt component, whose
     * singleton component supplies the preferences that the tests set.
     */
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent
    /**
     * Set by each call to open; tests that press the create button or receive a result read it
     * afterwards, so it is usable only after open.
     */
    private lateinit var home: MainActivity

    /**
     * data lets a test edit the example JSON before the server starts, as the CSR form test does.
     * Sign-in and the build number are set before the activity is built, so the screen finds them
     * when it starts.
     */
    private fun open(item: Int, data: (com.google.gson.JsonObject) -> Unit = {}): Fragment {
        StandInServer.signedIn(component, StandInServer.start(data), "1")
        component.provideServerPreferencesProvider.get().buildNumber = "8100"
        home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.navigateTo(item)
        // Idling the main looper runs the pending fragment transaction, so findFragmentById finds
        // the new screen.
        shadowOf(Looper.getMainLooper()).idle()
        return home.supportFragmentManager.findFragmentById(R.id.container)!!
    }

    /** The texts of the list's rows, as its adapter binds them (the footer's included). */
    private fun Fragment.rows(): List<View> {
        val list = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The unchecked cast lets createViewHolder and bindViewHolder take any holder type. Each
        // position's own view type picks the holder, so the footer row binds with its own layout.
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { adapter.createViewHolder(list, adapter.getItemViewType(it)).also { holder -> adapter.bindViewHolder(holder, it) }.itemView }
    }

    /**
     * Walks the tree depth first and collects each TextView's text in child order; views that are
     * neither groups nor text views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * Opens the search field with its icon, then sets the query. Idling lets the text change reach
     * the list's filter before the caller checks the result.
     */
    private fun Fragment.search(text: String) {
        requireView().findViewById<View>(R.id.searchIcon).performClick()
        requireView().findViewById<TextView>(R.id.searchField).text = text
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Because rows binds fresh holders on each call, this reflects the adapter's data at the
     * moment of the call.
     */
    private fun Fragment.rowTexts() = rows().flatMap(::texts)

    /** The texts of the rows that the list shows, laid out on a screen. */
    private fun Fragment.shownTexts(): List<String> {
        val list = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Exact 1080 by 1920 specs size the list as a phone screen would, so only rows that fit
        // these bounds become children, and a footer found here is one that would be seen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
    }

    @Test
    fun theSshKeysAreListedAndSearchedByNameAndAKeysSheetShowsItsFields() {
        val keys = open(R.id.navSshKeys)
        // The list loads asynchronously, so the test waits for the key from the example data
        // before searching.
        StandInServer.waitUntil { keys.rowTexts().contains("deploy-key") }
        // A query that matches nothing brings up the empty layout; the next query brings the row
        // back, showing that the filter runs again on each new text.
        keys.search("nothing")
        StandInServer.waitUntil { keys.requireView().findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
        keys.search("deploy")
        StandInServer.waitUntil { keys.requireView().findViewById<View>(R.id.emptyLayout).visibility != View.VISIBLE }
        // Clicking the first row opens a bottom sheet as the fragment's only child, and the
        // sheet's texts include the key's fingerprint.
        keys.rows().first().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = keys.childFragmentManager.fragments.single()
        assertTrue(texts(sheet.requireView()).contains("SHA256:3b1fq0Zk6r8l2VxY"))
    }

    @Test
    fun offlineTheSshKeysSayTheyAreNotKeptOffline() {
        // Offline mode is saved in the settings before the screen is built, so the screen starts
        // offline.
        StandInServer.signedIn(component, StandInServer.start(), "1")
        component.settingsPreferencesProvider.get().offlineMode = true
        val keys = open(R.id.navSshKeys)
        val empty = keys.requireView().findViewById<View>(R.id.emptyLayout)
        // isShown also requires every ancestor to be visible. The text must be the offline prompt,
        // not an empty-result message.
        StandInServer.waitUntil { empty.isShown && texts(empty).contains(app.getString(R.string.ssh_keys_fragment_offline_prompt)) }
    }

    @Test
    fun theCertificatesAreListedAndSearchedAndACertificatesDetailsLoad() {
        val certificates = open(R.id.navCerts)
        StandInServer.waitUntil { certificates.rowTexts().contains("web-01.example.com") }
        // the footer counts them
        StandInServer.waitUntil { certificates.shownTexts().contains(app.resources.getQuantityString(R.plurals.certs_fragment_all_certificates_shown_prompt, 1, 1)) }
        // Searching for mail matches none of the listed certificates, so the empty layout shows;
        // searching for web-01 then brings the row back.
        certificates.search("mail")
        StandInServer.waitUntil { certificates.requireView().findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
        certificates.search("web-01")
        StandInServer.waitUntil { certificates.requireView().findViewById<View>(R.id.emptyLayout).visibility != View.VISIBLE }
        certificates.rows().first().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The detail sheet is found by its tag. Its issuer text comes from a further load, so the
        // test waits for it instead of asserting at once.
        val sheet = certificates.childFragmentManager.findFragmentByTag("certificate_detail_bottom_sheet")!!
        StandInServer.waitUntil { texts(sheet.requireView()).contains("Example CA") }
    }

    @Test
    fun theCreateButtonOpensTheCertificateFormAndACreatedOneReloadsTheList() {
        val certificates = open(R.id.navCerts)
        // The floating button on home starts the create form for a result; on the certificates
        // screen it passes the SSL Certificate title.
        home.binding.createFab.performClick()
        // nextStartedActivityForResult removes the recorded start, so the intent is read once and
        // kept for receiveResult.
        val form = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals("com.calvodex.pam360.ui.kmp.certificatesManagement.create.CreateKmpActivity", form.component!!.className)
        assertEquals("SSL Certificate", form.getStringExtra("create_title"))
        // the form created one: the list says so and loads again, with the server's new certificate
        StandInServer.waitUntil { certificates.rowTexts().contains("web-01.example.com") }
        // The certificate is added on the server before the result is delivered, so the reload
        // that the result triggers must find it.
        StandInServer.addCertificate("mail.example.com")
        // The screen answers result code 100 for this intent with the success toast and a reload,
        // as the next two checks show.
        shadowOf(home).receiveResult(form, 100, null)
        assertEquals(app.getString(R.string.creation_success_toast_message), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        StandInServer.waitUntil { certificates.rowTexts().contains("mail.example.com") }
    }

    @Test
    fun theCsrsAreShownAndACreatedOneIsAnnouncedAndListed() {
        val csrs = open(R.id.navCsr)
        val list = csrs.requireView().findViewById<View>(R.id.recyclerView)
        // The list must be shown, not just bound, before the create button is pressed.
        StandInServer.waitUntil { list.isShown && csrs.rowTexts().contains("mail.example.com") }
        home.binding.createFab.performClick()
        val form = shadowOf(home).nextStartedActivityForResult.intent
        // addCsr appends to the server's data under its lock, so the next list request includes
        // the new CSR.
        StandInServer.addCsr("shop.example.com")
        shadowOf(home).receiveResult(form, 100, null)
        assertEquals(app.getString(R.string.creation_success_toast_message), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        StandInServer.waitUntil { csrs.rowTexts().contains("shop.example.com") }
    }

    @Test
    fun theCsrsAreListedAndARowOpensItsFilledForm() {
        // The first CSR in the example data gets a key strength, a signature algorithm and a
        // validity, which the form must show when its row is opened.
        val csrs = open(R.id.navCsr) { data ->
            data.getAsJsonObject("pki").getAsJsonArray("csrs")[0].asJsonObject.apply {
                addProperty("KEY_STRENGTH", 4096); addProperty("SIGNATURE_ALGORITHM", "SHA512withRSA"); addProperty("VALIDITY", "180")
            }
        }
        StandInServer.waitUntil { csrs.rowTexts().contains("mail.example.com") }
        // Clicking a CSR row starts the same create activity as the button does, and its intent
        // carries enough for the form to fill its fields.
        csrs.rows().first().performClick()
        val form = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals("com.calvodex.pam360.ui.kmp.certificatesManagement.create.CreateKmpActivity", form.component!!.className)
        // Robolectric only records the start, so the recorded intent is launched here by hand; the
        // activity's single fragment is the form.
        val filled = (Robolectric.buildActivity(Class.forName(form.component!!.className) as Class<android.app.Activity>, form).setup().get() as androidx.fragment.app.FragmentActivity)
            .supportFragmentManager.fragments.single() as kmp.create.KmpCreateFragment
        // The fields are checked in order: common name, key algorithm, key size, signature
        // algorithm, validity. The numeric 4096 from the JSON must appear as the text 4096.
        assertEquals(listOf("mail.example.com", "RSA", "4096", "SHA512withRSA", "180"), with(filled.binding) {
            listOf(commonNameField, keyAlgorithmText, keySizeText, signatureAlgorithmText, validityField).map { it.text.toString() }
        })
    }
}
