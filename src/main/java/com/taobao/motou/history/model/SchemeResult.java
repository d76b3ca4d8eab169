/*
 * Response wrapping a single Scheme and an HTTP status code string; its validity check always
 * returns true.
 */
package com.taobao.motou.history.model;

import com.yunos.tvhelper.support.api.MtopPublic;

public class SchemeResult implements MtopPublic.IMtopDo {
    public String httpStatusCode;
    public Scheme model;

    public boolean checkValidMtopDo() {
        return true;
    }
}
