/*
 * Collects the full lists of the user's LINE friends and game friends for the native game,
 * fetching each list in pages of up to 200 through LineManager. requestFriend either reuses the
 * current lists, if they were confirmed less than 30 seconds ago, or resets state and asks for the
 * first page of both lists. GemsLine routes each reply into onUpdateMyFriendList or
 * onUpdateAppFriendList. checkToCompleteReceivingFriendList asks for further pages until a list is
 * complete. Once the request and receive flags are true for both lists, it sends the combined
 * JSON, or an error object, to GemsJNI on the GL thread and resets the flags.
 * onCompleteToSendGemsFriendsInfo then marks the cache valid or clears it.
 */
package platforms.line;

import android.util.Log;

import com.telrevel.vikingwars.main.Gems;
import com.telrevel.vikingwars.main.GemsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.line.android.sdk.model.User;
import jp.line.android.sdk.model.Users;

import org.json.JSONArray;
import org.json.JSONObject;

import platforms.minolor.GemsJNI;

public class LineFriendManager
{
    private static final String TAG = LineFriendManager.class.getSimpleName();
    
    /**
     * Page size for the first request of each list; later requests ask for the smaller of this and
     * the number still missing.
     */
    private final int m_iRequestSplitSize = 200;
    /**
     * Start index of the last page asked for. Each reply advances it by its count, and
     * requestFriend resets it to 0.
     */
    private int m_iLastRequestMyFriendIndex = 0;
    private int m_iTotalMyFriendsCount = 0;
    private int m_iLastRequestMyGameFriendIndex = 0;
    private int m_iTotalMyGameFriendsCount = 0;    
    /**
     * Written only by onCompleteToSendGemsFriendsInfo. checkSocialFriendInfoValid compares it with
     * a 30-second window.
     */
    private long m_lastFriendsListRefreshTime = 0;
    private boolean m_bFriendsListValid = false;
    
    /**
     * The request flag marks a bulk fetch of all friends in progress. The receive flag marks its
     * last page or an error. Both must be true, together with the app pair, before results are
     * sent.
     */
    private boolean m_bRequestInvitableFriendList = false;
    private boolean m_bReceiveInvitableFriendList = false;
    
    /**
     * Filled from requestMyFriends replies, so it holds all friends. Each fresh requestFriend
     * creates it anew; it is null before the first one.
     */
    private List<JSONObject> m_listInvitableFriends = null;
    
    private boolean m_bRequestAppFriendList = false;
    private boolean m_bReceiveAppFriendList = false;    
    /**
     * Filled from requestMyGameFriends replies.
     */
    private List<JSONObject> m_listAppFriends = null;
    
    /**
     * Error code of the most recent failed page, or 0 when none has failed. A later failure
     * overwrites an earlier one.
     */
    private int m_iErrorCodeOnGetSocialFriendInfo = 0;
    
    private boolean m_bErrorOnGetSocialFriendInfo = false;
    
    private boolean m_bErrorGetFriends = false;
    
    private LineManager m_lineManager = null;

   /**
    * Selects which list's paging state checkToCompleteReceivingFriendList updates.
    */
   private enum eFriendType
   {
       MyFriends,
       MyGameFriends,
   }    
    
    public LineFriendManager(LineManager _lineManager)
    {
        m_lineManager = _lineManager;
        
    }
    
    public void requestFriend()
    {
        // A valid cache sends the current lists at once, and no SDK request is made.
        if(checkSocialFriendInfoValid() == true)
        {
            // 조건을 만족하는지 못 하는지 확인하여 이미 만족하는 유효한 상태라면
            // 캐시의 데이터로 갱신한다.
            // 라인에서는 유효한 시간으로 30초로 한다. 
            onCompleteToGetSocialFriendInfo(getFriendsInfoObject());
        }
        else
        {                        
            // Fresh lists replace the old ones, so a list returned earlier by a getter no longer
            // changes.
            m_listInvitableFriends = new ArrayList<JSONObject>();
            m_listAppFriends = new ArrayList<JSONObject>();
            
            m_iLastRequestMyFriendIndex = 0;
            m_iTotalMyFriendsCount = 0;
            
            m_iLastRequestMyGameFriendIndex = 0;
            m_iTotalMyGameFriendsCount = 0;
            
            // The request flags are set before the requests are issued, because
            // checkToCompleteReceivingFriendList ignores replies while the flags are false.
            setIsRequestAppFriendList(true);
            setIsRequestInvitableFriendList(true);
            // Both fetches start at index 0, and their replies arrive independently in either
            // order.
            m_lineManager.requestMyFriends(0, m_iRequestSplitSize);
            m_lineManager.requestMyGameFriends(0, m_iRequestSplitSize);
        }
        
    }
        
