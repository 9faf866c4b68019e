/*
 * Result of the TIM flow, built only through the nested Builder. The Builder writes the private
 * fields directly and returns that same instance from build.
 */
package com.drabeza.kiwi.sdk.api.model.auth.tim;

/**
 * Outcome of the TIM authentication flow, read from the URI that ends it.
 */
public class TimAuthenticationFlowResult {

    private TimAuthenticationFlowResultStatus status;
    private String statusMessage;

    public TimAuthenticationFlowResultStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "TimAuthenticationFlowResult{status=" + status + ", statusMessage='" + statusMessage + "'}";
    }

    public static class Builder {

        /**
         * Each Builder holds a single instance, and build returns it without copying, so later
         * with-calls on the same Builder also change a result that was already built.
         */
        private final TimAuthenticationFlowResult result = new TimAuthenticationFlowResult();

        public Builder withStatus(TimAuthenticationFlowResultStatus status) {
            result.status = status;
            return this;
        }

        public Builder withStatusMessage(String statusMessage) {
            result.statusMessage = statusMessage;
            return this;
        }

        /**
         * Fields that were never set stay null, e.g. a status without a message prints
         * statusMessage='null'.
         */
        public TimAuthenticationFlowResult build() {
            return result;
        }
    }
}
