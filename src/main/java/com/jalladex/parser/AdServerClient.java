package com.jalladex.parser;

import android.content.Context;
import android.os.Build;

import com.jalladex.adwall.AdNotifyInfo;
import com.jalladex.adwall.DownloadItem;

import common.codec.Encoder;
import common.device.DeviceHelper;
import common.hex.HexUtil;
import common.identity.IdentityHelper;
import common.net.NetworkHelper;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class AdServerClient {
	
	public static final String serverUrl = getServerUrl();
	
	/**
	 * 向服务端注册设备信息并读取返回的数值，无网络、失败或返回"-p"时为0
	 * @param context
	 * @return
	 */
	public static long requestUserId(Context context){
		long result = 0;
		String baseUrl = serverUrl + "register.php?code=" + buildRegisterCode(context);
		if(NetworkHelper.isNetworkAvailable(context)){
			DefaultHttpClient client = new DefaultHttpClient();
			try{
				HttpGet request = new HttpGet(baseUrl);
				HttpResponse response = client.execute(request);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String entity = EntityUtils.toString(response.getEntity());
					if(!entity.equalsIgnoreCase("-p")){
						result = Long.parseLong(entity);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				client.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
	private static String getServerUrl(){
		String result = "";
		try{
			result = new String(HexUtil.decode("687474703a2f2f63702e673336352e636e2f"));
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解析服务端返回的广告列表（XML）
	 * @param xml 服务器送回的数据
	 * @return 广告数据列表
	 */

	public static ArrayList<DownloadItem> parseAdvertisements(InputStream xml){
		ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(xml, "utf-8");
			int eventType = parser.getEventType();
			String currentTag = "";
			DownloadItem current = null;
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					currentTag = parser.getName();
					if("advertisement".equals(currentTag)){
						current = new DownloadItem();
					}
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText();
					if("id".equals(currentTag)){
						current.id = Integer.parseInt(text);
					}else if("icon".equals(currentTag)){
						current.icon = text;
					}else if("name".equals(currentTag)){
						current.name = text;
					}else if("describe".equals(currentTag)){
						current.describe = text;
					}else if("size".equals(currentTag)){
						current.size = text;
					}else if("url".equals(currentTag)){
						current.url = text;
					}else if("intro".equals(currentTag)){
						current.intro = text;
					}else if("packagename".equals(currentTag)){
						current.packageName = text;
					}else if("md5".equals(currentTag)){
						current.md5 = text;
					}else if("versioncode".equals(currentTag)){
						current.versionCode = Integer.parseInt(text);
					}else if("sdkcode".equals(currentTag)){
						current.sdkCode = Integer.parseInt(text);
					}else if("ourself".equals(currentTag)){
						current.ourself = Integer.parseInt(text);
					}else if("ifbanner".equals(currentTag)){
						current.ifBanner = Integer.parseInt(text);
					}else if("coin".equals(currentTag)){
						current.coin = Integer.parseInt(text);
					}else if("dateline".equals(currentTag)){
						DownloadItem.dateline = Long.parseLong(text);
					}
					break;
				case XmlPullParser.END_TAG:
					if("advertisement".equals(parser.getName())){
						items.add(current);
					}
					currentTag = "";
					break;
				}
				eventType = parser.next();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return items;
	}
	
	/**
	 * 广告通知格式
	 * @return 广告通知信息封装对象
	 */
	public static ArrayList<AdNotifyInfo> parseNotices(InputStream xml){
		ArrayList<AdNotifyInfo> items = new ArrayList<AdNotifyInfo>();
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(xml, "utf-8");
			int eventType = parser.getEventType();
			String currentTag = "";
			AdNotifyInfo current = null;
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					currentTag = parser.getName();
					if("notice".equals(currentTag)){
						current = new AdNotifyInfo();
					}
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText();
					if("id".equals(currentTag)){
						current.id = Integer.parseInt(text);
					}else if("type".equals(currentTag)){
						current.type = text;
					}else if("image".equals(currentTag)){
						current.content.image = text;
					}else if("name".equals(currentTag)){
						current.content.name = text;
					}else if("intro".equals(currentTag)){
						current.content.intro = text;
					}else if("url".equals(currentTag)){
						current.content.url = text;
					}else if("packagename".equals(currentTag)){
						current.content.packageName = text;
					}else if("md5".equals(currentTag)){
						current.content.md5 = text;
					}else if("ourself".equals(currentTag)){
						current.content.ourself = Integer.parseInt(text);
					}else if("notice_cancel".equals(currentTag)){
						current.content.noticeCancel = Integer.parseInt(text);
					}else if("versioncode".equals(currentTag)){
						current.content.versionCode = Integer.parseInt(text);
					}else if("sdkcode".equals(currentTag)){
						current.content.sdkCode = Integer.parseInt(text);
					}
					break;
				case XmlPullParser.END_TAG:
					if("notice".equals(parser.getName())){
						items.add(current);
					}
					currentTag = "";
					break;
				}
				eventType = parser.next();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return items;
	}
	
	private static String buildRegisterCode(Context context){
		String result = "";
		
		String ids[] = IdentityHelper.getIdentifiers(context);
		int screenSize[] = DeviceHelper.getScreenSize(context);
		String display = screenSize[0] + "*" + screenSize[1];
		String carrier = DeviceHelper.getCarrier(context);
		String operator = DeviceHelper.getOperator(context);
		String model = Build.MODEL;
		String osVersion = Build.VERSION.RELEASE;
		String deviceId = ids[2];
		String mac = IdentityHelper.getMac(context);
		String network = IdentityHelper.getNetwork(context);
		String partner = NetworkHelper.getPartner(context);
		
		String packageName = context.getPackageName();
		
		StringBuilder sb = new StringBuilder().append(ids[0]).append("|").append(ids[1])
				.append("|").append(carrier).append("|").append(operator).append("|").append(model)
				.append("|").append(display).append("|").append(osVersion).append("|").append(deviceId)
				.append("|").append(mac).append("|").append(network).append("|").append(partner)
				.append("|").append(packageName);
		try{
			result = Encoder.marker(2) + Encoder.encode(sb.toString().getBytes("UTF-8")) + Encoder.marker(3);
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		
		return result;
	}

}
