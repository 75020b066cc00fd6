/*
 * Shows the guide's top level as a list of department cards, each listing its categories as
 * tappable rows. initView sets the header and search button, attaches GuideAdapter, and subscribes
 * to the merchant repository, mapping each merchant update to its guide departments. Those
 * departments replace the adapter's list. Tapping a category row calls openDepartment, which
 * builds a CategoryMerchantSource and opens FacilityListFragment with it. A card fades and scales
 * in the first time its holder binds a given position.
 */
package app.facilities;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.fragment.AboutView;
import app.fragment.FragmentCallback;
import app.guide.CategoryMerchantSource;
import app.guide.SearchSource;
import app.guide.ShoppingSearchProvider;
import app.merchants.MerchantRepository;
import app.sections.BaseRecyclerAdapter;
import app.sections.BaseViewHolder;

import melderel.Melderel;
import decoration.ListDividerDecoration;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseListWithHeaderImageFragment;
import dk.elvotec.cphairport.app.common.widget.CardItemList;
import dk.elvotec.cphairport.app.facilities.fragment.FacilitySearchFragment;
import dk.elvotec.cphairport.model.merchants.CPHMerchants;
import dk.elvotec.cphairport.model.merchants.MerchantConstants;
import dk.elvotec.cphairport.model.merchants.MerchantDepartment;
import dk.elvotec.cphairport.model.merchants.MerchantSection;

import java.util.List;

public class GuideFragment extends BaseListWithHeaderImageFragment<FragmentCallback> implements AboutView, BaseRecyclerAdapter.Listener {

    private GuideAdapter adapter;

    @Override
    public CPHAnalytics.Screen getScreen() {
        return CPHAnalytics.Screen.SHOPPING;
    }

    @Override
    protected int getBackIconResId() {
        return 2131231150;
    }

    @Override
    protected void onBackRequested() {
        // Closing is left to the FragmentCallback listener; when none is set, back does nothing
        // here.
        if (listener != null) {
            ((FragmentCallback) listener).onClose();
        }
    }

    @Override
    protected void initView(View rootView, Context context, Bundle arguments, Bundle savedInstanceState) {
        super.initView(rootView, context, arguments, savedInstanceState);

        setHeaderImage(2131230945);

        // One provider is made per initView and reused for every tap of the search button.
        final SearchSource searchProvider = new ShoppingSearchProvider();
        addToolbarButton(R.drawable.navbar_search, v -> openSearch(searchProvider, v));

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new ListDividerDecoration(context));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(adapter = new GuideAdapter(context, this));

        // Every repository emission replaces the whole department list, and errors go to
        // reportError.
        disposables.add(MerchantRepository.getInstance()
            .observeMerchants()
            .map(CPHMerchants::getGuideDepartments)
            .subscribe(this::showDepartments, error -> showError(this, error)));

