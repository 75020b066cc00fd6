/*
 * Builds the consent screen in code: a progress bar, a list filling the remaining height and a row
 * of two equal buttons. It observes the view model's state and re-renders on each change. Switch
 * toggles and the save button go straight to the view model, which answers with new states. A
 * saved or dismissed outcome ends the hosting activity with a result.
 */
package app.consent.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belbebex.mobileconsents.ui.base.BaseConsentFragment
import dk.elvotec.cphairport.R
import java.util.UUID

/**
 * The default consent screen: every consent item with a switch, a save button and a dismiss
 * button. Load and save failures offer a retry.
 */
class ConsentListFragment : BaseConsentFragment() {

    private lateinit var adapter: ConsentListAdapter
    private lateinit var progress: ProgressBar
    private lateinit var saveButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        adapter = ConsentListAdapter { id, accepted -> viewModel.onConsentItemChanged(id, accepted) }
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            // Qualified with the fragment because inside apply the bare name adapter would refer
            // to the RecyclerView's own property.
            adapter = this@ConsentListFragment.adapter
        }
        progress = ProgressBar(context)
        saveButton = Button(context).apply {
            setText(android.R.string.ok)
            setOnClickListener { viewModel.save() }
        }
        val dismissButton = Button(context).apply {
            setText(R.string.dismiss_button)
            // Dismiss goes through a dialog, which is given finishDismissed as the action that
            // leaves the flow without saving.
            setOnClickListener { createDismissDialog(context) { finishDismissed() }.show() }
        }
        val buttons = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            // Width 0 with weight 1 on both buttons splits the row into two equal halves.
            addView(dismissButton, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(saveButton, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(progress, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // Height 0 with weight 1 lets the list take all the height left over by the progress
            // bar and the buttons.
            addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(buttons, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner ties the subscription to this view, so a recreated
        // view does not keep an old observer.
        viewModel.state.observe(viewLifecycleOwner) { render(it) }
    }

    private fun render(state: ConsentViewModel.State) {
        progress.visibility = if (state is ConsentViewModel.State.Loading) View.VISIBLE else View.GONE
        // Save is enabled only while items are shown. It is therefore off during loading, after
        // saving, and while a load or save failure is being offered for retry.
        saveButton.isEnabled = state is ConsentViewModel.State.Items
        when (state) {
            is ConsentViewModel.State.Loading -> Unit
            is ConsentViewModel.State.Items -> adapter.submit(state.items)
            is ConsentViewModel.State.Saved -> finishWithConsents(state.consents)
            is ConsentViewModel.State.LoadFailed -> showRetry(state.error) { viewModel.load() }
            is ConsentViewModel.State.SaveFailed -> showRetry(state.error) { viewModel.save() }
        }
    }

    /**
     * Retry re-runs whichever action failed, and dismissing the dialog leaves the flow without
     * saving. An exception with no message shows its class name instead.
     */
    private fun showRetry(error: Throwable, retry: () -> Unit) {
        createRetryDialog(
            requireContext(),
            onRetry = retry,
            onDismiss = { finishDismissed() },
            title = getString(R.string.dismiss_dialog_title),
            message = error.message ?: error.javaClass.simpleName
        ).show()
    }

    override fun finishWithConsents(consents: Map<UUID, Boolean>) {
        val extras = Bundle()
        // Each choice is stored under its item id's toString form, matching the String keys the
        // caller reads from EXTRA_CONSENTS.
        consents.forEach { (id, accepted) -> extras.putBoolean(id.toString(), accepted) }
        requireActivity().apply {
            setResult(Activity.RESULT_OK, Intent().putExtra(ConsentScreens.EXTRA_CONSENTS, extras))
            finish()
        }
    }

    override fun finishDismissed() {
        requireActivity().apply {
            // No intent is attached, so the caller sees only the cancel result.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }
}
