// Stand-in for the login SDK (not served): shows a protocol line whose item names open their
// pages in the SDK's HtmlActivity.
package com.ali.user.mobile.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ali.user.mobile.register.ProtocolModel;
import com.ali.user.mobile.webview.HtmlActivity;

import java.util.Map;

public class ProtocolHelper {
    public static void generateProtocol(ProtocolModel model, final Activity activity, TextView textView,
                                        String pageName, boolean underline) {
        if (model == null || textView == null || model.protocolTitle == null) {
            return;
        }
        SpannableString text = new SpannableString(model.protocolTitle);
        final int color = model.protocolItemColor == 0 ? Color.BLUE
                : activity.getResources().getColor(model.protocolItemColor);
        final boolean withUnderline = underline;
        if (model.protocolItems != null) {
            for (final Map.Entry<String, String> item : model.protocolItems.entrySet()) {
                int start = model.protocolTitle.indexOf(item.getKey());
                if (start < 0) {
                    continue;
                }
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(activity, HtmlActivity.class);
                        intent.putExtra(HtmlActivity.EXTRA_URL, item.getValue());
                        activity.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(color);
                        ds.setUnderlineText(withUnderline);
                    }
                }, start, start + item.getKey().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
