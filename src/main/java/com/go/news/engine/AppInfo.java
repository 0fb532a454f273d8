package com.go.news.engine;

/**
 * Facts about the host app that the news requests carry; NewsSDK.init fills them in.
 */
public class AppInfo {

    /**
     * Stays 0 until setChannel is called.
     */
    private int mChannel;

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance and makes that creation
     * thread-safe.
     */
    private static final class InstanceHolder {
        private static final AppInfo INSTANCE = new AppInfo();
    }

    private AppInfo() {

    }

    public static AppInfo getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * @return the distribution channel of the host app
     */
    public int getChannel() {
        return mChannel;
    }

    public void setChannel(int channel) {
        mChannel = channel;
    }
}
