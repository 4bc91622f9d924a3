/*
 * Fetches the user's invite-friend list for the stored unique key and delivers it as a list of
 * friend objects. After the manager's validity check and the API call, any nonzero returnCode goes
 * straight to the listener. A successful reply must carry a top-level "return" of 1. The rows
 * under "Sdk.getInviteFriendList" are then mapped into friend objects, without any used flag. No
 * matching rows yields an empty list, while any parse error becomes a connection-failure response.
 */
package com.minolor.gemstore.sdk.task;

import android.content.Context;

import com.minolor.gemstore.sdk.GSManager;
import com.minolor.gemstore.sdk.api.GemStoreApi;
import com.minolor.gemstore.sdk.data.GSFriend;
import com.minolor.gemstore.sdk.data.GSResponse;
import com.minolor.gemstore.sdk.session.SessionPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  초대 친구 목록 조회 작업 <br>
 *  <br>
 *  사용자의 초대 친구 목록을 조회한다.
 */
public final class InviteFriendListTask extends ApiTask
{
    public InviteFriendListTask(Context context, int taskId)
    {
        super(context, taskId);
    }

    private void requestInviteFriendList()
    {
        GSResponse res = GSManager.getInstance().isValid(context,
                GSManager.VALID_OPTION_IAB);
        if(res.returnCode != 0)
        {
            deliverResponse(res);
            return;
        }

        // The unique key from the session preferences selects whose invite list is fetched.
        String uniqueKey = SessionPrefs.getUniqueKey(context);
        res = GemStoreApi.getInviteFriendList(context, uniqueKey);
        if (res.returnCode != 0)
        {
            deliverResponse(res);
        }
        else
        {
            int returnCode;
            String message;
            JSONObject resultData;

            String data = (String)res.value;
            ArrayList<GSFriend> itemList;

            // Created before parsing so that a reply with no matching entry completes with an
            // empty list instead of null.
            itemList = new ArrayList<GSFriend>();

            try
            {
                // 최초 Response의 결과를 파싱함
                JSONObject parseData = new JSONObject(data);
                returnCode = Integer.parseInt(parseData.getString("return"));
                message = parseData.getString("message");
                if (returnCode != 1)
                {
                    // A server code other than 1 is passed on with the server's message and no
                    // payload.
                    deliverResponse(new GSResponse(returnCode, message, null));
                }
                else
                {
                    {
                        //초대 친구 목록
                        JSONArray array = findResultRows(parseData, "getInviteFriendList");

                        if (array != null)
                        {
                            for (int i = 0; i < array.length(); i++)
                            {
                                // Assumes every row is an object; a non-object row throws
                                // ClassCastException, caught below, so one bad row fails the whole
                                // task.
                                resultData = (JSONObject) array.get(i);

                                GSFriend friend = new GSFriend();
                                // Each getString throws on a missing field, dropping the rows
                                // already read and reporting a connection failure.
                                friend.setProfileImagePath(resultData.getString("profileImagePath"));
                                friend.setNickName(resultData.getString("nickName"));
                                friend.setUniqueKey(resultData.getString("uniqueKey"));
                                friend.setSexCode(resultData.getString("sexCode"));
                                friend.setSexCodeName(resultData.getString("sexCodeName"));
                                // Unlike the plain friend list, "isUsed" is not read, so the used
                                // flag keeps whatever default the friend object has.
                                friend.setAge(resultData.getString("age"));

                                itemList.add(friend);
                            }
                        }
                        message = "task completed";
                        // Delivered even when the list is empty, with the completed code.
                        deliverResponse(new GSResponse(GSResponse.TASK_COMPLETED, message, itemList));
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null));
            }
            catch (Exception e) {
                e.printStackTrace();
                deliverResponse(new GSResponse(GSResponse.HTTP_CONNECTION_FAILED, "HTTP connection undefined error", null));
            }
        }
    }

    @Override
    public final void execute()
    {
        //Invite Friend List
        requestInviteFriendList();
    }
}
