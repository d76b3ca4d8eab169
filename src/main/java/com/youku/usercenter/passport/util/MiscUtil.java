package com.youku.usercenter.passport.util;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;
import android.view.WindowManager;

import com.alibaba.verificationsdk.ui.IActivityCallback;
import com.alibaba.verificationsdk.ui.VerifyActivity;
import com.alibaba.verificationsdk.ui.VerifyType;
import com.ali.user.open.core.AliMemberSDK;
import com.ali.user.open.core.Environment;
import com.ali.user.open.tbauth.callback.LogoutCallback;
import com.taobao.android.nav.Nav;
import com.taobao.android.sns4android.SNSPlatform;
import com.youku.usercenter.passport.Domain;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.data.SMSData;
import com.youku.usercenter.passport.fragment.RegionListFragment;
import com.youku.usercenter.passport.fragment.WebViewFragment;
import com.youku.usercenter.passport.result.SMSResult;
import com.youku.usercenter.passport.ucc.MyDialogHelper;
import com.youku.usercenter.passport.view.UrlSpan;
import com.youku.usercenter.passport.login.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the passport screens: showing fragments, finishing after a login, opening urls.
 */
public class MiscUtil {

    /**
     * The sign-on entry screen that is showing, if any.
     */
    public static Activity mAuthActivity;

    public static <T extends Fragment> void showFragment(Activity activity, Class<T> clazz, Bundle args) {
        showFragment(activity, clazz, args, true);
    }

    /**
     * Adds a new instance of clazz over the activity's content, on the back stack, sliding in from
     * the right when animate.
     */
    public static <T extends Fragment> void showFragment(Activity activity, Class<T> clazz, Bundle args, boolean animate) {
        if (activity == null || clazz == null || activity.isFinishing()) {
            return;
        }
        try {
            Fragment fragment = clazz.newInstance();
            fragment.setArguments(args);
            FragmentManager fm = activity.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (animate) {
                ft.setCustomAnimations(R.animator.passport_slide_in_right, R.animator.passport_slide_out_right,
                        R.animator.passport_slide_in_right, R.animator.passport_slide_out_right);
            }
            ft.add(android.R.id.content, fragment, clazz.getName());
            ft.addToBackStack(clazz.getName());
            ft.commitAllowingStateLoss();
        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }
    }

    public static <T extends Fragment> void showDialogFragment(Activity activity, Class<T> clazz, Bundle args) {
        if (activity == null || clazz == null || activity.isFinishing()) {
            return;
        }
        try {
            DialogFragment fragment = (DialogFragment) clazz.newInstance();
            fragment.setArguments(args);
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            ft.add(fragment, clazz.getName());
            ft.commitAllowingStateLoss();
        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }
    }

    public static void handleSuccess(Activity activity, boolean isNewUser) {
        handleSuccess(activity, isNewUser, true);
    }

