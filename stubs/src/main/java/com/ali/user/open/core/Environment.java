// Stand-in for the member SDK (not served): server environments.
package com.ali.user.open.core;

public enum Environment {
    ONLINE,
    PRE,
    TEST
}
