/*
 * Collects the eleven keypad views into the widget's key array and clears it on unbind.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;

public class Keypad_ViewBinding implements Unbinder {
  private Keypad target;

  public Keypad_ViewBinding(Keypad target, View source) {
    this.target = target;

    // Order sets the array: index i holds the key for digit i from 0 to 9 and index 10 holds the
    // backspace key; each lookup fails with an exception if its id is absent.
    target.mKeys = Utils.arrayFilteringNull(
        Utils.findRequiredView(source, R.id.keypad_0, "field 'mKeys'"),
        Utils.findRequiredView(source, R.id.keypad_1, "field 'mKeys'"),
        Utils.findRequiredView(source, R.id.keypad_2, "field 'mKeys'"),
        Utils.findRequiredView(source, R.id.keypad_3, "field 'mKeys'"),
        Utils.findRequiredView(source, R.id.keypad_4, "field 'mKeys'"),
        Utils.findRequiredView(source, R.id.keypad_5, "field 'mKeys'"),
        Utils.findRequiredView(source, R.id.keypad_6, "field 'mKeys'"),
        Utils.findRequiredView(source, R.id.keypad_7, "field 'mKeys'"),
        Utils.findRequiredView(source, R.id.keypad_8, "field 'mKeys'"),
        Utils.findRequiredView(source, R.id.keypad_9, "field 'mKeys'"),
        Utils.findRequiredView(source, R.id.keypad_backspace, "field 'mKeys'"));
  }

  @Override
  public void unbind() {
    Keypad target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    // Cleared before the field so a repeated unbind throws rather than running again.
    this.target = null;

    target.mKeys = null;
  }
}
