/*
 * Holds shared network constants: four result codes, a 15-second TIMEOUT that OkHttpUtils applies
 * to connect, read and write, parameter names, and two base URLs read from ConfigInfo once, when
 * the class is first loaded.
 */
package org.selrivo.net;

import org.selrivo.base.ConfigInfo;

public class NetConfiguration {

    public static final int NET_RESULT_OK = 0;
    public static final int NET_RESULT_ERROR_SERVER = 1;
    public static final int NET_RESULT_ERROR_RETURN = 2;
    public static final int NET_RESULT_ERROR_CONTENT = 3;


    public static final long TIMEOUT = 15000;
    public static final String VERSION_NAME = "version";
    /**
     * Not final, so it stays 0 until some code assigns it.
     */
    public static int  VERSION_VALUE;
    public static final String YA_SIGN = "ya_sign";
    public static final String YA_LOCK_KEY = "ya_lock_key";

    public static final String audience_server_api_baseurl = ConfigInfo.get_audience_server_url();

    public static final String anchor_server_api_baseurl = ConfigInfo.get_anchor_server_url();

}
