// Stand-in for the WindVane hybrid SDK (not served): the SDK's unchecked error.
package android.taobao.windvane.webview;

public class WindVaneError extends Error {
    public WindVaneError(String msg) {
        super(msg);
    }
}
