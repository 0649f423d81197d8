package app.csr

import android.graphics.drawable.Drawable
import android.widget.ImageView
import coil.load
import util.firstLetterInCaps
import util.getLetterIconBitmap
import util.getThemeWhiteBackgroundColor
import java.util.HashMap

/**
 * Loads certificate letter icons into an ImageView.
 *
 * Caches the drawable and the colour per id so the same certificate gets the same letter drawable
 * across rebinds.
 */
object CertificateIcons {

    /**
     * Entries are keyed by letterRes and stay for the life of the process. Nothing here removes
     * them.
     */
    private val drawableCache = HashMap<Long?, Drawable?>()
    private val colorCache = HashMap<Long?, Int?>()

    @JvmStatic
    fun ImageView.loadCertIcon(letterRes: Long, certName: String) {
        val drawable = getLetterIconBitmap(
            drawableCache[letterRes],
            certName.firstLetterInCaps(),
            colorCache[letterRes],
            { context -> context.getThemeWhiteBackgroundColor() },
            { color -> colorCache[letterRes] = color },
            { cached -> drawableCache[letterRes] = cached }
        )
        load(drawable)
    }
}
