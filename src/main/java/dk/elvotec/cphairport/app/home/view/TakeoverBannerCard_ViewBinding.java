/*
 * ButterKnife binder that fills TakeoverBannerCard's image and close-button fields from a view
 * tree and clears them again on unbind.
 */
package dk.elvotec.cphairport.app.home.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class TakeoverBannerCard_ViewBinding implements Unbinder {
  private TakeoverBannerCard target;

  public TakeoverBannerCard_ViewBinding(TakeoverBannerCard target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of another type fails at binding time.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageView.class);
    target.mBtnClose = Utils.findRequiredViewAsType(source, R.id.close_btn, "field 'mBtnClose'", ImageView.class);
  }

  @Override
  public void unbind() {
    TakeoverBannerCard target = this.target;
    // target is cleared on the first unbind, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mBtnClose = null;
  }
}
