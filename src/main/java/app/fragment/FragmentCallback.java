/*
 * Host callbacks for closing a fragment or showing a tab.
 */
package app.fragment;

import dk.elvotec.cphairport.app.base.fragment.BaseFragment;

public interface FragmentCallback extends BaseFragment.FragmentListener {
	void onClose();

	void showTab(int tab, boolean animate);
}
