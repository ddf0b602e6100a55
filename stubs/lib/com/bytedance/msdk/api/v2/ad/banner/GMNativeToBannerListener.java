package com.bytedance.msdk.api.v2.ad.banner;

/** Plain stand-in for the GroMore ad SDK: native-to-banner render listener (the stand-in renders its own view). */
public interface GMNativeToBannerListener {
}
