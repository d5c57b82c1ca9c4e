/*
 * Callback the profile grid uses to ask its owner to delete the profile at a given grid position.
 */
package com.zallafen.insurance.android.agentapp.components;

public interface ProfileDeleteListener {
    void onProfileDelete(int position);
}
