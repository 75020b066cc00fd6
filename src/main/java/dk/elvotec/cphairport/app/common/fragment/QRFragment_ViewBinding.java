/*
 * Butter Knife binding for QRFragment. After the base blur binding, it binds the background as a
 * plain View, and binds the image, close button and content layout with type checks; each throws
 * an exception naming the field if the view is missing. unbind nulls all four fields, so code that
 * runs late, such as an animation end action, must check them for null. It then clears the base
 * bindings, and calling it twice throws.
 */
package dk.elvotec.cphairport.app.common.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment_ViewBinding;

import butterknife.internal.Utils;

public class QRFragment_ViewBinding extends BaseBlurFragment_ViewBinding
{
	private QRFragment target;

	public QRFragment_ViewBinding(QRFragment target, View source)
	{
		super(target, source);
		
		this.target = target;
		
		// findRequiredView checks only that the view is present, so any view type is accepted
		// here.
		target.mBackground = Utils.findRequiredView(source, R.id.qr_background, "field 'mBackground'");
		target.mIVQR = Utils.findRequiredViewAsType(source, R.id.qr_image, "field 'mIVQR'", ImageView.class);
		target.mBtnClose = Utils.findRequiredViewAsType(source, R.id.qr_close, "field 'mBtnClose'", ImageButton.class);
		target.mContentView = Utils.findRequiredViewAsType(source, R.id.qr_content, "field 'mContentView'", ConstraintLayout.class);
	}
	
	@Override
	public void unbind() {
		QRFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;
		
		target.mBackground = null;
		target.mIVQR = null;
		target.mBtnClose = null;
		target.mContentView = null;
		
		super.unbind();
	}
}
