package com.mob.mobapm.core;

/**
 * Stand-in for MobTech APM's transaction record (MobAPM SDK, not served by a registry): only the
 * status the traced calls read. 0 new, 1 request recorded, 2 response recorded.
 */
public class Transaction {
    private int transStatus;

    public int getTransStatus() {
        return transStatus;
    }

    public void setTransStatus(int transStatus) {
        this.transStatus = transStatus;
    }
}
