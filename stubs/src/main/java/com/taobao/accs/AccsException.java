// Stand-in for the ACCS push SDK (not served; no push channel is opened): its checked error.
package com.taobao.accs;

public class AccsException extends Exception {
    public AccsException(String message) {
        super(message);
    }
}
