/*
 * Groups six custom permission names as string constants in PushPermissions; each one starts with
 * the package name held in AppConfig.PACKAGE_NAME.
 */
package com.rj.huangli;

public final class ManifestPermissions {
        /**
         * Nested, so callers refer to these as ManifestPermissions.PushPermissions followed by the
         * field name.
         */
        public final static class PushPermissions {
            public static final String PROCESS_PUSH_MSG_PERMISSION = "com.runji.calendar.permission.PROCESS_PUSH_MSG";
            public static final String PUSH_PROVIDER_PERMISSION = "com.runji.calendar.permission.PUSH_PROVIDER";
            public static final String PUSH_WRITE_PROVIDER_PERMISSION = "com.runji.calendar.permission.PUSH_WRITE_PROVIDER";
            public static final String PUSH_MESSAGE_PERMISSION = "com.runji.calendar.push.permission.MESSAGE";
            public static final String C2D_MESSAGE_PERMISSION = "com.runji.calendar.permission.C2D_MESSAGE";
            public static final String MIPUSH_RECEIVE_PERMISSION = "com.runji.calendar.permission.MIPUSH_RECEIVE";
        }
    }
