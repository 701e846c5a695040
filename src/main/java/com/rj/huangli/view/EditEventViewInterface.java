package com.rj.huangli.view;

/**
 * What an add-event page asks of its host screen: to close after a save, and to show a message.
 */
public interface EditEventViewInterface {

    /**
     * Implemented by the screen that holds the page, which does the closing.
     */
    void notifyExit();

    void notifyToast(String msg);
}
