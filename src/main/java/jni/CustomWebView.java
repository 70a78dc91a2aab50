/*
 * Shows a web page over the main layout and later takes it down. Show inflates the web view layout
 * on the UI thread, sets this client on the WebView, and posts data to the URL. The client keeps
 * every link inside the same view and cancels loading on SSL errors. RemoveView detaches the
 * layout, sets the activity's m_bEatBackKey flag, and calls Natives.ForceResume.
 */
package jni;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.daldavel.homerunbattle2.MainActivity;

import jp.quatenex.SJLGHB2.R;

public class CustomWebView extends WebViewClient {

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;							//shouldOverrideUrlLoading이 true를 리턴할 경우
												//link에 대한 처리를 하지 않기 때문에 여기서 처리를 해줌
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();						//SSL ERROR가 발생하면 웹페이지 load를 중단함
	}
	
	public static void Show(final String strURL, final String strPostData)
	{
		MainActivity.mainactivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The layout is only inflated when no gcwebview is already present. A second Show
				// while one is open does nothing, and its URL is not loaded.
				View kWebViewLayout = MainActivity.mainactivity.findViewById(R.id.gcwebview);
				if(kWebViewLayout == null){
					RelativeLayout kCurrentLayout = (RelativeLayout) MainActivity.mainactivity.findViewById(R.id.main);         
					View.inflate(MainActivity.mainactivity, R.layout.googlecheckoutwebview, kCurrentLayout);
					
					WebView wView = (WebView) MainActivity.mainactivity.findViewById(R.id.gcwv);
					wView.setFocusable(true);											//이벤트를 받을 위젯을 설정
					wView.requestFocus();
					wView.getSettings().setJavaScriptEnabled(true);						//자바스크립트 사용상태로
					wView.setWebViewClient(new CustomWebView());						//웹뷰 클라이언트 설정
					// getBytes uses the platform default charset; a null strPostData throws
					// NullPointerException here.
					wView.postUrl(strURL, strPostData.getBytes());

				}		
			}
			
		});
	}
	 
	public static void RemoveView()
	{
		// RemoveView changes views directly rather than through runOnUiThread. The flag and the
		// ForceResume call only happen when a layout was actually removed.
		View kWebViewLayout = MainActivity.mainactivity.findViewById(R.id.gcwebview);
		if(kWebViewLayout != null)
		{
			RelativeLayout kCurrentLayout = (RelativeLayout) MainActivity.mainactivity.findViewById(R.id.main);
			kCurrentLayout.removeView(MainActivity.mainactivity.findViewById(R.id.gcwebview));
			MainActivity.mainactivity.m_bEatBackKey = true;
			
			Natives.ForceResume();
		}
	}

}
