package com.zennetor.helpers;

import android.content.Context;

/**
 * Stand-in: billing is not rebuilt in this app, so no purchase can be made and the user is never premium.
 */
public class BillingHelper {

    public static boolean isPremium(Context context) {
        return false;
    }
}
