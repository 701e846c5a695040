package com.pelvivia.internal.client;

import android.content.Context;

/**
 * Builder of a further client (see {@link com.pelvivia.WlbStatistic#newClientBuilder}); only the
 * constructor is used.
 */
public class ClientBuilder {
    private final Context context;

    public ClientBuilder(Context ctx) {
        // Keeps the application context rather than the one passed in; null stays null.
        this.context = ctx == null ? null : ctx.getApplicationContext();
    }
}
