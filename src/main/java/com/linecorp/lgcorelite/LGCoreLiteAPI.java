package com.linecorp.lgcorelite;

import android.app.Activity;
import android.content.Context;

import com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener;
import com.linecorp.lgcorelite.model.LGGetFriendsRequestModel;
import com.linecorp.lgcorelite.model.LGGetProfilesRequestModel;
import com.linecorp.lgcorelite.model.LGSendMessageModel;
import com.linecorp.lgcorelite.state.LGInitState;

/**
 * Public entry points of the core-lite SDK; results of the social graph calls arrive through the
 * given listener, not as return values.
 */
public interface LGCoreLiteAPI {

	/**
	 * Called when the host activity resumes.
	 */
	public abstract void resume(final Context context);

	/**
	 * Called when the host activity pauses.
	 */
	public abstract void pause(final Context context, boolean paused);

	/**
	 * Releases what the instance holds; calls after this are outside the contract shown here.
	 */
	public abstract void dispose();

	/**
	 * LINE Game 초기화 처리
	 */
	public abstract LGInitState init();

	/**
	 * LINE 로그인 처리
	 * 
	 * @param activity
	 */
	public abstract void login(Activity activity);

	/**
	 * 탈퇴(차단) 로그아웃 처리
	 */
	public abstract void deleteAuthInfo();

	/**
	 * 자신의 프로필 정보를 가져오는 함수
	 * 
	 * @param callback
	 */
	public abstract void getMyProfile(LGCoreLiteSocialGraphListener callback);

	/**
	 * My 게임 친구를 조회
	 * 
	 * @param requestModel
	 * @param callback
	 */
	public abstract void getMyGameFriends(
			LGGetFriendsRequestModel requestModel,
			LGCoreLiteSocialGraphListener callback);

	/**
	 * My 전체 친구를 조회
	 * 
	 * @param requestModel
	 * @param callback
	 */
	public abstract void getMyFriends(LGGetFriendsRequestModel requestModel,
			LGCoreLiteSocialGraphListener callback);

	/**
	 * 여러 유저의 프로필을 조회
	 * 
	 * @param getProfilesModel
	 * @param callback
	 */
	public abstract void getProfiles(
			LGGetProfilesRequestModel getProfilesModel,
			LGCoreLiteSocialGraphListener callback);

	/**
	 * 유저에게 메시지(OpenChat/OTO)를 발송.
	 * 
	 * @param sendMessageModel
	 * @param callback
	 */
	public abstract void sendMessage(LGSendMessageModel sendMessageModel,
			final LGCoreLiteSocialGraphListener callback);

	/**
	 * 루팅/치팅 체크
	 */
	public abstract void detectRootingAndGameCheating();

	/**
	 * 공지 배너 조회
	 * 
	 * @param yesOrNo
	 */
	public abstract void getNotice(boolean yesOrNo);
}
