package com.tmalltv.tv.lib.ali_tvidclib.diag;

/**
 * Definitions of the link diagnosis.
 */
public class IdcDiagDef {
    /**
     * Base of the connection properties a diagnosis reports; each kind of connection adds its own
     * fields.
     */
    public static class ConnPropDo {
    }
}
