/*
 * Holds ad settings as one nested Configs object. Its three string fields hold the unit ids for
 * the banner, full-screen video and reward video slots.
 */
package com.sp.sdk.entity;

/**
 * 广告配置: 各广告位的 unit id.
 */
public class AdvertiseConfig {
    /**
     * Starts null, so callers need to check it before reading any unit id.
     */
    private Configs configs;

    public Configs getConfigs() {
        return configs;
    }

    public void setConfigs(Configs configs) {
        this.configs = configs;
    }

    /**
     * 各广告位的 unit id.
     */
    public static class Configs {
        /**
         * All three unit ids start null and stay null until their setters are called.
         */
        private String banner;
        private String full_screen_video;
        private String reward_video;

        public String getBanner() {
            return banner;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public String getFull_screen_video() {
            return full_screen_video;
        }

        public void setFull_screen_video(String full_screen_video) {
            this.full_screen_video = full_screen_video;
        }

        public String getReward_video() {
            return reward_video;
        }

        public void setReward_video(String reward_video) {
            this.reward_video = reward_video;
        }
    }
}
