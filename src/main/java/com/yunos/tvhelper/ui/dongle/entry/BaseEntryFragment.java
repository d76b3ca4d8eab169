package com.yunos.tvhelper.ui.dongle.entry;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;

/**
 * Page of the dongle entry: a title bar with the back button; the page puts its title and its
 * right button there itself.
 */
public abstract class BaseEntryFragment extends PageFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
    }
}
