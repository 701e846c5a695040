// Stand-in for Tencent GDT (YLH) ad SDK com.qq.e.comm.managers.setting.GlobalSetting: keeps the channel.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {

    private static Integer channel;

    public static void setChannel(int value) {
        channel = value;
    }

    public static Integer getChannel() {
        return channel;
    }
}
