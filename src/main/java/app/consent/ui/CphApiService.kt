package app.consent.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.belbebex.mobileconsents.Consentable

/**
 * The consent screens' dependencies: the host's repositories, the executor for their work and the
 * saved choices the screen was opened with.
 * Built through [Builder]; both parts must be given.
 */
class CphApiService private constructor(
    val context: Context,
    val repositories: Consentable.Repositories,
    val dispatchers: Consentable.Dispatchers,
    /** The saved choices the screen was opened with, by item id as String; empty on a first run. */
    val savedChoices: Bundle
) {

    interface ComponentBuilder {
        fun withRepository(repositories: Consentable.Repositories): ComponentBuilder
        fun withDispatchers(dispatchers: Consentable.Dispatchers): ComponentBuilder
        fun build(): CphApiService
    }

    class Builder(context: Context) : ComponentBuilder {
        private val context: Context = context.applicationContext
        private val savedChoices: Bundle = (context as? Activity)?.intent?.extras ?: Bundle()
        private var repositories: Consentable.Repositories? = null
        private var dispatchers: Consentable.Dispatchers? = null

        override fun withRepository(repositories: Consentable.Repositories): ComponentBuilder =
            apply { this.repositories = repositories }

        override fun withDispatchers(dispatchers: Consentable.Dispatchers): ComponentBuilder =
            apply { this.dispatchers = dispatchers }

        override fun build(): CphApiService = CphApiService(
            context,
            checkNotNull(repositories) { "withRepository was not called" },
            checkNotNull(dispatchers) { "withDispatchers was not called" },
            savedChoices
        )
    }
}
