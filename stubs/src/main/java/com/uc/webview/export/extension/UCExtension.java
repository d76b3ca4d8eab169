// Stand-in for the UC web core SDK (not served): the UC-core extension object. The stand-in web view
// runs on the system core, which has no UC extension, so WebView.getUCExtension() gives null.
package com.uc.webview.export.extension;

public class UCExtension {
}
