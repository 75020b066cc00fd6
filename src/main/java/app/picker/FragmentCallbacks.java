/*
 * Operations a fragment can ask of its host beyond the base listener: messages, result dialogs,
 * errors, title, item enabling, clearing the selection and going back.
 */
package app.picker;

import dk.elvotec.cphairport.app.base.fragment.BaseFragment;

public interface FragmentCallbacks extends BaseFragment.FragmentListener {
    void clearSelection();
    void showMessage(String title, String message);
    void showDialogForResult(String title, String message, BaseFragment targetFragment, int dialogRequestCode);
    void showError(String m);

    void showTitle(String title);

    void setItemEnabled(String itemId, boolean enabled);

    void goBack();
}
