/*
 * A circular avatar image that shows the logged-in user's picture for a Youku account, a Taobao
 * account or either one, and falls back to the style's default drawable. Account type and style
 * come from XML attributes or from setAvatarAcctType. The layout is inflated in onFinishInflate,
 * which sizes the image to the default drawable. The hosting fragment must forward its
 * view-created and destroy-view events so the two login listeners are registered and then removed.
 * While they are registered, every login state change reloads the picture through updateAvatar.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.taobao.motou.share.util.ImageUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.misc.AcctAvatar;
import com.yunos.tvhelper.utils.glide.GlideCircleTransform;

public class AvatarView extends FrameLayout implements UiAppDef.IFragmentEvtListener
{
    private String tag() {
        return LogEx.tag(this);
    }

    public AvatarView(Context context) {
        super(context);

        constructor(null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        constructor(attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        constructor(attrs);
    }

    /**
     * attrs is null only for the code-only constructor; the account type then stays null and the
     * style stays DEFAULT.
     */
    private void constructor(AttributeSet attrs) {
        if (null != attrs) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.AvatarView);

            // Both attributes are read as enum ordinals, with -1 when absent; an index is used
            // directly against values(), so the XML enum order must match the Java declaration
            // order.
            int idx = ta.getInt(R.styleable.AvatarView_avatarAcctType, -1);
            if (idx >= 0) {
                mAcctType = UiAppDef.AvatarAcctType.values()[idx];
            }

            idx = ta.getInt(R.styleable.AvatarView_avatarStyle, -1);
            if (idx >= 0) {
                mAvatarStyle = UiAppDef.AvatarStyle.values()[idx];
            }

            // The TypedArray is recycled once both values are read, as the platform requires.
            ta.recycle();
        }
    }

    // private

    private ImageView mAvatarImgView;
    /**
     * Guards against inflating the child layout twice if onFinishInflate runs again.
     */
    private boolean mOnFinishInflateCalled;
    private UiAppDef.AvatarAcctType mAcctType;
    private UiAppDef.AvatarStyle mAvatarStyle = UiAppDef.AvatarStyle.DEFAULT;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;

            // views
            View.inflate(getContext(), R.layout.avatar_view, this);
            mAvatarImgView = (ImageView) findViewById(R.id.avatar_img);

            // The image view takes the default avatar's intrinsic width and height, so a loaded
            // picture occupies the same box as the placeholder.
            Drawable d = getResources().getDrawable(mAvatarStyle.mDefaultAvatar);
            mAvatarImgView.getLayoutParams().width = d.getIntrinsicWidth();
            mAvatarImgView.getLayoutParams().height = d.getIntrinsicHeight();
        }
    }

    /**
     * Registration here is paired with unregistration in onFragmentDestroyView, so listeners live
     * only while the fragment's view exists.
     */
    @Override
    public void onFragmentViewCreated(BaseFragment f) {
        // tb
        AcctApiBu.api().tbLogin().registerLoginListener(mTbLoginStatListener);

        // yk
        AcctykApiBu.api().ykLogin().registerLoginListener(mYkLoginStatListener);
    }

    /**
     * The ...If variants tolerate a listener that was never registered.
     */
    @Override
    public void onFragmentDestroyView(BaseFragment f) {
        // yk
        AcctykApiBu.api().ykLogin().unregisterLoginListenerIf(mYkLoginStatListener);

        // tb
        AcctApiBu.api().tbLogin().unregisterLoginListenerIf(mTbLoginStatListener);
    }

    @Override
    public void onFragmentPause(BaseFragment f) {
    }

    @Override
    public void onFragmentResume(BaseFragment f) {
    }

    /**
     * Setting the type reloads the picture at once, so this must run after inflation has created
     * mAvatarImgView.
     */
    public void setAvatarAcctType(UiAppDef.AvatarAcctType acctType) {
        AssertEx.logic(null != acctType);

        mAcctType = acctType;

        updateAvatar();
    }

    /**
     * With HYBRID, a logged-in Youku account wins; otherwise a logged-in Taobao account is used;
     * otherwise gotUrl stays null and the style's default drawable is shown. Loading skips the
     * disk cache and uses a signature per account type, then crops and clips the image to a
     * circle.
     */
    private void updateAvatar() {
        String gotUrl = null;

        // youku takes precedence over taobao
        if ((UiAppDef.AvatarAcctType.YOUKU == mAcctType || UiAppDef.AvatarAcctType.HYBRID == mAcctType)
                && AcctykApiBu.api().ykLogin().isLogined()) {
            gotUrl = AcctykApiBu.api().ykLogin().getLoginParams().avatarLarge;
        } else if ((UiAppDef.AvatarAcctType.TAOBAO == mAcctType || UiAppDef.AvatarAcctType.HYBRID == mAcctType)
                && AcctApiBu.api().tbLogin().isLogined()) {
            gotUrl = AcctApiBu.api().tbLogin().getLoginParams().headPicLink;
        }

        // load
        ImageUtils.loadImage(ImageUtils.with(getContext()), mAvatarImgView, gotUrl, mAvatarStyle.mDefaultAvatar, false, false, false,
                DiskCacheStrategy.NONE, AcctAvatar.getAvatarGlideSig(mAcctType),
                new CenterCrop(LegoApp.ctx()), new GlideCircleTransform());
    }

    /**
     * Reloads on any Taobao login change, whatever the reason.
     */
    private AcctPublic.ITbLoginStatListener mTbLoginStatListener = new AcctPublic.ITbLoginStatListener() {
        @Override
        public void onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason reason) {
            updateAvatar();
        }
    };

    /**
     * Reloads on any Youku login change, whatever the reason.
     */
    private AcctykPublic.IYkLoginStatListener mYkLoginStatListener = new AcctykPublic.IYkLoginStatListener() {
        @Override
        public void onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason reason) {
            updateAvatar();
        }
    };
}
