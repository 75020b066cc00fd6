/*
 * Shows one section of merchants as a list under a title and header image, loaded from a
 * serialized "presenter" source passed in the fragment arguments. initView builds the list and
 * subscribes to the source's loadSections, and each emitted section reaches showData, which stores
 * the title, sets the header and fills the adapter. A toolbar button opens the search screen with
 * a search provider taken from the same source. Tapping a merchant opens the details screen and
 * passes the logo's screen position, width and bitmap along with the merchant number. The list
 * animation replays when the state changes from 1 to 2, or when enabled changes while the state is
 * 2.
 */
package app.facilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.guide.MerchantSource;
import app.guide.SearchSource;
import decoration.ListDividerDecoration;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.fragment.BaseListWithHeaderImageFragment;
import dk.elvotec.cphairport.app.base.fragment.SelectionChange;
import dk.elvotec.cphairport.app.facilities.adapter.FacilityAdapter;
import dk.elvotec.cphairport.app.facilities.fragment.FacilityDetailsFragment;
import dk.elvotec.cphairport.app.facilities.fragment.FacilitySearchFragment;
import dk.elvotec.cphairport.model.merchants.Merchant;

public class FacilityListFragment extends BaseListWithHeaderImageFragment<BaseFragment.FragmentListener> implements FacilityAdapter.OnMerchantClickListener {

    private FacilityAdapter adapter;
    private String title;

    @Override
    protected int getBackIconResId() {
        return 2131231004;
    }

    @Override
    public void onEnabledChanged(final boolean enabled) {
        // Only the current state decides; the enabled flag is not read. The adapter check covers
        // calls that arrive before initView has created it.
        if (getState().current == 2 && adapter != null) {
            adapter.showWithAnimation();
        }
    }

    @Override
    protected Object[] getAnalyticsArgs() {
        // The title is set only in showData, so analytics gets null arguments until the first
        // section arrives.
        return title != null ? new Object[]{ title } : null;
    }

    @Override
    protected void initView(View rootView, Context context, Bundle arguments, Bundle savedInstanceState) {
        super.initView(rootView, context, arguments, savedInstanceState);

        setLoading3(false);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new ListDividerDecoration(context));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is kept in a field so showData and both animation paths can reach it, and
        // this fragment receives its merchant taps.
        mRecyclerView.setAdapter(adapter = new FacilityAdapter(context, this));
        mRecyclerView.setVisibility(View.INVISIBLE);

        // Without arguments or a "presenter" entry, nothing is loaded and no search button is
        // added; only the state subscription below is set up.
        if (arguments != null) {
            MerchantSource merchantProvider =
                (MerchantSource) arguments.getSerializable("presenter");
            if (merchantProvider != null) {
                // Each emitted section replaces the title, header and merchant list, and errors go
                // to reportError.
                disposables.add(merchantProvider
                    .loadSections(context)
                    .subscribe(this::showData, e -> showError(this, e)));

                // The button needs the source, because the search provider is created from it.
                addToolbarButton(R.drawable.navbar_search, v -> openSearch(merchantProvider, v));
            }
        }

        disposables.add(observeState().subscribe(this::onRefreshEvent));
    }

    private void openSearch(MerchantSource presenter, View anchor) {
        SearchSource searchProvider = presenter.createSearchProvider();
        // The search provider is passed serialized under the same "presenter" key this fragment
        // reads.
        getNavigator().forward().open(FacilitySearchFragment.class).withSerializable("presenter", searchProvider);
    }

    private static void showError(FacilityListFragment fragment, Throwable error) {
        fragment.reportError(error);
    }

    private void onRefreshEvent(SelectionChange change) {
        // Replay the list animation when the state moves from 1 to 2
        if (change.current == 2 && change.previous == 1) {
            if (adapter != null) {
                adapter.showWithAnimation();
            }
        }
    }

    private void showData(MerchantSource.MerchantSection section) {
        this.title = section.title;

        // Tracking waits until the title is known, because getAnalyticsArgs reports it; it is
        // skipped when the fragment is not resumed.
        if (isResumed()) {
            trackScreen();
        }

        setTitle(section.title);
        setHeaderImage(section.iconRes);

        if (adapter != null) {
            adapter.setMerchants(section.merchants);
        }
    }

    @Override
    public void onMerchantClick(Merchant merchant, ImageView logoView) {
        // getLocationOnScreen fills index 0 with x and index 1 with y, in screen pixels.
        int[] imgLocation = new int[2];
        logoView.getLocationOnScreen(imgLocation);

        // The bitmap stays null for any drawable that is not a BitmapDrawable, so a null
        // parcelable is passed in that case.
        Bitmap source = null;
        Drawable drawable = logoView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            source = ((BitmapDrawable) drawable).getBitmap();
        }

        // Only the width is sent as the logo size, under "arg_image-s0".
        getNavigator().forward().open(FacilityDetailsFragment.class)
            .withArgument("arg_merchant-number", merchant.getMerchantNumber())
            .withArgument("arg_image-x0", imgLocation[0])
            .withArgument("arg_image-y0", imgLocation[1])
            .withArgument("arg_image-s0", logoView.getWidth())
            .withParcelable("arg_image-bmp", source);
    }
}
