package com.rj.http.security;

import android.content.Context;

import com.app.util.SoLoader;

import java.util.Base64;

/**
 * Stand-in for the native library sec-calendar-rj (libsec-calendar-rj.so) behind SecJob, which
 * is not available here. Its own reversible encoding, not the real cipher: each byte XOR 0x5A,
 * then URL-safe Base64 (so the text survives SecJob's UTF-8 round trip). The local API server
 * (com.rj.stub.server.StubServer) speaks the same.
 * {@link #LOADER} answers SoLoader for this library, so ReLinker is not asked for a .so file.
 */
public final class SecCalendarRj {

    public static final String LIBRARY = "sec-calendar-rj";

    public static final SoLoader.LibraryFilter LOADER = new SoLoader.LibraryFilter() {
        @Override
        protected boolean loadLibrary(String lib) {
            return LIBRARY.equals(lib);
        }
    };

    private static final int KEY = 0x5A;

    private SecCalendarRj() {
    }

    public static byte[] encrypt(Context context, byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encode(xor(bytes));
    }

    public static byte[] decrypt(Context context, byte[] bytes) {
        return xor(Base64.getUrlDecoder().decode(bytes));
    }

    private static byte[] xor(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = (byte) (bytes[i] ^ KEY);
        }
        return out;
    }
}
