package com.youku.usercenter.passport.listener;

/**
 * Told when a passport dialog fragment was dismissed by its own button.
 */
public interface OnFragmentDismissListener {
    void onDismiss();
}
