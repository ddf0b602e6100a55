package com.sp.sdk.view;

class SPLogin$13$1 implements IAdultAnti {
    final SPLogin$13 parent;

    SPLogin$13$1(SPLogin$13 parent0) {
        super();
        parent = parent0;
    }

    /**
     * The isCan flag is ignored; login completes either way.
     */
    public void isCanEnterGame(boolean isCan) {
        parent.login.loginComplete(parent.obj, false);
    }
}
