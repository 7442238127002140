/*
 * Evicts the cached password-change and security-question-update responses from the application's
 * rest manager. These are the same two responses the profile home page reads in onResume.
 */
package com.ralnetra.android.profile.util;

import android.content.Context;

import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.profile.rest.ChangePasswordOperation;
import com.ralnetra.android.profile.rest.UpdateSecurityQuestionOperation;

/**
 * Utility methods relating to the profile section
 */
public class ProfileUtils {


    /**
     * Both responses are evicted together, whichever one was stored. The context is used only to
     * reach the application object.
     */
    public static void evictProfileUpdateSuccess(Context context) {
        RestManager restManager = ((NFCUApplication) context.getApplicationContext()).getRestManager();
        restManager.evictResponse(ChangePasswordOperation.Response.class);
        restManager.evictResponse(UpdateSecurityQuestionOperation.Response.class);
    }



}
