/*
 * Applies the passport theme's colours and logo to login views and shapes button backgrounds. It
 * also adjusts the status bar and converts dp to pixels. Every styling call reads the theme afresh
 * from the PassportManager singleton's config, so PassportManager must be configured before any
 * view is styled. A theme change shows on the next call, not on views already styled. The button
 * helpers draw rounded GradientDrawables with a 24 dp corner radius. The view setters return
 * quietly on a null view.
 */
package com.youku.usercenter.passport.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportTheme;

/**
 * Applies the configured passport theme (colours, logo) to login views.
 */
public class ThemeUtil {

    private static PassportTheme theme() {
        // Reads the singleton's current config on each call instead of caching it.
        return PassportManager.getInstance().getConfig().mTheme;
    }

    public static int getMainColor(Resources resources) {
        // The resources parameter is unused; the colour comes only from the theme.
        return theme().getMainColor();
    }

    /**
     * Colour of the links in the protocol line.
     */
    public static int getProtocolColor(Resources resources) {
        // Same colour as getMainColor; there is no separate protocol colour in the theme.
        return theme().getMainColor();
    }

    /**
     * The protocol template may carry markup; this gives the plain text the user sees, so the
     * link labels can be found in it.
     */
    public static String getOriginProtocol(String protocol) {
        if (TextUtils.isEmpty(protocol)) {
            return protocol;
        }
        // Html.fromHtml strips tags and resolves entities. For example, "Agree to <b>Terms</b>"
        // becomes "Agree to Terms".
        return Html.fromHtml(protocol).toString();
    }

    /**
     * Primary button: filled with the theme's primary colour, text in the primary text colour.
     */
    public static void setButtonFilled(View view) {
        if (view == null) {
            return;
        }
        PassportTheme theme = theme();
        GradientDrawable bg = new GradientDrawable();
        // 24 dp corners; at density 3.0 this is 72 px.
        bg.setCornerRadius(dp(view.getContext(), 24));
        bg.setColor(theme.getPrimaryBtnBgColor());
        view.setBackgroundDrawable(bg);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(theme.getPrimaryBtnTextColor());
        }
    }

    public static void setLogo(ImageView view) {
        if (view != null) {
            view.setImageResource(theme().getLogo());
        }
    }

    public static void setTextColor(TextView view) {
        if (view != null) {
            view.setTextColor(theme().getSecondaryBtnTextColor());
        }
    }

    /**
     * Login page title in the theme's main colour.
     */
    public static void setLoginTitle(TextView view) {
        if (view != null) {
            view.setTextColor(theme().getMainColor());
        }
    }

    public static void setRegTitle(TextView view) {
        if (view != null) {
            view.setTextColor(theme().getMainColor());
        }
    }

    /**
     * The decorative theme picture shows only where the theme has a bottom background.
     */
    public static void setThemeImage(ImageView view) {
        if (view != null) {
            view.setVisibility(theme().withBottomBg() ? View.VISIBLE : View.GONE);
        }
    }

    public static void changeBackgroundColor(View view, int color) {
        if (view == null) {
            return;
        }
        Drawable bg = view.getBackground();
        // mutate() gives this view its own drawable state, so recolouring does not change other
        // views that share the same drawable. Any other kind of background is replaced by a new
        // rounded shape in the colour.
        if (bg instanceof GradientDrawable) {
            ((GradientDrawable) bg.mutate()).setColor(color);
        } else {
            GradientDrawable d = new GradientDrawable();
            d.setCornerRadius(dp(view.getContext(), 24));
            d.setColor(color);
            view.setBackgroundDrawable(d);
        }
    }

    public static void changeBorderColor(View view, int color) {
        if (view == null) {
            return;
        }
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(dp(view.getContext(), 24));
        d.setColor(Color.TRANSPARENT);
        // Stroke at least 1 px: at density 0.3, dp(1) gives (int)(0.3 + 0.5) = 0, which is raised
        // to 1.
        d.setStroke(Math.max(1, dp(view.getContext(), 1)), color);
        view.setBackgroundDrawable(d);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    /**
     * Draws the activity under a transparent status bar (API 21+), with dark icons when light.
     */
    public static void setStatusBarTransparent(Activity activity, boolean light) {
        if (activity == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        // FLAG_TRANSLUCENT_STATUS would override setStatusBarColor, so it is cleared.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the colour to apply.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // Existing flags are kept by OR-ing. The layout flags let content extend under the status
        // bar.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so on API 21 and 22 the icons
        // stay light even when light is true.
        if (light && Build.VERSION.SDK_INT >= 23) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system dimen is missing, giving a height of 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static int dp(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 24 dp at density
        // 1.5 is 36.0 + 0.5, which truncates to 36.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
