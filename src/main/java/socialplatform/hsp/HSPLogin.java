/*
 * Handles a login result: a logout queued meanwhile drops the pending event, success may chain
 * into an account-mapping request, and failure codes either report 0 or close the app through
 * MainActivity. When the ShowAuth bit of m_iAuthType is set and the account is not yet authorized,
 * the HSP event observer is unregistered for the whole mapping request and registered again in its
 * callback, whichever way that request ends.
 */
package socialplatform.hsp;

import com.daldavel.homerunbattle2.MainActivity;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.line.HSPLine;

import socialplatform.SocialPlatformGlue;

public class HSPLogin implements HSPCore.HSPLoginCB
{
	public int m_iEvent;
	public int m_iAuthType;

	public HSPLogin(int iEvent, int iAuthType)
	{
		m_iEvent = iEvent;
		m_iAuthType = iAuthType;
	}

	public void onLogin(HSPResult result, boolean isPlayable)
	{
		if (SocialPlatformGlue.s_bQueuedLogout)
		{
			// The flag is reset so only this one login is dropped; ClearEvent discards the event
			// without reporting a result.
			SocialPlatformGlue.s_bQueuedLogout = false;
			SocialPlatformGlue.ClearEvent(m_iEvent);
		}
		else if (result.isSuccess())
		{
			if (HSPLine.isAccountAuthorized() && !HSPLine.isInstalled())
			{
				HSPLine.launchLine();
			}

			// The ShowAuth bit of m_iAuthType asks for an account mapping when the account isn't
			// authorized yet.
			if ((m_iAuthType & SocialPlatformGlue.LoginProcessType_ShowAuth) > 0)
			{
				if (!HSPLine.isAccountAuthorized())
				{
					SocialPlatformGlue.unregisterHSPEventObserver();
					HSPCore.getInstance().requestMappingToAccount(new HSPCore.HSPRequestMappingToAccountCB()
					{
						@Override
						public void onIdpIDMap(HSPResult result)
						{
							if (result.isSuccess())
							{
								if (HSPLine.isAccountAuthorized() && !HSPLine.isInstalled())
								{
									HSPLine.launchLine();
								}

								// The event reports 2 if mapping left the account authorized and 0
								// otherwise, and is then cleared.
								SocialPlatformGlue.ProcessingEvent(m_iEvent, HSPLine.isAccountAuthorized() ? 2 : 0);
								SocialPlatformGlue.ClearEvent(m_iEvent);
							}
							else
							{
								SocialPlatformGlue.CallEvent(m_iEvent, 1);
							}

							SocialPlatformGlue.registerHSPEventObserver();
						}
					});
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
			// Only the codes 8193 to 8203 and 16389 report 0 to the event; every other failure
			// code, listed or not, closes the activity.
			switch (result.getCode())
			{
				case -2130706430:
					MainActivity.mainactivity.Close(1);
					break;
				case -2130706427:
					MainActivity.mainactivity.Close(2);
					break;
				case -2130706426:
					MainActivity.mainactivity.Close(3);
					break;
				case -2130665472:
				case -2130665471:
					MainActivity.mainactivity.Close(4);
					break;
				case -2130661376:
				case -2130661375:
				case -2130657280:
				case -2130653184:
				case 4097:
				case 4098:
				case 4099:
				case 4100:
				case 4101:
				case 4103:
				case 4108:
				case 61440:
				case 61441:
				case 61442:
					MainActivity.mainactivity.Close(4);
					break;
				case 4107:
					MainActivity.mainactivity.Close(0);
					break;
				case 8193:
				case 8194:
				case 8195:
				case 8196:
				case 8197:
				case 8198:
				case 8199:
				case 8200:
				case 8201:
				case 8202:
				case 8203:
				case 16389:
					SocialPlatformGlue.CallEvent(m_iEvent, 0);
					break;
				default:
					MainActivity.mainactivity.Close(4);
					break;
			}
		}
	}
}
