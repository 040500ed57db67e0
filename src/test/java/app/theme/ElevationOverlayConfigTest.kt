/*
 * Checks what ElevationOverlayConfig reads from a themed context: whether the overlay is on, the
 * overlay, accent and surface colours, and the screen density. Each test wraps the Robolectric
 * application in a ContextThemeWrapper for one theme and compares the resulting fields with fixed
 * values or with resolved app colours. The themes are dark Material, light Material, a platform
 * theme without the Material attributes, and the app's own theme.
 */
package app.theme

import android.graphics.Color
import android.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.pellania.audioextractor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.google.android.material.R as MaterialR

@RunWith(RobolectricTestRunner::class)
class ElevationOverlayConfigTest {
    /**
     * Builds a new config for each call, so the theme resource id alone decides every value the
     * test then reads.
     */
    private fun config(theme: Int) = ElevationOverlayConfig(ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme))

    @Test
    @Config(qualifiers = "xxhdpi")
    fun readsTheDarkMaterialTheme() {
        val config = config(MaterialR.style.Theme_MaterialComponents)
        assertTrue(config.overlayEnabled)
        assertEquals(0xFFFFFFFF.toInt(), config.overlayColor) // ?attr/colorOnSurface
        assertEquals(0, config.accentColor) // not in the theme: default
        assertEquals(0xFF121212.toInt(), config.surfaceColor)
        // The xxhdpi qualifier above sets the emulated screen to three times the baseline density,
        // which the config reports as 3f.
        assertEquals(3f, config.density)
    }

    @Test
    fun lightThemeDisablesTheOverlay() {
        val config = config(MaterialR.style.Theme_MaterialComponents_Light)
        assertFalse(config.overlayEnabled)
        assertEquals(0xFF000000.toInt(), config.overlayColor)
        assertEquals(0xFFFFFFFF.toInt(), config.surfaceColor)
    }

    @Test
    fun themeWithoutTheAttributesGivesDisabledAndZeroColours() {
        // The device-default platform theme defines none of the Material attributes, so the
        // overlay is off and each colour falls back to 0.
        val config = config(android.R.style.Theme_DeviceDefault)
        assertFalse(config.overlayEnabled)
        assertEquals(listOf(0, 0, 0), listOf(config.overlayColor, config.accentColor, config.surfaceColor))
    }

    @Test
    fun appThemeSetsEveryAttribute() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val config = ElevationOverlayConfig(context)
        assertTrue(config.overlayEnabled)
        // The app colours are resolved from resources instead of written as literals, so the test
        // holds whatever values those resources define.
        assertEquals(ContextCompat.getColor(context, R.color.app_primary_dark), config.overlayColor)
        assertEquals(ContextCompat.getColor(context, R.color.app_accent), config.accentColor)
        assertEquals(Color.WHITE, config.surfaceColor)
    }
}
