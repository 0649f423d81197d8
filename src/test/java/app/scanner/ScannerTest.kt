/*
 * Drives the QR scanner fragment hosted by TotpConfigurationActivity and SettingsActivity under
 * Robolectric. Setting PictureCameraProvider.PICTURE_PROPERTY to an image path is what puts that
 * picture in front of the camera. picture renders text as a QR PNG in a temp file. scanner grants
 * or withholds the camera permission, builds the activity and finds the fragment by tag. The tests
 * cover a live scan, the torch, the denied-permission path, gallery picks and smart-login tokens
 * checked by StandInServer. The property is cleared after each test, so a picture never carries
 * over into the next one.
 */
package app.scanner

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.camera.core.TorchState
import androidx.test.core.app.ApplicationProvider
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.R
import com.calvodex.pam360.feature.totp.TotpConfigurationActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import camerastandin.PictureCameraProvider
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import pamserver.StandInServer
import pamserver.StandInServer.waitUntil
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.feature.settings.SettingsActivity
import com.google.gson.JsonArray
import di.HiltComponentHolder
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import android.widget.TextView

/** The QR scanner inside the TOTP set-up screen, with the camera stand-in seeing a picture. */
@RunWith(PamTestRunner::class)
class ScannerTest {
    private val app = ApplicationProvider.getApplicationContext<Context>()
    /**
     * An otpauth URI used as the QR payload. The tests expect it back unchanged in the qr_data
     * result extra.
     */
    private val code = "otpauth://totp/pam:admin?secret=JBFHX9CSUMMI2IFV&issuer=pam"

