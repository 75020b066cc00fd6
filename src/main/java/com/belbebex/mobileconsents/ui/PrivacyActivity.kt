package com.belbebex.mobileconsents.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.consent.ui.ConsentScreens
import com.belbebex.mobileconsents.ContainerIds
import com.belbebex.mobileconsents.LayoutIds

class PrivacyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.privacyActivityId)
        // This runs only on first creation; after recreation following a configuration change, the
        // restored fragment in the container is kept.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(ContainerIds.containerId, ConsentScreens.Default.create())
                .commit()
        }
    }

    /**
     * Not calling super stops the system from finishing the activity on back.
     */
    override fun onBackPressed() {
        // Back presses are ignored on this screen.
    }
}
