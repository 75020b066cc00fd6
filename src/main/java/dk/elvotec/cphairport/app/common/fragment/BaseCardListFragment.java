/*
 * Base fragment that builds a vertical stack of titled CardItemList cards at runtime and animates
 * them together with the toolbar. Subclasses call addCardList or addCardListFromResource after the
 * view is bound. Each new card is added to the container and remembered in cardLists, which both
 * animation methods walk. Cards added before the fragment is resumed start invisible so the
 * scale-in animation can reveal them.
 */
package dk.elvotec.cphairport.app.common.fragment;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindDimen;
import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment;
import dk.elvotec.cphairport.app.common.widget.CardItemList;

import melderel.Melderel;

import app.translations.Translations;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCardListFragment<TListener extends BaseBlurFragment.BlurSource> extends BaseBlurFragment<TListener>
{
	@BindView(R.id.card_list_container)
	LinearLayout mCardListContainer;

	@BindDimen(R.dimen.card_list_spacing)
	int mSpacing;

	/**
	 * Kept in insertion order, which sets the order the animations step through.
	 */
	private final List<CardItemList<?>> cardLists = new ArrayList<>();

	@Override
	protected int getLayoutRes()
	{
		return R.layout.fragment_shop_card_list;
	}

	@Override
	protected void startExitAnimation()
	{
		// Scales in the toolbar, then each card, then each card's children, 40 ms apart.
		Melderel.scaleIn()
				.setStepDelay(40)
				.addViews(mToolbar)
				.addViewCollection(cardLists)
				.addGroupChildren(cardLists)
				.start();
	}

	@Override
	protected void completeExitAnimation()
	{
		// Mirrors the entrance in reverse order and leaves every animated view invisible.
		Melderel
				.scaleOut()
				.setStepDelay(40)
				.reverse()
				.setEndVisibility(View.INVISIBLE)
				.addViews(mToolbar)
				.addViewCollection(cardLists)
				.addGroupChildren(cardLists)
				.start();
	}

	public <T> CardItemList<T> addCardListFromResource(int arrayRes, int subHeaderRes)
	{
		// The subheader text comes from Translations for the two resource ids.
		return addCardList(Translations.getInstance().translateResource(arrayRes, subHeaderRes));
	}

	/**
	 * Returns null when the fragment has no context, so callers must check for it; the container
	 * must already be bound.
	 */
	public <T> CardItemList<T> addCardList(String subHeader)
	{
		Context context = getContext();
		if (context != null)
		{
			final CardItemList<T> cardList = new CardItemList<>(context);
			cardList.setTitle(subHeader);

			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only cards after the first get the spacing as a top margin, so the stack has no
			// leading gap.
			if (mCardListContainer.getChildCount() > 0)
				params.topMargin = mSpacing;

			cardLists.add(cardList);
			mCardListContainer.addView(cardList, params);

			if (!isResumed())
				cardList.setVisibility(View.INVISIBLE);

			return cardList;
		}
		else
			return null;
	}
}
