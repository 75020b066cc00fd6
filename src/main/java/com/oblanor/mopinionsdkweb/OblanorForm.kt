/*
 * Shows the activity_oblanor_form layout and appends one fixed text view to its container when
 * created.
 */
package com.oblanor.mopinionsdkweb

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import dk.elvotec.cphairport.R

class OblanorForm: AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_oblanor_form)

        addTestView()
    }


    /**
     * A missing container, or one that is not a LinearLayout, makes the cast throw.
     */
    private fun addTestView() {
        val tv = TextView(this)
        tv.textSize = 20f
        tv.text = "Dit is een test!"
        (findViewById<android.view.View>(R.id.oblanor_form_container) as LinearLayout).addView(tv)
    }
}
