// Stand-in for MobTech ShareSDK's cn.sharesdk.wechat.friends.Wechat (WeChat friends share target): a Platform under its name.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
