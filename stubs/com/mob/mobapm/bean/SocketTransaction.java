package com.mob.mobapm.bean;

import java.net.InetSocketAddress;

/** Stand-in for MobTech APM's socket record: the address and the connect times. */
public class SocketTransaction {
    public InetSocketAddress address;
    public long connectStart;
    public long connectEnd;
    public Throwable error;
}
