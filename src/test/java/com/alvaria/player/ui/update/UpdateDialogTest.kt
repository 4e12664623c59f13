/*
 * Shows UpdateDialog in a bare ComponentActivity for an update to version code 16. With
 * minVersionCode 0, the optional form fires a view intent for the download link and can be put
 * off. With minVersionCode 16, the mandatory form offers no later button and stays open on back.
 */
package com.alvaria.player.ui.update

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.ComponentDialog
import androidx.activity.compose.setContent
import com.alvaria.player.click
import com.alvaria.player.data.update.UpdateInfo
import com.alvaria.player.texts
import com.alvaria.player.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdateDialogTest {
    private var dismissed = 0

    private fun show(minVersionCode: Int): ComponentActivity {
        val info = UpdateInfo(16, "4.2.0", "https://iptv-portal.example/download/alvaria-4.2.0.apk", "Corrections.", minVersionCode)
        // A plain ComponentActivity is enough here; no lock or stub rule is set up.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { UpdateDialog(info, onDismiss = { dismissed++ }) }
        assertTrue(texts().toString(), waitFor { "Version 4.2.0" in texts() })
        return activity
    }

    @Test
    fun optionalUpdateShowsAndCanBeDismissed() {
        val activity = show(minVersionCode = 0)
        assertTrue(texts().containsAll(listOf("Mise à jour disponible", "Version 4.2.0", "Corrections.")))
        click("Télécharger")
        // Robolectric records started activities, so the view intent fired by Télécharger can be
        // read back here.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://iptv-portal.example/download/alvaria-4.2.0.apk", intent.action to intent.dataString)
        click("Plus tard")
        assertEquals(1, dismissed)
    }

    @Test
    fun mandatoryUpdateCannotBeDismissed() {
        show(minVersionCode = 16)
        assertTrue(texts().containsAll(listOf("Mise à jour obligatoire", "Version 4.2.0", "Télécharger")))
        assertFalse("Plus tard" in texts())
        (ShadowDialog.getLatestDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed()
        assertFalse(waitFor(1_000) { dismissed > 0 })
        assertTrue("Mise à jour obligatoire" in texts())
    }
}
