/*
 * Shows the binding agreement in an embedded WebView under a title bar. The back arrow returns to
 * the bind page, but only when this fragment sits inside BindConfirmActivity. The close button is
 * always hidden.
 */
package com.ali.auth.third.accountlink.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.auth.third.ui.R;

public class AgreementFragment extends Fragment{

    private WebView mWebView;

    public AgreementFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.aliauth_agreement_page, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.com_taobao_tae_sdk_web_view_title_bar_title);
        title.setText(R.string.aliauth_bind);

        mWebView = (WebView) rootView.findViewById(R.id.aliauth_webview);
        // The page loads as soon as the view is created, so each new view instance fetches it
        // again.
        mWebView.loadUrl("http://terms.example/legal-agreement/terms.html");
        // Returning true after loading the URL ourselves keeps every link inside this WebView
        // instead of handing it to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        ImageView back = (ImageView) rootView.findViewById(R.id.com_taobao_tae_sdk_web_view_title_bar_back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the bind fragment hides this one in the host's transaction, and
                // stopLoading stops any page load still running in the hidden view.
                if(getActivity() instanceof BindConfirmActivity){
                    ((BindConfirmActivity) getActivity()).addFragment(BindConfirmActivity.TBOPEN_BIND);
                    mWebView.stopLoading();
                }
            }
        });

        ImageView close = (ImageView) rootView.findViewById(R.id.com_taobao_tae_sdk_web_view_title_bar_close_button);
        close.setVisibility(View.GONE);

        return rootView;
    }

}
