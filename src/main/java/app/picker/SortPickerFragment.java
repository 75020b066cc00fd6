/*
 * Shows every shop sort option as a check-mark row in one titled card list, with the current sort
 * checked, and returns the tapped option to the opening fragment. Clicks are observed as a stream
 * whose subscription is kept in disposables. Each click passes its sort to the target fragment,
 * and then this picker is popped.
 */
package app.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment;
import dk.elvotec.cphairport.app.common.fragment.BaseCardListFragment;
import dk.elvotec.cphairport.app.common.widget.CardItemList;
import dk.elvotec.cphairport.model.shop.ShopSort;

public class SortPickerFragment extends BaseCardListFragment<BaseBlurFragment.BlurSource> {

    @Override
    protected void initView(View view, Context context, Bundle argArgs, Bundle savedInstanceArgs) {
        // argArgs must be non-null. If it has no arg_current-sort entry, currentSort is null and
        // no row is checked.
        ShopSort currentSort = (ShopSort) argArgs.getSerializable("arg_current-sort");

        CardItemList<ShopSort> itemList = addCardListFromResource(R.string.shop_sort_title_key, R.string.shop_sort_title);
        if (itemList != null) {
            for (ShopSort sort : ShopSort.values()) {
                // A separator is added before every option, including the first.
                itemList.addSeparator();
                new CardItemList.CheckMarkItemViewPopulater<ShopSort>(itemList, sort) {
                    @Override
                    protected String titleOf(ShopSort shopSort) {
                        // Row titles are the raw enum constant names.
                        return shopSort.name();
                    }
                }.setChecked(sort == currentSort);
            }

            disposables.add(itemList.clicksOf(ShopSort.class)
                    .subscribe(vShopSort -> returnSort(vShopSort)));
        }
    }

    private void returnSort(ShopSort shopSort) {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            Intent intent = new Intent();
            intent.putExtra("selected_sort", shopSort);
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            popFragment();
        }
    }
}
