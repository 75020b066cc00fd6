/*
 * Map screen that can stand alone or sit inside another fragment. It reads a serialized
 * MarkerGroup from the "arg_config" argument and hands it to the CPHMapView. It also exposes that
 * view's lifecycle handler, so a MapLifecycleProvider consumer can drive the map. The close button
 * pops the fragment only when it stands alone; nested inside another fragment the button is
 * hidden.
 */
package dk.elvotec.cphairport.app.common.fragment.map;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.common.widget.map.CPHMapLifecycleHandler;
import dk.elvotec.cphairport.app.common.widget.map.CPHMapView;

import logging.Logger2;

import maps.MapLifecycleProvider;

import mapquery.MarkerGroup;

public class MapFragment extends BaseFragment<BaseFragment.FragmentListener> implements MapLifecycleProvider {

    @BindView(R.id.map_view)
    protected CPHMapView mMapView;
    @BindView(R.id.map_button_close)
    protected ImageButton mBtnClose;

    private void onCloseClicked(View view) {
        popFragment();
    }

    @Override
    public CPHMapLifecycleHandler getLifecycleHandler() {
        // Returns null before the views are bound and after the binding clears mMapView.
        return mMapView != null ? mMapView.getLifecycleHandler() : null;
    }

    @Override
    protected void initView(View rootView, Context context, Bundle args, Bundle savedInstanceState) {
        // mBtnClose is bound as optional, so layouts without a close button are allowed; mMapView
        // is required and so is not null-checked.
        if(mBtnClose != null) {

            if(getParentFragment() != null) {
                mBtnClose.setVisibility(View.GONE);
            } else {
                mBtnClose.setOnClickListener(v -> onCloseClicked(v));
            }
        }

        // mLoadingLayout is inherited from BaseFragment.
        mMapView.setupLoadingLayout(mLoadingLayout);

        if(args != null) {
            MarkerGroup markerGroup = (MarkerGroup) args.getSerializable("arg_config");
            // Null args skip configuration silently; only a missing or null group inside non-null
            // args is logged.
            if(markerGroup != null) {
                mMapView.setConfig(markerGroup);
            } else {
                Logger2.warn("No map config found");
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_map;
    }
}
