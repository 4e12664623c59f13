package com.alvaria.player

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the program in its host: `mvn -B test -Dtest=Launch [-Dlaunch.png=FILE]`. Launches MainActivity,
 * waits for the screen to settle, writes a PNG of it (target/launch.png by default) and prints its texts.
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

/** The semantics nodes of every Compose root in the app's windows (activity and dialogs). */
fun nodes(): List<SemanticsNode> {
    fun roots(v: View): List<ViewRootForTest> = when (v) {
        is ViewRootForTest -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { roots(v.getChildAt(it)) }
        else -> emptyList()
    }
    fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
    return WindowManagerGlobal.getInstance().windowViews.flatMap { roots(it) }
        .flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
}

private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

fun texts(): List<String> = nodes().flatMap { it.texts() }

/** Clicks the nearest clickable node holding [text]. */
fun click(text: String) {
    var node: SemanticsNode? = nodes().first { text in it.texts() }
    while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
    node!!.config[SemanticsActions.OnClick].action!!.invoke()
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

/** Waits until the screen's texts stay the same for 1.5 s. */
fun settle() {
    var last = listOf<String>()
    var since = System.currentTimeMillis()
    waitFor {
        val now = texts()
        if (now != last) since = System.currentTimeMillis()
        last = now
        now.isNotEmpty() && System.currentTimeMillis() - since > 1500
    }
}
