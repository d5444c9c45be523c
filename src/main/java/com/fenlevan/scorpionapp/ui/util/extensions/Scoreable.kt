/*
 * Colours a score view by band, and writes the number and a border when the view is a Button.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import android.widget.Button
import com.fenlevan.scorpionapp.R
import com.melratec.utils.ViewContainer
import com.melratec.utils.addBorder

interface Scoreable : ViewContainer {

    fun setScore(score: Int) {
        // Bands: below 50 red, 50 to 65 orange, 66 to 79 yellow, 80 and above green. For example,
        // 65 is orange and 66 is yellow.
        val colorRes = when {
            score < 50 -> R.color.score_red
            50 <= score && 65 >= score -> R.color.score_orange
            66 <= score && 79 >= score -> R.color.score_yellow
            else -> R.color.score_green
        }
        val color = thisView().resources.getColor(colorRes)

        (thisView() as? Button)?.text = "$score"
        (thisView() as? Button)?.addBorder(color, color, 0f)
        // Cleared for any view type, not only Buttons.
        thisView().stateListAnimator = null
    }

}