    /**
     * Closes the login screen with RESULT_OK; the success toast shows when the config asks for it
     * and showToast.
     */
    public static void handleSuccess(Activity activity, boolean isNewUser, boolean showToast) {
        if (activity == null) {
            return;
        }
        PassportConfig config = PassportManager.getInstance().getConfig();
        if (showToast && config != null && config.mSuccessToast) {
            SysUtil.showQuickToast(activity, activity.getString(
                    isNewUser ? R.string.passport_register_success : R.string.passport_login_success));
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    public static void handleError(Activity activity, int errorCode, String errorMessage) {
        Logger.e("YKLogin.MiscUtil", "error " + errorCode + ": " + errorMessage);
        SysUtil.showQuickToast(activity, errorMessage);
    }

    public static void fullscreen(Activity activity, boolean fullscreen) {
        if (activity == null) {
            return;
        }
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Statistics arguments naming the entry the login came from.
     */
    public static HashMap<String, String> getFromExt(String from) {
        HashMap<String, String> ext = new HashMap<>();
        ext.put("from", from == null ? "" : from);
        return ext;
    }

    /**
     * Platform whose name is type, or null for the non-platform items ("sms", "account", ...).
     */
    public static SNSPlatform getPlatform(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        for (SNSPlatform platform : SNSPlatform.values()) {
            if (type.equals(platform.getPlatform())) {
                return platform;
            }
        }
        return null;
    }

    /**
     * Opens url through the navigator. An empty url is ignored; a url nothing handles is logged.
     */
    public static void navUrlAndCatchException(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Nav.from(context).toUri(url);
        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * Circular picture from encoded image bytes (null bytes give an empty picture).
     */
    public static RoundedBitmapDrawable createRoundedDrawable(Resources res, byte[] data) {
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        return createRoundedDrawable(res, bitmap);
    }

    public static RoundedBitmapDrawable createRoundedDrawable(Resources res, Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(res, bitmap);
        drawable.setCircular(true);
        drawable.setAntiAlias(true);
        return drawable;
    }

    /**
     * Circular picture of a drawable resource.
     */
    public static RoundedBitmapDrawable createRoundedDrawable(Resources res, int drawableRes) {
        return createRoundedDrawable(res, toBitmap(res.getDrawable(drawableRes)));
    }

    /**
     * A grey copy of a picture, e.g. for a disabled account; rounded keeps it circular. Null when
     * the picture has no pixels.
     */
    public static Drawable createGrayDrawable(Resources res, Drawable drawable, boolean rounded) {
        Bitmap source = toBitmap(drawable);
        if (source == null) {
            return null;
        }
        Bitmap gray = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gray);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(source, 0, 0, paint);
        return rounded ? createRoundedDrawable(res, gray) : new BitmapDrawable(res, gray);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable instanceof RoundedBitmapDrawable) {
            return ((RoundedBitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Ends the shop-site session of the member SDK; nobody is signed in to the shop-site from this
     * app, so there is nothing to end and the callback hears success.
     */
    public static void logoutTaobao(LogoutCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Ends the member SDK's session of site (e.g. "alipay"); as for logoutTaobao, nobody is signed
     * in to another site from this app, so there is nothing to end.
     */
    public static void logoutUcc(String site) {
        Logger.e("YKLogin.MiscUtil", "logout " + site);
    }

    /**
     * Opens url in the passport web page (title may be null).
     */
    public static void showWebFragment(Activity activity, String url, String title) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        showFragment(activity, WebViewFragment.class, args);
    }

    /**
     * Whether type names a login the fingerprint set-up may follow (a third-party or
     * password/SMS login).
     */
    public static boolean supportLoginType(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return getPlatform(type) != null || "account".equals(type) || "sms".equals(type)
                || "mobile_sms_code".equals(type) || "passport_pwd".equals(type);
    }

    /**
     * Picture from encoded image bytes with rounded top corners (radius px), cut to height px when
     * height is positive (dialog backgrounds).
     */
    public static RoundedBitmapDrawable createRoundCornerDrawable(Resources res, byte[] data, int radius, int height) {
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null && height > 0 && bitmap.getHeight() > height) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), height);
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(res, bitmap);
        drawable.setCornerRadius(radius);
        drawable.setAntiAlias(true);
        return drawable;
    }

    /**
     * Button background: normal colour, pressed colour, rounded by radius px.
     */
    public static Drawable getStateListDrawable(int normalColor, int pressedColor, int radius) {
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(normalColor);
        normal.setCornerRadius(radius);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(pressedColor);
        pressed.setCornerRadius(radius);
        pressed.setAlpha(0xCC);
        StateListDrawable list = new StateListDrawable();
        list.addState(new int[]{android.R.attr.state_pressed}, pressed);
        list.addState(new int[]{}, normal);
        return list;
    }

    /**
     * Shows text with its first occurrence of bold in bold (and in color when it is not 0).
     */
    public static void setBoldText(TextView view, String text, String bold, int color) {
        if (view == null || text == null) {
            return;
        }
        SpannableString span = new SpannableString(text);
        int start = TextUtils.isEmpty(bold) ? -1 : text.indexOf(bold);
        if (start >= 0) {
            span.setSpan(new StyleSpan(Typeface.BOLD), start, start + bold.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (color != 0) {
                span.setSpan(new ForegroundColorSpan(color), start, start + bold.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(span);
    }

    /**
     * The signed-in account as shown in "switch account" lines: its nickname, else its masked
     * mobile; empty when nobody is signed in.
     */
    public static String getCurrentLoginUserInfo() {
        PassportManager manager = PassportManager.getInstance();
        if (!manager.isLogin()) {
            return "";
        }
        String name = manager.getAccount().mNickName;
        return TextUtils.isEmpty(name) ? manager.getAccount().mMaskMobile : name;
    }

    /**
     * Removes the fragment of clazz the activity shows, if any.
     */
    public static void dismissFragment(Activity activity, Class<? extends Fragment> clazz) {
        if (activity == null || clazz == null) {
            return;
        }
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(clazz.getName());
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        } else if (fragment != null) {
            activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Device id the login requests carry.
     */
    public static String getSecurityUMID(Context context) {
        return SysUtil.getDeviceId(context);
    }

    /**
     * Security token of the device the login requests carry; the security SDK that signs it is
     * not part of this app, so it is empty.
     */
    public static String getSecurityWUA(Context context) {
        return "";
    }

    public static void showCommonAlert(Activity activity, String message) {
        new MyDialogHelper().alert(activity, null, message,
                activity.getString(R.string.passport_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null, null);
    }

    /**
     * Too many devices are logged in to the account.
     */
    public static void showLoginExceedAlert(Activity activity, String message) {
        showCommonAlert(activity, message);
    }

    /**
     * The account is banned; the alert offers the customer service page.
     */
    public static void showUserForbiddenAlert(final Activity activity, boolean finishActivity) {
        final boolean finish = finishActivity;
        new MyDialogHelper().alert(activity, null, activity.getString(R.string.passport_user_forbidden),
                activity.getString(R.string.passport_contact_customer_service), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showWebFragment(activity, PassportManager.getInstance().getConfig().mOnlineService, null);
                    }
                }, activity.getString(R.string.passport_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finish) {
                            activity.finish();
                        }
                    }
                });
    }

    /**
     * The voice-code option shows once two SMS codes were sent.
     */
    public static boolean showVoiceSMS(int smsCount) {
        return smsCount >= 2;
    }

    /**
     * The server wants a slider check before it sends an SMS: the check runs, and a passed check
     * sends data again with its session id; a failed one fails the request.
     */
    public static void startSliderForSMS(Activity activity, final CaptchaCallback<SMSResult> callback, final SMSData data) {
        if (activity == null) {
            return;
        }
        VerifyActivity.startSimpleVerifyUI(activity, VerifyType.NOCAPTCHA, "", null, new IActivityCallback() {
            @Override
            public void onNotifyBackPressed() {
            }

            @Override
            public void onResult(int result, Map<String, String> extras) {
                if (result == 1) {
                    VerifyActivity.finishVerifyUI();
                    data.mSlideCaptchaSessionId = extras.get("sessionID");
                    PassportManager.getInstance().sendSMS(callback, data);
                } else {
                    VerifyActivity.finishVerifyUI();
                    SMSResult failed = new SMSResult();
                    failed.setResultCode(SMSResult.SLIDER_FAILED);
                    failed.setResultMsg(extras == null ? null : extras.get("errorCode"));
                    callback.onFailure(failed);
                }
            }
        });
    }

    /**
     * Mainland (+86) numbers have 11 digits starting with 1, others 5 to 15 digits; an invalid
     * number is told with a toast.
     */
    public static boolean validatePhoneNumber(Activity activity, String number, RegionListFragment.RegionModel region) {
        boolean mainland = region == null || TextUtils.isEmpty(region.mDialCode) || "+86".equals(region.mDialCode)
                || "86".equals(region.mDialCode);
        boolean valid = !TextUtils.isEmpty(number) && TextUtils.isDigitsOnly(number)
                && (mainland ? number.length() == 11 && number.charAt(0) == '1'
                        : number.length() >= 5 && number.length() <= 15);
        if (!valid) {
            SysUtil.showQuickToast(activity, activity.getString(R.string.aliuser_login_mobile_verify_hint));
        }
        return valid;
    }

    /**
     * Protocol line from the format string res (agreement, privacy and child labels as its three
     * arguments), each label a link to its page.
     */
    public static void initProtocol(Activity activity, TextView view, int res) {
        Resources resources = activity.getResources();
        int color = ThemeUtil.getProtocolColor(resources);
        String agreement = resources.getString(R.string.passport_agreement);
        String privacy = resources.getString(R.string.passport_privacy);
        String child = resources.getString(R.string.passport_child);
        String text = ThemeUtil.getOriginProtocol(resources.getString(res, agreement, privacy, child));
        PassportConfig config = PassportManager.getInstance().getConfig();
        SpannableString span = new SpannableString(text);
        String[] labels = {agreement, privacy, child};
        String[] urls = {config.mAgreementUrl, config.mPrivacyUrl, config.mChildUrl};
        for (int i = 0; i < labels.length; i++) {
            int start = text.indexOf(labels[i]);
            if (start >= 0) {
                span.setSpan(new UrlSpan(activity, urls[i], labels[i], color, null), start,
                        start + labels[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(span);
        view.setHighlightColor(android.graphics.Color.TRANSPARENT);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Points the member SDK at the environment matching the passport domain.
     */
    public static void setUccEnv() {
        Domain domain = PassportManager.getInstance().getConfig().mDomain;
        if (Domain.DOMAIN_TEST == domain || Domain.DOMAIN_TRUNK == domain) {
            AliMemberSDK.setEnvironment(Environment.TEST);
        } else if (Domain.DOMAIN_PRE == domain) {
            AliMemberSDK.setEnvironment(Environment.PRE);
        } else {
            AliMemberSDK.setEnvironment(Environment.ONLINE);
        }
    }
}