    /**
     * The JSON is serialized inside the runnable on the GL thread. After sending, the request and
     * receive flags and the error code are reset for the next fetch. When no Gems activity is
     * current, nothing is sent or reset.
     */
    public void onCompleteToGetSocialFriendInfo(final JSONObject jsonObject)
    {
        Gems gemsActivity = (Gems) GemsManager.getInstance().getCurrentActivity();
        if (gemsActivity != null)
        {
            gemsActivity.runOnGLThread(new Runnable() {

                    @Override
                    public void run()
                    {
                        Log.d(TAG, "onCompleteToGetFriends");

                        final String strFriendsInfo = jsonObject.toString();

                        GemsJNI.onCompleteSocialFriendInfo(strFriendsInfo);           

                        onCompleteToReceiveFriendList();  
                    }
                });
        }   
    }
    
    /**
     * Valid only if a send was confirmed and at most 30 seconds have passed. For example, a
     * refresh at t and a call at t+31000 ms give 31 > 30, which clears the flag. A refresh time of
     * 0 always counts as expired.
     */
    private boolean checkSocialFriendInfoValid()
    {
        long currentTime = System.currentTimeMillis();
        float passSecTime = (currentTime - m_lastFriendsListRefreshTime) / 1000.0f;

        // 30초로 한다.
        if (passSecTime > 30)
        {
            m_bFriendsListValid = false;
        }
        
        return m_bFriendsListValid;
    }
    
    public void setIsRequestInvitableFriendList(boolean _bRequest)
    {
        m_bRequestInvitableFriendList = _bRequest;
    }
    
    public boolean isRequestInvitableFriendList()
    {
        return m_bRequestInvitableFriendList;
    }
    
    public void setIsReceiveInvitableFriendList(boolean _bComplete)
    {
        m_bReceiveInvitableFriendList = _bComplete;
    }
    
    public boolean isReceiveInvitableFriends()
    {
        return m_bReceiveInvitableFriendList;
    }
    
    public List<JSONObject> getInvitableFriendList()
    {
        return m_listInvitableFriends;
    }
    
    public JSONObject getInvitableFriend(int _index)
    {
        // Returns null when the list has not been created yet or the index is not below its size.
        return (m_listInvitableFriends != null && m_listInvitableFriends.size() > _index) ? m_listInvitableFriends.get(_index) : null;
    }
    
    public void setIsRequestAppFriendList(boolean _bRequest)
    {
        m_bRequestAppFriendList = _bRequest;
    }
    
    public boolean isRequestAppFriendList()
    {
        return m_bRequestAppFriendList;
    }
    
    public void setIsReceiveAppFriendList(boolean _bReceive)
    {
        m_bReceiveAppFriendList = _bReceive;
    }
    
    public boolean isReceiveAppFriendList()
    {
        return m_bReceiveAppFriendList;
    }
    
    public List<JSONObject> getListAppFriendList()
    {
        return m_listAppFriends;
    }
    
    public JSONObject getAppFriend(int _index)
    {
        return (m_listAppFriends != null && m_listAppFriends.size() > _index) ? m_listAppFriends.get(_index) : null;
    }
    
    /**
     * On success, the page's users are appended and the total is noted. On failure, the error is
     * recorded and the list is marked received, which ends paging for it.
     */
    public void onUpdateMyFriendList(int _iErrorCode, String _strMsg, Users _userList)
    {
        if (_iErrorCode == GemsLine.LINE_STATUS_SUCCESS)
        {
            // 친구리스트 크기
            m_iTotalMyFriendsCount = _userList.total;
            for (User user : _userList.userList) {
                m_listInvitableFriends.add(GemsLine.convertJSONObjectForGems(user));
            }
        }
        else
        {
            final int errorCode = -301;
            onErrorOnGetSocialFriendInfo(errorCode);
            setIsReceiveInvitableFriendList(true);
        }

        // Runs on both branches, so a failure can still complete the whole fetch and produce the
        // error object.
        checkToCompleteReceivingFriendList(eFriendType.MyFriends, _userList);
    }
    
