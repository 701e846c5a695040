package com.mob.mobapm.error;

import com.mob.mobapm.core.Transaction;
import com.mob.mobapm.log.ApmLogger;

/** Stand-in for MobTech APM's error recorder: logs the failure of a traced call. */
public class ExceptionRecorder {
    public static void record(Transaction transaction, Exception e) {
        ApmLogger.getInstance().error("APM: error:" + e);
    }
}
