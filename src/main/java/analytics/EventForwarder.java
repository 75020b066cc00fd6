package analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.g2_2;

import measurement.MeasurementListener;

/**
 * Wrapper class to access the measurement library.
 */
public class EventForwarder {
    /**
     * Every method hands its arguments unchanged to the wrapped instance; nothing is checked,
     * converted or caught here.
     */
    public interface Listener extends MeasurementListener {
    }

    private final g2_2 measurement;

    public EventForwarder(g2_2 measurement) {
        this.measurement = measurement;
    }

    public void logEvent(String name, String parameter, Bundle bundle) {
        measurement.A(name, parameter, bundle);
    }

    public void registerListener(Listener listener) {
        measurement.u(listener);
    }

    public void setUserProperty(String name, String parameter, Object object) {
        // The fourth argument is always true for calls made through this class.
        measurement.t(name, parameter, object, true);
    }

    public final void setDataCollectionEnabled(boolean enable) {
        measurement.v(enable);
    }
}
