package com.alvaria.player

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.activity.compose.setContent
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.alvaria.player.data.prefs.ThemeMode
import com.alvaria.player.ui.activation.LocalManagedMode
import com.alvaria.player.ui.adaptive.FoldState
import com.alvaria.player.ui.adaptive.LayoutInfo
import com.alvaria.player.ui.adaptive.LocalLayoutInfo
import com.alvaria.player.ui.components.LocalArtworkResolver
import com.alvaria.player.ui.player.LocalPipController
import com.alvaria.player.ui.theme.AlvaRiaTheme
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the program in its host: `mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 * [-Dlaunch.png=FILE]`, plus the JVM settings that point the app's host names at a stand-in (stubs/README.md).
 * Launches MainActivity, waits for the screen to settle, writes a PNG of it (app/target/launch.png by default)
 * and prints the texts of its windows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun launch() {
        val root = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        settle()
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("launch.png") ?: "target/launch.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${png.absolutePath}\n" + texts().joinToString("\n"))
    }
}

/**
 * The semantics nodes of every Compose root in the app's windows (activity and dialogs), after a layout pass:
 * lazy lists compose their items while measured, and no frame draws here.
 */
fun nodes(): List<SemanticsNode> {
    fun roots(v: View): List<ViewRootForTest> = when (v) {
        is ViewRootForTest -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { roots(v.getChildAt(it)) }
        else -> emptyList()
    }
    fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
    return WindowManagerGlobal.getInstance().windowViews.flatMap { roots(it) }
        .onEach { it.measureAndLayoutForTest() }
        .flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
}

private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

fun texts(): List<String> = nodes().flatMap { it.texts() }

/** Clicks the nearest clickable node holding [text] or described by it, in the topmost window that shows it. */
fun click(text: String) {
    val shows = { n: SemanticsNode -> text in n.texts() || text in n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
    waitFor(5_000) { nodes().any(shows) }
    var node: SemanticsNode? = nodes().last(shows)
    while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
    node!!.config[SemanticsActions.OnClick].action!!.invoke()
}

/** Types [text] into the text field labelled [label]. */
fun type(label: String, text: String) {
    waitFor(5_000) { label in texts() }
    var node: SemanticsNode? = nodes().last { label in it.texts() }
    while (node != null && SemanticsActions.SetText !in node.config) node = node.parent
    node!!.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
}

private var launched: ActivityController<MainActivity>? = null

/**
 * Destroys the activity that [behindTheLock] launched and runs what it leaves queued: a frame still pending when
 * a test ends would never run, and no later test's screen would change.
 */
fun closeTheLock() {
    launched?.pause()?.stop()?.destroy()
    launched = null
    waitFor(500) { false }
}

/**
 * Launches MainActivity, which stays on the activation screen (the licence stand-in refuses), then
 * composes [content] in it within the app's theme and the locals that MainActivity provides, and waits until it shows.
 */
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
fun behindTheLock(content: @Composable (MainActivity) -> Unit): MainActivity {
    launched = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity = launched!!.get()
    var composed = false
    activity.setContent {
        AlvaRiaTheme(ThemeMode.SYSTEM, dynamicColor = false) {
            CompositionLocalProvider(
                LocalLayoutInfo provides LayoutInfo(calculateWindowSizeClass(activity), FoldState(), false),
                LocalPipController provides activity,
                LocalArtworkResolver provides activity.artworkRepository,
                LocalManagedMode provides false,
            ) { content(activity) }
        }
        SideEffect { composed = true }
    }
    waitFor { composed }
    return activity
}

/** Runs the main looper until [done] holds (true), or for at most [timeoutMs] (false). */
fun waitFor(timeoutMs: Long = 30_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return true
        Thread.sleep(50)
    }
    return false
}

/** Waits until the screen's texts stay the same for 3 s. */
fun settle() {
    var last = listOf<String>()
    var since = System.currentTimeMillis()
    waitFor {
        val now = texts()
        if (now != last) since = System.currentTimeMillis()
        last = now
        now.isNotEmpty() && System.currentTimeMillis() - since > 3000
    }
}
