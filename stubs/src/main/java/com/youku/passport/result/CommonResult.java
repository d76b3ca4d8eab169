// Stand-in for the video-site passport library (not served): a result carrying a value.
package com.youku.passport.result;

public class CommonResult<T> extends AbsResult {
    public T content;
}
