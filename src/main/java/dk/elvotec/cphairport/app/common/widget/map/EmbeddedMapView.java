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

import rc.s_2;
import mapquery.MarkerGroup;

/**
 * Map with an expand button and a loading overlay that follows the map's state.
 */
public class EmbeddedMapView extends ConstraintLayout {

    @BindView
    ImageButton mBtnExpand;

    @BindView
    CPHMapView mMapView;

    @BindView
    LoadingLayout mLoadingLayout;

    public EmbeddedMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmbeddedMapView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle serves as both the theme overlay and the default style attribute. Children are
        // inflated with the unwrapped context.
        super(new ContextThemeWrapper(context, defStyle), attrs, defStyle);
        inflate(context, R.layout.widget_map_view_embedded, this);
        ButterKnife.bind(this);

        mMapView.setupLoadingLayout(mLoadingLayout);
    }

    /**
     * Emits the current config on each expand click. Clicks while no config is set are dropped.
     */
    public ob.s_2<MarkerGroup> mapConfigChanges() {
        return l9.c_2.a(mBtnExpand)
                .u(this::hasConfig)
                .L(this::readConfig);
    }

    private boolean hasConfig(s_2 ignored) {
        return mMapView.getConfig() != null;
    }

    private MarkerGroup readConfig(s_2 ignored) {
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
