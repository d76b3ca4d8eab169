package com.taobao.motou.dev.funif;

/**
 * The device took a new name. Called on the main thread.
 */
public interface DevRenameCallback {
    void onRename(String newName);
}
