/*
 * MapView that turns a MarkerGroup config into Google Map markers and camera moves, tracking a
 * state machine in state and broadcasting it through stateSubject. setConfig or initialize take
 * NOT_INITIALIZED or DETACHED to INITIALIZING and request the GoogleMap asynchronously.
 * onGoogleMapReady then configures its UI, adds markers and fits the camera before setting
 * INITIALIZED; without a config the camera goes to CPH_BOUNDS. Detaching sets DETACHED and drops
 * the map, and reattaching reinitializes on a posted call. Icons are cached per resource id and
 * per generator class, and loading-layout subscriptions are released through dispose.
 */
package dk.elvotec.cphairport.app.common.widget.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;
import dk.elvotec.cphairport.app.common.widget.map.icongenerator.BaseIconGenerator;

import app.startup.AppConfig;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import timber.log.Timber;

import mapquery.MapQuery;
import mapquery.MarkerGroup;

public class CPHMapView extends MapView implements Disposable {

    public enum State {
        NOT_INITIALIZED, INITIALIZING, INITIALIZED, DETACHED;
    }

    /**
     * Fallback camera area used when there is no config or no marker position to fit.
     */
    private static final LatLngBounds CPH_BOUNDS = new LatLngBounds(
            new LatLng(55.615232, 12.626311),
            new LatLng(55.630596, 12.682048)
    );

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Hot subject: subscribers only see transitions made after they subscribe, not the current
     * state.
     */
    private final PublishSubject<State> stateSubject = PublishSubject.create();
    private final PublishSubject<MapQuery.MarkerPosition> markerSubject = PublishSubject.create();
    private final Consumer<Throwable> errorHandler = Timber::e;
    /**
     * One icon generator instance per generator class, created by reflection on first use in
     * addMarkers and reused for later configs.
     */
    private final Map<Class<? extends BaseIconGenerator>, BaseIconGenerator> iconFactories = new HashMap<>();
    private final SparseArray<BitmapDescriptor> bitmapDescriptors = new SparseArray<>();
    /**
     * Links each Google marker created in addMarkers to the position it was built from.
     */
    private final Map<Marker, MapQuery.MarkerPosition> markerPositions = new HashMap<>();
    /**
     * Pixel padding kept around bounds-based camera fits.
     */
    private final int padding;
    private MarkerGroup config;

    private GoogleMap googleMap;
    private State state = State.NOT_INITIALIZED;
    private boolean interactionDisabled = false;
    private final CPHMapLifecycleHandler lifecycleHandler;

