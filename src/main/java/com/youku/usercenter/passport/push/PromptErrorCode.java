package com.youku.usercenter.passport.push;

/**
 * Why the prompt layer manager refused to show a prompt.
 */
public enum PromptErrorCode {
    LAYER_NOT_REGISTERED,
    HIGHER_PRIORITY_SHOWING,
    TIMEOUT
}
