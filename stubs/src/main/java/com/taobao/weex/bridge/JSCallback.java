// Stand-in for the Weex SDK (not served): the callback a page passes to a module method.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
