package com.pelvivia.internal.client.ability;

import com.pelvivia.IWlbClient;
import com.pelvivia.internal.event.EventJsonData;

/**
 * What the SDK's own classes use of a client besides the public interface.
 */
public interface IClientImpl extends IWlbClient {

    /**
     * WlbClient, which WlbClientManager creates, is the implementation that the SDK's classes get
     * through getMainClient.
     */
    String getVersionName(String defValue);

    String getChannel(String defValue);

    /** Stores the event until it is sent. */
    void addEvent(EventJsonData event);

    /** Sends the stored events now (on the worker thread). */
    void sendNow();

    /** Stores what is pending and sends everything now. */
    void flushAndSendNow();
}
