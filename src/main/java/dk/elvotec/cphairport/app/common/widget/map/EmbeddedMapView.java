/*
 * Composite layout that inflates a CPHMapView with an expand button and a loading overlay, and
 * wires the overlay to the map's state. It passes the config and the lifecycle handler through to
 * the map. mapConfigChanges turns expand-button clicks into the current config, dropping clicks
 * made before any config is set.
 */
package dk.elvotec.cphairport.app.common.widget.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;

import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;

import kotlin.Unit;
import mapquery.MarkerGroup;

public class EmbeddedMapView extends ConstraintLayout {

    @BindView(R.id.map_view_expand)
    ImageButton mBtnExpand;

    @BindView(R.id.map_view)
    CPHMapView mMapView;

    @BindView(R.id.map_view_loading_layout)
    LoadingLayout mLoadingLayout;

    public EmbeddedMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmbeddedMapView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is used both as the theme resource for the wrapping context and as the default
        // style attribute.
        super(new ContextThemeWrapper(context, defStyle), attrs, defStyle);
        // Inflates into this view using the context passed in, not the wrapped one.
        inflate(context, R.layout.widget_map_view_embedded, this);
        // Binding must follow inflation so the @BindView fields resolve before setupLoadingLayout
        // uses them.
        ButterKnife.bind(this);

        mMapView.setupLoadingLayout(mLoadingLayout);
    }

    public Observable<MarkerGroup> mapConfigChanges() {
        // The config is read at click time, so each emission reflects the latest setMapConfig
        // call.
        return RxView.clicks(mBtnExpand)
                .filter(this::hasConfig)
                .map(this::readConfig);
    }

    private boolean hasConfig(Unit ignored) {
        return mMapView.getConfig() != null;
    }

    private MarkerGroup readConfig(Unit ignored) {
        return mMapView.getConfig();
    }

    public CPHMapLifecycleHandler getLifecycleHandler() {
        return mMapView.getLifecycleHandler();
    }

    public CPHMapView getMapView() {
        return mMapView;
    }

    public void setMapConfig(MarkerGroup mapConfig) {
        mMapView.setConfig(mapConfig);
    }
}
