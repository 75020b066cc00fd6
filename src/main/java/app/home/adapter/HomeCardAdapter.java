/*
 * Shows the home feed as a RecyclerView list of HomeCard items, with one view holder per card
 * whose class is chosen from the card's HomeCard.Type ordinal. New lists arrive through
 * onCardsChanged or onInvalidated and are copied and sorted in updateCards. The first list
 * replaces the empty adapter outright, and later lists are diffed against the current one, with
 * change notifications limited to the rows on screen. Holders read from the shared cards list by
 * index. Dismissable holders remove their card from that list, and expandable holders forward
 * expand progress and state to the HomeCardListener along with their position.
 */
package app.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.BaseCardWidget;
import dk.elvotec.cphairport.app.base.widget.ExpandableCardWidget;
import dk.elvotec.cphairport.app.common.view.ExpandState;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.app.home.view.AcceptTermsCard;
import dk.elvotec.cphairport.app.home.view.AppUpdateCard;
import dk.elvotec.cphairport.app.home.view.ContentBannerCard;
import dk.elvotec.cphairport.app.home.view.FlightSubscriptionCard;
import dk.elvotec.cphairport.app.home.view.FollowFlightCard;
import dk.elvotec.cphairport.app.home.view.FutureFlightCard;
import dk.elvotec.cphairport.app.home.view.HomeCardView;
import dk.elvotec.cphairport.app.home.view.JoinAdvantageCard;
import dk.elvotec.cphairport.app.home.view.SecurityCard;
import dk.elvotec.cphairport.app.home.view.ShopProductBannerCard;
import dk.elvotec.cphairport.app.home.view.SpecialNoticeCard;
import dk.elvotec.cphairport.app.home.view.TakeoverBannerCard;
import dk.elvotec.cphairport.app.home.view.BillboardByIdCard;
import dk.elvotec.cphairport.app.home.view.BillboardListView;
import dk.elvotec.cphairport.app.parking.widget.ParkingBookingCard;
import dk.elvotec.cphairport.app.shop.widget.ShopOrderCard;
import dk.elvotec.cphairport.model.home.HomeCard;
import dk.elvotec.cphairport.service.cphapi.CPHApiManager;
import dk.elvotec.cphairport.util.Refreshable;

import logging.Logger2;

import app.map.MapCardHolder;

import app.list.QrCodeAdapter;

import app.sections.BaseRecyclerAdapter;
import app.sections.BaseViewHolder;

import melderel.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for the home feed cards. It receives card lists through CPHApiManager.HomeCardListener and picks a
 * holder type per HomeCard.Type. The map and QR code callbacks are registered in the constructor.
 */
public class HomeCardAdapter extends BaseRecyclerAdapter<HomeCardAdapter.CardViewHolder<?>, HomeCardAdapter.HomeCardListener> implements CPHApiManager.HomeCardListener {
   /**
    * Given to every card view through setHomeListener, and told when a new card list has loaded;
    * onCardsChanged checks it for null first.
    */
   private final HomeFragment.HomeView homeListener;
   /**
    * Left and right margin in pixels for dismissable and expandable cards; the int cast truncates
    * the dimension, so 15.75 becomes 15.
    */
   private final int cardMargin;
   /**
    * Null until the first update, which getItemCount reports as zero items; after that it is the
    * sorted list that holders index into and that dismissals shrink.
    */
   private List<HomeCard> cards;

   public HomeCardAdapter(Context context, HomeCardListener listener, HomeFragment.HomeView homeListener) {
      super(context, listener);
      this.homeListener = homeListener;
      cardMargin = (int) context.getResources().getDimension(R.dimen.card_list_padding);
      // The map and QR code holders are registered as extra callbacks on the base adapter. They
      // are built from the listener's header binder and presenter and from the home view's host.
      addCallback(new MapCardHolder(listener.getHeaderBinder(), listener.getPresenter()));
      addCallback(new QrCodeAdapter(homeListener.getHost()));
   }

   /**
    * Extends the base adapter's listener with expand events, each of which carries the card's
    * adapter position as dataIndex.
    */
   public interface HomeCardListener extends ExtendedListener {
      void onCardExpanding(int dataIndex, ExpandableCardWidget<?> card, float progress, int direction, ExpandState state);

      void onCardStateChanged(int dataIndex, ExpandableCardWidget<?> card, ExpandState oldState, ExpandState newState);
   }

   class CardViewHolder<TView extends View & HomeCardView> extends BaseViewHolder {
      protected TView view;

      CardViewHolder(TView view) {
         super(view);
         this.view = view;

         // Every card view gets the same home listener, set once when the holder is built rather
         // than on each bind.
         view.setHomeListener(homeListener);
      }

