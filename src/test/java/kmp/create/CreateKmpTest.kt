/*
 * Builds the certificate and CSR creation activity directly with the SSL certificate title and
 * checks its form: a missing required field, a submission that reaches a local server, and the key
 * sizes that follow the chosen algorithm. form signs in to a fresh server before building the
 * activity, then returns the activity with its single KmpCreateFragment.
 */
package kmp.create

import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.spinner.SpinnerBottomSheetFragment
import com.calvodex.kmp.feature.create.CertificateManagement
import com.calvodex.kmp.feature.create.KeyAlgorithm
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.R
import com.calvodex.pam360.ui.kmp.certificatesManagement.create.CreateKmpActivity
import di.HiltComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import pamserver.StandInServer
import pamserver.StandInServer.waitUntil

/** The certificate and CSR form against the server stand-in. */
@RunWith(PamTestRunner::class)
class CreateKmpTest {
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent

    private fun form(): Pair<CreateKmpActivity, KmpCreateFragment> {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        val intent = Intent(app, CreateKmpActivity::class.java).putExtra("create_title", CertificateManagement.SSLCERTIFICATE.certType)
        val activity = Robolectric.buildActivity(CreateKmpActivity::class.java, intent).setup().get()
        return activity to activity.supportFragmentManager.fragments.single() as KmpCreateFragment
    }

    @Test
    fun aCertificateWithoutItsCommonNameIsRefusedAndTheFullFormCreatesIt() {
        val (activity, fragment) = form()
        // Validity is filled but the common name is left empty, so pressing done must set the
        // required-field error and leave the activity open.
        fragment.binding.validityField.setText("365")
        fragment.binding.kmpDoneBtn.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.error_field_required), fragment.binding.commonNameField.error)
        assertFalse(activity.isFinishing)

        fragment.binding.commonNameField.setText("web.example.com")
        fragment.binding.kmpDoneBtn.performClick()
        // With a common name, the request goes to the server. The activity finishes with result
        // code 100 only after the server answers, so the test polls instead of idling once.
        waitUntil { activity.isFinishing }
        assertEquals(100, shadowOf(activity).resultCode)
    }

    @Test
    fun choosingEcOffersItsOwnKeySizes() {
        val (_, fragment) = form()
        // Before any choice, the key size shows the first of RSA's sizes.
        assertEquals(KeyAlgorithm.RSA.keySizes.first(), fragment.binding.keySizeText.text.toString())
        fragment.binding.keyAlgorithmText.performClick()
        ShadowLooper.idleMainLooper()
        // Clicking the algorithm field adds a spinner sheet as a child fragment. Picking the item
        // at EC's ordinal relies on the sheet listing the algorithms in enum order.
        val sheet = fragment.childFragmentManager.fragments.filterIsInstance<SpinnerBottomSheetFragment>().single()
        sheet.onSpinnerItemClick(KeyAlgorithm.EC.ordinal)
        ShadowLooper.idleMainLooper()
        // Choosing EC replaces the offered sizes with EC's list and resets the shown size to EC's
        // first entry.
        assertEquals(KeyAlgorithm.EC.keySizes, fragment.keySizes.toList())
        assertEquals(KeyAlgorithm.EC.keySizes.first(), fragment.binding.keySizeText.text.toString())
        assertEquals("EC", fragment.binding.keyAlgorithmText.text.toString())
    }
}
