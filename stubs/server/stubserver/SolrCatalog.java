/*
 * Part of the stand-in server (not the real search service): the shop catalogue as the search
 * index holds it, read from the data folder's shop/products.json (products with their variants
 * under "_childDocuments_") and shop/categories.json (the "Mobile" category tree). What the index
 * derives is computed here: a product's DocType, VariantCount and min/max current prices per
 * currency; a category's product counts, level and subcategory ids.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SolrCatalog {

    private static final String[] CURRENCIES = {"DKK", "EUR", "NOK", "SEK"};

    private SolrCatalog() {
    }

    static JsonArray variants(JsonObject product) {
        return product.has("_childDocuments_") ? product.getAsJsonArray("_childDocuments_") : new JsonArray();
    }

    /** The product documents with their derived fields (variants still under "_childDocuments_"). */
    static List<JsonObject> products(StubServer server) {
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement e : server.data("shop/products.json").getAsJsonArray()) {
            JsonObject product = e.getAsJsonObject().deepCopy();
            JsonArray variants = variants(product);
            product.addProperty("DocType", "product");
            product.addProperty("VariantCount", variants.size());
            for (String currency : CURRENCIES) {
                int min = Integer.MAX_VALUE;
                int max = Integer.MIN_VALUE;
                for (JsonElement v : variants) {
                    JsonElement price = v.getAsJsonObject().get("Current" + currency + "Price");
                    if (price != null && !price.isJsonNull()) {
                        min = Math.min(min, price.getAsInt());
                        max = Math.max(max, price.getAsInt());
                    }
                }
                if (min <= max) {
                    product.addProperty("Current" + currency + "MinPrice", min);
                    product.addProperty("Current" + currency + "MaxPrice", max);
                }
            }
            products.add(product);
        }
        return products;
    }

    /** A product the shop lists: not hidden and with at least one variant. */
    private static boolean listed(JsonObject product) {
        return !(product.has("HideProductFromSearch") && product.get("HideProductFromSearch").getAsBoolean())
                && product.get("VariantCount").getAsInt() > 0;
    }

    /**
     * The category documents: ProductCount (listed products in the category itself),
     * ProductCountWithSubCategories (in it or any descendant), IncompleteProductCount (of those in
     * the category, products with a variant out of stock), SubcategoriesIds and Level (1 for a
     * root).
     */
    static List<JsonObject> categories(StubServer server) {
        List<JsonObject> categories = new ArrayList<>();
        Map<String, JsonObject> byId = new HashMap<>();
        for (JsonElement e : server.data("shop/categories.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            categories.add(c);
            byId.put(c.get("CategoryId").getAsString(), c);
        }
        Map<String, Set<String>> productsIn = new HashMap<>();
        Map<String, Integer> incomplete = new HashMap<>();
        for (JsonObject product : products(server)) {
            if (!listed(product) || !product.has("Categories")) {
                continue;
            }
            boolean outOfStock = false;
            for (JsonElement v : variants(product)) {
                JsonElement inStock = v.getAsJsonObject().get("IsInStock");
                outOfStock |= inStock != null && !inStock.getAsBoolean();
            }
            for (JsonElement id : product.getAsJsonArray("Categories")) {
                productsIn.computeIfAbsent(id.getAsString(), k -> new HashSet<>()).add(product.get("ProductId").getAsString());
                if (outOfStock) {
                    incomplete.merge(id.getAsString(), 1, Integer::sum);
                }
            }
        }
        for (JsonObject c : categories) {
            String id = c.get("CategoryId").getAsString();
            JsonArray subcategories = new JsonArray();
            for (JsonObject other : categories) {
                if (id.equals(parent(other))) {
                    subcategories.add(other.get("CategoryId"));
                }
            }
            Set<String> recursive = new HashSet<>(productsIn.getOrDefault(id, Set.of()));
            collect(id, categories, productsIn, recursive);
            int level = 1;
            for (JsonObject p = byId.get(parent(c)); p != null && level < categories.size(); p = byId.get(parent(p))) {
                level++;
            }
            c.add("SubcategoriesIds", subcategories);
            c.addProperty("ProductCount", productsIn.getOrDefault(id, Set.of()).size());
            c.addProperty("ProductCountWithSubCategories", recursive.size());
            c.addProperty("IncompleteProductCount", incomplete.getOrDefault(id, 0));
            c.addProperty("Level", level);
        }
        return categories;
    }

    private static String parent(JsonObject category) {
        JsonElement p = category.get("ParentCategory");
        return p == null || p.isJsonNull() ? null : p.getAsString();
    }

    private static void collect(String id, List<JsonObject> categories, Map<String, Set<String>> productsIn, Set<String> into) {
        for (JsonObject c : categories) {
            if (id.equals(parent(c))) {
                String child = c.get("CategoryId").getAsString();
                into.addAll(productsIn.getOrDefault(child, Set.of()));
                if (!child.equals(id)) {
                    collect(child, categories, productsIn, into);
                }
            }
        }
    }
}
