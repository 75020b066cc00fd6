/*
 * Builds the feedback form activity through Robolectric's full create-start-resume setup and
 * checks the text of the first child of its form container. The test also fails if the activity
 * cannot start from its manifest entry, or if that first child is not a TextView.
 */
package com.oblanor.mopinionsdkweb;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dk.elvotec.cphairport.R;

/** The feedback SDK's form activity, declared in the manifest, opens with its test text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OblanorFormTest {

    @Test
    public void formOpensWithItsTestText() {
        OblanorForm form = Robolectric.buildActivity(OblanorForm.class).setup().get();
        LinearLayout container = form.findViewById(R.id.oblanor_form_container);
        assertEquals("Dit is een test!", ((TextView) container.getChildAt(0)).getText().toString());
    }
}
