// Stand-in for the member SDK (not served): whether AliMemberSDK.init has run.
package com.ali.user.open.core.context;

public class KernelContext {
    public static volatile boolean sdkInitialized;
}
