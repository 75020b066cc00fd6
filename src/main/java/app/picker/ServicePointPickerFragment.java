/*
 * Looks up parcel service points for a postal code, city and street read from the arguments, and
 * lets the user pick one to return to the opening fragment. initView prepares the list with an
 * empty adapter, then starts the lookup. The response fills the adapter and hides loading. Once
 * loading is hidden, the rows scale in as soon as the list has children.
 */
package app.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.fragment.BaseListWithHeaderImageFragment;
import dk.elvotec.cphairport.model.postnord.PostNordServicePoint;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.service.postnord.response.PostNordResponse;

import adapter.ShopServicePointAdapter;
import melderel.Melderel;
import melderel.ViewUtils;
import decoration.ListDividerDecoration;
import postnord.PostNordApi;

public class ServicePointPickerFragment extends BaseListWithHeaderImageFragment<BaseFragment.FragmentListener> implements ShopServicePointAdapter.ServicePointListener {

    private ShopServicePointAdapter adapter;

    @Override
    protected void initView(View view, Context context, Bundle argArgs, Bundle savedInstanceArgs) {
        super.initView(view, context, argArgs, savedInstanceArgs);

        setHeaderImage(R.drawable.headerpic_pakkeboksen);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new ListDividerDecoration(context));
        // The adapter is kept in a field because both the lookup callback and isLoadingEnabled
        // read it.
        mRecyclerView.setAdapter(adapter = new ShopServicePointAdapter(context, this));

        String zipCode = null;
        String city = null;
        String street = null;

        // Without arguments, all three address parts stay null and are passed to the lookup as
        // null.
        if (argArgs != null) {
            zipCode = argArgs.getString("arg_postal");
            city = argArgs.getString("arg_city");
            street = argArgs.getString("arg_street");
        }

        PostNordApi.getInstance().findServicePoints(zipCode, city, street, 5, new PostNordApi.ServicePointCallback() {
            @Override
            public void onSuccess(PostNordResponse item) {
                // hideLoadingIfNeeded runs only after the points have been stored in the adapter,
                // so loading cannot end before the result is in place.
                if (adapter != null) {
                    adapter.setServicePoints(item.getServicePoints());
                    hideLoadingIfNeeded();
                }
            }

            @Override
            public boolean onError(APIError error) {
                // On error the adapter gets no points, so the list stays empty. The callback
                // reports false to the service.
                return false;
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_list_with_header_image;
    }

    @Override
    protected boolean isLoadingEnabled() {
        // True only when an adapter exists and holds a non-null service point list. This is what
        // allows loading to end once the lookup has answered.
        return adapter != null && adapter.getServicePoints() != null;
    }

    @Override
    protected boolean shouldShowLoadingOnCreate() {
        return true;
    }

    public void onAnimationFinished(boolean outOfView) {
        // Loading is hidden here and when the lookup answers, whichever comes last.
        hideLoadingIfNeeded();
    }

    @Override
    public void onEnabledChanged(boolean isEnabled) {
        // An empty result simply leaves the list empty.
    }

    @Override
    protected void onLoadingHidden(boolean hasError) {
        if (mRecyclerView != null) {
            ViewUtils.runWhenReady(mRecyclerView, new ViewUtils.AnimationCallback<RecyclerView>() {
                @Override
                public boolean isReady(RecyclerView view) {
                    // isReady stays false while the list has no rows, for example after an empty
                    // result.
                    return view.getChildCount() > 0;
                }

                @Override
                public void onReady(RecyclerView view) {
                    // Rows scale in group by group, with a step delay of 50 between groups and a
                    // decelerating curve of factor 1.5.
                    Melderel.scaleIn()
                            .setStepDelay(50)
                            .setInterpolator(new DecelerateInterpolator(1.5f))
                            .startWithGroups(view);
                }
            });
        }
    }

    @Override
    protected int getBackIconResId() {
        return 2131231143;
    }

    @Override
    public void onServicePointSelected(PostNordServicePoint servicePoint) {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            Intent intent = new Intent();
            // The chosen point is returned under result_service_point. With no target fragment,
            // the selection is ignored and the picker stays open.
            intent.putExtra("result_service_point", servicePoint);
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            popFragment();
        }
    }
}
