package com.mob.mobapm.socket;

import com.mob.mobapm.bean.SocketTransaction;

import java.net.InetSocketAddress;

/** Stand-in for MobTech APM's socket tracer: fills the socket record, reports nothing. */
public class SocketTracer {
    public static void beginConnect(SocketTransaction transaction, InetSocketAddress address) {
        transaction.address = address;
        transaction.connectStart = System.currentTimeMillis();
    }

    public static void endConnect(SocketTransaction transaction) {
        transaction.connectEnd = System.currentTimeMillis();
    }

    public static void reportError(SocketTransaction transaction, Throwable error) {
        transaction.error = error;
    }
}
