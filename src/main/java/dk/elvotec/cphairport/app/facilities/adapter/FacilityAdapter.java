/*
 * Shows merchants as facility cards in a RecyclerView. setMerchants copies the first list and
 * hands later ones to the base class's applyDiff, then tells the listener whether any items exist.
 * Each ViewHolder registers itself as its card's rotational listener, so a depress click looks up
 * the merchant at the holder's current position and passes it with the image view to the listener.
 * bind loads the merchant image through Picasso and makes it circular on success. It also fills in
 * the title, the location subtitle and an optional ribbon banner.
 */
package dk.elvotec.cphairport.app.facilities.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import butterknife.BindDimen;
import butterknife.BindView;

import com.squareup.picasso.Picasso;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.model.merchants.Merchant;

import com.squareup.picasso.Callback;
import app.sections.BaseRecyclerAdapter;
import app.sections.BaseViewHolder;
import melderel.Melderel;

import java.util.ArrayList;
import java.util.List;

public class FacilityAdapter extends BaseRecyclerAdapter<FacilityAdapter.ViewHolder, FacilityAdapter.OnMerchantClickListener> {

    /**
     * Null until the first setMerchants call; getItemCount reports 0 meanwhile.
     */
    private List<Merchant> merchants;

    public FacilityAdapter(Context context, OnMerchantClickListener listener) {
        super(context, listener);
    }

    public interface OnMerchantClickListener extends Listener {
        void onMerchantClick(Merchant merchant, ImageView imageView);
    }

    @Override
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        CardLayout cardLayout = (CardLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_facility, parent, false);

        return new ViewHolder(cardLayout);
    }

    /**
     * The first call copies newList, so later changes to the caller's list do not reach the
     * adapter; a null newList makes the ArrayList constructor throw. Later calls diff instead of
     * refreshing the whole list.
     */
    public void setMerchants(List<Merchant> newList) {
        List<Merchant> oldList = merchants;
        if (oldList == null) {
            merchants = new ArrayList<>(newList);
            notifyDataSetChanged();
        } else {
            applyDiff(oldList, newList, 0, true, null, null);
        }

        // This runs after every update, even when the count is unchanged, and reports false for an
        // empty list.
        if (this.listener != null) {
            this.listener.onEnabledChanged(getItemCount() > 0);
        }
    }

    @Override
    public int getItemCount() {
        return merchants != null ? merchants.size() : 0;

    }

    /**
     * A non-static inner class, so it reads the adapter's merchants and listener directly.
     */
    class ViewHolder extends BaseViewHolder implements CardLayout.RotationalListener {

        @BindView(R.id.facility_image)
        ImageView mImageView;

        @BindView(R.id.facility_title)
        TextView mTVTitle;

        @BindView(R.id.facility_subtitle)
        TextView mTVSubtitle;

        @BindView(R.id.facility_banner)
        TextView mTVBanner;

        @BindDimen(R.dimen.card_icon_size_large)
        int mIconSize;

        protected ViewHolder(CardLayout itemView) {
            super(itemView);
            // This registration is what routes card depress clicks to onCardDepressClick.
            itemView.setRotationalListener(this);
        }

        @Override
        public void onCardDepressClick() {
            // getAdapterPosition is -1 while the holder is being removed or a layout is pending,
            // and the pos >= 0 check skips the click then.
            int pos = getAdapterPosition();
            if (listener != null && pos >= 0) {
                listener.onMerchantClick(merchants.get(pos), mImageView);
            }
        }

        @Override
        public void onCardDepressCancelled() {
        }

        @Override
        public void onCardDepressReset() {
        }

        @Override
        public void bind(int position) {
            Merchant merchant = merchants.get(position);

            Uri imageUri = merchant.getImageUri();
            if (imageUri != null) {
                // centerCrop needs the resize, which crops to an mIconSize square.
                Picasso.get().load(imageUri)
                        .centerCrop().resize(mIconSize, mIconSize)
                        .into(mImageView, new Callback() {
                            @Override
                            public void onError(Exception e) {
                                // Nothing
                            }

                            @Override
                            public void onSuccess() {
                                // Loading is asynchronous, so unbinding may have nulled mImageView
                                // before the callback runs.
                                if (mImageView != null) {
                                    BitmapDrawable drawable = (BitmapDrawable) mImageView.getDrawable();
                                    Bitmap bitmap = drawable.getBitmap();
                                    // Rewraps the loaded bitmap as a circle whose radius is half
                                    // the icon size, for example 24px for a 48px icon, and then
                                    // scales it in.
                                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(mImageView.getResources(), bitmap);
                                    roundedBitmapDrawable.setAntiAlias(true);
                                    roundedBitmapDrawable.setCircular(true);
                                    roundedBitmapDrawable.setCornerRadius(mIconSize / 2f);
                                    mImageView.setImageDrawable(roundedBitmapDrawable);
                                    Melderel.scaleIn().startWithViews(mImageView);
                                }
                            }
                        });
            } else {
                // Cancelling stops an earlier load for this recycled view from overwriting the
                // placeholder later.
                Picasso.get().cancelRequest(mImageView);
                mImageView.setImageResource(R.drawable.placeholder_image);
            }

            // Update views
            mTVTitle.setText(merchant.getPageTitle());

            String location = merchant.getLocation();
            // A null or empty location, or the text "null" in any letter case, hides the subtitle.
            if (!TextUtils.isEmpty(location) && !location.equalsIgnoreCase("null")) {
                mTVSubtitle.setText(location);
                mTVSubtitle.setVisibility(View.VISIBLE);
            } else {
                mTVSubtitle.setText("");
                // INVISIBLE keeps the subtitle's space, so the card layout does not shift.
                mTVSubtitle.setVisibility(View.INVISIBLE);
            }

            // The banner is shown only when both ribbon arrays are non-empty, and only the first
            // ribbon text is displayed. getRibbonColorCode is resolved as a colour resource.
            if (merchant.getRibbonColor().length > 0 && merchant.getRibbonText().length > 0) {
                mTVBanner.setText(merchant.getRibbonText()[0].getValue());
                mTVBanner.setBackgroundColor(ContextCompat.getColor(getContext2(), merchant.getRibbonColorCode()));
                mTVBanner.setVisibility(View.VISIBLE);
            } else {
                mTVBanner.setVisibility(View.INVISIBLE);
            }
        }
    }
}
