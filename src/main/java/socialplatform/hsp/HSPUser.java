/*
 * Loads the player's own profile, keeps member number, nickname and a normalized photo URL in
 * fields, then passes them to SocialPlatformGlue and starts the image download. A failed load
 * reports 0 to m_iEvent instead.
 */
package socialplatform.hsp;

import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.line.HSPLine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import socialplatform.SocialPlatformGlue;

public class HSPUser implements HSPMyProfile.HSPLoadMyProfileCB
{
	public long m_lMemberNo;
	public String m_strProfileImageURL;
	public String m_strNickName;

	public int m_iEvent;

	public HSPUser(int iEvent)
	{
		m_iEvent = iEvent;
	}

	@Override
	public void onMyProfileLoad(HSPMyProfile profile, HSPResult result)
	{
		if (result.isSuccess())
		{
			// The false variant is tried first and the true one only when it is null; a JSON value
			// is unwrapped to its "pho" string, and an empty result becomes null.
			String strProfileImageURL = profile.getProfileImageURL(false);
			if (strProfileImageURL == null)
				strProfileImageURL = profile.getProfileImageURL(true);
			if (strProfileImageURL != null)
			{
				try
				{
					JSONObject kPhoto = new JSONObject(strProfileImageURL);
					if (kPhoto != null)
					{
						String strPhoto2 = kPhoto.getString("pho");
						if (strPhoto2 != null) strProfileImageURL = strPhoto2;
					}
				}
				catch (JSONException e) { }
			}

			if (strProfileImageURL != null && strProfileImageURL.length() < 1) strProfileImageURL = null;
			m_strProfileImageURL = strProfileImageURL;

			m_lMemberNo = profile.getMemberNo();

			List<Long> kNoList = new ArrayList<Long>();
			kNoList.add(m_lMemberNo);

			m_strNickName = profile.getNickname();

			// The MID is "myprofile" only when the HSPLine account is authorized, otherwise null.
			final String strMID = !HSPLine.isAccountAuthorized() ? null : "myprofile";
			SocialPlatformGlue.SetUserData(m_iEvent, 1, m_lMemberNo, strMID, m_strNickName);
			SocialPlatformGlue.DownloadProfileImage(null, m_strProfileImageURL);
		}
		else
		{
			SocialPlatformGlue.CallEvent(m_iEvent, 0);
		}
	}
}
