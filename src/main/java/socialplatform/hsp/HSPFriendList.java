/*
 * Pages through the HSPLine friend list, passing each friend and their photo to
 * SocialPlatformGlue, and re-requests the next page with itself as callback while pages come back
 * full. m_iStartOffset is advanced in place across those requests, so one instance serves a whole
 * paging run. Once paging ends m_iEvent gets 1; a failed result gives 0.
 */
package socialplatform.hsp;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.line.HSPLine;
import com.ixrorio.hsp.line.HSPLineProfile;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import socialplatform.SocialPlatformGlue;

public class HSPFriendList implements HSPLine.HSPQueryLineFriendsCB
{
	public int m_iEvent;
	public int m_iObject;
	public int m_iStartOffset;

	public HSPFriendList(int iEvent, int iObject, int iStartOffset)
	{
		m_iEvent = iEvent;
		m_iObject = iObject;
		m_iStartOffset = iStartOffset;
	}

	@Override
	public void onFriendsReceive(List<HSPLineProfile> lineFriends, int iTotalCount, HSPResult result)
	{
		if (result.isSuccess())
		{
			if (lineFriends != null && lineFriends.size() > 0)
			{
				for (int iter = 0; iter < lineFriends.size(); iter++)
				{
					HSPLineProfile friend = lineFriends.get(iter);

					String strMID = friend.getMid();
					// An empty MID is passed on as null, the same as a missing one, for both
					// AddFriend and the image download.
					if (strMID != null && strMID.length() < 1) strMID = null;
					SocialPlatformGlue.AddFriend(m_iObject, friend.getMemberNo(), friend.getDisplayName(), strMID);

					String strPhoto = friend.getPhotoUrl(false);
					if (strPhoto == null)
						strPhoto = friend.getPhotoUrl(true);
					if (strPhoto != null)
					{
						try
						{
							// If the photo string is not JSON or has no "pho" key, the
							// JSONException is swallowed and strPhoto stays the raw string.
							JSONObject kPhoto = new JSONObject(strPhoto);
							if (kPhoto != null)
							{
								String strPhoto2 = kPhoto.getString("pho");
								if (strPhoto2 != null) strPhoto = strPhoto2;
							}
						}
						catch (JSONException e) { }
					}

					if (strPhoto != null && strPhoto.length() < 1) strPhoto = null;
					SocialPlatformGlue.DownloadProfileImage(strMID, strPhoto);
				}

				// a full page means there may be more friends to fetch
				if (lineFriends.size() == 200)
				{
					// Example: a first page of 200 from offset 0 moves the offset to 200 and asks
					// for friends 200 to 399; a later page of 37 ends the run.
					m_iStartOffset += 200; 
					HSPLine.queryLineFriends(m_iStartOffset, 200, this);
				}
				else
				{
					SocialPlatformGlue.CallEvent(m_iEvent, 1);
				}
			}
			else
			{
				SocialPlatformGlue.CallEvent(m_iEvent, 1);
			}
		}
		else
		{
			SocialPlatformGlue.CallEvent(m_iEvent, 0);
		}
	}
}
