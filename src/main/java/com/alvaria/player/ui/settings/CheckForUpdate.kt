/*
 * Runs the view model's update check and shows a short toast only when it returns null.
 */
package com.alvaria.player.ui.settings

import android.content.Context
import android.widget.Toast

suspend fun checkForUpdate(viewModel: SettingsViewModel, context: Context) {
    // Suspends until the check completes; a non-null result shows nothing here.
    if (viewModel.checkUpdate() == null) {
        Toast.makeText(context, "Vous avez déjà la dernière version", Toast.LENGTH_SHORT).show()
    }
}
