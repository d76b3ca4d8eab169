package com.yunos.tvhelper.ui.dongle;

import com.yunos.tvhelper.ui.app.dialog.AppDlg;

/**
 * The app dialog as the dongle pages use it: they set the buttons' click listener on its button
 * row themselves (dlgView().btns().setClickListener(...)) and dismiss the dialog there; the back
 * key dismisses it.
 */
public class DongleAppDlg extends AppDlg {
}
