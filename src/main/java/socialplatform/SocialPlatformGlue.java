/*
 * Connects native game code to the HSP platform SDK. Static methods start login, profile and
 * friend queries, LINE messages and timeline posts, purchases, item delivery and a web view. Their
 * callbacks report back through native methods such as CallEvent, onFinishPurchase and OnDerivery.
 * Create has to run first, because it makes the HSPCore instance that most methods fetch without a
 * null check, and it registers the logout and account-reset listeners. MainActivity.mainactivity
 * is the activity used for login, purchase and closing the app.
 */
package socialplatform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daldavel.homerunbattle2.MainActivity;
import com.daldavel.wrapper.WrapperEventHandler;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.itemdelivery.HSPItemDelivery;
import com.ixrorio.hsp.itemdelivery.model.ItemInfo;
import com.ixrorio.hsp.line.HSPLine;
import com.ixrorio.hsp.payment.HSPPayment;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import socialplatform.hsp.HSPFriendList;
import socialplatform.hsp.HSPLogin;
import socialplatform.hsp.HSPUser;

public class SocialPlatformGlue
{
	/**
	 * Event ids passed to CallEvent; SP_EVENT_MAX is 4, the same value as SP_EVENT_PostSNS.
	 */
	public final static int SP_EVENT_Login        = 0;
	public final static int SP_EVENT_Logout		  = 1;
	public final static int SP_EVENT_GetCurrentUser = 2;
	public final static int SP_EVENT_GetFriendList = 3;
	
	public final static int SP_EVENT_PostSNS = 4;

	public final static int SP_EVENT_MAX          = 4;

	
	/**
	 * Bit flags that are ORed into iAuthType and tested with & in Login.
	 */
	public final static int LoginProcessType_Default             = 1;
    public final static int LoginProcessType_ShowAuth            = 2;
    public final static int LoginProcessType_CheckServerState    = 4;
    public final static int LoginProcessType_GetServerName       = 8;
    public final static int LoginProcessType_AfterLogin          = 16;
    
    public static boolean s_bQueuedClose = false;	
    public static boolean s_bQueuedLogout = false;	
    public static int s_iSampleSize;
	
    public static native String GetVersion();	
    public static native void CallEvent(int iEvent, int iEventData);    
    public static native void CallEventFromResult(int iEvent, int iEventData);   
    public static native void ClearEvent(int iEvent);
    public static native void onFinishPurchase(boolean bResult);    
    public static native void onPurchaseStateChanged();
    public static native void SetServerAddress(String pstrAddress);

    public static HSPCore.HSPBeforeLogoutListener s_kHSPBeforeLogoutListener = new HSPCore.HSPBeforeLogoutListener()
    {
    	@Override
        public void onBeforeLogout()
        {
        }
    };
    
    /**
     * On account reset, marks a logout as queued and raises SP_EVENT_Logout with data 1.
     */
    public static HSPCore.HSPBeforeResetAccountListener s_kHSPBeforeResetAccountListener = new HSPCore.HSPBeforeResetAccountListener()
    {
    	@Override
        public void onBeforeResetAccount()
        {
    		SocialPlatformGlue.s_bQueuedLogout = true;
    		SocialPlatformGlue.CallEvent(SocialPlatformGlue.SP_EVENT_Logout, 1);
        }
    };
    
    /**
     * Registration and removal pass the same static listener instances, which is what lets
     * unregister match what register added.
     */
    public static void registerHSPEventObserver() 
	{
		HSPCore.getInstance().addBeforeLogoutListener(s_kHSPBeforeLogoutListener);
		HSPCore.getInstance().addBeforeResetAccountListener(s_kHSPBeforeResetAccountListener);	
	}
	
	public static void unregisterHSPEventObserver() 
	{
		HSPCore.getInstance().removeBeforeLogoutListener(s_kHSPBeforeLogoutListener);
		HSPCore.getInstance().removeBeforeResetAccountListener(s_kHSPBeforeResetAccountListener);		
	}
	
