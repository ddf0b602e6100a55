package com.bytedance.msdk.api.reward;

import java.util.Map;

/** Plain stand-in for the GroMore ad SDK's reward info: the data the ad network sent with a reward. */
public class RewardItem {
    private final boolean verified;
    private final Map<String, Object> customData;

    public RewardItem(boolean verified, Map<String, Object> customData) {
        this.verified = verified;
        this.customData = customData;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }

    public boolean rewardVerify() {
        return verified;
    }
}
