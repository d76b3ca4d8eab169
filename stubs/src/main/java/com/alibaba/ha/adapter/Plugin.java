// Stand-in for the AliHA SDK (not served): its plugins.
package com.alibaba.ha.adapter;

public enum Plugin {
    tlog
}
