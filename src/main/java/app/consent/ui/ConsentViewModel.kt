/*
 * Drives the consent screen through a LiveData of states. Creating the model starts a load, which
 * fetches items on the io executor, maps them to ConsentItems and posts Items or LoadFailed. The
 * choices map is filled while mapping and updated by switch toggles; save copies it and posts
 * Saved or SaveFailed. Background work uses postValue, but load sets Loading with a direct
 * assignment, so load and the constructor must run on the main thread.
 */
package app.consent.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belbebex.mobileconsents.networking.response.ItemResponse
import java.util.Locale
import java.util.UUID

/**
 * Loads the consent items through the host's repositories, keeps the user's choices and saves
 * them. All repository work runs on the host's io executor.
 */
class ConsentViewModel(private val service: CphApiService) : ViewModel() {

    sealed class State {
        object Loading : State()
        data class Items(val items: List<ConsentItem>) : State()
        data class LoadFailed(val error: Throwable) : State()
        data class Saved(val consents: Map<UUID, Boolean>) : State()
        data class SaveFailed(val error: Throwable) : State()
    }

    private val mutableState = MutableLiveData<State>()
    val state: LiveData<State> get() = mutableState

    /**
     * Insertion-ordered and touched both by the io thread while mapping and by the caller of
     * onConsentItemChanged, which is why every access holds its lock.
     */
    private val choices = LinkedHashMap<UUID, Boolean>()

    init {
        load()
    }

    fun load() {
        mutableState.value = State.Loading
        service.dispatchers.io().execute {
            try {
                val items = service.repositories.consentItems().map { toConsentItem(it) }
                mutableState.postValue(State.Items(items))
            } catch (e: Exception) {
                mutableState.postValue(State.LoadFailed(e))
            }
        }
    }

    fun onConsentItemChanged(id: UUID, accepted: Boolean) {
        synchronized(choices) { choices[id] = accepted }
    }

    fun save() {
        // The copy is taken under the lock before going to the background, so toggles made after
        // tapping save change neither what is saved nor what Saved reports.
        val consents = synchronized(choices) { LinkedHashMap(choices) }
        service.dispatchers.io().execute {
            try {
                service.repositories.saveConsents(consents)
                mutableState.postValue(State.Saved(consents))
            } catch (e: Exception) {
                mutableState.postValue(State.SaveFailed(e))
            }
        }
    }

    private fun toConsentItem(response: ItemResponse): ConsentItem {
        val language = Locale.getDefault().language
        // Uses the translation for the device language, else the first one. With no translations
        // at all, the title falls back to the type and the description is empty.
        val translation = response.translations.firstOrNull { it.language.equals(language, ignoreCase = true) }
            ?: response.translations.firstOrNull()
        return ConsentItem(
            id = response.consentItemId,
            title = translation?.shortText ?: response.type,
            description = translation?.longText ?: "",
            // Each choice starts from the saved one; an item never answered starts as required.
            isAccepted = synchronized(choices) {
                // getOrPut keeps a choice already made, so reloading after a failure does not
                // reset toggles. Otherwise the value comes from the saved choices, defaulting to
                // required: a required item with no saved entry starts true, and one saved as
                // false starts false.
                choices.getOrPut(response.consentItemId) {
                    service.savedChoices.getBoolean(response.consentItemId.toString(), response.required)
                }
            },
            isRequired = response.required
        )
    }

    class Factory(private val service: CphApiService) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Accepts only ConsentViewModel or one of its supertypes, which is what makes the
            // unchecked cast below hold.
            require(modelClass.isAssignableFrom(ConsentViewModel::class.java)) {
                "Unknown ViewModel class: ${modelClass.name}"
            }
            return ConsentViewModel(service) as T
        }
    }
}
