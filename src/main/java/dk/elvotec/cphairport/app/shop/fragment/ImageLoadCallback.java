/*
 * Receives the Picasso result for the product header image; on success or on error alike, it sets
 * the fragment's imageLoaded flag and asks the fragment to hide its loading state.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import com.squareup.picasso.Callback;

class ImageLoadCallback implements Callback {

    final ShopProductDetailsFragment fragment;

    ImageLoadCallback(ShopProductDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        fragment.imageLoaded = true;
        fragment.hideLoadingIfNeeded();
    }

    @Override
    public void onError(Exception e) {
        fragment.imageLoaded = true;
        fragment.hideLoadingIfNeeded();
    }
}