    private fun picture(text: String): File {
        // The BitMatrix is sized from the requested 300 by 300. The image below copies its width
        // and height rather than assuming them.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        // Set cells become black (0) and the rest white (0xffffff), giving a plain black-on-white
        // code for the decoder.
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xffffff)
        // deleteOnExit removes the file only when the test JVM exits, not at the end of each test.
        return File.createTempFile("code", ".png").also { ImageIO.write(image, "png", it); it.deleteOnExit() }
    }

    private fun scanner(cameraAllowed: Boolean = true): Pair<ActivityController<TotpConfigurationActivity>, ScannerFragment> {
        // The permission must be granted before setup, because setup is where the activity
        // requests it. With cameraAllowed false nothing is granted, so the permission test can see
        // the request.
        if (cameraAllowed) shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(TotpConfigurationActivity::class.java).setup()
        // The cast fails the test if the scanner_fragment_tag fragment is missing or has another
        // type.
        val fragment = controller.get().supportFragmentManager.findFragmentByTag("scanner_fragment_tag") as ScannerFragment
        return controller to fragment
    }

    @After
    fun noPicture() {
        System.clearProperty(PictureCameraProvider.PICTURE_PROPERTY)
    }

    @Test
    fun aCodeBeforeTheCameraGoesBackToTheCallerAsQrData() {
        val (controller, _) = scanner()
        // A second of main-looper time with no picture set, so the check below shows that nothing
        // is scanned yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse("nothing is seen before a picture is put in front of the camera", controller.get().isFinishing)
        // The picture is set after the screen is running, which shows that frames are read while
        // scanning and not only when the camera is bound.
        System.setProperty(PictureCameraProvider.PICTURE_PROPERTY, picture(code).path)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val activity = controller.get()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(code, shadowOf(activity).resultIntent.getStringExtra("qr_data"))
    }

    @Test
    fun theTorchButtonSwitchesTheTorchOnAndOff() {
        val (_, fragment) = scanner()
        fragment.binding.torchButton.performClick()
        // camera is non-null here because the permission was granted. Each click flips the torch
        // state: ON, then OFF.
        assertEquals(TorchState.ON, fragment.camera!!.cameraInfo.torchState.value)
        fragment.binding.torchButton.performClick()
        assertEquals(TorchState.OFF, fragment.camera!!.cameraInfo.torchState.value)
    }

    @Test
    fun withoutTheCameraPermissionTheScannerAsksAndThenLeadsToTheAppsSettings() {
        val (controller, fragment) = scanner(cameraAllowed = false)
        val request = shadowOf(controller.get()).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())
        // -1 is PackageManager.PERMISSION_DENIED, passed straight to the activity as if the user
        // had refused.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        assertEquals(View.VISIBLE, fragment.binding.permissionLayout.visibility)
        // With the permission refused, no camera is bound, so camera stays null.
        assertEquals(null, fragment.camera)
        fragment.binding.permissionButton.performClick()
        val settings = shadowOf(controller.get()).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The intent targets this app's own details page, through a package URI built from
        // packageName.
        assertEquals(Uri.fromParts("package", app.packageName, null), settings.data)
    }

    /**
     * Native graphics mode makes decoding the picked PNG produce real pixels, which the gallery
     * scan reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPickedImageIsScannedAndOneWithoutACodeIsRefused() {
        val (controller, fragment) = scanner()
        // An all-black 200 by 200 image holds no code. It is tried first, so the refusal is seen
        // before the real code finishes the activity.
        val blank = File.createTempFile("blank", ".png").also { ImageIO.write(BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", it) }
        for (file in listOf(blank, picture(code))) {
            fragment.binding.galleryButton.performClick()
            val pick = shadowOf(controller.get()).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
            // receiveResult delivers the file's URI to the pending GET_CONTENT request, as a
            // picker app would.
            shadowOf(controller.get()).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            // Each poll idles the main looper. The blank file waits for a toast, and the real code
            // waits for the activity to finish.
            waitUntil { ShadowLooper.idleMainLooper(); if (file == blank) ShadowToast.shownToastCount() > 0 else controller.get().isFinishing }
            if (file == blank) {
                assertFalse(controller.get().isFinishing)
                assertEquals(app.getString(R.string.mem_scanner_no_code_found), ShadowToast.getTextOfLatestToast())
            }
        }
        // The result extra comes from the second pick; the blank one left no result.
        assertEquals(code, shadowOf(controller.get()).resultIntent.getStringExtra("qr_data"))
    }

    /** Smart login: the settings screen's scanner hands the token to the server, which signs the web session in. */
    @Test
    fun aScannedSmartLoginCodeSignsTheWebSessionInAndAnUnknownOneOffersARetry() {
        val app = app as AppDelegate
        val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent
        // The server data is extended so that smartLoginTokens holds exactly one token, the one
        // the loop below expects to be accepted.
        StandInServer.signedIn(component, StandInServer.start { it.getAsJsonObject("server").add("smartLoginTokens", JsonArray().apply { add("d2ViLTE=") }) }, "1")
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.CAMERA)
        // The token missing from smartLoginTokens comes first and should fail with a retry dialog.
        // The listed token should sign in and finish the activity.
        for ((token, signedIn) in listOf("dW5rbm93bg==" to false, "d2ViLTE=" to true)) {
            System.setProperty(PictureCameraProvider.PICTURE_PROPERTY, picture(token).path)
            // The passphrase_intent_key extra set to qr_scanner opens the settings screen straight
            // onto its scanner, so no taps are needed before the camera sees the picture.
            val intent = Intent(app, SettingsActivity::class.java).putExtra("passphrase_intent_key", "qr_scanner")
            val controller = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup()
            val activity = controller.get()
            // retry yields the latest AlertDialog only while it is showing, so a dialog dismissed
            // in an earlier pass never counts.
            val retry = { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
            waitUntil { ShadowLooper.idleMainLooper(); activity.isFinishing || retry() != null }
            assertEquals(signedIn, activity.isFinishing)
            if (signedIn) assertEquals(app.getString(R.string.settings_activity_welcome_success), ShadowToast.getTextOfLatestToast())
            else {
                // The dialog's message view must show the configuration-failed text.
                assertEquals(app.getString(R.string.settings_activity_configuration_failed), retry()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
                retry()!!.dismiss()
                // The failed activity is torn down before the next pass builds a fresh
                // SettingsActivity.
                controller.pause().stop().destroy()
            }
        }
    }
}
