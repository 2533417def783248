// Stand-in for ShareSDK (Mob's share service; not served): hands out share targets by name.
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
