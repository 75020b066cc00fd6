package navigation;

import dk.elvotec.cphairport.R;

/**
 * Declaration of all fragment transition animations.
 */
public class TransitionAnimations {

  /** No animation. */
  public static final TransitionAnimations NONE = new TransitionAnimations(
      0,
      0,
      0,
      0);

  /** Animation with the next fragment sliding in from the right. */
  public static final TransitionAnimations SLIDE_FROM_RIGHT = new TransitionAnimations(
      R.anim.fragment_in_from_right,
      R.anim.fragment_out_scale,
      R.anim.fragment_in_scale,
      R.anim.fragment_out_to_right);

  /** Animation with the next fragment sliding in from the bottom. */
  public static final TransitionAnimations SLIDE_FROM_BOTTOM = new TransitionAnimations(
      R.anim.fragment_in_from_bottom,
      R.anim.fragment_out_scale,
      R.anim.fragment_in_scale,
      R.anim.fragment_out_to_bottom);

  /** Animation with the next fragment sliding in from the top. */
  public static final TransitionAnimations VERTICAL = new TransitionAnimations(
      R.anim.fragment_in_from_top_vertical,
      R.anim.fragment_out_to_bottom_vertical,
      R.anim.fragment_in_from_top_vertical,
      R.anim.fragment_out_to_bottom_vertical);

  /** Pickers slide in from the bottom, over the current screen. */
  public static final TransitionAnimations PICKER = SLIDE_FROM_BOTTOM;

  /**
   * An alias of SLIDE_FROM_RIGHT, so changing it changes every caller that uses the default.
   */
  public static final TransitionAnimations DEFAULT = SLIDE_FROM_RIGHT;

  /**
   * The four ids are enter, exit, popEnter and popExit, in that order. NONE sets all of them to 0.
   */
  public final int enterAnim;

  public final int exitAnim;

  public final int popEnterAnim;

  public final int popExitAnim;

  /**
   * Arguments must keep this order; swapping them mixes forward animations with back animations.
   */
  public TransitionAnimations(int enterAnim,
                              int exitAnim,
                              int popEnterAnim,
                              int popExitAnim) {
    this.enterAnim = enterAnim;
    this.exitAnim = exitAnim;
    this.popEnterAnim = popEnterAnim;
    this.popExitAnim = popExitAnim;
  }
}
