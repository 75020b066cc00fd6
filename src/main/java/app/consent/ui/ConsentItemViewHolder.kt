/*
 * Shows one consent choice as a row with a switch, a title and an optional description, and
 * reports consent changes through onConsentItemChanged with the item's UUID and checked state. The
 * constructor looks up the views once and, if a tint color is given, tints the switch. bind fills
 * in the texts and typefaces and resets the switch state each time the row is reused. Required
 * items are always shown checked, cannot be tapped, and are reported as accepted on every bind.
 * Changes made in code are not passed on by the listener, because onCheckedChanged only forwards
 * changes made while the switch is pressed.
 */
package app.consent.ui

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import java.util.UUID
import typography.TypefaceSettings
import dk.elvotec.cphairport.R

internal class ConsentItemViewHolder(
    itemView: View,
    private val tintColor: Int?,
    private val onConsentItemChanged: (UUID, Boolean) -> Unit,
    private val typefaceSettings: TypefaceSettings?
) : BaseViewHolder<ConsentItem>(itemView) {

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private val consentSwitch: Switch
    private val titleView: TextView
    private val descriptionView: TextView?

    init {
        val enabledColor = tintColor
        consentSwitch = itemView.findViewById<Switch>(R.id.consent_switch)!!
        if (enabledColor != null) { // Apply tintColor to thumb and track:
            val disableColor = Color.LTGRAY
            // Android uses the first state that matches. A checked switch takes the tint color,
            // and an enabled but unchecked switch matches the second entry and gets light gray.
            val colorStates = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf(android.R.attr.state_enabled),
                ),
                intArrayOf(
                    enabledColor,
                    disableColor
                )
            )
            consentSwitch.thumbDrawable.setTintList(colorStates)
            consentSwitch.trackDrawable.setTintList(colorStates)
        }
        titleView = itemView.findViewById<TextView>(R.id.consent_title)!!
        // There is no non-null assertion here, so a layout without this view leaves it null, and
        // bind then skips the description.
        descriptionView = itemView.findViewById(R.id.consent_description)
    }

    private fun onCheckedChanged(data: ConsentItem, button: CompoundButton, isChecked: Boolean) {
        // When bind sets isChecked in code, the button is not pressed, so only a user's touch
        // reaches the callback.
        if (button.isPressed) {
            onConsentItemChanged(data.id, isChecked)
        }
    }

    override fun bind(data: ConsentItem) {
        titleView.apply {
            text = data.title
            typefaceSettings?.title?.let { typeface = it.typeface }
        }
        consentSwitch.apply {
            // A required item shows as checked even if isAccepted is false.
            isChecked = data.isAccepted || data.isRequired
            contentDescription = data.title
            if (data.isRequired) {
                // This reports a required item as accepted every time it is bound, with no user
                // action.
                onConsentItemChanged(data.id, isChecked)
            }
            isClickable = !data.isRequired
            setOnCheckedChangeListener { button, isChecked ->
                onCheckedChanged(data, button, isChecked)
            }
        }
        descriptionView?.apply {
            // toString drops the HTML spans, so only plain text with the tags removed is shown.
            val htmlDescription = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(data.description, 0).toString()
            } else {
                @Suppress("DEPRECATION") Html.fromHtml(data.description).toString()
            }
            text = htmlDescription
            typefaceSettings?.description?.let { typeface = it.typeface }
            // A description that is empty or only whitespace hides the view.
            visibility = if (data.description.isBlank()) View.GONE else View.VISIBLE
        }
    }
}
