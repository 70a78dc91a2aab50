package jp.quatenex.line.android.sdk;

/**
 * 프로세스 전체의 SDK 설정 <br>
 * LineConnector가 LINE 실행 전에 저장하고 돌아온 뒤 복원한다.
 */
public final class LineSdkConfig {

    private static String channelGatewayHost = null;
    private static String channelHost = null;
    private static boolean debug = false;
    private static boolean useProgress = false;

    private LineSdkConfig() {
    }

    public static String getChannelGatewayHost() {
        return channelGatewayHost;
    }

    public static void setChannelGatewayHost(final String host) {
        channelGatewayHost = host;
    }

    public static String getChannelHost() {
        return channelHost;
    }

    public static void setChannelHost(final String host) {
        channelHost = host;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(final boolean debug) {
        LineSdkConfig.debug = debug;
    }

    public static boolean isUseProgress() {
        return useProgress;
    }

    public static void setUseProgress(final boolean useProgress) {
        LineSdkConfig.useProgress = useProgress;
    }
}
