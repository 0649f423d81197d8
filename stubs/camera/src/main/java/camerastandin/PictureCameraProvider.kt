// Camera stand-in: the camera is a device, so this stands in for CameraX's camera provider and the
// camera it binds. Instead of a sensor it "sees" the picture file whose path a run or a test sets in
// the system property [PictureCameraProvider.PICTURE_PROPERTY]; while the owner is started, each
// frame is that picture's luminance, handed to the bound analyzer as a YUV image.
package camerastandin

import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import android.os.Handler
import android.os.Looper
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.ExposureState
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.TorchState
import androidx.camera.core.ZoomState
import androidx.camera.core.impl.CameraConfig
import androidx.camera.core.impl.CameraConfigs
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.camera.core.impl.utils.futures.Futures
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.nio.ByteBuffer
import javax.imageio.ImageIO

/**
 * Unlike CameraX's ProcessCameraProvider, which binds use cases and runs an analyzer on the
 * executor set on ImageAnalysis, this binds the analyzer itself and calls it on the main looper
 * every 200 ms while the owner is started.
 */
class PictureCameraProvider private constructor() {

    /**
     * Each getInstance call makes a new provider wrapped in LiveData, whereas
     * ProcessCameraProvider.getInstance gives a ListenableFuture of one provider per process.
     */
    companion object {
        const val PICTURE_PROPERTY = "pam.camera.picture"
        private const val FRAME_INTERVAL_MS = 200L

        /** The provider arrives once the "camera service" is ready, as CameraX's does. */
        fun getInstance(): LiveData<PictureCameraProvider> = MutableLiveData(PictureCameraProvider())
    }

    private val handler = Handler(Looper.getMainLooper())
    private var running: Runnable? = null

    /** Binds the picture camera to [owner]: frames go to [analyzer] while it is started. */
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, analyzer: ImageAnalysis.Analyzer): Camera {
        unbindAll()
        val camera = PictureCamera(selector)
        val frames = object : Runnable {
            override fun run() {
                if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
                if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    System.getProperty(PICTURE_PROPERTY)?.let { File(it) }?.takeIf { it.isFile }?.let { analyzer.analyze(frame(it)) }
                }
                if (running === this) handler.postDelayed(this, FRAME_INTERVAL_MS)
            }
        }
        running = frames
        handler.postDelayed(frames, FRAME_INTERVAL_MS)
        return camera
    }

    fun unbindAll() {
        running?.let { handler.removeCallbacks(it) }
        running = null
    }

    private fun frame(picture: File): ImageProxy {
        val image = ImageIO.read(picture)
        val luminance = ByteArray(image.width * image.height)
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val rgb = image.getRGB(x, y)
            luminance[y * image.width + x] = (((rgb shr 16 and 0xff) * 299 + (rgb shr 8 and 0xff) * 587 + (rgb and 0xff) * 114) / 1000).toByte()
        }
        return PictureFrame(image.width, image.height, luminance)
    }

    private class PictureFrame(private val width: Int, private val height: Int, luminance: ByteArray) : ImageProxy, ImageInfo {
        private val planes = arrayOf(
            plane(ByteBuffer.wrap(luminance), width),
            plane(ByteBuffer.wrap(ByteArray(width * height / 4) { 128.toByte() }), width / 2),
            plane(ByteBuffer.wrap(ByteArray(width * height / 4) { 128.toByte() }), width / 2),
        )
        private var crop = Rect(0, 0, width, height)
        private val timestamp = System.nanoTime()

        private fun plane(buffer: ByteBuffer, stride: Int) = object : ImageProxy.PlaneProxy {
            override fun getRowStride() = stride
            override fun getPixelStride() = 1
            override fun getBuffer() = buffer
        }

        /**
         * A no-op here; in CameraX, closing an ImageProxy releases it so the analyzer can receive
         * the next frame, while these frames arrive on the timer regardless.
         */
        override fun close() = Unit
        override fun getCropRect() = crop
        override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, width, height) }
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getHeight() = height
        override fun getWidth() = width
        override fun getPlanes() = planes
        override fun getImageInfo(): ImageInfo = this
        override fun getImage(): Image? = null
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp() = timestamp
        override fun getRotationDegrees() = 0
        override fun populateExifData(exifBuilder: ExifData.Builder) = Unit
    }

    /** The bound camera: a torch and a zoom between 1x and 4x, as its info and control report. */
    private class PictureCamera(private val selector: CameraSelector) : Camera, CameraInfo, CameraControl {
        private val torch = MutableLiveData(TorchState.OFF)
        private val zoom = MutableLiveData<ZoomState>(Zoom(1f))

        private data class Zoom(private val ratio: Float) : ZoomState {
            override fun getZoomRatio() = ratio
            override fun getMaxZoomRatio() = 4f
            override fun getMinZoomRatio() = 1f
            override fun getLinearZoom() = (ratio - 1f) / 3f
        }

        override fun getCameraControl(): CameraControl = this
        override fun getCameraInfo(): CameraInfo = this
        override fun getExtendedConfig(): CameraConfig = CameraConfigs.defaultConfig()

        override fun getSensorRotationDegrees() = 0
        override fun getSensorRotationDegrees(relativeRotation: Int) = 0
        override fun hasFlashUnit() = true
        override fun getTorchState(): LiveData<Int> = torch
        override fun getZoomState(): LiveData<ZoomState> = zoom
        override fun getExposureState(): ExposureState = throw UnsupportedOperationException("the picture camera has no exposure control")
        override fun getCameraState(): LiveData<CameraState> = MutableLiveData(CameraState.create(CameraState.Type.OPEN))
        override fun getImplementationType() = "picture"
        override fun getCameraSelector() = selector

        override fun enableTorch(torch: Boolean): ListenableFuture<Void> {
            this.torch.value = if (torch) TorchState.ON else TorchState.OFF
            return Futures.immediateFuture(null)
        }

        /**
         * Clamps the ratio to 1x–4x, whereas CameraX fails the returned future with an
         * IllegalArgumentException for an out-of-range ratio.
         */
        override fun setZoomRatio(ratio: Float): ListenableFuture<Void> {
            zoom.value = Zoom(ratio.coerceIn(1f, 4f))
            return Futures.immediateFuture(null)
        }

        override fun setLinearZoom(linearZoom: Float) = setZoomRatio(1f + linearZoom.coerceIn(0f, 1f) * 3f)
        override fun startFocusAndMetering(action: FocusMeteringAction): ListenableFuture<FocusMeteringResult> = Futures.immediateFuture(FocusMeteringResult.emptyInstance())
        override fun cancelFocusAndMetering(): ListenableFuture<Void> = Futures.immediateFuture(null)
        override fun setExposureCompensationIndex(value: Int): ListenableFuture<Int> = Futures.immediateFailedFuture(UnsupportedOperationException("the picture camera has no exposure control"))
    }
}
