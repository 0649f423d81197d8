/*
 * Checks that offline mode, flipped through the singleton component's delegate, reaches an
 * observer of its LiveData once per flip and is back to off after two flips.
 */
package offline

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.calvodex.pam360.PamTestRunner
import dagger.hilt.internal.GeneratedComponentManager
import di.HiltComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The offline-mode switch as the menu toggle flips it and the screens observe it. */
@RunWith(PamTestRunner::class)
class OfflineModeTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val delegate = ((context as GeneratedComponentManager<*>).generatedComponent() as HiltComponentHolder)
        .singletonComponent.offlineModeDelegate()

    @Test
    fun eachToggleReachesTheScreensObservingTheSwitch() {
        val seen = mutableListOf<Boolean>()
        // observeForever needs no lifecycle owner. The expected list holds only the two flips, so
        // registering the observer must deliver no extra value.
        delegate.offlineModeLiveData.observeForever { seen.add(it) }
        delegate.invertOfflineMode()
        // Idling after each flip lets any value posted to the main thread reach the observer
        // before the next flip.
        shadowOf(Looper.getMainLooper()).idle()
        delegate.invertOfflineMode()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, false), seen)
        assertEquals(false, delegate.offlineMode)
    }
}
