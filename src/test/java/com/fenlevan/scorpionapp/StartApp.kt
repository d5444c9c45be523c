package com.fenlevan.scorpionapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the program on its Robolectric host: boots the app from the manifest, opens the
 * launcher and the screens it routes to, prints the texts shown and writes target/screen.png.
 * Not one of the tests: run it with `mvn test -Dtest=StartApp`.
 */
@RunWith(FleetTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = launch()
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        println("Screen: ${activity.javaClass.simpleName}")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/screen.png")
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> listOf()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOfNotNull((view.text?.toString() ?: "").ifBlank { view.hint?.toString() })
        else -> listOf()
    }
}
