/*
 * Runnable that calls DownloadEngine's static completeListener and then clears it, so it fires
 * only once; the constructor argument is ignored.
 */
package com.jaltetor.upgradecore.engine;

final class DismissDialogTask implements Runnable {
    DismissDialogTask(DownloadEngine downloadEngine) {

    }

    @Override
    public final void run() {
        if (DownloadEngine.completeListener != null) {
            DownloadEngine.completeListener.onComplete();
            DownloadEngine.completeListener = null;
        }

    }
}
