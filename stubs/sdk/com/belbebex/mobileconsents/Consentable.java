/*
 * Stand-in for the consent SDK's host interface (a consent SDK under the renamed package
 * com.belbebex.mobileconsents; no registry serves it). The Application implements it and hands the
 * SDK's screens their dependencies: where the consent items come from, where the user's choices
 * go, and the executor for that work. Members: those the SDK's fragments and view model call.
 */
package com.belbebex.mobileconsents;

import com.belbebex.mobileconsents.networking.response.ItemResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

public interface Consentable {

    AppComponent appComponent();

    interface AppComponent {
        Repositories repositories();
    }

    interface Repositories {
        Dispatchers dispatchers();

        /** The consent items to ask about; may block, so it is called on the io executor. */
        List<ItemResponse> consentItems() throws IOException;

        /** Keeps the user's choice for every item, by item id. */
        void saveConsents(Map<UUID, Boolean> consents) throws IOException;
    }

    interface Dispatchers {
        Executor io();
    }
}
