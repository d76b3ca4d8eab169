/*
 * Holds the three states AcctFragment moves its remote-account button between.
 */
package com.yunos.tvhelper.ui.trunk.acct;

class AcctDef {

    static public enum RacctStat {
        READY, WORKING, OFFLINE
    }
}
