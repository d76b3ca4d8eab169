// Stand-in for the UT analytics SDK (not served; nothing is uploaded): how hits are signed.
package com.ut.mini.core.sign;

public interface IUTRequestAuthentication {
    String getAppkey();
}
