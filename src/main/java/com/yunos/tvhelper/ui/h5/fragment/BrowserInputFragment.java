/*
 * Shows a URL entry screen filled in with the address passed to create, and opens the typed text
 * in the in-app browser when the keyboard's Go action fires. onViewCreated wires the text box, its
 * clear button and the soft keyboard together. A text watcher hides the clear button whenever the
 * box is empty. Tapping the clear button empties the box and reopens the keyboard, and touching
 * the content area hides the keyboard. The keyboard is shown on resume and hidden on pause.
 */
package com.yunos.tvhelper.ui.h5.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.taobao.motou.DevicesUtils;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.h5.R;
import com.yunos.tvhelper.ui.h5.widget.ContentView;

public class BrowserInputFragment extends PageFragment implements View.OnClickListener {
    private static final String TAG = "BrowserInputFragment";
    private EditText mTitleInputET;
    private View mTitleInputDelete;

    /**
     * The address is stored under the "url" argument key, which onViewCreated reads back to fill
     * in the box.
     */
    public static BrowserInputFragment create(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        BrowserInputFragment fragment = new BrowserInputFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        inflater.inflate(R.layout.fragment_browser_input, parent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String url = getArgumentsEx(false).getString("url");
        mTitleInputDelete = view.findViewById(R.id.title_bar_delete);
        mTitleInputDelete.setOnClickListener(this);
        mTitleInputET = (EditText) view.findViewById(R.id.title_bar_input);
        mTitleInputET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action is consumed; any other editor action returns false so it is
                // left to default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    loadUrl(mTitleInputET.getText().toString());
                    return true;
                }
                return false;
            }
        });
        mTitleInputET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.length() == 0) {
                    mTitleInputDelete.setVisibility(View.GONE);
                } else {
                    mTitleInputDelete.setVisibility(View.VISIBLE);
                }
            }
        });
        // This is set after the watcher is attached so the clear button's visibility already
        // matches the filled-in address; for example, an empty url leaves the button hidden.
        mTitleInputET.setText(url);
        // Selecting the whole address lets the first keystroke replace it. The null guard falls
        // back to an empty selection at 0.
        mTitleInputET.setSelection(0, mTitleInputET.getText() == null ? 0 : mTitleInputET.getText().length());
        ((ContentView) view.findViewById(R.id.browser_content)).setOnDispatchTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DevicesUtils.hideInputMethod(mTitleInputET, getContext());
                return false;
            }
        });

    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_delete) {
            // Clearing the box fires the watcher, which then hides this button.
            mTitleInputET.setText(null);
            DevicesUtils.showIME(getContext(), mTitleInputET);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This pairs with onPause, so the keyboard is up only while the page is in the foreground.
        DevicesUtils.showIME(getContext(), mTitleInputET);
    }

    @Override
    public void onPause() {
        super.onPause();
        DevicesUtils.hideInputMethod(mTitleInputET, getContext());
    }

    private void loadUrl(String text) {
        try {
            if (!text.regionMatches(true, 0, "http://", 0, 7) && !text.regionMatches(true, 0, "https://", 0, 8)) {
                text = "http://" + text;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        UiApiBu.h5().openBrowser(getActivity(), new UiH5Public.UiH5Opt(text));
    }
}