        setLoading3(false);
    }

    @Override
    public void onEnabledChanged(final boolean enabled) {
        // ignore
    }

    private void openSearch(SearchSource searchSource, View anchor) {
        getNavigator().forward().open(FacilitySearchFragment.class).withSerializable("presenter", searchSource);
    }

    private static void showError(GuideFragment fragment, Throwable error) {
        fragment.reportError(error);
    }

    private void openDepartment(MerchantDepartment department, MerchantSection category) {
        // The header image is looked up by category id, and a fixed default resource is used when
        // the map has no entry.
        Integer image = MerchantConstants.CATEGORY_HEADER_PICS.get(category.getCategory().getCategoryId());

        // The category is passed only for departments presented by category; otherwise null is
        // passed, while the title is still the category's title.
        CategoryMerchantSource source = new CategoryMerchantSource(
            department.getKind(),
            department.getPresentMode() == MerchantDepartment.PresentMode.BY_CATEGORY ? category.getCategory() : null,
            category.getTitle(),
            image != null ? image : 2131230939);

        getNavigator().forward().open(FacilityListFragment.class).withSerializable("presenter", source);
    }

    private void showDepartments(List<MerchantDepartment> departments) {
        // An emission that arrives while the view is not created is dropped.
        if (!isViewCreated()) return;
        if (adapter != null) {
            adapter.setDepartments(departments);
        }
    }

    class GuideAdapter extends BaseRecyclerAdapter<GuideFragment.GuideAdapter.DepartmentHolder, BaseRecyclerAdapter.Listener> {

        /**
         * A single decelerating interpolator is shared by every holder's scale-in.
         */
        private final Interpolator interpolator = new DecelerateInterpolator();

        private List<MerchantDepartment> departments;

        GuideAdapter(Context context, Listener listener) {
            super(context, listener);
        }

        @Override
        public DepartmentHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Each row is a CardItemList built in code, matching the parent's width and wrapping
            // its content's height.
            final CardItemList rootView = new CardItemList(parent.getContext());
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new DepartmentHolder(rootView);
        }

        public void setDepartments(List<MerchantDepartment> departments) {
            this.departments = departments;
            // All rows are rebound, then the listener learns whether any remain; for example, an
            // empty list reports false.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onEnabledChanged(getItemCount() > 0);
            }
        }

        @Override
        public int getItemCount() {
            // Before the first setDepartments the list is null, so the adapter shows no rows.
            return departments != null ? departments.size() : 0;
        }

        class DepartmentHolder extends BaseViewHolder {

            /**
             * Keyed by adapter position and owned by this holder, so it records only the positions
             * this particular holder has already animated.
             */
            private final SparseBooleanArray animated = new SparseBooleanArray();
            private final CardItemList card;
            /**
             * Holds the department from the latest bind, so the posted animateIn can tell whether
             * the holder has since been rebound.
             */
            private MerchantDepartment department;

            DepartmentHolder(CardItemList itemView) {
                super(itemView);
                card = itemView;
            }

            private void onSectionClicked(MerchantDepartment department, MerchantSection merchantCategory, View view) {
                openDepartment(department, merchantCategory);
            }

            private void animateIn(MerchantDepartment department, int position) {
                // Only animate if the holder still shows the department it was bound to
                if (department == this.department) {
                    // The position is marked before the animation starts, so the next time this
                    // holder binds it the card is shown at once.
                    animated.put(position, true);
                    Melderel.fadeIn().startWithViews(card);
                    // The whole card fades in while its child groups scale in one after another,
                    // 40 ms apart.
                    Melderel.scaleIn().setStepDelay(40).setInterpolator(interpolator).startWithGroups(card);
                }
            }

            @Override
            public void bind(int position) {
                final Context context = getContext();
                // Without a context nothing is bound, and the card keeps whatever it showed
                // before.
                if (context == null) return;
                // For example, on the first bind of position 3 animate is true, the card is
                // hidden, and the posted animation reveals it.
                final boolean animate = !animated.get(position, false);
                card.setVisibility(animate ? View.INVISIBLE : View.VISIBLE);
                final LayoutInflater inflater = LayoutInflater.from(context);

                final MerchantDepartment department = this.department = departments.get(position);
                // A rebound holder still holds its earlier bind's rows, so the card is emptied first.
                card.setTitle(null);
                card.removeAllViews();
                card.setTitle(department.getKind());

                // Each category adds a separator and then a full-width text row whose click opens
                // that department at that category.
                for (MerchantSection merchantCategory : department.getCategories()) {

                    card.addSeparator();

                    final TextView cell = (TextView) inflater.inflate(R.layout.cell_facility_group, card, false);
                    cell.setText(merchantCategory.getTitle());
                    cell.setOnClickListener(v -> onSectionClicked(department, merchantCategory, v));

                    card.addFullWidthView(cell);
                }

                if (animate) {
                    // Posted so the animation runs after this bind; if the holder is rebound
                    // first, animateIn does nothing and the newer bind sets the card's visibility.
                    card.post(() -> animateIn(department, position));
                }
            }
        }
    }
}
