/*
 * Checks EmailValidator.isValid against one valid address and six inputs that must fail: empty,
 * null, a domain with no dot, two at signs, nothing before the at sign, and a trailing at sign.
 */
package dk.elvotec.cphairport.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rule the parking "find booking" form and the newsletter link check an e-mail address with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmailValidatorTest {

    @Test
    public void acceptsOnlyOneAtSignAndADottedDomain() {
        assertTrue(EmailValidator.isValid("traveller@example.dk"));
        assertFalse(EmailValidator.isValid(""));
        // Null must return false rather than throw.
        assertFalse(EmailValidator.isValid(null));
        assertFalse(EmailValidator.isValid("traveller@localhost"));
        assertFalse(EmailValidator.isValid("a@b@example.dk"));
        assertFalse(EmailValidator.isValid("@example.dk"));
        assertFalse(EmailValidator.isValid("traveller@example.dk@"));
    }
}
