package com.yunos.tvhelper.ui.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.yunos.tvhelper.ui.app.dialog.AppDlgTest.texts;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarFragment;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitlebarBackTest {

    /**
     * A page with a title and a back element whose first back press closes an inner layer.
     */
    public static class LayeredPage extends BaseFragment {
        boolean mInnerLayerOpen = true;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.page_layout, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                    .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
            titlebar().center(TitleElem_title.class).setTitle("History");
        }

        TitlebarFragment titlebar() {
            return (TitlebarFragment) getChildFragmentManager().findFragmentById(R.id.page_titlebar);
        }

        @Override
        public boolean onBackPressed() {
            if (mInnerLayerOpen) {
                mInnerLayerOpen = false;
                return true;
            }
            return super.onBackPressed();
        }
    }

    @Test
    public void backElementGoesToThePageFirstThenFinishes() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LayeredPage page = new LayeredPage();
        activity.installFragment(page);
        shadowOf(Looper.getMainLooper()).idle();

        View bar = page.titlebar().getView();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("[History]", texts(bar).toString());

        View back = page.titlebar().getChildFragmentManager()
                .findFragmentById(R.id.titlebar_left_1).getView();
        back.performClick();
        assertFalse(activity.isFinishing());
        assertFalse(page.mInnerLayerOpen);

        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
