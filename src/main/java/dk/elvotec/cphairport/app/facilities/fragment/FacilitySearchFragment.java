/*
 * Shows a searchable list of merchants, using a SearchSource passed in the fragment arguments.
 * initView reads that source and its config, feeds each text change from the search widget into
 * searchFacilities, sets up the RecyclerView and runs a first search with null text. Each search
 * cancels the one before it, and its results replace the adapter's merchants, scroll the list to
 * the top and animate the no-results label in or out. Tapping a merchant pushes the details
 * fragment, and the config also supplies the analytics screen.
 */
package dk.elvotec.cphairport.app.facilities.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.SearchWidget;
import dk.elvotec.cphairport.app.facilities.adapter.FacilityAdapter;
import dk.elvotec.cphairport.model.merchants.Merchant;

import java.util.List;

import melderel.Melderel;

import decoration.ListDividerDecoration;

import io.reactivex.disposables.Disposable;

import app.guide.SearchSource;

public class FacilitySearchFragment extends BaseFragment<BaseFragment.FragmentListener> implements FacilityAdapter.OnMerchantClickListener {

  @BindView(R.id.toolbar_search_widget)
  SearchWidget mSearchWidget;

  @BindView(R.id.recycler_view)
  RecyclerView mRecyclerView;

  @BindView(R.id.list_no_results)
  TextView mTVNoContent;

  private FacilityAdapter adapter;
  private SearchSource presenter;
  private SearchSource.SearchConfig presenterState;
  private Disposable searchDisposable;

  /**
   * Posted rather than run at once so the scroll happens after the adapter change is laid out; the
   * null check covers unbind having cleared the view before the task runs.
   */
  private final Runnable scrollToTopTask = new Runnable() {
    @Override
    public void run() {
      if (mRecyclerView != null) {
        mRecyclerView.scrollToPosition(0);
      }
    }
  };

  /**
   * The visibility checks animate the label only on a change of state: two empty results in a row
   * start scaleIn once, and a non-empty result after that starts scaleOut once.
   */
  private void showResults(List<Merchant> merchants) {
    if (adapter != null) adapter.setMerchants(merchants);
    if (mRecyclerView != null) mRecyclerView.post(scrollToTopTask);
    if (mTVNoContent != null) {
      // A null merchants list would fail here, so results passed in must be non-null.
      if (merchants.isEmpty() && mTVNoContent.getVisibility() != View.VISIBLE) {
        Melderel.scaleIn().startWithViews(mTVNoContent);
      } else if (!merchants.isEmpty() && mTVNoContent.getVisibility() == View.VISIBLE) {
        Melderel.scaleOut().startWithViews(mTVNoContent);
      }
    }
  }

  private void onSearchError(Throwable error) {
    this.reportError(error);
  }

  private void searchFacilities(String searchText) {
    Context context = this.getContext();
    // With no attached context no search is started and any previous search keeps running.
    if (context == null) return;

    // Disposing the earlier search keeps a slow reply for older text from overwriting the results
    // for the newest text.
    if (this.searchDisposable != null) this.searchDisposable.dispose();
    // The subscription is kept in searchDisposable for cancelling and is also registered in the
    // inherited disposables collection when subscribed.
    this.searchDisposable = this.presenter
        .searchMerchants(context, searchText)
        .doOnSubscribe(disposables::add)
        .subscribe(this::showResults, this::onSearchError);
  }

  @Override
  protected void initView(View view, Context context, Bundle args, Bundle savedInstanceState) {
    if (args != null) {
      // The source comes from the "presenter" serializable argument, and its config gives the
      // hint, the no-results text and the analytics screen.
      this.presenter = (SearchSource) args.getSerializable("presenter");
      this.presenterState = this.presenter.searchConfig();
      this.mSearchWidget.setPlaceholderText(this.presenterState.searchHint);
      this.mTVNoContent.setText(this.presenterState.noResultsMessage);
    }

    // The search widget is itself a disposable, so it is released together with the other
    // subscriptions in the collection.
    disposables.add(this.mSearchWidget);

    disposables.add(
        this.mSearchWidget.searchTextChanges()
            .map(CharSequence::toString)
            .subscribe(this::searchFacilities));

    this.mRecyclerView.setHasFixedSize(true);
    this.mRecyclerView.addItemDecoration(new ListDividerDecoration(context));
    this.mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    // The adapter reference is kept because showResults pushes each new result list into it.
    this.mRecyclerView.setAdapter(this.adapter = new FacilityAdapter(context, this));

    this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // 1: the user started dragging the list
        if (newState == 1) {
          // Dragging the list takes focus away from the search field.
          if (mSearchWidget != null) mSearchWidget.unfocus();
        }
      }
    });

    // Initial search
    this.searchFacilities(null);
  }

  @Override
  public void onEnabledChanged(boolean isEnabled) {

  }

  @Override
  public void onMerchantClick(Merchant merchant, ImageView imageView) {
    // The details fragment is found by the merchant number under "arg_merchant-number"; the image
    // view is not used.
    this.getNavigator().push().open(FacilityDetailsFragment.class)
        .putArgument("arg_merchant-number", merchant.getMerchantNumber());
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.fragment_list_search;
  }

  @Override
  public CPHAnalytics.Screen getScreen() {
    // Null until initView has read a config from the arguments.
    return this.presenterState != null ? this.presenterState.screen : null;
  }
}
