/*
 * Checks that AdditionalInfo holds no special warning until one is set, returns every part of a
 * set warning, and treats a warning whose message is null as no warning at all.
 */
package dk.elvotec.cphairport.model.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dk.elvotec.cphairport.model.main.SpecialWarning;

import org.junit.Test;

/** The stored special warning of H7 (special warning / remote "app disabled" switch). */
public class AdditionalInfoTest {

    @Test
    public void aWarningExistsOnlyWithAMessageAndANewWarningReplacesAllItsParts() {
        AdditionalInfo info = new AdditionalInfo();
        assertNull(info.getSpecialWarning());

        info.setSpecialWarning(new SpecialWarning("Closed", false, "https://cph/more", "More"));
        SpecialWarning stored = info.getSpecialWarning();
        assertEquals("Closed", stored.getMessage());
        assertEquals(false, stored.showDoneButton());
        assertEquals("https://cph/more", stored.getReadMoreUrl());
        assertEquals("More", stored.getReadMoreText());

        // This warning has showDoneButton true but a null message, and the getter then returns
        // null, so a message is required for a warning to exist and setting such a warning removes
        // the stored one.
        info.setSpecialWarning(new SpecialWarning(null, true, null, null));
        assertNull(info.getSpecialWarning());
        info.setSpecialWarning(new SpecialWarning("Delays", true, null, null));
        assertTrue(info.getSpecialWarning().showDoneButton());
        // The read-more URL comes back null: nothing of the first warning's URL or text survives
        // into the later one.
        assertNull(info.getSpecialWarning().getReadMoreUrl());
    }
}
