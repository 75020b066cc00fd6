/*
 * Stand-in for the consent SDK's view-id holder (com.belbebex.mobileconsents is a renamed consent
 * SDK; no registry serves it): the fragment container of PrivacyActivity's layout.
 */
package com.belbebex.mobileconsents;

import dk.elvotec.cphairport.R;

public final class ContainerIds {

    public static final int containerId = R.id.privacy_container;

    private ContainerIds() {
    }
}
