/*
 * Stand-in for the consent SDK's layout-id holder (com.belbebex.mobileconsents is a renamed
 * consent SDK; no registry serves it): the layout of PrivacyActivity, which lives in this app's
 * resources.
 */
package com.belbebex.mobileconsents;

import dk.elvotec.cphairport.R;

public final class LayoutIds {

    public static final int privacyActivityId = R.layout.activity_privacy;

    private LayoutIds() {
    }
}
