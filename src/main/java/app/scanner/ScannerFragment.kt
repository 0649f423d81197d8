/*
 * Runs the QR scanner screen: onViewCreated asks for the camera permission unless it is already
 * held, and the camera is bound once the provider arrives while the view still exists. Frame
 * decoding is in BarcodeScanHandler. A picked image is decoded by scanImageFromUri, which sets the
 * activity's mode back to CAMERA after startScanning switched it to IMAGE. Results and errors
 * reach the activity only when it implements ScannerCallback. The provider is unbound in
 * onDestroyView.
 */
package app.scanner

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import camerastandin.PictureCameraProvider
import com.calvodex.pam360.R
import com.google.zxing.RGBLuminanceSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import scanner.ScannerCallback
import scannermode.ScannerMode
import scanresult.ScanResult
import ui.scanner.LayoutChangeHandler
import ui.scanner.OverlayBoundsDrawer

/**
 * The QR scanner: the camera with a guide box and the found code's box, torch, pinch zoom, scanning
 * a picked image, and the camera and storage permission paths. Each decoded code goes to the
 * hosting activity's [ScannerCallback].
 */
class ScannerFragment : Fragment() {

    /**
     * Set in onCreateView; reading it earlier throws.
     */
    lateinit var binding: FragmentScannerBinding

    /** The first-back flag that SuspendTask 1 clears. */
    var isBackPressedOnce = false

    /**
     * Kept from the provider LiveData so that startCamera can bind and onDestroyView can unbind.
     */
    var cameraProvider: PictureCameraProvider? = null
    var camera: Camera? = null
    /**
     * Read in startCamera, so a change takes effect at the next startCamera call.
     */
    var lensFacing = CameraSelector.LENS_FACING_BACK
    var torchState = 0

    /**
     * Both fields hold the same BarcodeScanHandler, set in onViewCreated.
     */
    var requestHandler: BarcodeScanHandler? = null
    var errorListener: BarcodeScanHandler? = null

    /**
     * Registered as field initialisers because activity-result launchers must be registered before
     * the fragment is created; each result goes to InsetsListener together with the number, 0 to
     * 4, that marks its launcher.
     */
    val cameraPermissionLauncher = register(ActivityResultContracts.RequestPermission(), 1)
    val cameraSettingsLauncher = register(ActivityResultContracts.StartActivityForResult(), 0)
    val storagePermissionLauncher = register(ActivityResultContracts.RequestPermission(), 2)
    val storageSettingsLauncher = register(ActivityResultContracts.StartActivityForResult(), 3)
    private val pickImageLauncher = register(ActivityResultContracts.GetContent(), 4)

    private fun <I, O> register(contract: ActivityResultContract<I, O>, kind: Int) =
        registerForActivityResult(contract) { InsetsListener(this, kind).onActivityResult(it) }

    /**
     * Null when the host activity is not a ScannerCallback, and the calls made through it are then
     * skipped.
     */
    private val callback get() = activity as? ScannerCallback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentScannerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val overlay = binding.graphicOverlay
        overlay.addOnLayoutChangeListener(LayoutChangeHandler(overlay, 0))
        // The guide box needs the overlay's measured size, so it waits for layout.
        overlay.doOnLayout {
            // The guide box: a centred square of seven tenths of the shorter side.
            val side = minOf(overlay.width, overlay.height) * 7 / 10
            // E.g. a 1080x1920 overlay gives side 756, left 162 and top 582, so the box is
            // (162,582) to (918,1338).
            val left = (overlay.width - side) / 2
            val top = (overlay.height - side) / 2
            overlay.drawer = OverlayBoundsDrawer(overlay, Rect(left, top, left + side, top + side)).apply { isOverlayMode = true }
        }
        requestHandler = BarcodeScanHandler(this)
        errorListener = requestHandler

        binding.permissionButton.setOnClickListener(LoginClickListener(this, 0))
        binding.torchButton.setOnClickListener(LoginClickListener(this, 1))
        binding.galleryButton.setOnClickListener(LoginClickListener(this, 2))
        val zoomDetector = ScaleGestureDetector(requireContext(), ZoomGestureListener(this))
        // Every touch on the preview is passed to the pinch detector.
        binding.previewView.setOnTouchListener { _, event -> zoomDetector.onTouchEvent(event) }

        // With the permission already held, the camera starts with no prompt; otherwise the answer
        // arrives through cameraPermissionLauncher.
        if (takePendingResult()) dispatchResult(true)
        else cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }

    /** Whether the camera may be used now. */
    fun takePendingResult(): Boolean =
        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /** The camera permission's answer: with it the camera starts, without it the request panel shows. */
    fun dispatchResult(granted: Boolean) {
        // The permission panel shows only while the permission is missing.
        binding.permissionLayout.isVisible = !granted
        if (!granted) return
        // Observed with the view's lifecycle owner, so the observer is removed when the view is
        // destroyed.
        PictureCameraProvider.getInstance().observe(viewLifecycleOwner, Observer { value ->
            // When canStartCamera() is false, the provider is dropped and not stored.
            if (canStartCamera()) {
                cameraProvider = value

                startCamera()
            }
        })
    }

    /**
     * Both the view and the permission are checked again, because the provider can arrive after
     * dispatchResult has returned.
     */
    fun canStartCamera(): Boolean = view != null && takePendingResult()

    fun startCamera() {
        // Returns without binding when no provider has arrived yet.
        val provider = cameraProvider ?: return
        val selector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        // Binds with the chosen lens to the view's lifecycle owner, and the result replaces any
        // earlier camera.
        camera = provider.bindToLifecycle(viewLifecycleOwner, selector, InsetsListener(this, 4))
    }

    /** The option button: scan a picked image; below Android 13 reading it needs the storage permission. */
    fun onOptionClick() {
        // From Android 13 the permission check is skipped; below it, without the permission, a
        // request is sent and its answer goes to InsetsListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            startScanning()
        } else {
            storagePermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    fun startScanning() {
        // The mode is switched before the picker opens; scanImageFromUri sets it back to CAMERA.
        callback?.onScannerModeChanged(ScannerMode.IMAGE)
        pickImageLauncher.launch("image/*")
    }

    suspend fun scanImageFromUri(uri: Uri) {
        val context = requireContext().applicationContext
        val result = withContext(Dispatchers.Default) {
            // A missing or unreadable image gives null, which is reported the same way as an image
            // with no code.
            val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return@withContext null
            // Decoding runs on the Default dispatcher; the pixel array holds width times height
            // ints, e.g. 800000 for a 1000x800 image.
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            BarcodeScanHandler.decode(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))
        }
        // The mode returns to CAMERA whether or not a code was found.
        callback?.onScannerModeChanged(ScannerMode.CAMERA)
        if (result != null) {
            deliver(result.text)
        } else {
            Toast.makeText(context, R.string.mem_scanner_no_code_found, Toast.LENGTH_SHORT).show()
            // Besides the toast, the error goes through BarcodeScanHandler.onError to the
            // activity.
            errorListener?.onError(Exception("No QR code in the picked image"))
        }
    }

    fun deliver(text: String?) {
        // The text is wrapped as it stands, null included.
        callback?.onScanResult(ScanResult(text))
    }

    override fun onDestroyView() {
        // Unbinds everything from the provider and drops the camera before the view goes.
        cameraProvider?.unbindAll()
        camera = null
        super.onDestroyView()
    }
}
