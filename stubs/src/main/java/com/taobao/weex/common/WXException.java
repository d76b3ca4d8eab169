// Stand-in for the Weex SDK (not served): thrown by the engine's registrations.
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String msg) {
        super(msg);
    }
}