	/**
	 * Loads service properties and then logs in. When asked, it first pushes the game server
	 * address to native code, and it closes the app with code 7 if the address is missing. If
	 * loading the properties fails, the login's callback gets the failure.
	 */
	public static void CheckLaunchingState(final boolean bGetServerName, final int iEvent, final int iAuthType) 
	{
		HSPServiceProperties props = HSPCore.getInstance().getServiceProperties();
		props.loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB()
        {
            @Override
            public void onServicePropertiesLoad(HSPResult result)
            {
                if( result.isSuccess() )
                {   
                	HSPServiceProperties props = HSPCore.getInstance().getServiceProperties();
                	if(bGetServerName)
                	{
                		String strServerAddress = props.getServerAddress(HSPServiceProperties.HSPServerName.HSP_SERVERNAME_GAMESVR);
                		if(strServerAddress != null)
                		{
                			SocialPlatformGlue.SetServerAddress(strServerAddress);	                				
                		}
                		else
                		{
                			// A missing game-server address stops the flow here with exit code 7,
                			// and no login starts.
                			MainActivity.mainactivity.Close(7);
                			return;
                		}
                	}
                			
                    HSPCore.getInstance().login(MainActivity.mainactivity, true, new HSPLogin(iEvent, iAuthType));
                }               
                else
                {
                	new HSPLogin(iEvent, iAuthType).onLogin(result, false);
                }
            }                   
        });		
	}
	
	/**
	 * The instance is created only when none exists, but the listeners are registered on every
	 * call. The method returns true in every case.
	 */
	public static boolean Create()
	{	
		if(HSPCore.getInstance() == null)
		{
			HSPCore.createInstance(MainActivity.mainactivity, 10178, "SJLGHB2", SocialPlatformGlue.GetVersion());
		}
		registerHSPEventObserver();
		
		return true;  
	}
	
	/**
	 * For example, iAuthType 28 (CheckServerState 4, GetServerName 8 and AfterLogin 16) logs in
	 * only after the properties load, through CheckLaunchingState. With 12 (no AfterLogin), the
	 * property check runs with event -1 and the Default type, and the login below starts at once
	 * without waiting for it. With 1, only the login below runs.
	 */
	public static void Login(int iEvent, int iAuthType)
	{
		if((iAuthType & LoginProcessType_CheckServerState) > 0)
		{
			if((iAuthType & LoginProcessType_AfterLogin) > 0)
			{
				SocialPlatformGlue.CheckLaunchingState(((iAuthType & LoginProcessType_GetServerName) > 0), iEvent, iAuthType);			
				return;
			}
			else
			{
				SocialPlatformGlue.CheckLaunchingState(((iAuthType & LoginProcessType_GetServerName) > 0), -1, LoginProcessType_Default);
			}						
		}
		
		HSPCore.getInstance().login(MainActivity.mainactivity, true, new HSPLogin(iEvent, iAuthType));
	}
	
	public static void GetCurrentUser(int iEvent)
	{	
		// With no HSPCore instance nothing is requested and no event is raised.
		if (HSPCore.getInstance() != null)
		{			
			HSPMyProfile.loadMyProfile(new HSPUser(iEvent));	
		}		
	}
		
	public static void GetFriendList(int iEvent, int iObject)
	{	
		if (HSPCore.getInstance() != null)
		{	        
	        if(HSPLine.isAccountAuthorized() == false) 
	        {
	        	// An unauthorized LINE account ends the request at once with data 1 for the event;
	        	// no friend query is made.
	        	SocialPlatformGlue.CallEvent(iEvent, 1);
	            return;
	        }
            HSPLine.queryLineFriends(0, 200, new HSPFriendList(iEvent, iObject, 0));
		}
	    
	}
	
	public static void SendMessageToFriend(String strMID, String strMessage, String strTitle, String strSubTitle, String strLinkTitle, String strAltMessage)
	{	
		List<String> kList = new ArrayList<String> ();
		kList.add(strMID);	
		
		// The title and message go on two lines. With a title "Hi", a message "Play" and a null
		// alt message, both texts are "Hi\nPlay". A non-null alt message adds a third line to the
		// alt text only.
		String strMessage2 = String.format("%s\n%s", strTitle, strMessage);		
		String strAltMessage2 = strMessage2;
		
		if(strAltMessage != null)
		{
			strAltMessage2 = String.format("%s\n%s\n%s", strTitle, strMessage, strAltMessage);				
		}
		
		HSPLine.sendAppLinkMessageWithMid(kList, strMessage2, null, strSubTitle, strAltMessage2, strLinkTitle, null, null, new HSPLine.HSPSendAppLinkMessageCB()
	    {
	    	// The send result is ignored, so the caller gets no event for success or failure.
	    	@Override
			public void onMessageSend(HSPResult result)
	        {
	    		
	        }	        
        });
		
	}
	
	public static void SendMessageToFriends(Object aMID, String strMessage, String strTitle, String strSubTitle, String strLinkTitle, String strAltMessage)
	{
		// The argument must be a String array; any other type makes this cast throw.
		String []aMIDS = (String [])aMID;		
		List<String> kList = new ArrayList<String> ();
		
		for(String strMID:aMIDS)
		{
			kList.add(strMID);
		}		
		
		String strMessage2 = String.format("%s\n%s", strTitle, strMessage);		
		String strAltMessage2 = strMessage2;
		
		if(strAltMessage != null)
		{
			strAltMessage2 = String.format("%s\n%s\n%s", strTitle, strMessage, strAltMessage);				
		}
		
		HSPLine.sendAppLinkMessageWithMid(kList, strMessage2, null, strSubTitle, strAltMessage2, strLinkTitle, null, null, new HSPLine.HSPSendAppLinkMessageCB()
	    {
	    	@Override
			public void onMessageSend(HSPResult result)
	        {
	    		
	        }
	        
        });
	}
	
	
	//Payment
	public static void ClosePaymentService()
	{
		HSPPayment.closePaymentService();
	}
	
	
	public static void PurchaseItem(String strItemCode)
	{
		if(strItemCode != null)
		{
			// Events are held while the purchase UI runs, and the callback releases them first,
			// before any branch.
			WrapperEventHandler.wrapperEventHandler.setHoldEvent(true);
			HSPPayment.purchase(MainActivity.mainactivity, strItemCode, new HSPPayment.PurchaseCB()
			{
			    @Override
			    public void onPurchase( HSPResult result, Object purchaseData )
			    {
			    	WrapperEventHandler.wrapperEventHandler.setHoldEvent(false);
			    	
	                // onFinishPurchase(true) and onPurchaseStateChanged are called only when the
	                // result succeeds with code 0; a null result, a failure or any other code
	                // reports false.
	                if( result == null )
	                {
	                    SocialPlatformGlue.onFinishPurchase(false);
	                    return;
	                }

	                if( result.isSuccess() )
	                {
	                    int nPurchaseResultCode = result.getCode();
	                    if( nPurchaseResultCode == 0 )
	                    {
	                    	SocialPlatformGlue.onFinishPurchase(true);
	                    	SocialPlatformGlue.onPurchaseStateChanged();	
	                    }
	                    else	                
	                    	SocialPlatformGlue.onFinishPurchase(false);
	                }
	                else	               
	                	SocialPlatformGlue.onFinishPurchase(false);
			    }
			});
		}
	}
	
	public static void RequestDerivery()
	{
		// Reports pending items to native code as parallel arrays in which index i of the ids,
		// sequences and quantities describes the same item. A failed request or an empty or null
		// list reports false with -1 and nulls.
		HSPItemDelivery.requestItemDelivery(new HSPItemDelivery.RequestItemDeliveryCallback()
		{
            @Override
            public void onRequestItemDelivery( HSPResult kResult, long lTransactionId, List<ItemInfo> kItemInfoList, String strSeamlessCookie )
            {
                if( kResult.isSuccess() && kItemInfoList != null && kItemInfoList.size() > 0 )
                {
                	List<Long> kItemSeqList = new ArrayList<Long>();
                	List<String> kItemIdList = new ArrayList<String>();
                	
                	long []aSeq = new long[kItemInfoList.size()];                	
                	int []aCount = new int[kItemInfoList.size()];
                    
                    for( int iter = 0; iter < kItemInfoList.size(); iter++ )
                    {
                        final ItemInfo kItemInfo = kItemInfoList.get( iter );
                       
                        kItemSeqList.add(kItemInfo.getItemSequence());
                        aCount[iter] = kItemInfo.getQuantity();  
                        kItemIdList.add(kItemInfo.getItemId());
                        
                        aSeq[iter] = kItemInfo.getItemSequence();
                    }                   
                    
                    SocialPlatformGlue.OnDerivery(true, lTransactionId, strSeamlessCookie, kItemIdList.toArray(), aSeq, aCount);
                    
                    return;
                }               
                SocialPlatformGlue.OnDerivery(false, -1, null, null, null, null);
            }           
        });		
	}
	
	/**
	 * Fetches the pending delivery again and finishes it with its transaction id and the sequence
	 * of every item. On failure or an empty list nothing is finished and no event is raised.
	 */
	public static void FinishDerivery()
	{
		 HSPItemDelivery.requestItemDelivery(new HSPItemDelivery.RequestItemDeliveryCallback()
		 {
            @Override
            public void onRequestItemDelivery( HSPResult kResult, long lTransactionId, List<ItemInfo> kItemInfoList, String strSeamlessCookie )
            {
                if( kResult.isSuccess() && kItemInfoList != null && kItemInfoList.size() > 0 )
                {
                	List<Long> kItemSeqList = new ArrayList<Long>();                	
                	                    
                    for( int iter = 0; iter < kItemInfoList.size(); iter++ )
                    {
                        final ItemInfo kItemInfo = kItemInfoList.get( iter );                      
                        kItemSeqList.add(kItemInfo.getItemSequence());
                    }                   
                    
                    HSPItemDelivery.finishItemDelivery(lTransactionId, kItemSeqList);
                    return;
                }              
            }
        });
	}
	
	/**
	 * Opens the SDK web view with the URL and title passed as the weburl and _title parameters.
	 */
	public static void OpenURL(String strURL, String strTitle)
	{
		HSPUiUri kUri = HSPUiFactory.getUiUri("webview");
		kUri.setParameter("weburl", strURL);
		kUri.setParameter("_title", strTitle);
	    HSPUiLauncher.getInstance().launch(kUri);
	}
	
	public static native void DownloadProfileImage(String strMID, String strURL); 

	public static native void OnDerivery(boolean bSuccess, long lTransactionId, String strSeamlessCookie, Object [] PitemId, long[] aSeq, int [] aSeqCount);
	
	public static native void AddFriend(int iEvent, long lMID, String strDisplayName, String strProfileImageURL);
	public static native void SetUserData(int iEvent, int iBinaryState, long lMID, String strDisplayName, String strProfileImageURL);
	
	
	public static String GetSessionKey()
	{
		// Returns the ticket from the HSPCore instance, so Create must have run first.
		return HSPCore.getInstance().getTicket();
	}
	
	public static native void LogoutFromHSP();
	public static native void ProcessingEvent(int iEvent, int iEventData);
		
	/**
	 * Decodes the bytes at full size (sample size 1), scales the image to 64x64 with filtering and
	 * returns an int array of 4096 ARGB pixels in rows, the stride being the width. Null input or
	 * bytes that do not decode return null.
	 */
	public static Object ImageResizing(Object pInput)
	{
		byte[] data		  = (byte [])pInput;
        
        if(data != null)
		{
        	BitmapFactory.Options kOption = new BitmapFactory.Options();
        	kOption.inSampleSize = 1;
        	Bitmap kBitmapOrigin = BitmapFactory.decodeByteArray( data, 0, data.length, kOption);
        	if(kBitmapOrigin != null)
        	{
        		Bitmap kBitmap = Bitmap.createScaledBitmap(kBitmapOrigin, 64, 64, true);
        		if(kBitmap != null)
        		{        		
            		int[] aTemp = new int[kBitmap.getWidth()*kBitmap.getHeight()];                	
            		kBitmap.getPixels(aTemp, 0,kBitmap.getWidth(), 0,0, kBitmap.getWidth(), kBitmap.getHeight());
            		return aTemp;
        		}
        	}
		}
        
        return null;
	}

	public static void PostTimeline(
            long template_id,
            long object_id,
            long dynamic_object_id,
            String textWeb,
            String textApp,
            String description,
            String thumbnail_url,
            int width,
            int height
	        )
	{
        // -1 marks an id as absent: object_id 7 gives the list [7], and -1 gives an empty list.
        List<Long> objectIds = new ArrayList<Long>();
        if(-1 != object_id){
             objectIds.add(Long.valueOf(object_id));
        }
            
        Map<String, String> dynamicMap = new HashMap<String, String>();
        if(-1 != dynamic_object_id){
            // The dynamic id is sent as text under the key "object".
            dynamicMap.put("object", String.valueOf(dynamic_object_id));        
        }

        // The four link URLs are always sent empty.
        String appLinkWebUrl = "";
        String appLinkAppUrl = "";
        String linkAppUrlAndroidMarketUrl = "";        
        String linkAppUrlIosAppStoreUrl = "";           
        
        HSPLine.registerLineTimelineActivity(template_id, objectIds, dynamicMap, textWeb, textApp, description,
        		appLinkWebUrl, appLinkAppUrl, linkAppUrlAndroidMarketUrl, linkAppUrlIosAppStoreUrl, thumbnail_url, width, height, 
        new HSPLine.HSPRegisterLineTimelineActivityCB()
        {
            @Override
            public void onLineTimelineActivityRegistered( HSPResult result )
            {
                // Reports the post to native code with 1 on success and 0 otherwise.
                SocialPlatformGlue.CallEvent(SocialPlatformGlue.SP_EVENT_PostSNS, result.isSuccess()? 1:0);
            }

        });
    }
}
