/*
 * Displays one shop pickup location as a selectable card and decides whether it can be chosen.
 * onBindData checks the location against the pickup occasion and pickup time held by the ShopCart
 * singleton. It stores the results in two flags, dims the card when either check fails and picks
 * at most one warning text. onDepressClick later reads those flags and forwards the click to the
 * listener only when both hold, so a card must be bound before clicks do anything.
 */
package dk.elvotec.cphairport.app.shop.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.ShopPickupLocationAdapter;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.BaseCardWidget;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.shop.ShopPickupLocation;

import java.util.Date;

import app.translations.Translations;

public class ShopPickupLocationCard extends BaseCardWidget<ShopPickupLocation> {

  @BindView(R.id.pickup_location_icon)
  ImageView mIVIcon;

  @BindView(R.id.pickup_location_title)
  TextView mTVTitle;

  @BindView(R.id.pickup_location_subtitle)
  TextView mTVSubtitle;

  @BindView(R.id.pickup_location_opening_hours)
  TextView mTVOpeningHours;

  @BindView(R.id.pickup_location_warning)
  TextView mTVWarning;

  /**
   * Location from the last bind, handed back to the listener when the card is selected.
   */
  private ShopPickupLocation pickupLocation;
  private ShopPickupLocationAdapter.ShopPickupLocationListener listener;
  /**
   * Both flags are written only by onBindData and default to false, so an unbound card ignores
   * clicks.
   */
  private boolean pickupAvailable;
  private boolean openAtPickupTime;

  public ShopPickupLocationCard(Context context,
                         ShopPickupLocationAdapter.ShopPickupLocationListener listener) {
    super(context);

    this.listener = listener;
  }

  /**
   * Dims the text and icon to 30% opacity for a location that cannot be picked. 1f restores full
   * opacity when the card is rebound with a usable location.
   */
  private void setPickupLocationAvailable(boolean available) {
    float alpha = available ? 1f : 0.3f;
    mTVTitle.setAlpha(alpha);
    mTVSubtitle.setAlpha(alpha);
    mTVOpeningHours.setAlpha(alpha);
    mIVIcon.setAlpha(alpha);
  }

  @Override
  protected int getLayout() {
    return R.layout.card_shop_pickup_location;
  }

  @Override
  protected void onDepressClick() {
    if (listener != null && pickupAvailable && openAtPickupTime) {
      listener.onLocationSelected(this, pickupLocation);
    }
  }

  @SuppressLint("DefaultLocale")
  @Override
  protected void onBindData(ShopPickupLocation location) {
    this.pickupLocation = location;

    mTVTitle.setText(location.getName());
    mTVSubtitle.setText(location.getLocation());
    mTVOpeningHours.setText(location.getOpeningHoursFormatted());

    ShopCart.PickupOccasion occasion = ShopCart.getInstance().getPickupOccasion();
    pickupAvailable = location.isAvailableForPickupOccasion(occasion);

    Date pickupTime = ShopCart.getInstance().getPickupTime();
    openAtPickupTime = location.isOpenAtTime(pickupTime, 15);
    // Warnings follow a fixed priority: not available for the occasion, then closed at the pickup
    // time, then closing within an hour. Only the first that applies is shown, and a null warning
    // hides the view at the end.
    String warning = null;
    if (!pickupAvailable) {
      mTVWarning.setVisibility(View.VISIBLE);

      switch (occasion) {
        case DEPARTURE:
          warning = Translations.getInstance().translateResource(R.string.shop_pickup_location_warning_not_available_for_departure_key, R.string.shop_pickup_location_warning_not_available_for_departure);
          break;
        case ARRIVAL:
          warning = Translations.getInstance().translateResource(R.string.shop_pickup_location_warning_not_available_for_arrival_key, R.string.shop_pickup_location_warning_not_available_for_arrival);
          break;
        // Any other occasion leaves warning null, so the final visibility call hides the warning
        // view.
        default:
          break;
      }
    } else if (!openAtPickupTime) {
      warning = Translations.getInstance().translateResource(R.string.shop_pickup_location_warning_closed_key, R.string.shop_pickup_location_warning_closed);
    } else {
      // Only reached when the location is available and open. For example, 45 minutes before close
      // gives the closing-soon text with {minutes} replaced by 45, while 61 minutes gives no
      // warning.
      int minutesBeforeClose = location.minutesBeforeCloseFromTime(pickupTime);
      if (minutesBeforeClose <= 60) {
        // String.format uses the default locale for the number; the SuppressLint on the method
        // silences the lint check for that.
        warning = Translations.getInstance().translateResource(R.string.shop_pickup_location_warning_closing_soon_key, R.string.shop_pickup_location_warning_closing_soon).replace("{minutes}", String.format("%d", minutesBeforeClose));
      }
    }

    // One alpha state covers both failures, so a closed location looks the same as an unavailable
    // one; only the warning text tells them apart.
    setPickupLocationAvailable(pickupAvailable && openAtPickupTime);
    mTVWarning.setText(warning);
    mTVWarning.setVisibility(warning != null ? View.VISIBLE : View.GONE);
  }
}
