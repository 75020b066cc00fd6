/*
 * Shows one shop product as a card with brand, title, price, discount, a cart control, a discount
 * or recommended banner and an image. onBindData fills the views from the product using the
 * ShopCart singleton's currency and stores the product. The click and show-more callbacks then
 * pass that product to ProductCardListener. The image comes either from a drawable handed in
 * through setPendingImage for the same product id, or from Glide once the image view has been laid
 * out. Several views are optional and checked for null, so the same code serves layouts that lack
 * them.
 */
package dk.elvotec.cphairport.app.shop.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import melderel.ViewUtils;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.BaseCardWidget;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.base.Currency;
import dk.elvotec.cphairport.model.shop.ShopProduct;
import dk.elvotec.cphairport.util.TypefaceCache;

import app.idp.FlagStore;

import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ShopProductCard extends BaseCardWidget<ShopProduct> implements ShopCartControlView.ShowMoreListener {

  @BindView(R.id.card_product_image)
  ImageView mIVImage;

  @BindView(R.id.card_product_brand)
  TextView mTVBrand;

  @BindView(R.id.card_product_title)
  TextView mTVTitle;

  @BindView(R.id.card_product_price)
  TextView mTVPrice;

  @BindView(R.id.card_product_discount)
  TextView mTVDiscount;

  @BindView(R.id.card_product_cart_control)
  ShopCartControlView mCartControl;

  @BindView(R.id.card_product_banner)
  View mViewBanner;

  @BindView(R.id.card_product_banner_recommended)
  TextView mTVBannerRecommended;

  @BindView(R.id.card_product_banner_discount)
  TextView mTVBannerDiscount;

  /**
   * Receives clicks and show-more events; when null, both are ignored.
   */
  private ProductCardListener mListener;
  private ShopProduct mProduct;

  /**
   * One-shot image for the next bind. It is used only if the bound product's id equals
   * mPendingImageProductId, and both fields are cleared at the end of every bind, used or not.
   */
  private Drawable mPendingImage;
  private String mPendingImageProductId;

  public ShopProductCard(Context context) {
    super(context);
  }

  public ShopProductCard(Context context, ProductCardListener listener) {
    super(context);

    mListener = listener;
  }

  public void setPendingImage(Drawable drawable, String productId) {
    mPendingImage = drawable;
    mPendingImageProductId = productId;
  }

  public ShopProduct getProduct() {
    return mProduct;
  }

  @Override
  protected int getLayout() {
    return R.layout.card_shop_product;
  }

  public Drawable getImageDrawable() {
    if (mIVImage != null) {
      return mIVImage.getDrawable();
    }

    return null;
  }

  @Override
  protected void onInit(Context context) {
    setClipToPadding(false);

    if (mCartControl != null) {
      mCartControl.setShopCartListener(this);
    }

    if (mViewBanner != null) {
      mViewBanner.setVisibility(View.GONE);
    }
  }

  @Override
  protected boolean shouldAddPadding() {
    return false;
  }

  @Override
  protected void onBindData(ShopProduct shopProduct) {
    Context ctx = getContext();

    mProduct = shopProduct;

    mTVBrand.setText(shopProduct.getBrand());

    if (mTVTitle != null) {
      mTVTitle.setText(shopProduct.getDisplayTitle());
    }

    Currency currency = ShopCart.getInstance().getCurrency();
    mTVPrice.setText(shopProduct.getPriceFormatted(TypefaceCache.getRegular(ctx), TypefaceCache.getBold(ctx), currency));

    String discount = shopProduct.getDiscountFormatted(currency);
    if (mTVDiscount != null) {
      if (!TextUtils.isEmpty(discount)) {
        mTVDiscount.setVisibility(VISIBLE);
        mTVDiscount.setText(discount);
      } else {
        mTVDiscount.setVisibility(View.GONE);
      }
    }

    List<ShopProduct.Variant> variants = shopProduct.getVariants();
    ShopProduct.Variant defaultVariant = shopProduct.getDefaultVariant();

    if (mCartControl != null) {
      // With exactly one variant, the control acts on the default variant directly; with several,
      // it gets no variant and offers show more instead. An empty list leaves the control as the
      // previous bind left it.
      if (variants.size() == 1) {
        mCartControl.setVariant(defaultVariant);
        mCartControl.setShowMore(false);
      } else if (variants.size() > 1) {
        mCartControl.setVariant(null);
        mCartControl.setShowMore(true);
      }
    }

    // Discount takes precedence over recommended when both apply. Without a default variant, the
    // banner is hidden.
    if (defaultVariant == null && mViewBanner != null) {
      mViewBanner.setVisibility(View.GONE);
    } else if (defaultVariant != null && mViewBanner != null) {
      mViewBanner.setVisibility(View.VISIBLE);

      if (defaultVariant.isOnDiscount() && mTVBannerDiscount != null) {
        mTVBannerDiscount.setVisibility(VISIBLE);

        if (mTVBannerRecommended != null) {
          mTVBannerRecommended.setVisibility(GONE);
        }
      } else if (defaultVariant.isRecommended() && mTVBannerRecommended != null) {
        mTVBannerRecommended.setVisibility(VISIBLE);

        if (mTVBannerDiscount != null) {
          mTVBannerDiscount.setVisibility(GONE);
        }
      } else {
        // Hide banner if empty
        mViewBanner.setVisibility(View.GONE);
      }
    }

    if (mPendingImage != null && shopProduct.getId().equals(mPendingImageProductId)) {
      // There is a pending image for this product, use it
      mIVImage.setImageDrawable(mPendingImage);
    } else {
      // Loading waits for layout because getWidth and getHeight return 0 before the view is
      // measured, and those sizes choose the image URL and the decode size. If the card is rebound
      // to another product before layout finishes, the identity check skips the stale load.
      ViewUtils.runAfterLayout(mIVImage, () -> {
        if (shopProduct == mProduct) {
          loadImage();
        }
      });
    }

    // Consume pending product image if present
    mPendingImage = null;
    mPendingImageProductId = null;
  }

  /**
   * Asks the product for an image URL suited to the view's width, then has Glide decode it at
   * exactly the view's width and height, center-cropped. Glide.with(this) ties the request to the
   * lifecycle of the view's host.
   */
  private void loadImage() {
    if (mIVImage != null && mProduct != null) {

      int w = mIVImage.getWidth();
      int h = mIVImage.getHeight();

      String url = mProduct.getDefaultImageUrl(w);

      RequestBuilder<Drawable> req = Glide.with(this)
          .load(url)
          .apply(new RequestOptions().override(w, h))
          .centerCrop();

      req.into(mIVImage);
    }
  }

  @Override
  protected void onDepressClick() {
    // Product clicks are suppressed while the "shop" flag in FlagStore is set; show-more events do
    // not check that flag.
    if (mListener != null && !FlagStore.getFlag("shop")) {
      mListener.onProductClick(this, mProduct);
    }
  }

  @Override
  public void onShopCartControlShowMore(ShopCartControlView cartControl) {
    if (mListener != null) {
      mListener.onProductShowMore(this, mProduct);
    }
  }

  public interface ProductCardListener {
    void onProductClick(ShopProductCard card, ShopProduct product);

    void onProductShowMore(ShopProductCard card, ShopProduct product);
  }

  /**
   * Replaces any listener passed to the constructor; passing null turns off both callbacks.
   */
  public void setListener(ProductCardListener listener) {
    mListener = listener;
  }
}
