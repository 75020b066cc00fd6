package app.checkout;

import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.model.checkout.CheckoutState;

/** Implemented by the parent of checkout fragments, which allows a fragment to interact with its parent class */
public interface CheckoutFragmentHost extends BaseFragment.FragmentListener {
  /**
   * Required to be implemented by the activities hosting the fragments.
   */
  void reload();

  /** Return the parent's checkout state */
  CheckoutState<?, ?> getCheckoutState();
}
