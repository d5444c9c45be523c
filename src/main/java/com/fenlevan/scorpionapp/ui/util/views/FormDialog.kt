/*
 * Builds a modal form overlay in code and attaches it to the current activity's root view. The
 * overlay has a dimmed full-screen background and a centred card. The card holds a close icon, an
 * optional title, a vertical area for fields, text and custom views, and a row of equal-width
 * buttons. The constructor builds and attaches the whole hierarchy while it is invisible; callers
 * then add content and buttons and call show() to fade and scale it in. close() or dismiss() fades
 * the overlay out and removes it, and the instance is not attached again afterwards.
 */
package com.fenlevan.scorpionapp.ui.util.views

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.melratec.utils.closeKeyboard
import com.melratec.utils.getColor
import com.melratec.utils.getDimen
import com.melratec.utils.getDrawable
import com.melratec.utils.getRootView
import com.melratec.utils.getText
import com.melratec.utils.removeFromParent
import com.melratec.utils.toPx

/**
 * A non-null titleId adds a title above the form. A non-null okButtonTextId adds a first button
 * that passes this dialog and every field's text to okPressed; okPressed must call close() itself
 * if the dialog should go away.
 */
class FormDialog(titleId: Int?,
                 okButtonTextId: Int? = null,
                 okPressed: ((formDialog: FormDialog, fieldValues: List<String?>) -> Unit)? = null) {

    lateinit var rootLayout: RelativeLayout
    lateinit var backgroundView: View
    lateinit var formContainerView: LinearLayout
    lateinit var buttonContainerView: LinearLayout
    lateinit var cardContentView: LinearLayout
    val closeButton = RelativeLayout(context)
    val cardView = CardView(context)
    var cardViewId = 999
    /**
     * Fired only through dismiss(), that is by a tap on the dim background, on the close icon or
     * on a button without a callback; close() does not fire it.
     */
    private var onDismissListener: (() -> Unit)? = null
    //list of all text fields
    lateinit var fields: MutableList<FormDialogField>

    /**
     * Views are created first, then the overlay is attached to the activity root, then children
     * are stacked; if the injected context is not an Activity, the safe cast yields null and the
     * overlay is never attached, so nothing appears.
     */
    init {
        //root layout that shades the entire screen
        rootLayout = RelativeLayout(context)
        // Starts fully transparent so the overlay stays invisible between being attached here and
        // the fade-in in show().
        rootLayout.alpha = 0f

        //background
        backgroundView = View(context)
        backgroundView.setBackgroundColor(getColor(R.color.md_black_1000))
        backgroundView.alpha = 0.5f
        backgroundView.setOnClickListener {
            dismiss()
        }

        //container layout where all the form elements will be stacked
        formContainerView = LinearLayout(context)
        formContainerView.orientation = LinearLayout.VERTICAL

        //button container at the bottom
        buttonContainerView = LinearLayout(context)
        buttonContainerView.orientation = LinearLayout.HORIZONTAL
        buttonContainerView.setPadding(0, toPx(10), 0, 0)

        //close button in the top right corner
        closeButton.addView(ImageView(closeButton.context).apply {
            this.setImageDrawable(getDrawable(R.drawable.close_square))
        }, RelativeLayout.LayoutParams(toPx(24), toPx(24)).apply {
            marginEnd = toPx(8)
            topMargin = toPx(8)
            addRule(RelativeLayout.ALIGN_PARENT_END)
        })
        closeButton.setOnClickListener {
            dismiss()
        }

        //card view that shows the form dialogs contents in a nice rounded box
        cardView.setCardBackgroundColor(getColor(R.color.md_white_1000))
        cardView.clipChildren = true
        // Clickable so taps on the card are consumed and do not fall through to the background
        // view, which would dismiss the dialog.
        cardView.isClickable = true
        cardView.id = cardViewId
        cardContentView = LinearLayout(context)
        cardContentView.orientation = LinearLayout.VERTICAL
        //keeps track of all fields that are added to the formContainer
        fields = mutableListOf()

        //add root layout to app's root layout
        ((context as? Activity)?.getRootView())?.addView(rootLayout,
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT))

        //arrange view hierarchy
        rootLayout.addView(backgroundView, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT))
        // The card spans the width minus toPx(48) on each side, is centred in the overlay, and
        // takes its height from its content.
        rootLayout.addView(cardView, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            marginStart = toPx(48)
            marginEnd = toPx(48)
            addRule(RelativeLayout.CENTER_IN_PARENT)
        })
        cardView.addView(closeButton, FrameLayout.LayoutParams(toPx(50),
                toPx(50)).also { it.gravity = Gravity.END })
        cardView.addView(cardContentView, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))

        //set title of the dialog
        if (titleId != null) {
            cardContentView.addView(TextView(context).apply {
                setText(titleId)
                setTextColor(getColor(R.color.md_black_1000))
                textSize = getDimen(R.dimen.text_big)
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

                // setTextAppearance(int) exists only from API 23, so older devices keep the colour
                // and size set above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setTextAppearance(R.style.AppTheme_TextProBoldBigBlack)
                }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = toPx(40)
                gravity = Gravity.CENTER
            })
        }

        //add formcontainer layout below title
        formContainerView.minimumHeight = toPx(80)
        cardContentView.addView(formContainerView, LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            setMargins(toPx(10), toPx(20), toPx(10), toPx(10))
            gravity = Gravity.CENTER
        })
        cardContentView.addView(buttonContainerView, LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                toPx(62)).apply {
            setMargins(0, toPx(20), 0, 0)
        })

        if (okButtonTextId != null) {
            addButton(okButtonTextId, R.color.fleet_red) {
                // Texts are read when the button is pressed, in the order the fields were added,
                // so two fields give a two-element list.
                okPressed?.invoke(this, fields.map { formDialogField -> formDialogField.getText() })
                context.closeKeyboard()
            }
        }
    }

    /**
     * The listener runs before the fade-out starts, while the views are still attached.
     */
    private fun dismiss() {
        onDismissListener?.invoke()
        close()
    }

    fun close() {
        context.closeKeyboard()
        hide()
    }

    /**
     * Resolved on every access from the injector's app-wide context, so it works in field
     * initialisers and init even though it is declared below them.
     */
    val context: Context
        get() = Injector.getInstance().app.context

    fun addButton(titleId: Int, colorId: Int, marginTop: Int = 0, onButtonPressed: (() -> Unit)? = null) {
        val button = Button(context).apply {
            text = getText(titleId)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setTextAppearance(R.style.AppTheme_TextProBoldNormalWhite)
            }
            setBackgroundColor(getColor(colorId))
            setOnClickListener {
                // invoke() returns Unit, which is never null, so dismiss() runs only when no
                // callback was given; a button with a callback leaves the dialog open.
                onButtonPressed?.invoke() ?: dismiss()
            }
        }
        // Width 0 with weight 1 makes buttons split the row equally; for example, two buttons take
        // half each. marginTop is used as raw pixels.
        buttonContainerView.addView(button, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            this.topMargin = marginTop
            weight = 1f
        })
    }

    /**
     * The field is registered in fields so its text reaches the OK callback. Fields added after
     * show() keep their default IME action until show() runs again.
     */
    fun addField(hintTextId: Int, inputType: Int, prefill : String? = null) {
        val field = FormDialogField(context).apply {
            setText(prefill)
            setHint(getText(hintTextId))
            setInputType(inputType)
        }
        fields.add(field)
        formContainerView.addView(field, LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                toPx(42)).apply {
            topMargin = toPx(10)
        })
    }

    /**
     * Plain text is not tracked in fields and adds no value to the OK callback.
     */
    fun addText(text: String) {
        val field = TextView(context).apply {
            setText(text)
            setTextColor(getColor(R.color.md_black_1000))
            textSize = getDimen(R.dimen.text_normal)
            minHeight = toPx(42)
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setTextAppearance(R.style.AppTheme_TextProRegularNormalBlack)
            }
        }
        formContainerView.addView(field, LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = toPx(10)
        })
    }

    /**
     * Custom views are not tracked in fields, so the caller must read any input from them
     * directly.
     */
    fun addView(view: View) {
        formContainerView.addView(view, LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = toPx(10)
        })
    }

    fun setOnDismissListener(onDismissListener: (() -> Unit)) {
        this.onDismissListener = onDismissListener
    }

    fun show() {
        for (field in fields) {
            field.setImeOptions(EditorInfo.IME_ACTION_NEXT)
        }
        // Every field gets Next first, then the last is switched to Done, so the keyboard walks
        // the fields in order. With no fields, lastOrNull() skips this step.
        fields.lastOrNull()?.setImeOptions(EditorInfo.IME_ACTION_DONE)
        // Starting 10% larger and transparent, the overlay shrinks to normal size while fading in
        // over 250 ms.
        rootLayout.scaleX = 1.1f
        rootLayout.scaleY = 1.1f
        rootLayout.alpha = 0f
        ObjectAnimator.ofPropertyValuesHolder(rootLayout,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f)
        ).apply {
            duration = 250
            start()
        }
    }

    /**
     * Fades out over 250 ms and removes the overlay after the same delay. Handler() binds to the
     * calling thread's Looper, so this must run on a thread that has one. The overlay is only
     * attached in init, so show() after hide() has no visible effect.
     */
    fun hide() {
        ObjectAnimator.ofPropertyValuesHolder(rootLayout, PropertyValuesHolder.ofFloat(View.ALPHA, 0f))
                .apply {
                    duration = 250
                    start()
                }
        Handler().postDelayed({
            rootLayout.removeFromParent()
        }, 250)
    }
}
