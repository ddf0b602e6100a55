package com.sp.sdk.view;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.utils.CommonUtil;

class SPLogin$16$1 implements CertificationCallback {
    final SPLogin$16 parent;

    SPLogin$16$1(SPLogin$16 parent0) {
        super();
        parent = parent0;
    }

    public void onResult(int flag, String msg) {
        // Only flag 1 continues; any other result leaves login unfinished.
        if (flag == 1) {
            int isLimited = MasterAPI.getInstance().getAge();
            // Login proceeds if no limit applies or the age is 18 or more.
            if (!parent.isLimited || isLimited >= 18) {
                AntiAddiction locantiAddiction = CommonUtil.getAntiAddiction(parent.login.mEtUserName.getText().toString().trim());
                if (locantiAddiction != null) {
                    // The stored anti-addiction record for this username is deleted before
                    // completing login.
                    CommonUtil.getDaoSession().getAntiAddictionDao().deleteInTx(new AntiAddiction[]{locantiAddiction});
                }

                parent.login.loginComplete(parent.data, false);
            }
        }
    }
}
