package com.mob.mobapm.okhttp;

import com.mob.mobapm.log.ApmLogger;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;

public class ResponseBodyLimiter {

    /**
     * Returns a copy of at most maxSize bytes of the body, leaving the original source unconsumed.
     * Returns null on any error.
     */
    public static ResponseBody truncateBody(ResponseBody body, long maxSize) throws IOException {
        // Reads ahead by requesting bytes into the source buffer; the clone copies them, leaving
        // the original body readable.
        try {
            BufferedSource source = body.source();
            // Asks for maxSize bytes; a shorter body simply leaves fewer buffered, and the size
            // check below handles the rest.
            source.request(maxSize);

            Buffer buffer = source.buffer().clone();
            // The buffer may hold more than requested, for example 8192 bytes buffered for a
            // maxSize of 1000, so only the first 1000 are copied.
            if (buffer.size() > maxSize) {
                Buffer tmpbuf = new Buffer();
                tmpbuf.write(buffer, maxSize);
                buffer.clear();
                buffer = tmpbuf;
            }
            return ResponseBody.create(body.contentType(), buffer.size(), buffer);
        } catch (Throwable th) {
            ApmLogger.getInstance().error("APM: error:" + th);
            return null;
        }
    }

}
