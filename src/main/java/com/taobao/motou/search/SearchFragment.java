/*
 * Runs a search page with an input bar above a layered area that switches between a
 * hot-search/history layer and a result layer. Keywords from the history child fragment, a tap on
 * the search container and the keyboard action all go through mOnSearchListener, which records
 * history, puts the keyword in the input and asks the result child fragment to search again.
 * hideSearchResult switches back to the hot-search layer and cancels any pending search. It is
 * called on back, on the cancel button, when the text is emptied and when the input gains focus
 * while results are empty. The input hint holds the last hot word, kept in shared preferences, and
 * blank input falls back to that hint.
 */
package com.taobao.motou.search;

import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.motou.activity.SearchActivity;
import com.taobao.motou.search.listener.OnHotWordListener;
import com.taobao.motou.search.listener.OnSearchListener;
import com.taobao.motou.search.presenter.SearchPresenter;
import com.taobao.motou.share.util.ResUtils;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.view.LayerLayout;

public class SearchFragment extends PageFragment implements ISearch, OnSearchListener {
    // define keys of intent's extra content
    private static final String EXTRA_SEARCH_TARGETS = "search_targets";

    /**
     * Layer indexes passed to LayerLayout.showOneLayer and isLayerVisible: 0 is the
     * hot-search/history layer and 1 is the result layer.
     */
    private static final int LAYER_HOT_SEARCH = 0;
    private static final int LAYER_RESULT = 1;

    private EditText mEditText;
    private View mClearBtnView;

    private LayerLayout mLayers;

    private LinearLayout mSearchContainer;
    private TextView mFullNetText;
    private View mDivider;
    private ImageView mIconSearch;
    private ImageView mIconClear;
    private SearchPresenter mSearchPresenter;

    /**
     * Cancel button: while results are showing, it clears the text and returns to the hot-search
     * layer; otherwise it finishes the hosting activity. The haveView guard ignores clicks that
     * arrive when the fragment has no view.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(stat().haveView())) {
                return;
            }

            if (resultFragment().isVisible()) {
                hideSearchResult(true);

            } else {
                activity().finish();
            }
        }
    };

    /**
     * Single submit path. Only a null or empty keyword is rejected here; whitespace-only input is
     * filtered in the keyboard handler. setText fires afterTextChanged, but with non-empty text
     * that only shows the clear icon, so the result layer shown above stays. clearFocus means a
     * later tap on the input goes through the focus listener.
     */
    private OnSearchListener mOnSearchListener = new OnSearchListener() {
        @Override
        public void onClick(String keyword) {
            if (TextUtils.isEmpty(keyword)) {
                return;
            }

            mLayers.showOneLayer(LAYER_RESULT);
            mSearchPresenter.addHistory(keyword);

            mEditText.setText(keyword);
            mEditText.setSelection(keyword.length());
            mEditText.clearFocus();
            resultFragment().redoSearch(keyword);
        }
    };

    /**
     * Preference key under which the latest hot word is stored for use as the input hint.
     */
    private static final String LAST_SEARCH_HINT_WORD = "last_search_hint_word";

    private String tag() {
        return LogEx.tag(this);
    }

    public static SearchFragment create() {
        SearchFragment instance = new SearchFragment();
        return instance;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter is created first because the history child fragment receives it below.
        mSearchPresenter = new SearchPresenter(this);
        mClearBtnView = view().findViewById(R.id.search_title_cancel);
        mClearBtnView.setOnClickListener(mClickListener);
        mEditText = (EditText) view().findViewById(R.id.search_title_input);
        mLayers = (LayerLayout) view().findViewById(R.id.search_layers);
        mLayers.showOneLayer(LAYER_HOT_SEARCH);

        // Starts with no pending search in the result fragment, and leaves the text as it is.
        hideSearchResult(false);
        // The history fragment gets mOnSearchListener, not this fragment, whose own onClick does
        // nothing.
        searchHistoryFragment().setOnSearchListener(mOnSearchListener);
        searchHistoryFragment().setSearchPresenter(mSearchPresenter);

        initViews();
    }

