/*
 * Lets the user pick a parking product sort order from a check-mark list of every
 * ParkingProductSortOrder value, with the order passed in as arg_current-sort-order shown checked.
 * The first click is reported to the target fragment through onActivityResult, and then the
 * fragment pops itself.
 */
package app.parking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment;
import dk.elvotec.cphairport.app.common.fragment.BaseCardListFragment;
import dk.elvotec.cphairport.app.common.widget.CardItemList;
import dk.elvotec.cphairport.model.parking.ParkingProductSortOrder;

public class ParkingSortOrderFragment extends BaseCardListFragment<BaseBlurFragment.BlurSource> {
    private ParkingProductSortOrder selectedSortOrder;

    @Override
    protected void initView(View rootView, Context context, Bundle arguments, Bundle savedView) {
        // May be null, in which case no item starts checked.
        selectedSortOrder = (ParkingProductSortOrder) arguments.getSerializable("arg_current-sort-order");
        CardItemList<ParkingProductSortOrder> list = addCardListFromResource(R.string.parking_sort_order_title_key, R.string.parking_sort_order_title);
        // When the card list is null, no items are added and no click subscription is made.
        if (list != null) {
            for (ParkingProductSortOrder value : ParkingProductSortOrder.values()) {
                list.addSeparator();
                new CardItemList.CheckMarkItemViewPopulater<ParkingProductSortOrder>(list, value) {
                    @Override
                    protected String titleOf(ParkingProductSortOrder value) {
                        return value.getTranslatedTitle(ParkingSortOrderFragment.this.getResources());
                    }
                }.setChecked(value == selectedSortOrder);
            }

            // firstOrError takes only the first click, so a single choice ends the screen.
            disposables.add(list.clicksOf(ParkingProductSortOrder.class).firstOrError().subscribe(this::sendResult));

            list.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends RESULT_OK with the choice under result_selected-sort only when it differs from the
     * current order; picking the current order sends RESULT_CANCELED with a null intent. Without a
     * target fragment, nothing is sent and the fragment does not pop.
     */
    private void sendResult(ParkingProductSortOrder sortOrder) {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            int targetRequestCode = getTargetRequestCode();
            if (sortOrder != selectedSortOrder) {
                Intent intent = new Intent();
                intent.putExtra("result_selected-sort", sortOrder);
                targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent);
            } else {
                targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, null);
            }

            // Exit fragment
            popFragment();
        }
    }

	@Override
	public CPHAnalytics.Screen getScreen() {
		return CPHAnalytics.Screen.PARKING_PRODUCTS_SORT_ORDER;
	}
}
