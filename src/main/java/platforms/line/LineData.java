/*
 * Holds the local user's profile, parsed from the JSON made by GemsLine.convertJSONObjectForGems.
 * The fields stay null and isInitLocalUser stays false until setLocalUser is called.
 */
package platforms.line;

import org.json.JSONObject;

public class LineData
{
    private static final String TAG = LineData.class.getSimpleName();

    private String m_strUserId;
    private String m_strNickName;
    private String m_strProfileImageUrl;    
    private JSONObject m_jsonUser;    
    
    private boolean m_bInitLocalUser = false;
    
    public String getUserId()
    {
        return m_strUserId;
    }
    
    public String getNickName()
    {
        return m_strNickName;
    }
    
    /**
     * optString turns a missing key into an empty string. The flag is set last, after all fields
     * are filled.
     */
    public void setLocalUser(JSONObject _jsonUser)
    {
        m_jsonUser = _jsonUser;
        m_strUserId = m_jsonUser.optString("user_id");
        m_strNickName = m_jsonUser.optString("nickname");
        m_strProfileImageUrl = m_jsonUser.optString("profile_image_url");
        
        m_bInitLocalUser = true;
    }
    
    public boolean isInitLocalUser()
    {
        return m_bInitLocalUser;
    }
    
}
