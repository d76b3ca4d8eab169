// Stand-in for the Phenix image loader (not served): listener of request events.
package com.taobao.phenix.intf.event;

public interface IPhenixListener<T extends PhenixEvent> {
    boolean onHappen(T event);
}
