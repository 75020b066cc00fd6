/*
 * Image button for toolbars that, from either constructor, gives itself a square minimum size of
 * default_toolbar_button_size, CENTER_INSIDE scaling and the toolbar_button_selector background.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

import dk.elvotec.cphairport.R;

public class CPHToolbarImageButton extends AppCompatImageButton {

	public CPHToolbarImageButton(Context context) {
		super(context);
		initStyle(context);
	}

	private void initStyle(Context context) {
		int buttonSize = context.getResources().getDimensionPixelSize(R.dimen.default_toolbar_button_size);
		setMinimumWidth(buttonSize);
		setMinimumHeight(buttonSize);
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		// This runs after super has applied the XML attributes, so it replaces any background
		// given in the layout.
		setBackgroundResource(R.drawable.toolbar_button_selector);
	}

	public CPHToolbarImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initStyle(context);
	}

}
