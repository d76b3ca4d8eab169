// Stand-in for the video-site passport library (not served): marks a String holding a
// third-party site name (e.g. "wechat").
package com.youku.passport.libs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TlSite {
}
