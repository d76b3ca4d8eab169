package com.yunos.tvhelper.ui.app.uielem.titlebar;

/**
 * Places of the title bar that hold one element each.
 */
public class TitlebarDef {

    public enum TitlebarRoomId {
        LEFT_1,
        LEFT_2,
        CENTER,
        RIGHT_1
    }
}
