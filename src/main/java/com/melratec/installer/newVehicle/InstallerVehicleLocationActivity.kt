/*
 * Lets the installer tap a top or side vehicle diagram to mark where the unit sits, and returns
 * that spot as a grid-cell string. The type comes from the extras and falls back to TOP when
 * missing or of another type. It picks both the image and the row letters `coordsFrom` uses. Each
 * tap release moves a single marker and resets the result, so the caller receives the last tap
 * before leaving.
 */
package com.melratec.installer.newVehicle

import android.app.Activity
import android.os.Bundle
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.RelativeLayout
import com.melratec.installer.BaseActivity
import com.melratec.installer.R
import com.melratec.utils.createIntent
import com.melratec.utils.getDrawable
import com.melratec.utils.toPx
import kotlinx.android.synthetic.main.installer_vehicle_location.*
import org.jetbrains.anko.internals.AnkoInternals

class InstallerVehicleLocationActivity : BaseActivity() {

    companion object {
        const val KEY_TYPE = "type"
        const val RESULT_COORD_KEY = "result"
    }

    var type = InstallerVehicleLocationType.TOP
    /**
     * Created in `onCreate` but added to `container` only on the first tap.
     */
    lateinit var unit: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.installer_vehicle_location)

        type = this.intent?.extras?.getSerializable(KEY_TYPE) as? InstallerVehicleLocationType ?: InstallerVehicleLocationType.TOP

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        image.setImageDrawable(when(type) {
            InstallerVehicleLocationType.TOP -> R.drawable.installer_diagram_top.getDrawable()
            InstallerVehicleLocationType.SIDE -> R.drawable.installer_diagram_side.getDrawable()
        })

        unit = ImageView(this)
        unit.setImageDrawable(R.drawable.unit_icon.getDrawable())

        val size = 40.toPx()

        // Returning true consumes the down event as well, which is what lets the up event arrive.
        image.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (unit.parent == null) {
                    // Added once; later taps only move it through its margins.
                    container.addView(unit, RelativeLayout.LayoutParams(size, size))
                }
                val params: RelativeLayout.LayoutParams = unit.layoutParams as RelativeLayout.LayoutParams
                // Subtracting half the size centres the marker on the tap: with size 80px, a tap
                // at (100, 60) gives margins (60, 20).
                val x = event.x.toInt() - (size / 2)
                val y = event.y.toInt() - (size / 2)
                params.setMargins(x, y, 0, 0)
                unit.layoutParams = params
                // The cell is computed from the marker's top-left margins, not the raw touch
                // point.
                val coord = coordsFrom(x, y)
                setResult(Activity.RESULT_OK, createIntent(null, RESULT_COORD_KEY to coord))
            }
            true
        }
    }

    // Maps a point on the diagram to a grid cell: a row letter followed by a column number from 1 to 7.
    fun coordsFrom(x: Int, y: Int): String {
        val width = container.width.toFloat()
        val height = container.height.toFloat()
        val letters = when(type) {
            InstallerVehicleLocationType.TOP -> listOf("F", "E", "D", "C", "B", "A")
            InstallerVehicleLocationType.SIDE -> listOf("K", "J", "H", "G")
        }
        // Column width is a seventh of the container: width 700 and x 250 give 250 / 100 = 2.5,
        // truncated to 2, plus 1, so "3".
        val number = "${(x / (width / 7)).toInt() + 1}"
        // A negative index is raised to 0 and one past the end is held at the last row. For
        // example, SIDE with height 400 and y 150 gives 150 / 100 = 1, so "J", and the result is
        // "J3".
        val letterIndex = (y / (height / letters.size)).toInt().coerceAtLeast(0)
        val letter = letters[if (letterIndex >= letters.size) letters.size - 1 else letterIndex]
        val coord = "$letter$number"
        println(coord)
        return "$letter$number"
    }

    override fun onSupportNavigateUp(): Boolean {
        this.onBackPressed()
        return super.onSupportNavigateUp()
    }
}
