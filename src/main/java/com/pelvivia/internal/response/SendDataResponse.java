package com.pelvivia.internal.response;

/**
 * The server's answer to a batch of events (Gson): {"code":200, "activeConfig":{...}}.
 */
public class SendDataResponse {
    private int code;
    private ActiveConfig activeConfig;

    public boolean isSuccess() {
        // Any other code counts as failure, including the 0 left when "code" is missing.
        return code == 200;
    }

    public ActiveConfig getActiveConfig() {
        return activeConfig;
    }

    public static class ActiveConfig {
        private int newlyThrottleSeconds;
        private int activeThrottleSeconds;
        private int newlyActiveIntervalSeconds;

        /**
         * A missing field stays 0, so all three must be present and positive for the config to
         * count.
         */
        public boolean isValid() {
            return newlyThrottleSeconds > 0 && activeThrottleSeconds > 0 && newlyActiveIntervalSeconds > 0;
        }

        public int getNewlyThrottleSeconds() {
            return newlyThrottleSeconds;
        }

        public int getActiveThrottleSeconds() {
            return activeThrottleSeconds;
        }

        public int getNewlyActiveIntervalSeconds() {
            return newlyActiveIntervalSeconds;
        }
    }
}
