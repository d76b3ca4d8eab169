// Replacement for the services behind the mtop gateway: an error answer (mtop "ret" code and
// message), e.g. FAIL_BIZ_PARAM_ERROR or FAIL_SYS_API_NOT_FOUNDED.
package com.taobao.motou.stub.mtopserver;

public class MtopFault extends Exception {

    private final String mRetCode;

    public MtopFault(String retCode, String retMsg) {
        super(retMsg);
        mRetCode = retCode;
    }

    public String retCode() {
        return mRetCode;
    }

    public String retMsg() {
        return getMessage();
    }
}
