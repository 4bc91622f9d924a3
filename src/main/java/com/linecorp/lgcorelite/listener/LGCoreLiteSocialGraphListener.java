/*
 * Callback contract for asynchronous LINE social-graph requests; every completion method gets an
 * integer result code and a message, and those that return data also get a Profile or Users
 * payload.
 */
package com.linecorp.lgcorelite.listener;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

/**
 * Listener for LINE social graph results.
 */
public interface LGCoreLiteSocialGraphListener {
    public void onGetMyProfileAsyncComplete(int resultCode, String message, Profile profile);
    public void onGetProfilesAsyncComplete(int resultCode, String message, Users profiles);
    public void onSendMessageAsyncComplete(int resultCode, String message);
    public void onGetMyFriendsAsyncComplete(int resultCode, String message, Users user);
    public void onGetMyGameFriendsAsyncComplete(int resultCode, String message, Users user);
}
