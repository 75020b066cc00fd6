package dk.elvotec.cphairport.app.main;

import java.lang.reflect.Field;

import org.junit.After;

import dk.elvotec.cphairport.AppTestBase;
import dk.elvotec.cphairport.analytics.CPHAnalytics;

/**
 * Robolectric boots a new Application for each test but keeps the process's statics, so the
 * once-per-process analytics set-up would throw from the second test on. Cleared after each test,
 * as a new process starts without it.
 */
public abstract class NewProcessTest extends AppTestBase {

    @After
    public void endProcess() throws Exception {
        Field instance = CPHAnalytics.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
