// Stand-in for the UT analytics SDK (not served; nothing is uploaded): crash listener type.
package com.ut.mini.crashhandler;

public interface IUTCrashCaughtListner {
}
