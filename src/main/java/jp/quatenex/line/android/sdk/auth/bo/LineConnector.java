package jp.quatenex.line.android.sdk.auth.bo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import jp.quatenex.line.android.sdk.LineSdkConfig;
import jp.quatenex.line.android.sdk.auth.LoginListener;
import jp.quatenex.line.android.sdk.auth.model.LineAuthInfo;

/**
 * 서드파티 앱에서 LINE의 API를 실행하는 유틸리티 클래스
 */
public final class LineConnector {

    // Authentication일 때 임시 저장해 둘 SharedPreferences name
    private static final String SHARED_PREF_NAME = "tempAuthInfo";

    // 임시 저장 정보의 key들
    private static final String KEY_AUTH_ACTIVITY_CLASS_NAME = "activityClassName";
    private static final String KEY_AUTH_CHANNEL_ID = "channelId";
    private static final String KEY_AUTH_OTP_ID = "otpId";
    private static final String KEY_AUTH_OTP = "otp";
    private static final String KEY_CONFIG_GATEWAY_HOST = "channelGatewayHost";
    private static final String KEY_CONFIG_HOST = "channelHost";
    private static final String KEY_CONFIG_DEBUG = "debug";
    private static final String KEY_CONFIG_USE_PROGRESS = "useProgress";

    private LineConnector() {
    }

    /**
     * LINE의 해당 API 호출 <br>
     * 인증 정보와 현재 SDK 설정을 임시 저장한 뒤 APPAUTH action의 Intent로 LINE을 실행한다. <br>
     * 
     * @param activity LINE을 실행하는 activity
     * @param authScheme auth scheme
     * @param channelId channel id
     * @param otpId otp id
     * @param otp otp
     * @param loginListener 실행 전후로 통지받을 listener
     * @throws Exception activity 실행에 실패한 경우
     */
    public static final void startLine(final Activity activity, final String authScheme, final String channelId,
            final String otpId, final String otp, final LoginListener loginListener) throws Exception {
        Intent intent = new Intent("jp.quatenex.line.android.intent.action.APPAUTH");
        intent.putExtra("channelId", channelId);
        intent.putExtra("otpId", otpId);
        intent.putExtra("appPackage", activity.getPackageName());
        intent.putExtra("authScheme", authScheme);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // The OTP itself is never put in the intent; it is kept only in these preferences,
        // together with the calling activity's class name, so it can be read back after LINE
        // returns.
        saveAuthInfo(activity.getApplicationContext(), channelId, otpId, otp, activity.getClass().getName());

        // notifyPostStartLine runs in finally, so the listener gets the post notice whether
        // startActivity succeeds or throws; an exception then goes on to the caller.
        try {
            LoginListenerHelper.notifyPreStartLine(loginListener, intent);
            activity.startActivity(intent);
        } finally {
            LoginListenerHelper.notifyPostStartLine(loginListener);
        }

    }

    /**
     * LINE API를 호출해서 돌아온 Intent 정보의 파싱 <br>
     * 
     * @param intent LINE에서 돌아온 intent
     * @return 인증 정보
     */
    public static final LineAuthInfo getLineAuthInfo(final Intent intent) {

        // Parsing reads only the intent's data URI; extras are ignored.
        return new LineAuthInfo(intent.getData());
    }

    /**
     * startLine 전에 저장된 정보 모두 삭제
     * 
     * @param context Context
     */
    public static final void clearSavedInfo(final Context context) {
        // Removes every key in the shared file, both auth values and saved config.
        SharedPreferences sp = getSavedInfoPreStartLine(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * startLine 시 사전 전달 정보 저장
     * 
     * @param context
     * @param channelId
     * @param otpId
     * @param otp
     * @param activityClassName
     */
    private static final void saveAuthInfo(final Context context, final String channelId, final String otpId,
            final String otp, final String activityClassName) {
        SharedPreferences sp = getSavedInfoPreStartLine(context);
        SharedPreferences.Editor editor = sp.edit();
        // authentication 인자
        editor.putString(KEY_AUTH_CHANNEL_ID, channelId);
        editor.putString(KEY_AUTH_OTP_ID, otpId);
        editor.putString(KEY_AUTH_OTP, otp);
        editor.putString(KEY_AUTH_ACTIVITY_CLASS_NAME, activityClassName);

        // config
        editor.putString(KEY_CONFIG_GATEWAY_HOST, LineSdkConfig.getChannelGatewayHost());
        editor.putString(KEY_CONFIG_HOST, LineSdkConfig.getChannelHost());
        editor.putBoolean(KEY_CONFIG_DEBUG, LineSdkConfig.isDebug());
        editor.putBoolean(KEY_CONFIG_USE_PROGRESS, LineSdkConfig.isUseProgress());

        // commit() writes synchronously, so the saved values are on disk before the intent is
        // started.
        editor.commit();
    }

    /**
     * Returns null when nothing was saved or after clearSavedInfo.
     */
    public static final String getSavedChannelId(final SharedPreferences sp) {
        return sp.getString(KEY_AUTH_CHANNEL_ID, null);
    }

    public static final String getSavedOtpId(final SharedPreferences sp) {
        return sp.getString(KEY_AUTH_OTP_ID, null);
    }

    public static final String getSavedOtp(final SharedPreferences sp) {
        return sp.getString(KEY_AUTH_OTP, null);
    }

    public static final String getSavedActivityClassName(final SharedPreferences sp) {
        return sp.getString(KEY_AUTH_ACTIVITY_CLASS_NAME, null);
    }

    /**
     * 저장된 SDK 환경 설정 정보 복원 <br>
     * 
     * @param sp 저장된 정보의 SharedPreferences
     */
    public static final void restoreSdkConfig(final SharedPreferences sp) {
        // Saved hosts are applied only when present; if nothing was saved, the current
        // LineSdkConfig values are left unchanged.
        String gatewayHost = sp.getString(KEY_CONFIG_GATEWAY_HOST, null);
        if (gatewayHost != null) {
            LineSdkConfig.setChannelGatewayHost(gatewayHost);
        }
        String channelHost = sp.getString(KEY_CONFIG_HOST, null);
        if (channelHost != null) {
            LineSdkConfig.setChannelHost(channelHost);
        }
        // A saved false is indistinguishable from a missing key, so this only ever turns debug on;
        // a config that is already true stays true.
        boolean debug = sp.getBoolean(KEY_CONFIG_DEBUG, false);
        if (debug) {
            LineSdkConfig.setDebug(debug);
        }
        // Same rule as debug: useProgress can only be switched on here, never off.
        boolean useProgress = sp.getBoolean(KEY_CONFIG_USE_PROGRESS, false);
        if (useProgress) {
            LineSdkConfig.setUseProgress(useProgress);
        }
    }

    /**
     * Every read and write in this class goes through this one private-mode file, so the keys
     * above must stay unique within it.
     */
    public static final SharedPreferences getSavedInfoPreStartLine(final Context context) {
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

}