    public void onUpdateAppFriendList(int _iErrorCode, String _strMsg, Users _userList)
    {

        Log.d(TAG, "status:"+_iErrorCode+", statusMessage:"+_strMsg);
        
        if (_iErrorCode == GemsLine.LINE_STATUS_SUCCESS)
        {
            // 친구리스트 크기
            m_iTotalMyGameFriendsCount = _userList.total;
            for (User user : _userList.userList) {
                m_listAppFriends.add(GemsLine.convertJSONObjectForGems(user));
            }
        }
        else
        {
            final int errorCode = -300;
            onErrorOnGetSocialFriendInfo(errorCode);
            setIsReceiveAppFriendList(true);
        }

        checkToCompleteReceivingFriendList(eFriendType.MyGameFriends, _userList);
    }
    
    public void checkToCompleteReceivingFriendList(eFriendType _eType, Users _userList)
    {        
        if (_eType == eFriendType.MyFriends)
        {
            if (m_bRequestInvitableFriendList == true && m_bReceiveInvitableFriendList == false)
            {
                // 친구에 대한 정보를 받고 있고, 아직 다 받지 않았다면.
                
                final int iCurrentFriendCount = m_iLastRequestMyFriendIndex + _userList.count;

                // Example with total 450 and page size 200. The first reply gives 0+200 < 450, so
                // the next request is (200, 200). Then 400 < 450 leaves 50, so the request is
                // (400, 50). Then 450 >= 450 marks the list received.
                if (iCurrentFriendCount >= _userList.total){
                     m_bReceiveInvitableFriendList = true;
                }
                else{
                    
                    int iRequestCount= m_iRequestSplitSize;
                    int iLeftRequestCount = _userList.total - iCurrentFriendCount;
                                        
                    if (iLeftRequestCount < iRequestCount){
                        iRequestCount = iLeftRequestCount;
                    }
                    
                    // The index moves by the number of users actually returned, so the next page
                    // starts right after them.
                    m_iLastRequestMyFriendIndex += _userList.count;
                    
                    m_lineManager.requestMyFriends(m_iLastRequestMyFriendIndex, iRequestCount);
                }                
                     
            }
        }
        else if (_eType == eFriendType.MyGameFriends)
        {
            // Game friends follow the same paging rule, using their own index and flags.
            if (m_bRequestAppFriendList == true && m_bReceiveAppFriendList == false)
            {    
                // 앱 친구.
                final int iCurrentFriendCount = m_iLastRequestMyGameFriendIndex + _userList.count;

                if (iCurrentFriendCount >= _userList.total){
                    m_bReceiveAppFriendList = true;
                }
                else{
                    int iRequestCount= m_iRequestSplitSize;
                    int iLeftRequestCount = _userList.total - iCurrentFriendCount;
                                        
                    if (iLeftRequestCount < iRequestCount){
                        iRequestCount = iLeftRequestCount;
                    }
                    
                    m_iLastRequestMyGameFriendIndex += _userList.count;
                    
                    m_lineManager.requestMyGameFriends(m_iLastRequestMyGameFriendIndex, iRequestCount);
                }                                
            }
        }
                
        // Tested after every reply of either list, so the reply that completes the second list
        // triggers the send.
        if (checkReceiveFriendList() == true)
        {
            // 모든 친구 정보를 받았다면.
            JSONObject jsonResult = null;
            final int iErrorCode = getErrorCodeOnGetSocialFriendInfo();
            // Any recorded error replaces the lists with an object holding only the error code.
            if (iErrorCode == GemsLine.LINE_STATUS_SUCCESS)
            {
                jsonResult = getFriendsInfoObject();
            }
            else
            {
                // 아니라면 Error
                try
                {
                    jsonResult = new JSONObject();
                    jsonResult.put("error", iErrorCode);
                }
                catch (Exception e)
                {
                    Log.d(TAG, e.toString() + " : " + e.getMessage());
                }       
            }
            
            onCompleteToGetSocialFriendInfo(jsonResult);
        }       
    }
    
    /**
     * Called on a failed page. Only the most recent code is kept for the error object.
     */
    public void onErrorOnGetSocialFriendInfo(int _iErrorCode)
    {        
        m_bErrorOnGetSocialFriendInfo = true;
        m_iErrorCodeOnGetSocialFriendInfo = _iErrorCode;
    }
      
