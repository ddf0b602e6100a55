/*
 * One automated test case, started with the activity it runs against.
 */
package com.sp.sdk.aotutest.minterface;

import android.app.Activity;

/**
 * 自动化测试用例.
 */
public interface ICase {
    void startCase(Activity activity);
}