    private void initViews() {
        mSearchContainer = (LinearLayout) view().findViewById(R.id.search);
        mFullNetText = (TextView) view().findViewById(R.id.full_net);
        mDivider = view().findViewById(R.id.divider);
        mIconSearch = (ImageView) view().findViewById(R.id.icon_search);
        mIconClear = (ImageView) view().findViewById(R.id.clear_edit);

        // Container tap toggles: with results showing, it returns to hot search and keeps the
        // text; with history showing, it submits the input text, or the hint when the input is
        // blank.
        mSearchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resultFragment().isVisible()) {
                    hideSearchResult(false);
                } else if (searchHistoryFragment().isVisible()) {
                    if (mEditText != null && mEditText.getText() != null && mOnSearchListener != null) {
                        String keyword = getEidtText();
                        mOnSearchListener.onClick(keyword);
                    }
                }
            }
        });

        mIconClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEditText != null) {
                    mEditText.setText("");
                }
            }
        });


        mFullNetText.setVisibility(View.VISIBLE);
        mDivider.setVisibility(View.VISIBLE);


        // Falls back to the search_edit_hint string resource when no hot word has been saved.
        String hintWord = SharedPreferenceUtils.getString(LAST_SEARCH_HINT_WORD, ResUtils.getString(R.string.search_edit_hint));
        if (hintWord != null) {
            mEditText.setHint(hintWord);
        }
        // Handles the send, next and done actions and Enter key-down. Because getEidtText
        // substitutes the hint, the blank check only stops the search when both the text and the
        // hint are blank. It returns false in every case, so the event is never consumed here.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {

                    String keyword = getEidtText();
                    if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
                        return false;
                    }

                    mOnSearchListener.onClick(keyword);
                    hideSoftInput(mEditText.getWindowToken());
                }
                return false;
            }
        });

        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focusing the input while the result layer shows no content returns to hot
                // search, so the user sees history while typing.
                if (hasFocus) {
                    if (resultFragment().isVisible()) {
                        boolean isEmpty = resultFragment().isEmptyContent();
                        if (isEmpty) {
                            hideSearchResult(false);
                        }
                    }
                }
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text hides the clear icon and, if results are showing, returns to hot
                // search without clearing text, since the text is already empty.
                if (editable != null && !TextUtils.isEmpty(editable.toString())) {
                    mIconClear.setVisibility(View.VISIBLE);
                } else {
                    mIconClear.setVisibility(View.GONE);
                    if (resultFragment().isVisible()) {
                        hideSearchResult(false);
                    }
                }
            }
        });

        searchHistoryFragment().setOnHotWordListener(new OnHotWordListener() {
            @Override
            public void onCallback(String hotWord) {
                // The hint is updated and saved only when the hot word is non-empty and differs
                // from the current hint. A null hint skips the update.
                if (mEditText != null && !TextUtils.isEmpty(hotWord)) {
                    CharSequence text = mEditText.getHint();
                    if (text != null && !text.equals(hotWord)) {
                        mEditText.setHint(hotWord);
                        SharedPreferenceUtils.apply(LAST_SEARCH_HINT_WORD, hotWord);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Drops view references after the view hierarchy is destroyed; the listeners that check
        // mEditText for null tolerate this.
        super.onDestroyView();
        mLayers = null;
        mEditText = null;
        mClearBtnView = null;
    }

    @Override
    public boolean onBackPressed() {
        // The base class gets the first chance. If it does not handle back and results are
        // showing, back clears the text, returns to hot search and is consumed; otherwise false
        // lets the host handle it.
        boolean handled = super.onBackPressed();
        if (!handled) {
            if (mLayers.isLayerVisible(LAYER_RESULT)) {
                hideSearchResult(true);
                handled = true;
            }
        }

        return handled;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater,
                                           ViewGroup contentView) {
        super.onCreatePageContentView(inflater, contentView);

        inflater.inflate(R.layout.fragment_search_new, contentView);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.SEARCH;
    }

    /**
     * Child fragments are looked up by id on every call rather than cached.
     */
    private SearchHistoryFragment searchHistoryFragment() {
        return (SearchHistoryFragment)
                getChildFragmentManager().findFragmentById(R.id.search_history_fragment);
    }

    private SearchResultFragment resultFragment() {
        return (SearchResultFragment)
                getChildFragmentManager().findFragmentById(R.id.search_result_fragment);
    }

    /**
     * clearText also empties the input before the layer switch; both paths ask the result fragment
     * to cancel its search.
     */
    private void hideSearchResult(boolean clearText) {
        if (clearText) {
            mEditText.setText("");
        }

        mLayers.showOneLayer(LAYER_HOT_SEARCH);
        resultFragment().cancelSearchIf();
    }

    private void hideSoftInput(IBinder token) {
        // The keyboard is hidden only when hosted by SearchActivity; any other host makes this a
        // no-op.
        if (activity() instanceof SearchActivity) {
            ((SearchActivity) activity()).hideSoftInput(token);
        }
    }

    // Falls back to the hint when the input is blank
    private String getEidtText() {
        // Example: text "  " with hint "abc" returns "abc"; empty text with a null hint returns
        // ""; a null mEditText returns "".
        String keyword = "";
        if (mEditText != null) {
            if (mEditText.getText() != null) keyword = mEditText.getText().toString();
            if ((TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim()))
                    && mEditText.getHint() != null)
                keyword = mEditText.getHint().toString();
        }
        return keyword;
    }

    /**
     * OnSearchListener callbacks required by the interface; they do nothing because submissions
     * are handled by mOnSearchListener.
     */
    @Override
    public void onClick(String keyword) {
    }

    @Override
    public void onSearchResult(String count) {
    }
}
