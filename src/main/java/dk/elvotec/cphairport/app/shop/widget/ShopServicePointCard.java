/*
 * Fills a service point card with the name, a visiting address joined from street, number, postal
 * code and city, and the formatted opening hours. The base widget takes the layout from getLayout
 * and hands each bound point to onBindData, which hides the address and hours rows whenever their
 * text is empty.
 */
package dk.elvotec.cphairport.app.shop.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.BaseCardWidget;
import dk.elvotec.cphairport.model.postnord.PostNordServicePoint;

/**
 * Card for one PostNord service point: its name, its visiting address and its opening hours.
 * Taps reach the list through the rotational listener set by the adapter.
 */
public class ShopServicePointCard extends BaseCardWidget<PostNordServicePoint> {

  @BindView(R.id.service_point_title)
  TextView mTVTitle;

  @BindView(R.id.service_point_address)
  TextView mTVAddress;

  @BindView(R.id.service_point_opening_hours)
  TextView mTVOpeningHours;

  public ShopServicePointCard(Context context) {
    super(context);
  }

  @Override
  protected int getLayout() {
    return R.layout.card_shop_service_point;
  }

  @Override
  protected void onBindData(PostNordServicePoint servicePoint) {
    mTVTitle.setText(servicePoint.getName());

    // "Street 12, 2770 Kastrup"; a missing number or postal line is left out.
    final PostNordServicePoint.Address address = servicePoint.getVisitingAddress();
    String addressText = null;
    if (address != null) {
      String street = address.getStreetName();
      if (address.getStreetNumber() != null) {
        // The number follows the street after a space. With no street name it stands alone, so
        // null and "12" give "12".
        street = street != null ? street + " " + address.getStreetNumber() : address.getStreetNumber();
      }
      String city = address.getPostalCode();
      if (address.getCity() != null) {
        // Postal code and city join the same way, so "2770" and null give "2770".
        city = city != null ? city + " " + address.getCity() : address.getCity();
      }
      if (street != null && city != null) {
        addressText = street + ", " + city;
      } else {
        // With one part missing there is no comma. With both missing, or no address at all,
        // addressText stays null and the row is hidden below.
        addressText = street != null ? street : city;
      }
    }
    mTVAddress.setText(addressText);
    mTVAddress.setVisibility(TextUtils.isEmpty(addressText) ? View.GONE : View.VISIBLE);

    // Null or empty hours hide the row instead of leaving a blank line.
    final String openingHours = servicePoint.getOpeningHoursFormatted();
    mTVOpeningHours.setText(openingHours);
    mTVOpeningHours.setVisibility(TextUtils.isEmpty(openingHours) ? View.GONE : View.VISIBLE);
  }
}
