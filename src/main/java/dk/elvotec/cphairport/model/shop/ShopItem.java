package dk.elvotec.cphairport.model.shop;

import android.annotation.SuppressLint;
import android.graphics.Typeface;

import dk.elvotec.cphairport.model.base.Currency;
import dk.elvotec.cphairport.util.FormatUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Locale;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.annotations.Expose;

/**
 * Encapsulates a product variant and adds meta data used by shopping cart.
 */
public class ShopItem implements Serializable {
    @Expose private String brand;
    /**
     * The variant object is left out of JSON output. The Serializer adds its id as
     * "productVariantId" instead.
     */
    @Expose(serialize = false) private ShopProduct.Variant variant;
    @Expose private String productId;
    @Expose private int quantity;
    private boolean isAddedRemote;
    private boolean isDeletedLocal;
    private boolean isSynced;

    public ShopItem(ShopProduct.Variant variant, int quantity) {
        this.productId = variant.getProduct().getId();
        this.variant = variant;
        this.quantity = quantity;
        this.isSynced = false;
        this.isAddedRemote = false;
        // A quantity of 0 at creation marks the item for deletion right away.
        this.isDeletedLocal = quantity == 0;
    }

    public String getBrand() {
        return brand;
    }

    public CharSequence getPriceFormattedWithQuantity(Typeface roboto, Typeface robotoBold, Currency currency) {
        return variant.getPriceFormatted(roboto, robotoBold, currency, this.quantity);
    }

    public int getPriceWithCurrency(Currency currency) {
        // Unit price times quantity. For example, a unit price of 2500 with quantity 3 gives 7500.
        return variant.getCurrentPrice(currency) * quantity;
    }

    public String getProductId() {
        return productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getTitle() {
        return variant.getTitle();
    }

    public CharSequence getTitleFormattedWithQuantity(Typeface boldTypeface, Typeface bookTypeface) {
        // The bold "Nx" prefix appears only for quantities above 1. A single item shows the bare
        // title.
        if (quantity > 1) {
            return FormatUtils.boldTags(String.format(Locale.getDefault(), "<b>%dx</b> %s", quantity, variant.getTitle()), boldTypeface, bookTypeface);
        } else {
            return getTitle();
        }
    }

    public ShopProduct.Variant getVariant() {
        return variant;
    }

    public String getVariantId() {
        return variant.getId();
    }

    /**
     * Was a previous sync successful where this item was added to the remote cart?
     *
     * @return true if the item was added remotely.
     */
    public boolean isAddedRemote() {
        return isAddedRemote;
    }

    /**
     * Should this item be deleted?
     *
     * @return true if the item is deleted.
     */
    public boolean isDeletedLocal() {
        return isDeletedLocal;
    }

    /**
     * Have previous remote events been synced to the remote cart?
     *
     * @return true if all changes are synced remotely
     */
    public boolean isSynced() {
        return isSynced;
    }

    /**
     * Mark this item as added successfully to the remote cart.
     */
    public void setAddedRemote(boolean isAddedRemote) {
        // Clearing isAddedRemote also clears isSynced. Together with setSynced, this keeps the
        // rule that a synced item is always added remotely.
        this.isAddedRemote = isAddedRemote;
        if (!isAddedRemote) {
            isSynced = false;
        }
    }

    /**
     * Mark this item as deleted, but not yet removed remotely from the cart.
     */
    public void setDeletedLocal(boolean isDeletedLocally) {
        this.isDeletedLocal = isDeletedLocally;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Mark this item as synced to the cart.
     */
    public void setSynced(boolean isSynced) {
        this.isSynced = isSynced;
        // Being synced implies the item exists remotely, so isAddedRemote is set too.
        if (isSynced) {
            isAddedRemote = true;
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        return String.format("Variant: %s, quantity: %d, synced: %b, added remote: %b, deleted local: %b", variant.getId(), quantity, isSynced, isAddedRemote, isDeletedLocal);
    }

    public static class Serializer implements JsonSerializer<ShopItem> {
        private final Gson mGson;

        public Serializer() {
            // A separate Gson without this serializer registered, so toJsonTree does not call back
            // into this class. It writes only @Expose fields.
            mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }

        @Override
        public JsonElement serialize(ShopItem item, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject object = mGson.toJsonTree(item).getAsJsonObject();
            object.addProperty("productVariantId", item.getVariant().getId());
            return object;
        }
    }
}
