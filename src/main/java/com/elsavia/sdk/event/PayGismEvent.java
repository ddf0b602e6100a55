/*
 * Builds events with category biz and action pay. Each setter writes one string property through
 * putKeyValue, and calling it again replaces the earlier value.
 */
package com.elsavia.sdk.event;

/**
 * Pay event: success, amount, pay channel, currency.
 */
public class PayGismEvent extends GismEvent {

    private PayGismEvent(Builder builder) {
        super(builder);
    }

    public static class Builder extends GismEvent.Builder {

        public Builder() {
            super("biz", "pay");
        }

        public Builder isPaySuccess(boolean success) {
            putKeyValue("success", success ? "1" : "0");
            return this;
        }

        public Builder payAmount(float amount) {
            // The value is Float text: 6.0f becomes "6.0", and 1.0E7f and above come out in
            // exponent form.
            putKeyValue("amount", String.valueOf(amount));
            return this;
        }

        public Builder payChannelName(String channel) {
            putKeyValue("pay_channel", channel);
            return this;
        }

        public Builder moneyType(String type) {
            putKeyValue("currency", type);
            return this;
        }

        @Override
        public PayGismEvent build() {
            return new PayGismEvent(this);
        }
    }
}
