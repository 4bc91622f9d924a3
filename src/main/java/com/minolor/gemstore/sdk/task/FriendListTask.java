/*
 * Fetches the user's friend list for the stored unique key and delivers it as a list of friend
 * objects. After the manager's validity check and the API call, any nonzero returnCode goes
 * straight to the listener. A successful reply must carry a top-level "return" of 1. The rows
 * under "Sdk.getFriendList" are then mapped field by field, with "isUsed" turned into a boolean.
 * No matching rows yields an empty list, while any parse error becomes a connection-failure
 * response.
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
 *  친구 목록 조회 작업<br>
 *  <br>
 *  사용자의 친구 목록을 조회한다.
 */
public final class FriendListTask extends ApiTask
{
    public FriendListTask(Context context, int taskId)
    {
        super(context, taskId);
    }

    private void requestFriendList()
    {
        GSResponse res = GSManager.getInstance().isValid(context,
                GSManager.VALID_OPTION_IAB);
        if(res.returnCode != 0)
        {
            deliverResponse(res);
            return;
        }

        // The unique key stored in the session preferences identifies whose friends are requested.
        String uniqueKey = SessionPrefs.getUniqueKey(context);
        res = GemStoreApi.getFriendList(context, uniqueKey);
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

            // Created before parsing so that a reply without a matching entry still completes with
            // an empty list rather than null.
            itemList = new ArrayList<GSFriend>();

            try
            {
                // 최초 Response의 결과를 파싱함
                JSONObject parseData = new JSONObject(data);
                returnCode = Integer.parseInt(parseData.getString("return"));
                message = parseData.getString("message");
                // Any server code other than 1 is delivered with the server's own message and no
                // payload.
                if (returnCode != 1)
                {
                    deliverResponse(new GSResponse(returnCode, message, null));
                }
                else
                {
                    {
                        //내 친구 목록
                        JSONArray array = findResultRows(parseData, "getFriendList");

                        if (array != null)
                        {
                            for (int i = 0; i < array.length(); i++)
                            {
                                // The cast assumes every row is an object; a non-object row throws
                                // ClassCastException, caught by the generic handler, so one bad
                                // row fails the whole task.
                                resultData = (JSONObject) array.get(i);

                                GSFriend friend = new GSFriend();
                                // getString throws when any of these fields is missing, discarding
                                // rows already read and reporting a connection failure instead.
                                friend.setProfileImagePath(resultData.getString("profileImagePath"));
                                friend.setNickName(resultData.getString("nickName"));
                                friend.setUniqueKey(resultData.getString("uniqueKey"));
                                friend.setSexCode(resultData.getString("sexCode"));
                                friend.setSexCodeName(resultData.getString("sexCodeName"));
                                friend.setAge(resultData.getString("age"));

                                String isUsed = resultData.getString("isUsed");
                                // Only "Y", in either case, counts as used; "N", "yes" or any
                                // other value gives false.
                                if (isUsed.equalsIgnoreCase("Y"))
                                {
                                    friend.setUsed(true);
                                }
                                else
                                {
                                    friend.setUsed(false);
                                }

                                itemList.add(friend);
                            }
                        }
                        message = "task completed";
                        // The list is delivered even when empty, with the completed code.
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
        //Friend List
        requestFriendList();
    }
}
