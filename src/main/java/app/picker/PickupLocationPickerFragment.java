/*
 * Lists shop pickup locations beneath a header image and hands the chosen one back to the fragment
 * that opened this picker. initView starts an asynchronous fetch from the shop service. On
 * success, showPickupLocations builds the list and loading is hidden. Selecting a card passes the
 * location to the target fragment's onActivityResult under the target request code, then pops this
 * fragment.
 */
package app.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.fragment.BaseListWithHeaderImageFragment;
import dk.elvotec.cphairport.app.shop.widget.ShopPickupLocationCard;
import dk.elvotec.cphairport.model.shop.ShopPickupLocation;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.service.shop.core.response.CoreItemResponse;

import adapter.ShopPickupLocationAdapter;
import decoration.ListDividerDecoration;
import logging.Logger2;
import app.shop.ShopService2;

import java.util.List;

public class PickupLocationPickerFragment extends BaseListWithHeaderImageFragment<BaseFragment.FragmentListener> implements ShopPickupLocationAdapter.ShopPickupLocationListener {
    @Override
    protected void initView(View view, Context context, Bundle argArgs, Bundle savedInstanceArgs) {
        super.initView(view, context, argArgs, savedInstanceArgs);

        setHeaderImage(2131231243);

        // The call returns a flag, kept as isLoading, that decides whether setLoading3(false) runs
        // below. The locations themselves arrive only in the callback.
        boolean isLoading = ShopService2.getInstance().getPickupLocations(new ShopService2.Callback<CoreItemResponse<ShopPickupLocation>>() {
            @Override
            public void onSuccess(CoreItemResponse<ShopPickupLocation> shopPickupLocCoreItems) {
                List<ShopPickupLocation> pickupLocations = shopPickupLocCoreItems.getItems();

                showPickupLocations(pickupLocations);

                hideLoadingIfNeeded();
            }

            @Override
            public boolean onError(APIError error) {
                // On error no adapter is built, so the list stays empty. The callback reports true
                // to the service.
                return true;
            }
        });

        if (isLoading) {
            setLoading3(false);
        }
    }

    private void showPickupLocations(List<ShopPickupLocation> pickupLocations) {
        Context context = getContext();

        // The response can arrive after the fragment has lost its context or view. The adapter is
        // therefore attached only while both a context and a created view exist.
        if (context != null && isViewCreated()) {
            ShopPickupLocationAdapter adapter = new ShopPickupLocationAdapter(context, this, pickupLocations);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            mRecyclerView.addItemDecoration(new ListDividerDecoration(context));
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected int getBackIconResId() {
        return 2131231004;
    }

    public void onAnimationFinished(boolean outOfView) {
        // loading is hidden once the pickup locations have been loaded
    }

    @Override
    public void onEnabledChanged(boolean isEnabled) {
        // An empty result simply leaves the list empty.
    }

    @Override
    public void onLocationSelected(ShopPickupLocationCard card, ShopPickupLocation location) {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            Intent intent = new Intent();
            // The location goes under the key result_pickup-location, which is where the receiving
            // fragment reads it from the intent extras.
            intent.putExtra("result_pickup-location", location);
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            popFragment();
        } else {
            // Without a target fragment, the selection is only logged and this picker stays open.
            Logger2.log("Target fragment not set");
        }
    }
}