    public CPHMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CPHMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Gives the view a generated id when the layout supplied none.
        if (getId() == NO_ID) {
            setId(ViewCompat.generateViewId());
        }
        padding = context.getResources().getDimensionPixelSize(R.dimen.map_view_padding);
        lifecycleHandler = new CPHMapLifecycleHandler(this);
    }

    private void initializeFromConfig() {
        if (config != null) {
            // applyConfig sets INITIALIZED itself after adding the markers and fitting the camera.
            applyConfig(config);
        } else {
            logState("No config found");
            moveCameraToBounds(CPH_BOUNDS, false);
            setState(State.INITIALIZED);
        }
    }

    private void setState(State newState) {
        // Every call publishes to stateSubject, including a transition to the state already held.
        logState("Updating state: %s -> %s (Google map null: %b)", state, newState, googleMap == null);
        state = newState;
        stateSubject.onNext(newState);
    }

    private void addMarkers(MapQuery mapQuery) {
        final Context context = getContext();
        for (int i = 0; i < mapQuery.getMarkerCount(); i++) {
            MapQuery.MarkerPosition marker = mapQuery.markers[i];
            // Positions flagged as selected get no map marker.
            if (marker.selected) {
                continue;
            }

            // Exactly (0, 0) is treated as missing coordinates, logged and skipped rather than
            // plotted.
            if (marker.latitude == 0 && marker.longitude == 0) {
                Timber.e("Marker coordinates were (0, 0) (%s)", marker.title);
                continue;
            }

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(marker.latitude, marker.longitude));

            // Icon choice: a non-zero zoomLevel is used as a drawable resource id for a cached
            // bitmap. Otherwise a generator class, if given, draws an icon per marker; with
            // neither, the default marker icon is used.
            if (mapQuery.zoomLevel != 0) {
                markerOptions.icon(getBitmapDescriptor(mapQuery.zoomLevel));
            } else if (mapQuery.iconGenerator != null) {
                BaseIconGenerator iconGenerator = iconFactories.get(mapQuery.iconGenerator);
                if (iconGenerator == null) {
                    try {
                        // The generator class needs a constructor taking only a Context; any
                        // reflection failure is rethrown as IllegalStateException, which ends the
                        // loop.
                        iconGenerator = (BaseIconGenerator) mapQuery.iconGenerator.getDeclaredConstructor(Context.class).newInstance(context);
                        iconFactories.put(mapQuery.iconGenerator, iconGenerator);
                    } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                        Timber.e(e);
                        throw new IllegalStateException(e);
                    }
                }
                markerOptions.icon(iconGenerator.createIcon(marker));
            }

            // Without a map, the options are built but no marker is added or recorded.
            if (googleMap != null) {
                Marker googleMarker = googleMap.addMarker(markerOptions);
                markerPositions.put(googleMarker, marker);
            }
        }
    }

    private void moveCameraToBounds(LatLngBounds bounds, boolean animate) {
        int width = getWidth();
        int height = getHeight();

        if (width == 0 || height == 0) {
            // Wait until the view has a size, since a bounds update needs a non-zero width and height
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int width = getWidth();
                    int height = getHeight();
                    // The listener stays registered across draws until both sizes are positive,
                    // then removes itself and retries with the same bounds and animation flag.
                    if (width > 0 && height > 0) {
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        moveCameraToBounds(bounds, animate);
                    }
                    return true;
                }
            });
        } else {
            // Padding applies on every side: a 1080x600 view with 32 px padding fits the bounds
            // into an inner area of 1016x536.
            applyCameraUpdate(CameraUpdateFactory.newLatLngBounds(bounds, getWidth(), getHeight(), padding), animate);
        }
    }

    private void moveCameraToLocation(double latitude, double longitude, float zoomLevel, boolean animate) {
        applyCameraUpdate(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevel), animate);
    }

    private void applyConfig(MarkerGroup config) {
        // Guards calls arriving after detach, when googleMap has been set to null; reattaching
        // runs initialize, which applies the stored config.
        if (state == State.DETACHED) {
            return;
        }

        final List<MapQuery> markers = config.getMarkers();
        if (markers != null) {
            for (MapQuery markerConfig : markers) {
                addMarkers(markerConfig);
            }
        }

        logState("Applying config...");
        // With clustering on, all gestures on the map are switched off.
        if (config.getClustering()) {
            googleMap.getUiSettings().setAllGesturesEnabled(false);
        }
        // Initial placement is not animated.
        fitCameraToConfig(false);
        setState(State.INITIALIZED);
    }


    private void logState(String message, Object...args) {
        if (AppConfig.isDebuggable()) {
            // Prefixes each message with this view's identity hash so instances can be told apart
            // in the debug log.
            Timber.d("[%d] %s", System.identityHashCode(this), String.format(message, args));
        }
    }

    private BitmapDescriptor getBitmapDescriptor(int bitmapResId) {
        // Cache keyed by resource id, so markers sharing a drawable reuse one descriptor.
        BitmapDescriptor result = bitmapDescriptors.get(bitmapResId);
        if (result == null) {
            result = BitmapDescriptorFactory.fromResource(bitmapResId);
            bitmapDescriptors.put(bitmapResId, result);
        }
        return result;
    }

    private void requestGoogleMap() {
        getMapAsync(this::onGoogleMapReady);
    }

    private void onGoogleMapReady(GoogleMap googleMap) {
        // The async callback can arrive after the view detached; the map is then ignored and the
        // state stays DETACHED.
        if (state == State.DETACHED) {
            return;
        }

        logState("GoogleMap ready");
        final Context context = getContext();
        this.googleMap = googleMap;
        // The my-location layer is enabled only when either location permission is already
        // granted; its button is hidden below.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }

        UiSettings settings = googleMap.getUiSettings();
        settings.setTiltGesturesEnabled(false);
        settings.setCompassEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        settings.setMapToolbarEnabled(false);
        settings.setIndoorLevelPickerEnabled(false);

        googleMap.setIndoorEnabled(false);

        initializeFromConfig();
    }

    public MarkerGroup getConfig() {
        return config;
    }

    public State getState() {
        return state;
    }

    public Observable<State> stateObservable() {
        // Emissions are delivered on the main thread whatever thread setState ran on.
        return stateSubject
                .ofType(State.class)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public CPHMapLifecycleHandler getLifecycleHandler() {
        return lifecycleHandler;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While disabled, every touch is reported as unhandled and never reaches the map, so no
        // gesture takes effect.
        return !interactionDisabled && super.dispatchTouchEvent(ev);
    }

    @Override
    public void dispose() {
        // Releases only the loading-layout subscriptions; the map and its markers are untouched.
        disposables.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposables.isDisposed();
    }

    public void moveCameraToMarker(MapQuery.MarkerPosition markerPosition, boolean animate) {
        // Zoom defaults to 18 unless the config gives a radius above 0, which is then used as
        // the zoom level.
        float radius = 18;
        if (config != null && config.getRadius() > 0) {
            radius = config.getRadius();
        }
        moveCameraToLocation(markerPosition.latitude, markerPosition.longitude, radius, animate);
    }

    public void adjustCameraToMarkers(List<MapQuery.MarkerPosition> markers, boolean animate) {
        logState("Adjusting camera to %d markers", markers.size());
        // An empty list falls back to CPH_BOUNDS, and one marker is zoomed to directly because
        // bounds around a single point have no extent. Two or more are fitted to the smallest
        // bounds containing them all.
        if (markers.isEmpty()) {
            Timber.w("No marker position data, adjusting to CPH bounds");
            moveCameraToBounds(CPH_BOUNDS, animate);
        } else if (markers.size() == 1) {
            moveCameraToMarker(markers.get(0), animate);
        } else {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (MapQuery.MarkerPosition marker : markers) {
                builder.include(new LatLng(marker.latitude, marker.longitude));
            }
            LatLngBounds latLngBounds = builder.build();
            moveCameraToBounds(latLngBounds, animate);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a view that was detached reinitializes; posting defers initialize until after the
        // attach pass.
        if (getState() == State.DETACHED) {
            post(this::initialize);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // State is set before googleMap is cleared, so loading-layout subscribers show the loading
        // state and a map callback arriving later sees DETACHED and returns.
        setState(State.DETACHED);
        googleMap = null;
        super.onDetachedFromWindow();
    }

    public void fitCameraToConfig(boolean animate) {
        if (config == null) {
            return;
        }
        final List<MapQuery> markers = config.getMarkers();
        if (markers != null) {
            final List<MapQuery.MarkerPosition> visibleMarkerPositions = new ArrayList<>();
            final List<MapQuery.MarkerPosition> markerPositions = new ArrayList<>();
            for (MapQuery markerConfig : markers) {
                if (markerConfig.getMarkerCount() > 0) {
                    for (int i = 0; i < markerConfig.getMarkerCount(); i++) {
                        MapQuery.MarkerPosition markerPosition = markerConfig.markers[i];
                        // A query's visible flag marks all of its positions as visible.
                        if (markerConfig.visible) {
                            visibleMarkerPositions.add(markerPosition);
                        }
                        markerPositions.add(markerPosition);
                    }
                }
            }

            // Fit to visible markers if present, otherwise fall back to all markerConfig positions
            if (!visibleMarkerPositions.isEmpty()) {
                adjustCameraToMarkers(visibleMarkerPositions, animate);
            } else {
                adjustCameraToMarkers(markerPositions, animate);
            }
        }
    }

    public void applyCameraUpdate(CameraUpdate update, boolean animate) {
        // Calls before onGoogleMapReady or after detaching are logged and dropped, not queued.
        if (googleMap != null) {
            logState("Applying camera update");
            if (animate) {
                googleMap.animateCamera(update);
            } else {
                googleMap.moveCamera(update);
            }
        } else {
            Timber.e("Map was not initialized");
        }
    }

    public void setConfig(MarkerGroup config) {
        // Old markers are removed before the new config's markers are added, which happens only in
        // the INITIALIZED branch below.
        if (this.config != null && this.state == State.INITIALIZED) {
            // If previous configuration is switched out, then we need to reset the map
            googleMap.clear();
        }

        this.config = config;

        // INITIALIZED applies the config at once and NOT_INITIALIZED starts initialization. While
        // INITIALIZING the stored field is read once the map arrives. While DETACHED it waits for
        // reattach.
        if (state == State.INITIALIZED) {
            applyConfig(config);
        } else if (state == State.NOT_INITIALIZED) {
            initialize();
        }
    }

    public void setInteractionDisabled(boolean interactionDisabled) {
        this.interactionDisabled = interactionDisabled;
    }

    public void setupLoadingLayout(LoadingLayout layout) {
        // Each call adds another subscription; all are released together by dispose.
        disposables.add(stateObservable().subscribe(state -> updateLoadingLayout(layout, state)));
    }

    private void updateLoadingLayout(LoadingLayout layout, State state) {
        switch (state) {
            case INITIALIZED:
                // Hiding is posted so it runs after the current message completes.
                post(() -> hideLoading(layout));
                break;
            case NOT_INITIALIZED:
            case DETACHED:
                layout.show(false);
                break;
            default:
                break;
        }
    }

    private static void hideLoading(LoadingLayout layout) {
        layout.hide(true);
    }

    /**
     * Ignored while initializing or initialized; from NOT_INITIALIZED or DETACHED it requests the
     * map, or reuses one already held and applies the config directly.
     */
    public void initialize() {
        switch (state) {
            case INITIALIZING:
            case INITIALIZED:
                logState("Map was already initialized");
                break;
            default:
                setState(State.INITIALIZING);
                if (googleMap == null) {
                    requestGoogleMap();
                } else {
                    initializeFromConfig();
                }
        }
    }
}
