// Stand-in for the member SDK (not served): parameters of the SDK's web pages.
package com.ali.user.open.ucc.model;

public class UccParams {
    public String sdkVersion;
}
