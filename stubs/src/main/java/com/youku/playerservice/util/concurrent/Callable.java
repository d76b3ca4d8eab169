// Stand-in for the player-service SDK (not served): a value computed per property name.
package com.youku.playerservice.util.concurrent;

public interface Callable<T> {
    T call(String p);
}
