/*
 * Builds the bind-confirmation page: a title, a hint, a tappable agreement link, the logged-in
 * user's nickname and avatar, and a confirm button. Taps on the confirm button and the back arrow
 * both come to onClick, which forwards them by view id to the inherited mAuthPresenter as auth()
 * or onCancel(). Tapping the agreement link asks the host BindConfirmActivity to show the
 * agreement page. User data is read from CredentialManager's internal session while the view is
 * built.
 */
package com.ali.auth.third.accountlink.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.auth.third.accountlink.util.ImageUtil;
import com.ali.auth.third.accountlink.util.LoadImageTask;
import com.ali.auth.third.accountlink.util.MD5Util;
import com.ali.auth.third.core.service.impl.CredentialManager;
import com.ali.auth.third.ui.R;

public class BindFragment extends BaseAuthFragment implements View.OnClickListener{

    private static final String PAGE_NAME = "Page_Bind";
    private View mRootView ;

    public BindFragment() {
    }

    /**
     * Factory used by BindConfirmActivity, which keeps the single instance it returns.
     */
    public static BindFragment newInstance() {
        return new BindFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.aliauth_bind_page, container, false);

        setupView();

        return mRootView;
    }

    @Override
    public void onClick(View v) {
        //根据id 判断是哪个控件被点击了
        int viewId = v.getId();
        if(viewId == R.id.com_taobao_tae_sdk_web_view_title_bar_back_button){
            // While mAuthPresenter is null, clicks are silently ignored.
            if (mAuthPresenter == null) return;
            mAuthPresenter.onCancel();
        }else if (viewId == R.id.aliauth_bind_btn){
            if (mAuthPresenter == null) return;
            mAuthPresenter.auth();
        }
    }

    public void setupView(){
        TextView title = (TextView) mRootView.findViewById(R.id.com_taobao_tae_sdk_web_view_title_bar_title);
        title.setText(R.string.aliauth_bind);

        TextView bindInfo = (TextView) mRootView.findViewById(R.id.aliauth_bind_hint_tv);
        Button bindBtn = (Button) mRootView.findViewById(R.id.aliauth_bind_btn);
        // The fixed platform name fills the placeholder in the hint string resource.
        bindInfo.setText(getResources().getString(R.string.aliauth_hint_info, "优酷"));
        bindBtn.setText(getResources().getString(R.string.aliauth_confirm_bind));

        TextView bindProtocolTv = (TextView) mRootView.findViewById(R.id.aliauth_bind_protocol_tip);
        String protocol = getResources().getString(R.string.aliauth_bind_protocal);
        SpannableString ss = new SpannableString(protocol);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#6c6c6c"));
        // The spans use fixed character offsets: 0 to 6 in grey, 6 to 14 in blue and clickable.
        // The protocol string must be at least 14 characters long, or setSpan throws.
        ss.setSpan(foregroundColorSpan1, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#318AD5"));
        ss.setSpan(foregroundColorSpan2 ,6, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(getActivity() instanceof BindConfirmActivity){
                    ((BindConfirmActivity) getActivity()).addFragment(BindConfirmActivity.TBOPEN_AGREEMENT);
                }
            }
        };
        ss.setSpan(clickableSpan, 6, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bindProtocolTv.setText(ss);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
        bindProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());
        bindProtocolTv.setVisibility(View.VISIBLE);

        TextView nicknameTv = (TextView) mRootView.findViewById(R.id.aliauth_bind_nickname_tv);
        // getInternalSession() and its user must be non-null here. The nickname is shown only when
        // nick is non-empty, so otherwise the layout's default text stays.
        String nickname = "淘宝账户:" + CredentialManager.INSTANCE.getInternalSession().user.nick;
        if(!TextUtils.isEmpty(CredentialManager.INSTANCE.getInternalSession().user.nick)){
            nicknameTv.setText(nickname);
        }

        CircleImageView avatarIv = (CircleImageView) mRootView.findViewById(R.id.aliauth_bind_avatar_iv);
        // The MD5 of the avatar URL is the memory-cache key. On a hit the bitmap is set directly;
        // on a miss LoadImageTask loads it asynchronously into the view, using the application
        // context so the task holds no reference to the activity.
        String md5Url = MD5Util.getMD5(CredentialManager.INSTANCE.getInternalSession().user.avatarUrl);
        Bitmap bitmap = ImageUtil.getBitmapFromMemoryCache(md5Url);
        if(bitmap != null){
           avatarIv.setImageBitmap(bitmap);
        }else {
            LoadImageTask loadImageTask = new LoadImageTask(getActivity().getApplicationContext(), avatarIv, "HeadImages", 160);
            loadImageTask.execute(CredentialManager.INSTANCE.getInternalSession().user.avatarUrl);
        }

        // Both the button and the back arrow share the onClick above, which tells them apart by
        // id.
        bindBtn.setOnClickListener(this);
        ImageView back = (ImageView) mRootView.findViewById(R.id.com_taobao_tae_sdk_web_view_title_bar_back_button);
        back.setOnClickListener(this);

        ImageView close = (ImageView) mRootView.findViewById(R.id.com_taobao_tae_sdk_web_view_title_bar_close_button);
        close.setVisibility(View.GONE);

    }
}
