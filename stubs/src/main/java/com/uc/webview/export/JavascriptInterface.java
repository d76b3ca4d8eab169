// Stand-in for the UC web core SDK (not served): its marker for methods a page may call through
// addJavascriptInterface. The stand-in view is android.webkit.WebView, so exposed methods also carry
// android.webkit.JavascriptInterface.
package com.uc.webview.export;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
