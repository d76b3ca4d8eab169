/*
 * Builds a modal dialog that shows either a message body or a clickable text list above one or two
 * buttons, and the choice is fixed at construction. init inflates the layout and caches every
 * child view, and the setters then change the content and visibility of those views. The title and
 * the icon share one header slot, so whichever of setTitle or setIcon runs last decides which one
 * shows. List calls do nothing in message style, because the adapter is created only in list
 * style.
 */
package com.youku.usercenter.passport.popup;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.usercenter.passport.login.R;

import java.util.ArrayList;

public class PopupDialog extends Dialog {
    /**
     * Any value other than POPUP_STYLE_MESSAGE selects the list layout in init, not only
     * POPUP_STYLE_LIST.
     */
    public static final int POPUP_STYLE_MESSAGE = 0;
    public static final int POPUP_STYLE_LIST = 1;
    
    private TextView mOKButton;
    private TextView mCancelButton;
    private View mSplitLine;
    private View mDivider;
    
    private TextView mTitle;
    private ImageView mIcon;
    
    private TextView mMessage;
    
    private ListView mListView;
    private PopupListViewAdapter mListAdapter;
    
    public PopupDialog(Context context) {
        super(context, R.style.passport_popup_dialog);
        
        init(context, POPUP_STYLE_MESSAGE);
    }
    
    public PopupDialog(Context context, int style) {
        super(context, R.style.passport_popup_dialog);
        
        init(context, style);
    }
    
    /**
     * Runs inside both constructors because every setter reads the views cached here. It also
     * turns off cancelling by a touch outside the dialog.
     */
    private void init(Context context, int style) {
        setContentView(R.layout.passport_dialog);
        mOKButton = (TextView)findViewById(R.id.passport_button_ok);
        
        mCancelButton = (TextView)findViewById(R.id.passport_button_cancel);
        
        mSplitLine = findViewById(R.id.passport_button_split_line);
        
        mTitle = (TextView)findViewById(R.id.passport_dialog_title);
        mIcon = (ImageView)findViewById(R.id.passport_dialog_icon);
        
        mDivider = findViewById(R.id.passport_dialog_divider);
        
        mMessage = (TextView)findViewById(R.id.passport_dialog_message);
        
        mListView = (ListView)findViewById(R.id.passport_dialog_list);
        if (style == POPUP_STYLE_MESSAGE) {
            mMessage.setVisibility(View.VISIBLE);
            
            mListView.setVisibility(View.GONE);
        } else {
            mMessage.setVisibility(View.GONE);
            
            mListView.setVisibility(View.VISIBLE);
            
            mListAdapter = new PopupListViewAdapter(context);
            mListView.setAdapter(mListAdapter);
        }
        
        setCanceledOnTouchOutside(false);
    }
    
    /**
     * A null or empty title hides the title row. The icon is hidden either way, so calling this
     * after setIcon replaces the icon.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setText(title);
            
            mTitle.setVisibility(View.VISIBLE);
        }
        mIcon.setVisibility(View.GONE);
    }
    
    /**
     * Shows the divider that setListText hides, so the later of the two calls decides it. In list
     * style the text goes to a hidden view.
     */
    public void setMessage(String message) {
        mMessage.setText(message);
        mDivider.setVisibility(View.VISIBLE);
    }
    
    /**
     * Works only in list style; in message style the adapter is null and the list is ignored.
     * notifyDataSetChanged makes the ListView rebind its rows to the new strings.
     */
    public void setListText(ArrayList<String> textList) {
        if (mListAdapter != null) {
            mListAdapter.setListText(textList);
            mListAdapter.notifyDataSetChanged();
            mDivider.setVisibility(View.GONE);
        }
    }
    
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        if (mListView != null) {
            mListView.setOnItemClickListener(l);
        }
    }
    
    public void setOKButtonText(String s) {
        mOKButton.setText(s);
    }
    
    public void setCancelButtonText(String s) {
        mCancelButton.setText(s);
    }
    
    /**
     * true hides the cancel button and the split line and gives OK the passport_dialog_sb_selector
     * background. false shows both again and gives OK the passport_dialog_lb_selector background.
     */
    public void setOneButtonStyle(boolean flag) {
        if (flag) {
            mCancelButton.setVisibility(View.GONE);
            mSplitLine.setVisibility(View.GONE);
            
            mOKButton.setBackgroundResource(R.drawable.passport_dialog_sb_selector);
        } else {
            mCancelButton.setVisibility(View.VISIBLE);
            mSplitLine.setVisibility(View.VISIBLE);
            
            mOKButton.setBackgroundResource(R.drawable.passport_dialog_lb_selector);
        }
    }
    
    public void setOKButtonListener(View.OnClickListener listener) {
        mOKButton.setOnClickListener(listener);
    }
    
    public void setCancelButtonListener(View.OnClickListener listener) {
        mCancelButton.setOnClickListener(listener);
    }
    
    /**
     * The reverse of setTitle: showing an icon hides the title, so only one header element is
     * visible.
     */
    public void setIcon(int icon) {
        mIcon.setImageResource(icon);
        mIcon.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.GONE);
    }
}
