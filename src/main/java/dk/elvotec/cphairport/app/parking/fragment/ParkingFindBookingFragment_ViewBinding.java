/*
 * Binds the five input and button views ParkingFindBookingFragment uses and clears them again on
 * unbind. Each lookup uses ButterKnife's findRequiredViewAsType, which fails at bind time if the
 * id is absent from the layout or the view has a different type.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class ParkingFindBookingFragment_ViewBinding extends BaseFragment_ViewBinding
{
  private ParkingFindBookingFragment target;

  public ParkingFindBookingFragment_ViewBinding(ParkingFindBookingFragment target, View source)
  {
    super(target, source);
    this.target = target;
    target.mETBookingReference = Utils.findRequiredViewAsType(source, R.id.parking_find_booking_reference, "field 'mETBookingReference'", EditText.class);
    target.mETBookingEmail = Utils.findRequiredViewAsType(source, R.id.parking_find_booking_booking_email, "field 'mETBookingEmail'", EditText.class);
    target.mBtnFindBooking = Utils.findRequiredViewAsType(source, R.id.parking_find_booking_booking_button_search, "field 'mBtnFindBooking'", Button.class);
    target.mETEmailReminder = Utils.findRequiredViewAsType(source, R.id.parking_find_booking_email, "field 'mETEmailReminder'", EditText.class);
    target.mBtnSendEmailReminder = Utils.findRequiredViewAsType(source, R.id.parking_find_booking_email_button_send, "field 'mBtnSendEmailReminder'", Button.class);
  }

  @Override
  public void unbind()
  {
    final ParkingFindBookingFragment target = this.target;
    // Unbinding twice throws IllegalStateException. Afterwards the fields are null, which is why
    // helpers such as setFindButtonEnabled and hasValidBookingInput check the views for null
    // before use.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mETBookingReference = null;
    target.mETBookingEmail = null;
    target.mBtnFindBooking = null;
    target.mETEmailReminder = null;
    target.mBtnSendEmailReminder = null;
    super.unbind();
  }
}
