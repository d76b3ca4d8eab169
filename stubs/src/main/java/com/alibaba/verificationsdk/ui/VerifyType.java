// Stand-in for the verification SDK (not served): kinds of human check.
package com.alibaba.verificationsdk.ui;

public enum VerifyType {
    NOCAPTCHA
}