      @Override
      public void bind(int dataIndex) {
         // dataIndex indexes the cards list directly, so it must lie within the list that is
         // current at bind time.
         HomeCard card = cards.get(dataIndex);
         if (debugLogging)
            Logger2.debug("Bind position: %d, Card type: %s", dataIndex, card.getType());

         bindCard(card);
      }

      @Override
      public void bindPayloads(int dataIndex, List<Object> payloads) {
         HomeCard card = cards.get(dataIndex);
         if (debugLogging)
            Logger2.debug("Partial bind position: %d, Card type: %s", dataIndex, card.getType());

         bindCardPartial(card, payloads);
      }

      protected void bindCard(HomeCard card) {
         view.bind(card);
      }

      /**
       * A full bind happens only when the payloads include the card-updated marker sent by
       * PartialUpdateCallback and the view reports it cannot apply them itself. Payload lists
       * without that marker cause no bind here.
       */
      protected void bindCardPartial(HomeCard card, List<Object> payloads) {
         if (payloads.contains("payload_home_card_updated") && !view.canUpdateWithPayloads(card, payloads)) {
            bindCard(card);
         }
      }
   }

   /**
    * Holder for cards that can be dismissed: it applies the side margins and removes its card from
    * the list when the view reports a dismissal.
    */
   class DismissableCardHolder<TCardView extends BaseCardWidget & HomeCardView> extends CardViewHolder<TCardView> implements BaseCardWidget.DismissListener {
      DismissableCardHolder(TCardView view) {
         super(view);
         applyCardMargin(view);

         view.setDismissListener(this);
      }
      @Override
      public void onAttach2() {
         Logger2.debug("onAttach %d", getPosition());
         super.onAttach2();
      }
      @Override
      public void onDetach2() {
         Logger2.debug("onDetach %d", getPosition());
         super.onDetach2();
      }

      @Override
      public void onDismiss(Object payload, BaseCardWidget view) {
         // A negative position means the holder is no longer tied to a row, so the dismissal
         // removes nothing.
         int adapterIndex = getPosition();
         if (adapterIndex >= 0) {
            notifyItemRemoved(adapterIndex);
            // The entry at the same index is dropped so the data matches the removed row; after
            // this, getItemCount is one smaller.
            cards.remove(adapterIndex);
         }
      }
   }

   class ExpandableCardHolder<TExpandableCardView extends ExpandableCardWidget & HomeCardView> extends DismissableCardHolder<TExpandableCardView> implements ExpandableCardWidget.ExpandListener {
      ExpandableCardHolder(TExpandableCardView view) {
         super(view);
         view.setExpandListener(this);
      }

      @Override
      public void onExpandProgress(ExpandableCardWidget view, float progress, int direction, ExpandState expandState) {
         // Progress is forwarded with the holder's current position so the listener can tell which
         // card is animating; with no listener the event is dropped.
         if (listener != null)
            listener.onCardExpanding(getPosition(), view, progress, direction, expandState);
      }

      @Override
      public void onExpandStateChanged(ExpandableCardWidget view, ExpandState oldState, ExpandState newState) {
         if (listener != null)
            listener.onCardStateChanged(getPosition(), view, oldState, newState);
      }
   }

   private void applyCardMargin(View view) {
      // Deferred through ViewUtils.runOnLayout, so the layout params are read when that callback
      // runs rather than in the holder constructor. They are cast to MarginLayoutParams, and only
      // the left and right margins are replaced.
      ViewUtils.runOnLayout(view, new Refreshable() {
         @Override
         public void refresh() {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = cardMargin;
            layoutParams.rightMargin = cardMargin;

            view.setLayoutParams(layoutParams);
         }
      });
   }

   private void updateCards(List<HomeCard> cards) {
      if (debugLogging) {
         Logger2.debug("Updating homecards:");
         for(HomeCard card : cards)
            Logger2.info(card.toString());
      }

      // Sorts in place by HomeCard's natural order, which is why both callers pass a fresh list.
      Collections.sort(cards);

      // First list: it becomes the adapter data as it is, and the whole list is redrawn.
      if (this.cards == null) {
         if (debugLogging)
            Logger2.debug("First update");
         this.cards = cards;
         notifyDataSetChanged();
      } else {
         // Later lists are diffed against the current one. Without a RecyclerView or layout
         // manager, the new list is not applied and the old one stays.
         if (recyclerView != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (linearLayoutManager != null) {
               // The visible range bounds which changed rows PartialUpdateCallback will notify.
               int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
               int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
               applyDiff(this.cards, cards, 0, true, new PartialUpdateCallback(this, firstPosition, lastPosition), null);
            }
         }
      }

      // The listener is told whether any cards remain; for example, it gets false after
      // onInvalidated's empty list.
      if (listener != null)
         listener.onEnabledChanged(this.cards.size() > 0);
   }

