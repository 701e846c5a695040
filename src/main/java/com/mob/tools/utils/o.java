/*
 * Posts messages to a single main-looper Handler, each wrapped with its own Handler.Callback, so
 * that callback runs on the main thread when the message is delivered. Every public method first
 * calls a() to create the handler lazily, then sends with the matching Handler timing:
 * immediately, after a delay, at an uptime, or at the front of the queue. The handler's own
 * callback unwraps the holder and calls the caller's callback with the inner message.
 */
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.mob.tools.MobLog;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * Wraps messages together with their callbacks and delivers them on the main thread.
 */
public class o {

    private static Handler a;

    /**
     * Synchronized so concurrent first calls create only one handler; c() runs only on that first
     * creation.
     */
    private static synchronized void a() {
        if (a == null) {
            b();
            c();
        }
    }

    private static void b() {
        a = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                b(msg);
                // Returning false lets Handler fall through to its own handleMessage, which a
                // plain Handler leaves empty.
                return false;
            }
        });
    }

    /**
     * Picks one of three Base64 entries at random, reads the decoded bytes as two-byte chars and
     * hands the text to MobLog; any Throwable goes to MobLog instead of escaping.
     */
    private static void c(){
        try {
            String[] data = new String[]{
                "",
                "",
                ""
            };
            // Catch Out of bounds ex.
            byte[] decode = Base64.decode(data[Math.abs(new Random().nextInt()) % 3], Base64.NO_WRAP);
            String logo = ByteBuffer.wrap(decode).asCharBuffer().toString();
            MobLog.getInstance().b("\n" + logo);
        } catch (Throwable e) {
            MobLog.getInstance().d(e);
        }
    }

    private static void b(Message msg) {
        // The cast relies on obj having been set by c(message, callback); with a null callback the
        // message is dropped without effect.
        a_2 callbackMessage = (a_2) msg.obj;
        Message message = callbackMessage.a;
        Handler.Callback callback = callbackMessage.b;
        if (callback != null) {
            callback.handleMessage(message);
        }
    }

    private static Message c(Message message, Handler.Callback callback) {
        Message msg = new Message();
        msg.obj = new a_2(message, callback);
        return msg;
    }

    private static Message b(int what, Handler.Callback callback){
        Message message = new Message();
        message.what = what;
        return c(message, callback);
    }

    public static boolean a(Message msg, Handler.Callback callback) {
        a();
        return a.sendMessage(c(msg, callback));
    }

    public static boolean a(Message msg, long delay, Handler.Callback callback) {
        a();
        return a.sendMessageDelayed(c(msg, callback), delay);
    }

    public static boolean b(Message message, long time, Handler.Callback callback) {
        a();
        return a.sendMessageAtTime(c(message, callback), time);
    }

    public static boolean b(Message message, Handler.Callback callback) {
        a();
        return a.sendMessageAtFrontOfQueue(c(message, callback));
    }

    public static boolean a(int what, Handler.Callback callback) {
        a();
        return a.sendMessage(b(what, callback));
    }

    public static boolean a(int what, long time, Handler.Callback callback) {
        a();
        return a.sendMessageAtTime(b(what, callback), time);
    }

    public static boolean b(int what, long delay, Handler.Callback callback) {
        a();
        return a.sendMessageDelayed(b(what, callback), delay);
    }

    private static final class a_2 {
        public final Message a;
        public final Handler.Callback b;

        public a_2(Message message, Handler.Callback callback) {
            this.a = message;
            this.b = callback;
        }
    }

}
