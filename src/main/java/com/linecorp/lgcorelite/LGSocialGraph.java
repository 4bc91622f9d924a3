package com.linecorp.lgcorelite;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcorelite.enums.LGCoreLiteError;
import com.linecorp.lgcorelite.enums.LGCoreLiteErrorMsg;
import com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener;
import com.linecorp.lgcorelite.model.LGGetFriendsRequestModel;
import com.linecorp.lgcorelite.model.LGGetProfilesRequestModel;
import com.linecorp.lgcorelite.model.LGSendMessageModel;

import java.util.ArrayList;

import jp.line.android.sdk.LineSdkContext;
import jp.line.android.sdk.api.ApiRequestFuture;
import jp.line.android.sdk.api.ApiRequestFutureListener;
import jp.line.android.sdk.api.FutureStatus;
import jp.line.android.sdk.exception.LineSdkApiException;
import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

/**
 * Profiles, friends and messages through the LINE API. Each result comes back on the API's thread
 * with code 0 on success, EXPIRED_ACCESSTOKEN (31) when the token is no longer valid,
 * CHANNEL_API_FAIL (32) when the API refuses the call, and UNKNOWN (-1) when the network fails.
 */
public class LGSocialGraph {
	private static final String TAG = "LGSocialGraph";

	private final LineSdkContext lineSdkContext;

	public LGSocialGraph(LineSdkContext lineSdkContext) {
		this.lineSdkContext = lineSdkContext;
	}

	public void getMyProfile(final LGCoreLiteSocialGraphListener listener) {
		lineSdkContext.getApiClient().getMyProfile(new ApiRequestFutureListener<Profile>() {
			@Override
			public void requestComplete(ApiRequestFuture<Profile> future) {
				int code = resultCode(future);
				// On failure listeners get a profile of empty strings instead of null.
				Profile profile = code == 0 ? future.getResponseObject() : new Profile("", "", "", "");
				listener.onGetMyProfileAsyncComplete(code, resultMessage(code, future), profile);
			}
		});
	}

	public void getMyFriends(final LGGetFriendsRequestModel request, final LGCoreLiteSocialGraphListener listener) {
		lineSdkContext.getApiClient().getFriends(request.startIndex(), request.count(), new ApiRequestFutureListener<Users>() {
			@Override
			public void requestComplete(ApiRequestFuture<Users> future) {
				int code = resultCode(future);
				// On failure the request's start and count are echoed into the empty page.
				listener.onGetMyFriendsAsyncComplete(code, resultMessage(code, future), users(code, future, request.startIndex(), request.count()));
			}
		});
	}

	public void getMyGameFriends(final LGGetFriendsRequestModel request, final LGCoreLiteSocialGraphListener listener) {
		lineSdkContext.getApiClient().getSameChannelFriends(request.startIndex(), request.count(), new ApiRequestFutureListener<Users>() {
			@Override
			public void requestComplete(ApiRequestFuture<Users> future) {
				int code = resultCode(future);
				listener.onGetMyGameFriendsAsyncComplete(code, resultMessage(code, future), users(code, future, request.startIndex(), request.count()));
			}
		});
	}

	public void getProfiles(LGGetProfilesRequestModel request, final LGCoreLiteSocialGraphListener listener) {
		lineSdkContext.getApiClient().getProfiles(request.mids(), new ApiRequestFutureListener<Users>() {
			@Override
			public void requestComplete(ApiRequestFuture<Users> future) {
				int code = resultCode(future);
				// Profiles have no range, so a failed request reports start 0 and display 0.
				listener.onGetProfilesAsyncComplete(code, resultMessage(code, future), users(code, future, 0, 0));
			}
		});
	}

	public void sendMessage(LGSendMessageModel message, final LGCoreLiteSocialGraphListener listener) {
		lineSdkContext.getApiClient().sendMessage(message.userIds(), message.templateId(), message.params(), new ApiRequestFutureListener<String>() {
			@Override
			public void requestComplete(ApiRequestFuture<String> future) {
				int code = resultCode(future);
				listener.onSendMessageAsyncComplete(code, resultMessage(code, future));
			}
		});
	}

	/** On failure an empty page that still tells the range asked for. */
	private static Users users(int code, ApiRequestFuture<Users> future, int start, int display) {
		// E.g. a failed request for start 20, count 10 gives Users(0, 0, 20, 10, []).
		return code == 0 ? future.getResponseObject() : new Users(0, 0, start, display, new ArrayList<Profile>());
	}

	private static int resultCode(ApiRequestFuture<?> future) {
		// Anything but SUCCESS is a failure and is logged before it is classified.
		if (future.getStatus() == FutureStatus.SUCCESS) {
			return LGCoreLiteError.NONE.getCode();
		}
		Throwable cause = future.getCause();
		Log.e(TAG, "api call failed: " + cause);
		// Only API exceptions tell an expired token from other refusals; any other cause, such as
		// a network error, is UNKNOWN.
		if (cause instanceof LineSdkApiException) {
			return ((LineSdkApiException) cause).isAccessTokenExpired() ? LGCoreLiteError.EXPIRED_ACCESSTOKEN.getCode()
					: LGCoreLiteError.CHANNEL_API_FAIL.getCode();
		}
		return LGCoreLiteError.UNKNOWN.getCode();
	}

	private static String resultMessage(int code, ApiRequestFuture<?> future) {
		if (code == LGCoreLiteError.NONE.getCode()) {
			return LGCoreLiteErrorMsg.NONE.getMsg();
		} else if (code == LGCoreLiteError.EXPIRED_ACCESSTOKEN.getCode()) {
			return LGCoreLiteErrorMsg.EXPIRED_ACCESSTOKEN.getMsg();
		}
		// CHANNEL_API_FAIL and UNKNOWN pass on the cause's own message, falling back to
		// UNKNOWN_ERROR when there is none.
		String message = future.getCause() == null ? null : future.getCause().getMessage();
		return message == null ? LGCoreLiteErrorMsg.UNKNOWN_ERROR.getMsg() : message;
	}
}
