package com.taobao.motou.nowbar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

/**
 * The now-bar of a page (page_nowbar in nowbar_fragment): the bar telling the state of the TV
 * link. Its tip (device_disconnect_tip with circle_loading and dev_state) is driven by the
 * PageFragment holding it.
 */
public class NowbarFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nowbar_view, container, false);
    }
}
