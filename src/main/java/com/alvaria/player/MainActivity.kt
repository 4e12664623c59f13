package com.alvaria.player

import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.util.Rational
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.util.Consumer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.window.layout.WindowInfoTracker
import com.alvaria.player.core.device.DeviceIdentityProvider
import com.alvaria.player.data.artwork.ArtworkRepository
import com.alvaria.player.data.prefs.SettingsRepository
import com.alvaria.player.data.prefs.ThemeMode
import com.alvaria.player.data.provisioning.ActivationState
import com.alvaria.player.data.provisioning.ProvisioningRepository
import com.alvaria.player.data.repository.SourceRepository
import com.alvaria.player.data.update.UpdateChecker
import com.alvaria.player.player.PlayerManager
import com.alvaria.player.ui.activation.ActivationScreen
import com.alvaria.player.ui.activation.LocalManagedMode
import com.alvaria.player.ui.adaptive.FoldState
import com.alvaria.player.ui.adaptive.LayoutInfo
import com.alvaria.player.ui.adaptive.LocalLayoutInfo
import com.alvaria.player.ui.components.LocalArtworkResolver
import com.alvaria.player.ui.navigation.AppNavHost
import com.alvaria.player.ui.player.LocalPipController
import com.alvaria.player.ui.player.PipController
import com.alvaria.player.ui.theme.AlvaRiaTheme
import com.alvaria.player.ui.update.UpdateDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Host unique de l'application.
 *
 * - `enableEdgeToEdge()` : l'UI passe bord à bord, Compose gère les insets.
 * - Suit le pliage/layout ([WindowInfoTracker]) et expose [LayoutInfo] à toute
 *   l'app via [LocalLayoutInfo] (téléphone / pliant / tablette / TV).
 * - Écoute les changements du mode image-dans-l'image ([pipListener]) :
 *   adapte l'UI et libère le player quand la fenêtre se ferme.
 * - Expose sa propre [PipController] via [LocalPipController] ; le player ne
 *   touche aucune API système.
 * - Déclenche une recherche de mise à jour silencieuse au lancement
 *   (un dialogue ne s'affiche que si une nouveauté est détectée).
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity(), PipController {

    /**
     * Compose state, so listener or collector writes recompose the content that reads LayoutInfo.
     */
    private var foldState by mutableStateOf(FoldState())
    private var inPip by mutableStateOf(false)

    /** Provisionnement distant (licence de l'appareil). */
    @Inject lateinit var provisioning: ProvisioningRepository

    /**
     * Identité de l'appareil, montrée (lecture seule) dans les écrans
     * d'activation.
     */
    @Inject lateinit var deviceIdentity: DeviceIdentityProvider

    @Inject lateinit var artworkRepository: ArtworkRepository
    @Inject lateinit var playerManager: PlayerManager

    @Inject lateinit var settingsRepository: SettingsRepository
    @Inject lateinit var sourceRepository: SourceRepository

    /** Recherche des mises à jour de l'application. */
    @Inject lateinit var updateChecker: UpdateChecker

    // PiP

    private var playerScreenVisible = false

    /**
     * S'abonne aux changements d'état PiP : met à jour l'UI ([inPip]) et
     * arrête la lecture quand la fenêtre PiP se ferme alors que l'activité
     * n'est plus au premier plan.
     */
    private val pipListener = Consumer<PictureInPictureModeChangedInfo> { info ->
        inPip = info.isInPictureInPictureMode
        // Leaving PiP while the lifecycle is only CREATED means the PiP window was closed rather
        // than expanded back. Expanding brings the activity back to STARTED or above, and playback
        // must continue in that case.
        if (!info.isInPictureInPictureMode &&
            lifecycle.currentState == Lifecycle.State.CREATED
        ) {
            playerManager.stop()
        }
    }

    /** Boutons d'action PiP (Android 8+), broadcast via [pipAction]. */
    private val pipActionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // An intent without the extra reads as 0, matches no branch and does nothing.
            when (intent.getIntExtra(EXTRA_PIP_ACTION, 0)) {
                PIP_PLAY_PAUSE -> playerManager.togglePlayPause()
                PIP_NEXT -> playerManager.next()
                PIP_PREVIOUS -> playerManager.previous()
            }
        }
    }

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        // Doit être appelé AVANT super.onCreate() et setContent(). Animation
        // de sortie : l'icône grossit et s'efface, puis la vue du splash
        // se dissout avant d'être retirée.
        installSplashScreen().setOnExitAnimationListener { splashView ->
            val icon = splashView.iconView
            val view = splashView.view
            icon
                .animate()
                .scaleX(1.4f)
                .scaleY(1.4f)
                .alpha(0f)
                .setDuration(380L)
                .start()
            // The 120 ms delay lets the icon animation lead. The view is removed at about 500 ms,
            // once both fades have ended.
            view
                .animate()
                .alpha(0f)
                .setStartDelay(120L)
                .setDuration(380L)
                .withEndAction { splashView.remove() }
                .start()
        }

        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        observeFoldingFeatures()
        observePlaybackForPip()
        addOnPictureInPictureModeChangedListener(pipListener)
        // Registered as not exported, so other apps cannot send ACTION_PIP to trigger playback
        // controls.
        ContextCompat.registerReceiver(
            this,
            pipActionReceiver,
            IntentFilter(ACTION_PIP),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )

        // Vérifie la classification de langue des sources.
        sourceRepository.ensureLanguageClassification()

        // Appareils managés : re-vérifie la licence en arrière-plan.
        if (provisioning.state.value !is ActivationState.Active) {
            provisioning.checkInBackground()
        }

        // Vérifie silencieusement une mise à jour. `force = true` au premier
        // lancement de l'activité, pas lors d'une re-création (état sauvegardé).
        updateChecker.checkInBackground(force = savedInstanceState == null)

        // Re-télécharge la programmation EPG en arrière-plan au démarrage
        // de l'application (activable dans les Réglages). N'agit pas lors
        // d'une re-création de l'activité.
        if (savedInstanceState == null) {
            lifecycleScope.launch {
                if (settingsRepository.load().refreshEpgOnStart) {
                    sourceRepository.refreshEpgInBackground()
                }
            }
        }

        setContent {
            val settings by settingsRepository.settings.collectAsStateWithLifecycle()
            val provisioningState by provisioning.state.collectAsStateWithLifecycle()
            // Verrou provisionnement : l'app n'est accessible qu'avec une
            // licence active, ou si le provisionnement est désactivé.
            val access = provisioningState is ActivationState.Active ||
                provisioningState is ActivationState.Disabled
            val updateInfo by updateChecker.available.collectAsStateWithLifecycle()
            // Garde le choix d'ignorer la mise à jour (survit aux re-créations).
            var updateDismissed by rememberSaveable { mutableStateOf(false) }
            // Garantit qu'aucune lecture ne persiste derrière l'écran de
            // verrouillage (changement d'état de licence en cours de route).
            LaunchedEffect(access) { if (!access) playerManager.stop() }
            val sizeClass = calculateWindowSizeClass(this@MainActivity)
            val layoutInfo = LayoutInfo(
                windowSizeClass = sizeClass,
                fold = foldState,
                isInPictureInPicture = inPip,
            )

            // Résolution du mode clair/sombre effectif, y compris quand
            // `ThemeMode.SYSTEM` défère au système.
            val systemDark = isSystemInDarkTheme()
            val darkTheme = when (settings.themeMode) {
                ThemeMode.SYSTEM -> systemDark
                ThemeMode.LIGHT -> false
                ThemeMode.DARK -> true
            }

            // Re-synchronise le style des barres système quand le thème
            // résolu change : l'appel `enableEdgeToEdge` de `onCreate` ne
            // suit que le thème système.
            DisposableEffect(darkTheme) {
                // The lambda returns the resolved theme instead of the system one, so bar icons
                // follow ThemeMode. Both scrims are transparent, so only the icon colour changes.
                val style = SystemBarStyle.auto(
                    lightScrim = Color.TRANSPARENT,
                    darkScrim = Color.TRANSPARENT,
                ) { darkTheme }
                enableEdgeToEdge(statusBarStyle = style, navigationBarStyle = style)
                // The next run of the effect overrides the style, so there is nothing to undo.
                onDispose { /* pas de retour au mode système */ }
            }

            // The activity itself implements PipController, so the player reaches PiP only through
            // this interface.
            val pip = this@MainActivity
            AlvaRiaTheme(
                themeMode = settings.themeMode,
                dynamicColor = settings.dynamicColor,
            ) {
                CompositionLocalProvider(
                    LocalLayoutInfo provides layoutInfo,
                    LocalPipController provides pip,
                    LocalArtworkResolver provides artworkRepository,
                    LocalManagedMode provides provisioning.enabled,
                ) {
                    // L'app reste derrière l'écran d'activation tant que
                    // l'accès n'est pas ouvert. Le dialogue de mise à jour
                    // peut s'afficher dans les deux cas.
                    if (access) {
                        AppNavHost()
                    } else {
                        ActivationScreen(
                            state = provisioningState,
                            deviceIdentity = deviceIdentity.identity,
                            onRetry = provisioning::checkInBackground,
                        )
                    }

                    // A mandatory update keeps showing even after the user has dismissed it; only
                    // optional ones respect updateDismissed.
                    updateInfo?.let { info ->
                        if (info.mandatory || !updateDismissed) {
                            UpdateDialog(
                                info = info,
                                onDismiss = { updateDismissed = true },
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Revérifie la licence à chaque retour au premier plan, via
     * [ProvisioningRepository.checkIfStale].
     */
    override fun onStart() {
        super.onStart()
        provisioning.checkIfStale()
        // Revérifie aussi silencieusement les mises à jour à chaque retour
        // au premier plan.
        updateChecker.checkInBackground()
    }

    override fun onDestroy() {
        // Undoes the listener and receiver registrations from onCreate. unregisterReceiver throws
        // if the receiver was never registered.
        removeOnPictureInPictureModeChangedListener(pipListener)
        unregisterReceiver(pipActionReceiver)
        super.onDestroy()
    }

    private fun observeFoldingFeatures() {
        lifecycleScope.launch {
            // Collection stops below STARTED and starts again on the next start, picking up the
            // fold posture afresh.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                WindowInfoTracker.getOrCreate(this@MainActivity)
                    .windowLayoutInfo(this@MainActivity)
                    .collect { info ->
                        foldState = FoldState.from(info)
                    }
            }
        }
    }

    // PipController

    override val isSupported: Boolean
        get() = packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

    override fun enter() {
        if (!isSupported) return
        // With no current item there is nothing to show in a PiP window, so the request is
        // skipped.
        if (playerManager.state.value.item == null) return
        // enterPictureInPictureMode can throw when the system refuses, for example if PiP is
        // disabled for the app.
        try {
            enterPictureInPictureMode(buildPipParams())
        } catch (_: Throwable) {
            // Entrée en PiP refusée par le système : ignorée.
        }
    }

    /**
     * A plain field, not Compose state. It is read again only through updatePipParams and
     * onUserLeaveHint.
     */
    override fun setPlayerScreenVisible(visible: Boolean) {
        playerScreenVisible = visible
        updatePipParams()
    }

    /**
     * Sur Android 12+, l'auto-enter (via [setPlayerScreenVisible]) entre
     * tout seul dans le PiP. Sur Android < 12, c'est le seul crochet
     * disponible quand l'utilisateur quitte l'app (HOME / swipe
     * multitâches) ; on y déclenche l'entrée en PiP à la main pendant
     * la lecture.
     */
    @Suppress("DEPRECATION")
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Limited to versions below Android 12, because setAutoEnterEnabled already handles entry
        // there. Calling enter() as well would request PiP twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S &&
            playerScreenVisible &&
            playerManager.state.value.isPlaying
        ) {
            enter()
        }
    }

    // PiP params

    /**
     * Recalcule les paramètres PiP (ratio, actions, auto-enter) à chaque
     * changement d'état de lecture qui les affecte.
     */
    private fun observePlaybackForPip() {
        // This runs for the whole activity lifetime, not only while started, so the params stay
        // current while the activity is in PiP.
        lifecycleScope.launch {
            // Only these three fields feed buildPipParams, apart from playerScreenVisible, which
            // setPlayerScreenVisible handles itself. Other state changes, such as position, do not
            // resend params.
            playerManager.state
                .map { Triple(it.isPlaying, it.videoSize, it.item?.isLive) }
                .distinctUntilChanged()
                .collect { updatePipParams() }
        }
    }

    private fun updatePipParams() {
        if (!isSupported) return
        try {
            setPictureInPictureParams(buildPipParams())
        } catch (_: Throwable) {
            // Paramètres refusés par le système : ignorés.
        }
    }

    /**
     * [PictureInPictureParams] courants : ratio issu des dimensions vidéo
     * réelles, actions média si pertinentes, auto-enter.
     */
    private fun buildPipParams(): PictureInPictureParams {
        val state = playerManager.state.value
        val builder = PictureInPictureParams.Builder()

        // Ratio : dimensions réelles si connues, sinon 16:9. Clamp
        // 1/2.39..2.39 = bornes 1:2.39 .. 2.39:1 imposées par l'API.
        val size = state.videoSize
        if (size.width > 0 && size.height > 0) {
            val pixelRatio = size.pixelWidthHeightRatio
            val width = size.width * pixelRatio
            val height = size.height.toFloat()
            // The system rejects ratios outside 1:2.39 to 2.39:1, so the clamp keeps
            // setAspectRatio from throwing. For example, 720x576 with a pixel ratio of about
            // 1.4222 gives 1024/576 ≈ 1.778, which becomes Rational(1777, 1000) because toInt
            // truncates.
            val ratio = (width / height).coerceIn(1f / 2.39f, 2.39f)
            // Ratio exprimé en millièmes : 3 décimales conservées.
            builder.setAspectRatio(
                Rational((ratio * 1000).toInt(), 1000)
            )
        } else {
            builder.setAspectRatio(Rational(16, 9))
        }

        // Actions média : précédent / suivant ne s'affichent que pour le
        // changement de chaîne en direct ; play/pause reste en place.
        val actions = buildList {
            // List order is the order in which the actions reach the system: previous, play/pause,
            // next. Non-live items get the play/pause action alone.
            if (state.item?.isLive == true) {
                add(pipAction(PIP_PREVIOUS, android.R.drawable.ic_media_previous, "Chaîne précédente"))
            }
            add(
                if (state.isPlaying) pipAction(PIP_PLAY_PAUSE, android.R.drawable.ic_media_pause, "Pause")
                else pipAction(PIP_PLAY_PAUSE, android.R.drawable.ic_media_play, "Lecture")
            )
            if (state.item?.isLive == true) {
                add(pipAction(PIP_NEXT, android.R.drawable.ic_media_next, "Chaîne suivante"))
            }
        }
        builder.setActions(actions)

        // setAutoEnterEnabled and setSeamlessResizeEnabled only exist from Android 12 (API 31).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Auto-enter sur Android 12+ : l'entrée en PiP se fait seule
            // quand l'utilisateur quitte l'app. On ne l'active qu'en lecture
            // sur l'écran du player.
            builder.setAutoEnterEnabled(playerScreenVisible && state.isPlaying)
            builder.setSeamlessResizeEnabled(true)
        }
        return builder.build()
    }

    private fun pipAction(action: Int, iconRes: Int, title: String): RemoteAction {
        // setPackage limits delivery of the broadcast to this app, and it matches the receiver
        // registered as not exported in onCreate.
        val intent = Intent(ACTION_PIP)
            .setPackage(packageName)
            .putExtra(EXTRA_PIP_ACTION, action)
        // The request code is the action id, so each button gets its own PendingIntent. Intents
        // that differ only in extras count as equal, so with one shared code all three buttons
        // would resolve to the same PendingIntent. FLAG_UPDATE_CURRENT refreshes the extra on
        // reuse, and FLAG_IMMUTABLE satisfies the explicit mutability flag that Android 12+
        // requires.
        val pending = PendingIntent.getBroadcast(
            this,
            action,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        return RemoteAction(
            Icon.createWithResource(this, iconRes),
            title,
            title,
            pending,
        )
    }

    private companion object {
        const val ACTION_PIP = "com.alvaria.player.PIP_ACTION"
        const val EXTRA_PIP_ACTION = "action"
        /**
         * These ids are also the PendingIntent request codes. They must stay distinct from each
         * other and from 0, which is the default extra value the receiver ignores.
         */
        const val PIP_PLAY_PAUSE = 1
        const val PIP_NEXT = 2
        const val PIP_PREVIOUS = 3
    }
}