   @Override
   public void onInvalidated() {
      // Invalidation is handled as an update to an empty list, so the current cards are diffed
      // away, or the adapter starts empty on a first call.
      updateCards(new ArrayList<HomeCard>(0));
   }

   @Override
   public void onCardsChanged(List<HomeCard> cards) {
      Logger2.info("PAR-3169: HOME CARD UPDATED");
      // Copied so that sorting and later dismissals never modify the caller's list.
      updateCards(new ArrayList<>(cards));

      if (homeListener != null)
         homeListener.onCardsLoaded();
   }

   @Override
   public int getItemCount() {
      return cards != null ? cards.size() : 0;
   }

   public List<HomeCard> getCards() {
      return cards;
   }

   // The view type is the ordinal of the card's HomeCard.Type
   @Override
   public CardViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
      Context context = parent.getContext();

      // Out-of-range view types and UNDEFINED fall through to the null return. BILLBOARDS and
      // SHOP_BANNER get a plain holder with no margins and no dismiss handling, while
      // FLIGHT_SUBSCRIPTION and SHOP_ORDER are also expandable.
      HomeCard.Type[] cardTypes = HomeCard.Type.values();
      if (viewType >= 0 && viewType < cardTypes.length) {
         HomeCard.Type cardType = cardTypes[viewType];
         switch (cardType) {
            case PARKING_BOOKING:
               return new DismissableCardHolder<>(new ParkingBookingCard(context));
            case FLIGHT_SUBSCRIPTION:
               return new ExpandableCardHolder<>(new FlightSubscriptionCard(context));
            case LATER_FLIGHT_SUBSCRIPTION:
               return new DismissableCardHolder<>(new FutureFlightCard(context));
            case BILLBOARDS:
               return new CardViewHolder<>(new BillboardListView(context));
            case FOLLOW_FLIGHT:
               return new DismissableCardHolder<>(new FollowFlightCard(context));
            case JOIN_ADVANTAGE:
               return new DismissableCardHolder<>(new JoinAdvantageCard(context));
            case SPECIAL_NOTICE:
               return new DismissableCardHolder<>(new SpecialNoticeCard(context));
            case CONTENT_BANNER:
               return new DismissableCardHolder<>(new ContentBannerCard(context));
            case TAKEOVER_BANNER:
               return new DismissableCardHolder<>(new TakeoverBannerCard(context));
            case IN_FEED_BANNER:
               return new DismissableCardHolder<>(new BillboardByIdCard(context));
            case SECURITY_TIMES:
               return new DismissableCardHolder<>(new SecurityCard(context));
            case APP_UPDATE_AVAILABLE:
               return new DismissableCardHolder<>(new AppUpdateCard(context));
            case SHOP_ORDER:
               return new ExpandableCardHolder<>(new ShopOrderCard(context));
            case SHOP_BANNER:
               return new CardViewHolder<>(new ShopProductBannerCard(context));
            case ACCEPT_TERMS:
               return new DismissableCardHolder<>(new AcceptTermsCard(context));
            case UNDEFINED:
               Logger2.info("Home card type was undefined");
         }
      }

      return null;
   }

   @Override
   public int getItemViewType(int position) {
      // Must stay in step with createItemViewHolder, which maps this ordinal back through
      // HomeCard.Type.values(); for example, a card whose type has ordinal 3 is built from
      // values()[3].
      return cards.get(position).getType().ordinal();
   }

   /**
    * Diff callback that turns item changes into payload notifications for visible rows only; other
    * diff events follow NoOpUpdateCallback.
    */
   class PartialUpdateCallback extends NoOpUpdateCallback {
      HomeCardAdapter adapter;
      int firstPosition;
      int lastPosition;

      PartialUpdateCallback(HomeCardAdapter adapter, int firstPosition, int lastPosition) {
         this.adapter = adapter;
         this.firstPosition = firstPosition;
         this.lastPosition = lastPosition;
      }

      @Override
      public boolean onChangeItem(int newPosition, Object oldData, Object newData) {
         // Changes to items that are currently not visible we try to prevent
         if (newPosition >= firstPosition && newPosition <= lastPosition)
            adapter.notifyItemChanged(newPosition, "payload_home_card_updated");

         // Returns true for every change, whether it is visible or not.
         return true;
      }
   }
}
