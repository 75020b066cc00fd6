/*
 * Supplies consent fragments with a ConsentViewModel, built lazily from a CphApiService wired with
 * the application component's repositories and their dispatchers.
 */
package com.belbebex.mobileconsents.ui.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.consent.ui.CphApiService
import app.consent.ui.ConsentFragmentHost
import app.consent.ui.ConsentViewModel
import com.belbebex.mobileconsents.Consentable

abstract class BaseConsentFragment : Fragment(), ConsentFragmentHost {

  /**
   * Built on first access, which must follow attachment because requireContext throws before it.
   */
  protected val viewModel: ConsentViewModel by viewModels {
    createViewModelFactory(createComponent(CphApiService.Builder(requireContext())))
  }

  private fun createComponent(builder: CphApiService.ComponentBuilder): CphApiService {
    // Throws ClassCastException unless the application implements Consentable.
    val appComponent = (requireContext().applicationContext as Consentable).appComponent()
    return builder
      .withRepository(
        appComponent.repositories()
      )
      .withDispatchers(
        (appComponent.repositories().dispatchers())
      )
      .build()
  }

  private fun createViewModelFactory(cphApiService: CphApiService): ConsentViewModel.Factory =
    ConsentViewModel.Factory(cphApiService)
}
