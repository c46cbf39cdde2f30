/*
 * Derives every server endpoint by appending a path to the single SERVER base, and also returns
 * two fixed app values. All getters are static and use the value captured when the class loads.
 */
package org.selrivo.base;

import java.net.URI;

/**
 * 服务器配置。所有地址都来自一个设置：系统属性 livecloud.server（默认 http://localhost:8360/），
 * 以 "/" 结尾，因为 Retrofit 的 baseUrl 必须以 "/" 结尾。
 */
public class ConfigInfo {

    static final String SERVER = System.getProperty("livecloud.server", "http://localhost:8360/");

    // 主播端接口
    public static String get_anchor_server_url() {
        return SERVER + "anchor/";
    }

    // 观众端接口
    public static String get_audience_server_url() {
        return SERVER + "audience/";
    }

    // 图片地址前缀
    public static String get_photo_url() {
        return SERVER;
    }

    // 聊天 websocket 地址：同一台主机、服务器端口 + 1
    public static String get_chat_url() {
        URI uri = URI.create(SERVER);
        return "ws://" + uri.getHost() + ":" + (uri.getPort() + 1);
    }

    // 观众端门户首页
    public static String get_audience_index_url() {
        return SERVER + "portal/index.html";
    }

    // 微信 access_token 接口
    public static String get_wx_token_url() {
        return SERVER + "sns/oauth2/";
    }

    public static String get_app_name() {
        return "wsysxueyuan";
    }

    // 小程序分享 share_mini 的 type（与 getVersion 的 appType 相同）
    public static String get_app_type() {
        return "0";
    }
}