    public int getErrorCodeOnGetSocialFriendInfo()
    {
        return m_iErrorCodeOnGetSocialFriendInfo;
    }
    
    private void initializeRelatedWithFriendList()
    {        
        clearFriendList();        
    }    
    
    /**
     * Empties both lists in place and resets all request, receive and error state.
     */
    private void clearFriendList()
    {
        if (m_listAppFriends!= null)
        {
            m_listAppFriends.clear();
        }
         
        if (m_listInvitableFriends != null)
        {
            m_listInvitableFriends.clear();
        }
        
        onCompleteToReceiveFriendList();
    }    
    
    /**
     * Resets all four flags and the error, so checkToCompleteReceivingFriendList ignores replies
     * until requestFriend sets the request flags again.
     */
    public void onCompleteToReceiveFriendList()
    {
        m_bRequestInvitableFriendList = false;
        m_bReceiveInvitableFriendList = false;

        m_bRequestAppFriendList = false;
        m_bReceiveAppFriendList = false;
        
        m_iErrorCodeOnGetSocialFriendInfo = 0;
        m_bErrorOnGetSocialFriendInfo = false;
    }

    /**
     * True only when both lists were requested and both have finished, either with their last page
     * or with an error.
     */
    public boolean checkReceiveFriendList()
    {
        return m_bRequestAppFriendList && m_bReceiveAppFriendList && m_bRequestInvitableFriendList && m_bReceiveInvitableFriendList;
    }
    
    public boolean isErrorGetFriends()
    {
        return m_bErrorGetFriends;
    }
    
    
    /**
     * Sends the lists the same way as onCompleteToGetSocialFriendInfo, but leaves the flags and
     * the error untouched.
     */
    public void onCompleteToGetFriends(final JSONObject jsonObject)
    {
        Gems gemsActivity = (Gems) GemsManager.getInstance().getCurrentActivity();
        if (gemsActivity != null)
            gemsActivity.runOnGLThread(new Runnable() {

                    @Override
                    public void run()
                    {
                        Log.d(TAG, "onCompleteToGetFriends");

                        final String strFriendsInfo = jsonObject.toString();

                        GemsJNI.onCompleteSocialFriendInfo(strFriendsInfo);                        
                    }
                });
            
    }    
    
    /**
     * Builds {"error":0, "app_friends_info":[game friends], "friends_info":[all friends]}. Called
     * before requestFriend has created the lists, the exception is swallowed and only the error
     * key is present.
     */
    public JSONObject getFriendsInfoObject()
    {
        JSONObject jsonObject = null;
        try
        {
            jsonObject  = new JSONObject();
            JSONObject friendInfo;
            jsonObject.put("error", 0);

            int index = 0;

            Iterator<JSONObject> iter;

            iter = m_listAppFriends.iterator();

            // 앱 친구 정보 설정
            JSONArray jsonArrayAppFriendsInfo = new JSONArray();

            while (iter.hasNext()) 
            {
                friendInfo = iter.next();

                jsonArrayAppFriendsInfo.put(index, friendInfo);
                index++;
            }

            jsonObject.put("app_friends_info", jsonArrayAppFriendsInfo);

            iter = m_listInvitableFriends.iterator();

            // 친구 정보 설정
            JSONArray jsonArrayInvitableFriendsInfo = new JSONArray();

            index = 0;

            while (iter.hasNext()) 
            {
                friendInfo = iter.next();

                jsonArrayInvitableFriendsInfo.put(index, friendInfo);
                index++;
            }

            jsonObject.put("friends_info", jsonArrayInvitableFriendsInfo);
        } catch (Exception e) {}        
        jsonObject.toString();
        
        return jsonObject;
    }
    
    /**
     * On success, marks the lists valid for the next 30 seconds. On failure, clears them and
     * forces the next requestFriend to fetch again.
     */
    public void onCompleteToSendGemsFriendsInfo(boolean bSuccess)
    {
        m_bErrorGetFriends = false;
        if (bSuccess)
        {
            m_bFriendsListValid = true;
            m_lastFriendsListRefreshTime = System.currentTimeMillis();
        }
        else
        {
            clearFriendList();
            
            m_bFriendsListValid = false;
            m_lastFriendsListRefreshTime = 0;
        }
    }
}
