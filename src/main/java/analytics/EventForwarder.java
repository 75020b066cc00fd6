/*
 * Forwards analytics calls to the AppMeasurementSdk instance given at construction. Events, user
 * properties, the measurement switch and event listeners each go straight to the matching SDK
 * method, with no checks, buffering or threading here.
 */
package analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

/**
 * Wrapper class to access the measurement library.
 */
public class EventForwarder {
    /**
     * Adds nothing to OnEventListener, so callers can register listeners through this type.
     */
    public interface Listener extends AppMeasurementSdk.OnEventListener {
    }

    private final AppMeasurementSdk measurement;

    public EventForwarder(AppMeasurementSdk measurement) {
        this.measurement = measurement;
    }

    public void logEvent(String name, String parameter, Bundle bundle) {
        measurement.logEvent(name, parameter, bundle);
    }

    public void registerListener(Listener listener) {
        measurement.registerOnMeasurementEventListener(listener);
    }

    public void setUserProperty(String name, String parameter, Object object) {
        // AppMeasurementSdk passes true as the fourth argument of the internal call itself.
        measurement.setUserProperty(name, parameter, object);
    }

    public final void setDataCollectionEnabled(boolean enable) {
        measurement.setMeasurementEnabled(enable);
    }
}
