/*
 * Runs the search page: an input field, clear and cancel buttons, and a LayerLayout that switches
 * between hotwords and result child fragments. Any non-empty input shows the result layer and
 * searches. Emptying the input, pressing clear or going back returns to hotwords and cancels the
 * search. Picking a hotword only writes it into the input, and the text watcher then runs the
 * search.
 */
package com.yunos.tvhelper.ui.trunk.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ArrUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.PropUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.trunk.R;

import java.util.Properties;

public class SearchFragment extends PageFragment {
    // log etc
    private String tag() {
        return LogEx.tag(this);
    }

    public static SearchFragment create(IUiApi_trunk.SearchTarget ...targets) {
        SearchFragment f = new SearchFragment();
        // Targets are stored as a serializable array and read back in onViewCreated, which
        // requires at least one.
        Bundle args = f.getArgumentsEx(true);
        args.putSerializable(EXTRA_SEARCH_TARGETS, targets);
        return f;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.mClearBtnView = this.view().findViewById(R.id.search_title_clear);
        this.mClearBtnView.setOnClickListener(this.mClickListener);

        this.mEditText = (EditText)this.view().findViewById(R.id.search_title_input);
        this.mEditText.addTextChangedListener(this.mTextWatcher);

        this.view().findViewById(R.id.search_title_cancel).setOnClickListener(this.mClickListener);

        this.mLayers = (LayerLayout)this.view().findViewById(R.id.search_layers);
        this.mLayers.showOneLayer(LAYER_HOTWORDS);

        // Starts with the clear button hidden, because the input is empty, and with no search
        // running.
        hideSearchResult(false);

        // The hotwords fragment requires its own view to exist when the listener is set, so its
        // view must already be created here.
        hotwordsFragment().setHotwordClickListener(this.mHotwordClickListener);

        // The array comes back as Object[] and ArrUtil.safeConvertArr turns it into SearchTarget
        // values.
        Object[] targets = (Object[])getArgumentsEx(false).getSerializable(
                EXTRA_SEARCH_TARGETS);
        AssertEx.logic((null != targets) && (targets.length > 0));
        resultFragment().setSearchTargets(ArrUtil.safeConvertArr(targets, IUiApi_trunk.SearchTarget.class));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        this.mLayers = null;

        // The watcher is removed so later text changes no longer reach the fields nulled here.
        if (null != this.mEditText) {
            this.mEditText.removeTextChangedListener(this.mTextWatcher);
            this.mEditText = null;
        }

        this.mClearBtnView = null;
    }

    @Override
    public boolean onBackPressed() {
        if (super.onBackPressed()) {
            return true;
        }

        // Back on the result layer returns to hotwords but keeps the typed text, so the clear
        // button stays visible.
        if (this.mLayers.isLayerVisible(SearchFragment.LAYER_RESULT)) {
            hideSearchResult(false);
            return true;
        }

        return false;
    }

    private EditText mEditText;
    private View mClearBtnView;
    private LayerLayout mLayers;

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        inflater.inflate(R.layout.fragment_search, parent);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.SEARCH;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Clicks arriving without a view are ignored, since the handlers use view fields.
            if (!stat().haveView()) {
                return;
            }

            int id = view.getId();

            if (R.id.search_title_clear == id) {
                // Emptying the text first makes the watcher call hideSearchResult(false), and then
                // this call hides the clear button.
                hideSearchResult(true);
            } else if (R.id.search_title_cancel == id) {
                activity().finish();
            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {

        private CharSequence mBeforeText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every non-empty change, including each keystroke, starts a new search and logs a
            // one_search event with the full text.
            if (StrUtil.isValidCharSequence(s)) {
                LogEx.i(tag(), "text: " + s);

                mClearBtnView.setVisibility(View.VISIBLE);

                mLayers.showOneLayer(LAYER_RESULT);

                resultFragment().doSearch(s.toString());

                SupportApiBu.api().ut().ctrlClicked("one_search",
                        PropUtil.get(new Properties(), "text", s.toString()));
            } else {
                // Only a change from non-empty to empty returns to hotwords; mBeforeText is the
                // text as it was before this change.
                if (StrUtil.isValidCharSequence(this.mBeforeText)) {
                    hideSearchResult(false);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The old text is captured here because onTextChanged only sees the text after the
            // change.
            this.mBeforeText = s.subSequence(0, s.length());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void hideSearchResult(boolean clearText) {
        if (clearText) {
            mEditText.setText("");
        }

        if (!StrUtil.isValidCharSequence(this.mEditText.getText())) {
            this.mClearBtnView.setVisibility(View.GONE);
        }

        this.mLayers.showOneLayer(LAYER_HOTWORDS);
        resultFragment().cancelSearchIf();
    }

    private SearchDef.IHotwordClickListener mHotwordClickListener = new SearchDef.IHotwordClickListener() {

        @Override
        public void onHotwordClick(int idx, final String hotword) {
            AssertEx.logic(StrUtil.isValidStr(hotword));
            if (!stat().haveView()) {
                return;
            }

            // Setting the text fires the watcher, which shows results and searches; the cursor
            // then moves to the end.
            SearchFragment.this.mEditText.setText(hotword);
            SearchFragment.this.mEditText.setSelection(hotword.length());

            SupportApiBu.api().ut().ctrlClicked("hotword_item",
                    PropUtil.get(new Properties(), "text", hotword));
        }
    };

    private SearchHotwordsFragment hotwordsFragment() {
        // The child fragment is looked up by id on each call instead of being held in a field.
        return (SearchHotwordsFragment)getChildFragmentManager().findFragmentById(
                R.id.search_hotwords_fragment);
    }

    private SearchResultFragment resultFragment() {
        return (SearchResultFragment)getChildFragmentManager().findFragmentById(
                R.id.search_result_fragment);
    }

    /**
     * Layer indices passed to showOneLayer and isLayerVisible.
     */
    private static final int LAYER_HOTWORDS = 0;
    private static final int LAYER_RESULT = 1;

    private static final String EXTRA_SEARCH_TARGETS = "search_targets";
}
