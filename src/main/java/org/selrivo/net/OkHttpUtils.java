/*
 * Lazily builds one shared OkHttpClient with CommonInterceptor and the NetConfiguration.TIMEOUT of
 * 15000 ms for connect, read and write. Double-checked locking means concurrent first callers
 * still get a single instance.
 */
package org.selrivo.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 网络中的一些HTTP配置utils
 *
 */
public class OkHttpUtils {

    public static OkHttpClient getInstance() {
        if (singleton == null) {

            synchronized (OkHttpUtils.class) {
                if (singleton == null) {
                    CommonInterceptor commonInterceptor = new CommonInterceptor();
                    singleton = new OkHttpClient.Builder().addInterceptor(commonInterceptor).
                            connectTimeout(NetConfiguration.TIMEOUT, TimeUnit.MILLISECONDS).readTimeout(NetConfiguration
                            .TIMEOUT, TimeUnit.MILLISECONDS)
                            .writeTimeout(NetConfiguration.TIMEOUT, TimeUnit.MILLISECONDS).build();
                }
            }
        }
        return singleton;
    }

    /**
     * volatile, so a thread that skips the lock sees a fully built client.
     */
    private static volatile OkHttpClient singleton;
}
