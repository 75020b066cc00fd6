/*
 * Shows a product's declaration in a vertical container. initView reads the product and variant
 * ids from the arguments and loads the product from ShopCatalog. Every outcome of that load ends
 * in populateDeclaration, which receives null on error or when the product is not found. For each
 * declaration component it builds a name title, a heading with the quantity and unit filled in,
 * and a striped row per line, then appends any extra attribute cells and finally calls
 * requestExit. The container starts invisible; startExitAnimation brings the toolbar and container
 * in and completeExitAnimation fades them out in reverse.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment;
import dk.elvotec.cphairport.app.common.widget.font.CustomFontTextView;
import dk.elvotec.cphairport.app.shop.view.ViewPopulaterAttribute;
import dk.elvotec.cphairport.model.shop.ShopProduct;
import dk.elvotec.cphairport.model.shop.ShopProduct.Attribute;
import dk.elvotec.cphairport.model.shop.ShopProduct.Declaration.Component;
import dk.elvotec.cphairport.model.shop.ShopProduct.Declaration.Component.Line;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.util.TypefaceCache;

import java.util.ArrayList;
import java.util.List;

import api.ShopCatalog;

import melderel.Melderel;
import melderel.ViewUtils;

import app.translations.Translations;

import populater.CellPopulater;

public class ShopProductDeclarationFragment extends BaseShopFragment<BaseBlurFragment.BlurSource> {

    /**
     * Background for odd-indexed declaration rows; mColorEven is used for even indices, starting
     * with the first row.
     */
    @BindColor(R.color.black_opacity_30)
    int mColorOdd;
    @BindColor(R.color.black_opacity_10)
    int mColorEven;

    @BindDimen(R.dimen.default_spacing_half)
    int mDefaultSpacingHalf;
    /**
     * Top margin above each component title after the first.
     */
    @BindDimen(R.dimen.default_spacing_double)
    int mDefaultSpacingDouble;

    @BindView(R.id.shop_product_declaration_container)
    LinearLayout mContainer;

    @Override
    protected void initView(View v, Context ctx, Bundle args, Bundle savedState) {
        // Without a product id nothing is loaded, so populateDeclaration and its requestExit never
        // run from here.
        String productId = args.getString("arg_product-id");
        String variantId = args.getString("arg_variant-id");

        if (productId != null) {
            ShopCatalog.getInstance().loadProduct(productId, new ShopCatalog.ItemCallback<ShopProduct>() {

                @Override
                public void onSuccess(ShopProduct product) {
                    // Uses the default variant unless a variant id was passed. The lookup result
                    // is used as is; a null variant adds no views and goes straight to
                    // requestExit.
                    ShopProduct.Variant variant = product.getDefaultVariant();

                    if (variantId != null) {
                        variant = product.getVariantById(variantId);
                    }

                    populateDeclaration(variant);
                }

                @Override
                public boolean onError(APIError error) {
                    // An error still leads to requestExit, just with no declaration views added.
                    populateDeclaration(null);
                    return true;
                }

                @Override
                public void onItemNotFound() {
                    populateDeclaration(null);
                }
            });
        }

        // Stays hidden here; startExitAnimation later brings it in together with the toolbar.
        mContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void startExitAnimation() {
        // Steps through the toolbar and container groups with a step delay of 40.
        Melderel.slideIn()
            .setStepDelay(40)
            .startWithGroups((ViewGroup) mToolbar, mContainer);
    }

    @Override
    protected void completeExitAnimation() {
        // Runs over the same groups in reverse order and leaves them invisible at the end.
        Melderel.fadeOut()
            .setStepDelay(40)
            .reverse()
            .setEndVisibility(View.INVISIBLE)
            .startWithGroups((ViewGroup) mToolbar, mContainer);
    }

    @Override
    protected boolean shouldDeferExit() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_shop_product_declaration;
    }

    private void populateDeclaration(ShopProduct.Variant variant) {
        Context ctx = getContext();

        // The load callback can arrive after the fragment has lost its context or view. In that
        // case the method returns without adding views and without calling requestExit.
        if (ctx == null || !isViewCreated()) return;

        if (variant != null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            ShopProduct.Declaration declaration = variant.getDeclaration();

            if (declaration != null) {
                // Built once per declaration and reused under every component. replaceFirst takes
                // a regex, so the bracket is escaped. For example, a template containing
                // "[quantity] [unit]" with quantity "100" and unit "g" becomes "100 g".
                String declarationHeading = Translations.getInstance()
                                                        .translateResource(
                                                            R.string.shop_product_declaration_content_header_key,
                                                            R.string.shop_product_declaration_content_header
                                                        )
                                                        .replaceFirst(
                                                            "\\[quantity]",
                                                            declaration.getQuantityFormatted()
                                                        )
                                                        .replaceFirst("\\[unit]",
                                                            declaration.getUnit());

                List<Component> components = declaration.getComponents();

                for (int i = 0; i < components.size(); ++i) {
                    Component component = components.get(i);
                    TextView viewName = new CustomFontTextView(
                        ctx,
                        null,
                        R.style.TextTitle_Small_Light
                    );

                    viewName.setText(component.getName());

                    LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    );

                    // The first title sits flush with the container top; the second and later
                    // titles get mDefaultSpacingDouble above them.
                    nameParams.topMargin = i > 0 ? mDefaultSpacingDouble : 0;

                    mContainer.addView(
                        viewName,
                        nameParams
                    );

                    TextView viewHeading = new CustomFontTextView(
                        ctx,
                        null,
                        R.style.TextTitle_Medium_Light
                    );
                    viewHeading.setText(declarationHeading);

                    LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    );

                    headingParams.bottomMargin = mDefaultSpacingHalf;

                    mContainer.addView(
                        viewHeading,
                        headingParams
                    );

                    List<Line> lines = component.getLines();
                    // Collects only this component's rows, so value columns are aligned within a
                    // component and not across components.
                    List<ViewPopulaterLine> lineCells = new ArrayList<>(lines.size());

                    for (int j = 0; j < lines.size(); ++j) {
                        Line line = lines.get(j);
                        ViewPopulaterLine lineView = new ViewPopulaterLine(
                            inflater,
                            R.layout.cell_shop_product_declaration_line
                        );

                        // Alternating stripes: rows 0, 1 and 2 get mColorEven, mColorOdd and
                        // mColorEven.
                        lineView.view.setBackgroundColor((j & 1) == 0
                            ? mColorEven
                            : mColorOdd);

                        lineView.bind(ctx, line);
                        lineCells.add(lineView);

                        mContainer.addView(lineView.view);
                    }

                    // View widths are only known once the container has been laid out, so the
                    // alignment waits until then.
                    ViewUtils.runAfterLayout(
                        mContainer,
                        () -> equalizeWidths(lineCells)
                    );
                }
            }

            List<Attribute> extraAttributes = variant.getAttributesDeclarationExtras();

            // Extra attributes are appended after all components, even when the variant has no
            // declaration.
            if (extraAttributes != null) {
                for (Attribute extraAttribute : extraAttributes) {
                    ViewPopulaterAttribute cell = new ViewPopulaterAttribute(
                        inflater,
                        R.layout.cell_shop_product_attribute_light
                    );

                    mContainer.addView(cell.view);
                    cell.bindAttribute(extraAttribute);
                }
            }
        }

        // Reached for a filled declaration as well as for a null variant.
        requestExit();
    }

    /**
     * Sets every value column to the widest one measured so the values line up. For example,
     * widths 80, 120 and 95 all become 120. An empty list changes nothing.
     */
    private static void equalizeWidths(List<ViewPopulaterLine> cells) {
        int maxWidth = 0;

        for (ViewPopulaterLine cell : cells) {
            int width = cell.viewValue.getWidth();

            if (width > maxWidth) {
                maxWidth = width;
            }
        }

        for (ViewPopulaterLine cell : cells) {
            ViewGroup.LayoutParams params = cell.viewValue.getLayoutParams();

            params.width = maxWidth;
            cell.viewValue.setLayoutParams(params);
        }
    }

    /**
     * One declaration row: a name column and a value column, each a LinearLayout that bind fills
     * with text views.
     */
    class ViewPopulaterLine extends CellPopulater {

        @BindView(R.id.cell_container_shop_product_declaration_line_name)
        LinearLayout viewName;

        @BindView(R.id.cell_container_shop_product_declaration_line_value)
        LinearLayout viewValue;

        ViewPopulaterLine(LayoutInflater inflater, int layoutResId) {
            super(inflater, layoutResId);
        }

        /**
         * Text is 15 sp (setTextSize with a float uses sp) and white; callers set the typeface.
         */
        private TextView createCell(Context ctx) {
            TextView tv = new TextView(ctx);
            tv.setTextSize(15f);
            tv.setTextColor(Color.WHITE);
            return tv;
        }

        /**
         * The value is always bold. A line with children gets a bold name, and its children are
         * listed beneath as "- name" with their values in regular type. A line without children
         * gets a regular name.
         */
        void bind(Context ctx, Line line) {
            Typeface regular = TypefaceCache.getRegular(ctx);
            Typeface bold = TypefaceCache.getBold(ctx);
            List<Line> children = line.getChildren();

            TextView viewName = createCell(ctx);
            viewName.setText(line.getName());

            TextView viewValue = createCell(ctx);
            viewValue.setTypeface(bold);
            viewValue.setText(line.getValue());

            // Names and values go into separate columns in the same order, so the nth name pairs
            // with the nth value.
            this.viewName.addView(viewName);
            this.viewValue.addView(viewValue);

            if (children != null) {
                viewName.setTypeface(bold);

                for (Line child : children) {
                    TextView childName = createCell(ctx);
                    childName.setTypeface(regular);
                    childName.setText(String.format("- %s", child.getName()));

                    TextView childValue = createCell(ctx);
                    childValue.setTypeface(regular);
                    childValue.setText(child.getValue());

                    this.viewName.addView(childName);
                    this.viewValue.addView(childValue);
                }
            } else {
                viewName.setTypeface(regular);
            }
        }
    }
}
