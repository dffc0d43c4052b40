/*
 * Builds the authorization page into an Activity from the JVerifyUIConfig picked by orientation.
 * It sets window and status-bar flags and a background: video, else GIF, else image or white. It
 * then adds an optional nav bar, the logo, phone number, slogan, login button, and a privacy row
 * of checkbox plus clickable clauses. setupLoginView must run first, because it assigns
 * loginButton, loadingView and videoView, which setLoginEnabled and the loading and video methods
 * use afterwards. Most builders read a config offset of -1 as unset, which picks a centering or
 * top rule and zeroes that margin.
 */
package cn.jiguang.verifysdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.authhelper.VerifyManager;
import cn.jiguang.verifysdk.config.CustomViewItem;
import cn.jiguang.verifysdk.config.UiCallback;
import cn.jiguang.verifysdk.util.AppSignature;
import cn.jiguang.verifysdk.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginUIHelper {
    private static final String TAG = "LoginUIHelper";
    /**
     * 隐私条款布局id
     */
    private static final int WIDGET_ID_PRIVACY_LAYOUT = 1008;

    /**
     * 导航栏id
     */
    private static final int WIDGET_ID_NAV_BAR = 1002;
    /**
     * 返回按钮id
     */
    public static final int WIDGET_ID_RETURN = 1001;
    /**
     * LOGO控件id
     */
    private static final int WIDGET_ID_LOGO = 1003;
    /**
     * Body部分容器id
     */
    private static final int WIDGET_ID_BODY = 1004;
    /**
     * 手机号码id
     */
    private static final int WIDGET_ID_NUMBER = 1005;
    /**
     * 品牌名称（运营商提供服务）
     */
    private static final int WIDGET_ID_SLOGAN = 1006;
    /**
     * 登陆控件
     */
    public static final int WIDGET_ID_LOGIN_BTN = 1007;

    /**
     * 隐私条款
     */
    private static final int WIDGET_ID_PRIVACY = 1010;

    //为true时登录按钮不可用
    boolean loginDisabled;
    /**
     * Picks the slogan text and the built-in clause placed first in the privacy list;
     * OPERATOR_TEST_UI gets neither.
     */
    private Operator operator;
    /**
     * Shown unchanged in the number view.
     */
    private String phoneNumber;
    /**
     * Initial checkbox state only; later toggles go through the checkbox listener and are not
     * written back to this field.
     */
    private boolean privacyChecked;
    /**
     * Set on the login button and, in full-screen mode, on the nav bar's return button too, so a
     * handler can tell the two apart by view id (WIDGET_ID_LOGIN_BTN or WIDGET_ID_RETURN).
     */
    private View.OnClickListener loginClickListener;
    /**
     * Called on every checkbox change, after the internal listener has updated the login button
     * and the checkbox image.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * Non-null only when a background video path is configured; pauseVideo and resumeVideo do
     * nothing without it.
     */
    private VideoPlayerView videoView;

    /**
     * Root of the page, set as the activity's content view by setupLoginView.
     */
    private RelativeLayout rootLayout;
    /**
     * Null until setupLoginView builds the body. showLoading, hideLoading, dismissLoading and
     * setLoginEnabled dereference it, so they may only be called after that.
     */
    RelativeLayout loginButton;

    //当前SDK中的UI配置
    JVerifyUIConfig config;
    /**
     * Read once, when setupLoginView adds the custom views, so it must be set before that call for
     * those views' clicks to reach it.
     */
    private UiCallback uiCallback;

    /**
     * Built-in spinner, created only when the config has no custom loading view; when it is null,
     * the loading methods drive the custom view instead.
     */
    private LoadingView loadingView;

    /**
     * The config is looked up by orientation once, here. loginDisabled true starts the login
     * button disabled.
     */
    public LoginUIHelper(Operator operator, String number, boolean privacyChecked,
                         int orientation, boolean loginDisabled,
                         View.OnClickListener loginClickListener,
                         CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        phoneNumber = number;
        this.operator = operator;
        this.privacyChecked = privacyChecked;
        this.loginClickListener = loginClickListener;
        this.checkedChangeListener = checkedChangeListener;
        this.loginDisabled = loginDisabled;

        config = VerifyManager.getInstance().getUiConfig(orientation);

    }

    /**
     * Converts dp to whole pixels, rounding to nearest by adding 0.5 before truncating: 11dp at
     * density 1.5 is 16.5, plus 0.5 is 17. The values -1 and -2 pass through unchanged because
     * they are MATCH_PARENT and WRAP_CONTENT, so configs can use them as sizes. If reading the
     * density throws, the dp value is returned unscaled.
     */
    public static int dp2px(Context context, float dpValue) {
        if (dpValue == -1 || dpValue == -2) {
            return (int) dpValue;
        }
        float scale = 0;
        try {
            scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        } catch (Exception e) {
            return (int) dpValue;
        }
    }

    /**
     * Makes each clause name in clauseStr clickable. pos starts after the clause prefix and moves
     * on by each bean's full text length, so clauseStr must be the prefix followed by every bean's
     * text in list order, as buildPrivacyView builds it. Each span starts beforeName's length into
     * the bean's text and ends afterName's length before its end. Example: a prefix of 8 chars and
     * the text 《Terms》 with one-char before and after parts give a span from 9 to 14, covering
     * Terms.
     */
    private static SpannableString buildPrivacySpan(final JVerifyUIConfig config, Operator operator,
                                                    String clauseStr, final String url,
                                                    final LoginDialog dialog,
                                                    List<PrivacyBean> clauseList) {
        final SpannableString sp = new SpannableString(clauseStr);
        int pos = config.getPrivacyClauseStart().length();
        int index = 0;
        for (final PrivacyBean bean : clauseList) {
            final int clauseIndex = index;
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Acts only while the dialog is not already showing, so a second tap can't
                    // reopen it. The page title is the bean name with its punctuation stripped.
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.applyConfig(config);
                        dialog.openPrivacyPage(bean.getUrl(), stripPunctuation(bean.getName()));
                        // clauseIndex is the zero-based list position; the built-in clause, when
                        // present, is position 0.
                        AuthPageEventManager.notifyEvent(3, "privacy " + clauseIndex + " clicked.");
                    }
                }


                // Sets the underline and link color from the config, overriding the TextView's
                // base clause color inside the span.
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(config.isPrivacyUnderlineText());
                    ds.setColor(config.getClauseColor());
                }
            };
            // A null beforeName or afterName counts as length 0, so the span then reaches that end
            // of the bean's text.
            int beforePos = bean.getBeforeName() == null ? 0 : bean.getBeforeName().length();
            int afterPos = bean.getAfterName() == null ? 0 : bean.getAfterName().length();
            int lastPos = bean.getText().length() + pos;
            // The inclusive end flag only matters for text inserted at the span's edge, and a
            // SpannableString's characters are fixed.
            sp.setSpan(clickableSpan, pos + beforePos, lastPos - afterPos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // The next bean's text begins where this one ended; the clause end text after the last
            // bean gets no span.
            pos = lastPos;
            index++;
        }

        return sp;
    }

    /**
     * Builds the full-width privacy row: the checkbox, then the clause text, centered horizontally
     * when the config asks for centered privacy text.
     */
    private View buildPrivacyLayout(Activity activity, JVerifyUIConfig config,
                                    Operator operator,
                                    CompoundButton.OnCheckedChangeListener clickListener) {

        LinearLayout layout = new LinearLayout(activity);

        if (config.isPrivacyTextGravityCenter()) {
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        layout.setId(WIDGET_ID_PRIVACY_LAYOUT);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int offsetRight, offsetX, offsetTopY, offsetY;
        offsetX = config.getPrivacyOffsetX();
        offsetY = config.getPrivacyOffsetY();
        offsetTopY = config.getPrivacyTopOffsetY();
        // A top offset other than -1 pins the row to the top and drops the bottom offset;
        // otherwise the row sits at the bottom and the top offset is dropped, so only one vertical
        // margin applies.
        if (config.getPrivacyTopOffsetY() != -1) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            offsetY = 0;
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            offsetTopY = 0;
        }

        // With no X offset the row spans the parent with no side margins. With one, offsetRight
        // copies it so both sides match: offsetX 20 gives 20dp left and right.
        if (offsetX == -1) {
            offsetX = 0;
            offsetRight = 0;
            lp.setMargins(dp2px(activity, offsetX),
                    dp2px(activity, offsetTopY),
                    dp2px(activity, offsetRight),
                    dp2px(activity, offsetY));
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            offsetRight = offsetX;
            lp.setMargins(dp2px(activity, offsetX),
                    dp2px(activity, offsetTopY),
                    dp2px(activity, offsetRight),
                    dp2px(activity, offsetY));
        }


        layout.setLayoutParams(lp);
        CheckBox checkBox = buildCheckBox(activity, config, clickListener);
        // Square checkbox of privacyCheckboxSize dp on each side, with a 3dp margin all round.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                dp2px(activity, config.getPrivacyCheckboxSize()),
                dp2px(activity, config.getPrivacyCheckboxSize()));

        if (config.isPrivacyCheckboxInCenter()) {
            params.gravity = Gravity.CENTER_VERTICAL;
        }

        params.setMargins(dp2px(activity, 3), dp2px(activity, 3),
                dp2px(activity, 3), dp2px(activity, 3));
        checkBox.setLayoutParams(params);

        layout.addView(checkBox);

        TextView privacyDescTextView = buildPrivacyView(activity, config, operator);

        params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER_VERTICAL;
        privacyDescTextView.setLayoutParams(params);
        layout.addView(privacyDescTextView);
        return layout;
    }

    /**
     * Creates the consent checkbox in its initial privacyChecked state. Its image comes from the
     * config path loaded as a drawable, else from that path used as a resource name. If either
     * step throws, it comes from the default umcsdk_check_image or umcsdk_uncheck_image resource.
     */
    private CheckBox buildCheckBox(Context context,
                                   final JVerifyUIConfig config,
                                   CompoundButton.OnCheckedChangeListener clickListener) {
        CheckBox checkBox = new CheckBox(context);
        // Set before the listener is attached, so this initial state does not trigger it.
        checkBox.setChecked(privacyChecked);
        checkBox.setOnCheckedChangeListener(clickListener);
        //hide system default background
        checkBox.setButtonDrawable(new ColorDrawable());
        Drawable drawable;
        int checkImg = 0;
        try {
            if (privacyChecked) {
                String checkedImgPath = config.getCheckedImgPath();
                drawable = AppSignature.loadDrawable(checkedImgPath);
                if (drawable != null) {
                    checkBox.setBackgroundDrawable(drawable);
                } else {
                    checkImg = AppSignature.getResourceId(context, checkedImgPath);
                }
            } else {
                String unCheckedImgPath = config.getUncheckedImgPath();
                drawable = AppSignature.loadDrawable(unCheckedImgPath);
                if (drawable != null) {
                    checkBox.setBackgroundDrawable(drawable);
                } else {
                    checkImg = AppSignature.getResourceId(context, unCheckedImgPath);
                }
            }
        } catch (Exception e) {
            checkImg = AppSignature.getResourceId(context, privacyChecked ? "umcsdk_check_image" : "umcsdk_uncheck_image");

        }
        // In setupLoginView the body is built before the privacy row, so loginButton exists here
        // and starts enabled exactly when privacy starts checked. With hint toasts enabled, its
        // state is left as buildLoginButton set it.
        if (loginButton != null && !config.isEnableHintToast()) {
            loginButton.setEnabled(privacyChecked);
        }

        // 0 means a drawable was applied directly or no resource matched; only a real id replaces
        // the background.
        if (checkImg != 0) {
            checkBox.setBackgroundResource(checkImg);
        }
        // A hidden checkbox is GONE, so the user cannot change it and consent stays at
        // privacyChecked.
        if (config.isPrivacyCheckboxHidden()) {
            checkBox.setVisibility(View.GONE);
            checkBox.setOnClickListener(null);
        }

        return checkBox;
    }

    /**
     * Builds the logo. A -1 X offset centers it horizontally; otherwise it aligns left with that
     * margin. A bottom offset other than -1 anchors it to the bottom and drops the Y offset;
     * otherwise it goes below the nav bar id with the Y offset as top margin. With no resource
     * name the app icon is shown; with one, the name is tried as a resource and then as a loadable
     * drawable. If no image results, NotFoundException is thrown, which setupLoginView turns into
     * a false return.
     */
    private ImageView buildLogoView(Context cxt, final JVerifyUIConfig config) {
        ImageView logo = new ImageView(cxt);
        LayoutParams lp = new LayoutParams(
                dp2px(cxt, config.getLogoWidth()),
                dp2px(cxt, config.getLogoHeight()));
        int offsetBottomY, offsetX, offsetY;

        offsetX = config.getLogoOffsetX();
        offsetY = config.getLogoOffsetY();
        offsetBottomY = config.getLogoOffsetBottomY();
        if (config.getLogoOffsetX() != -1) {
            // -1 is RelativeLayout.TRUE, the value used for rules that take no anchor view.
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        } else {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            offsetX = 0;
        }
        if (config.getLogoOffsetBottomY() != -1) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            offsetY = 0;
        } else {
            lp.addRule(RelativeLayout.BELOW, WIDGET_ID_NAV_BAR);
            offsetBottomY = 0;
        }
        lp.setMargins(dp2px(cxt, offsetX),
                dp2px(cxt, offsetY),
                0,
                dp2px(cxt, offsetBottomY));
        logo.setLayoutParams(lp);

        logo.setId(WIDGET_ID_LOGO);
        // INVISIBLE keeps the logo's space, and returning here skips the image lookup, so a hidden
        // logo cannot reach the NotFoundException below.
        if (config.isLogoHidden()) {
            logo.setVisibility(View.INVISIBLE);
            return logo;
        }
        Drawable logoImage = AppSignature.getAppIcon(cxt);
        String resName = config.getLogoResName();
        int res = 0;
        if (!TextUtils.isEmpty(resName)) {
            try {
                res = AppSignature.getResourceId(cxt, resName);
                logoImage = cxt.getResources().getDrawable(res);
            } catch (Throwable e) {
                Logger.debug(TAG, "logo Image :" + resName + " not found, error is:" + e);
                // This replaces the app icon, so a missing named image falls back only to the name
                // loaded as a drawable.
                logoImage = AppSignature.loadDrawable(resName);
            }
        }

        if (res != 0) {
            logo.setBackgroundResource(res);
        } else if (logoImage != null) {
            logo.setBackgroundDrawable(logoImage);
        } else {
            throw new Resources.NotFoundException("app icon resource not found ");
        }


        return logo;
    }

    /**
     * Builds the 49dp nav bar at the parent's top, holding the return button and a centered title.
     * The button sits left by default; a right offset other than -1 moves it to the right edge and
     * drops the left offset, and a -1 Y offset centers it vertically. The transparent and hidden
     * settings are applied last, so they override the nav color and visibility set earlier.
     */
    static RelativeLayout buildNavBar(Context cxt,
                                      final JVerifyUIConfig config,
                                      OnClickListener clickReturn) {

        RelativeLayout navBar = new RelativeLayout(cxt);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                dp2px(cxt, 49));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        navBar.setLayoutParams(layoutParams);

        ImageButton imageButton = new ImageButton(cxt);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dp2px(cxt, config.getNavReturnBtnWidth()),
                dp2px(cxt, config.getNavReturnBtnHeight()));
        int offsetLeft, offsetY, offsetRight;
        offsetLeft = config.getNavReturnBtnOffsetX();
        offsetY = config.getNavReturnBtnOffsetY();
        offsetRight = config.getNavReturnBtnRightOffsetX();
        if (config.getNavReturnBtnOffsetY() == -1) {
            params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            offsetY = 0;
        }
        if (config.getNavReturnBtnRightOffsetX() == -1) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            offsetRight = 0;
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            offsetLeft = 0;
        }
        params.setMargins(dp2px(cxt, offsetLeft),
                dp2px(cxt, offsetY),
                dp2px(cxt, offsetRight),
                0);

        imageButton.setLayoutParams(params);
        if (clickReturn != null) {
            imageButton.setOnClickListener(clickReturn);
        }

        imageButton.setId(WIDGET_ID_RETURN);

        // Clears the button's default background before any configured image is applied.
        imageButton.setBackgroundColor(0);

        if (config.isNavReturnBtnHidden()) {
            imageButton.setVisibility(View.GONE);
        }

        TextView navTitle = new TextView(cxt);
        RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        paramsTitle.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        navTitle.setLayoutParams(paramsTitle);

        navTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getNavTextSize());
        navTitle.getPaint().setFakeBoldText(config.isNavTextBold());

        navBar.addView(imageButton);
        navBar.addView(navTitle);

        navBar.setId(WIDGET_ID_NAV_BAR);
        navBar.setBackgroundColor(config.getNavColor());
        navTitle.setText(config.getNavText());
        navTitle.setTextColor(config.getNavTextColor());

        // A drawable loaded from the return image path becomes the background, while a resource id
        // is set as the button's image, which CENTER_CROP then scales. Any exception falls back to
        // the umcsdk_return_bg resource.
        int res = 0;
        try {
            String resName = config.getNavReturnImgPath();
            Drawable backgroundRes = AppSignature.loadDrawable(resName);
            if (backgroundRes != null) {
                imageButton.setBackgroundDrawable(backgroundRes);
            } else {
                res = AppSignature.getResourceId(cxt, resName);
            }
        } catch (Exception e) {
            res = AppSignature.getResourceId(cxt, "umcsdk_return_bg");
        }
        if (res != 0) {
            imageButton.setImageResource(res);
        }
        imageButton.setScaleType(ScaleType.CENTER_CROP);

        //透明导航栏时背景透明
        if (config.isNavTransparent()) {
            navBar.setBackgroundColor(0);
        }

        if (config.isNavHidden()) {
            navBar.setVisibility(View.GONE);
        }
        return navBar;
    }

    /**
     * Builds the login button as a RelativeLayout, so its label stays centered while the built-in
     * spinner can sit at its right edge. Positioning follows the logo's rules: a -1 X offset
     * centers it, and a bottom offset other than -1 anchors it to the bottom and drops the Y
     * offset. The background comes from the configured path as a drawable, else as a resource
     * name, else, on any Throwable, from umcsdk_login_btn_bg.
     */
    private RelativeLayout buildLoginButton(Context cxt, final JVerifyUIConfig config,
                                            boolean loginDisabled, OnClickListener clickLogin) {
        RelativeLayout loginButton = new RelativeLayout(cxt);
        LayoutParams lp = new LayoutParams(
                dp2px(cxt, config.getLogBtnWidth()),
                dp2px(cxt, config.getLogBtnHeight()));

        int offsetBottomY, offsetX, offsetY;
        offsetX = config.getLogBtnOffsetX();
        offsetY = config.getLogBtnOffsetY();
        offsetBottomY = config.getLogBtnBottomOffsetY();

        if (config.getLogBtnOffsetX() != -1) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            offsetX = 0;
        }
        if (config.getLogBtnBottomOffsetY() != -1) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            offsetY = 0;
        } else {
            lp.addRule(RelativeLayout.BELOW, WIDGET_ID_NAV_BAR);
            offsetBottomY = 0;
        }
        lp.setMargins(dp2px(cxt, offsetX),
                dp2px(cxt, offsetY),
                0,
                dp2px(cxt, offsetBottomY));
        loginButton.setLayoutParams(lp);
        loginButton.setId(WIDGET_ID_LOGIN_BTN);

        LayoutParams loginTextLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loginTextLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView loginBtnText = new TextView(cxt);
        loginBtnText.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getLogBtnTextSize());
        loginBtnText.setLayoutParams(loginTextLP);
        loginBtnText.setText(config.getLogBtnText());
        loginBtnText.setTextColor(config.getLogBtnTextColor());
        loginBtnText.getPaint().setFakeBoldText(config.isLogBtnTextBold());

        loginButton.addView(loginBtnText);
        int res = 0;
        try {
            String bgResName = config.getLogBtnBackgroundPath();
            Drawable bgDrawable=AppSignature.loadDrawable(bgResName);
            if (bgDrawable != null) {
                loginButton.setBackgroundDrawable(bgDrawable);
            } else {
                res = AppSignature.getResourceId(cxt, bgResName);
            }
        } catch (Throwable e) {
            res = AppSignature.getResourceId(cxt, "umcsdk_login_btn_bg");
        }

        if (res != 0) {
            loginButton.setBackgroundResource(res);
        }

        if (clickLogin != null) {
            loginButton.setOnClickListener(clickLogin);
        }
        // Initial state comes from loginDisabled; buildCheckBox runs later and may set it again to
        // match the checkbox.
        loginButton.setEnabled(!loginDisabled);
        return loginButton;
    }


    /**
     * Groups the phone number, slogan and login button in a full-width container at the parent's
     * top, whose height wraps them. It stores the button in loginButton for later state changes.
     */
    private RelativeLayout buildBodyLayout(Context cxt, boolean loginDisabled) {
        RelativeLayout bodyLayout = new RelativeLayout(cxt);
        bodyLayout.setId(WIDGET_ID_BODY);
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        bodyLayout.setLayoutParams(lp);
        bodyLayout.addView(buildNumberView(cxt));
        bodyLayout.addView(buildSloganView(cxt, config, operator));

        loginButton = buildLoginButton(cxt, config, loginDisabled, loginClickListener);

        // With a custom loading view configured, no spinner is made and loadingView stays null;
        // addLoadingView adds the custom view later.
        if (config.getCustomLoadingView() == null) {
            loadingView = createLoadingView(cxt);
            loginButton.addView(loadingView);
        }
        bodyLayout.addView(loginButton);

        return bodyLayout;
    }

    /**
     * Builds the slogan naming the operator's authentication service; OPERATOR_TEST_UI or null
     * leaves the text empty. A bottom offset other than -1 anchors it to the body container's
     * bottom and drops the Y offset; otherwise it aligns to the top with the Y offset as margin.
     */
    private TextView buildSloganView(Context cxt, JVerifyUIConfig config, Operator operator) {
        TextView slogan = new TextView(cxt);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int offsetBottomY, offsetX, offsetY;
        offsetX = config.getSloganOffsetX();
        offsetY = config.getSloganOffsetY();
        offsetBottomY = config.getSloganBottomOffsetY();
        if (config.getSloganOffsetX() != -1) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            offsetX = 0;
        }
        if (config.getSloganBottomOffsetY() != -1) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            offsetY = 0;
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            offsetBottomY = 0;
        }
        lp.setMargins(dp2px(cxt, offsetX),
                dp2px(cxt, offsetY),
                0,
                dp2px(cxt, offsetBottomY));
        slogan.setLayoutParams(lp);
        slogan.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getSloganTextSize());
        slogan.setTextColor(config.getSloganTextColor());
        slogan.setId(WIDGET_ID_SLOGAN);
        //显示"XXXX提供认证服务"
        if (operator == Operator.OPERATOR_CU) {
            slogan.setText("中国联通提供认证服务");
        } else if (operator == Operator.OPERATOR_CT) {
            slogan.setText("天翼账号提供认证服务");
        } else if (operator == Operator.OPERATOR_CM) {
            slogan.setText("中国移动提供认证服务");
        }

        if (config.isSloganHidden()) {
            slogan.setVisibility(View.GONE);
        }
        slogan.getPaint().setFakeBoldText(config.isSloganTextBold());
        return slogan;
    }


    /**
     * Deletes every character matched by the class of ASCII and full-width punctuation, then trims
     * the ends, while inner spaces stay. For example, "Terms of Service!" becomes "Terms of
     * Service". Used for the privacy page title.
     */
    public static String stripPunctuation(String input) {
        String regEx = "[`~!@#$%^&*()+=|{}:;\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？']";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(input);
        return m.replaceAll("").trim();
    }

    /**
     * Shapes the activity window as a dialog, using the dim amount, width, height and X offset
     * from the config. A bottom dialog uses BOTTOM gravity and ignores the Y offset; otherwise it
     * is centered and shifted by the Y offset.
     */
    private void applyDialogWindow(Activity activity, final JVerifyUIConfig config) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.setDimAmount(config.getDimAmount());
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = dp2px(activity.getApplicationContext(), config.getDialogWidth());
        params.height = dp2px(activity.getApplicationContext(), config.getDialogHeight());
        params.x = dp2px(activity, config.getDialogOffsetX());
        // 设置显示位置
        if (config.isDialogBottom()) {
            params.gravity = Gravity.BOTTOM;
        } else {
            params.gravity = Gravity.CENTER;
            params.y = dp2px(activity, config.getDialogOffsetY());
        }
        window.setAttributes(params);
    }

    /**
     * Moves each custom view flagged inNavBar into the nav bar, first detaching it from any
     * earlier parent, because a view can have only one parent. Clicks go to the item's own
     * clickCallback with this context. A failure on one item is logged and the loop continues with
     * the next.
     */
    private void addNavCustomViews(final Context context, RelativeLayout navBar, JVerifyUIConfig config) {
        List<CustomViewItem> customViewItems = config.getCustomViews();
        for (final CustomViewItem item : customViewItems) {
            try {
                final View view = item.view;
                if (item.inNavBar && navBar != null) {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JVerifyUIClickCallback callback = item.clickCallback;
                            if (callback != null) {
                                callback.onClicked(context, view);
                            }
                        }
                    });
                    ViewParent viewParent = view.getParent();
                    if (viewParent instanceof ViewGroup) {
                        ((ViewGroup) viewParent).removeView(view);
                    }
                    navBar.addView(view);
                }
            } catch (Throwable e) {
                Logger.warn(TAG, "addNavCustomView error:" + e);
            }

        }
    }

    /**
     * Configures the window's system bars in a fixed order: fullscreen flag, status bar look,
     * status icon tone, then the virtual button bar. The status bar becomes transparent when
     * asked, or when the nav bar is transparent and the status bar follows it outside dialog mode.
     * On API 19 and 20 this uses the translucent flag; from API 21 it uses a transparent color
     * drawn behind the content. Otherwise, from API 21, the status bar takes navColor when
     * following the nav bar outside dialog mode, black when not following, and is left unchanged
     * when following in dialog mode.
     */
    public static void applyWindowFlags(Window window, boolean hideStatusBar,
                                        boolean statusBarTransparent, boolean isNavTransparent,
                                        boolean isStatusBarColorFollowNavColor, boolean isDialogMode,
                                        boolean statusBarDarkColor,
                                        boolean virtualButtonTransparent, int navColor, int virtualButtonColor) {

        if (hideStatusBar) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Clears any translucent status flag from an earlier call, so only the transparent
            // branch below can set it again.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //Android 4.4以上支持透明状态栏
        //透明状态栏，或透明导航栏且状态栏跟随导航栏颜色时，状态栏设为透明
        if (statusBarTransparent || (isNavTransparent && isStatusBarColorFollowNavColor && !isDialogMode)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            } else {
                //Android 5.0 (API 21)以上支持沉浸式透明状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //设置系统状态颜色
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isStatusBarColorFollowNavColor && !isDialogMode) {
                //设置系统状态颜色
                window.setStatusBarColor(navColor);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                }
            } else if (!isStatusBarColorFollowNavColor) {
                window.setStatusBarColor(Color.BLACK);
            }
        }
        //设置电池区域为暗色
        int flags = window.getDecorView().getSystemUiVisibility();
        // flags is read after the branch above may have added LAYOUT_FULLSCREEN and LAYOUT_STABLE,
        // so those bits survive while only the light-status-bar bit is toggled. LIGHT_STATUS_BAR
        // gives dark status icons; below API 23 the icon tone is left as is.
        if (statusBarDarkColor) {
            //6.0设置黑色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(
                        flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(
                        flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        //设置底部虚拟按键颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && virtualButtonTransparent) {
            // Reached only when virtual buttons are set transparent. It clears the translucent
            // navigation flag that setupLoginView adds, colors the bar with virtualButtonColor and
            // lays content out beneath it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(virtualButtonColor);
            window.getDecorView().setSystemUiVisibility(
                    window.getDecorView().getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }


    /**
     * Adds each bottom-view item straight to the root layout, detaching it from any earlier
     * parent. Clicks go to the item's clickCallback with the layout's context, and each view keeps
     * its own layout params. It is called before the nav bar and body are added, so those later
     * children draw over it where they overlap. A failing item is logged and skipped.
     */
    private void addBottomViews(final RelativeLayout layout, JVerifyUIConfig config) {
        List<CustomViewItem> customViewItems = config.getBottomViewList();
        for (final CustomViewItem item : customViewItems) {
            try {
                final View view = item.view;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JVerifyUIClickCallback callback = item.clickCallback;
                        if (callback != null) {
                            callback.onClicked(layout.getContext(), view);
                        }
                    }
                });
                ViewParent viewParent = view.getParent();
                if (viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(view);
                }
                layout.addView(view);
            } catch (Throwable e) {
                Logger.warn(TAG, "addBottomView error:" + e);
            }
        }
    }

    /**
     * Adds custom views not flagged inNavBar to the given layout. Unlike the nav and bottom
     * variants, a click goes to uiCallback with the whole item, not to the item's clickCallback.
     * uiCallback is captured when this runs, so a later setUiCallback does not reach these
     * listeners. Failing items are logged and skipped.
     */
    private static void addCustomViews(RelativeLayout layout, JVerifyUIConfig config, final UiCallback uiCallback) {
        List<CustomViewItem> customViewItems = config.getCustomViews();
        for (final CustomViewItem item : customViewItems) {
            try {
                final View view = item.view;
                if (!item.inNavBar) {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (uiCallback != null) {
                                uiCallback.onCustomViewClicked(item);
                            }
                        }
                    });
                    ViewParent viewParent = view.getParent();
                    if (viewParent instanceof ViewGroup) {
                        ((ViewGroup) viewParent).removeView(view);
                    }
                    layout.addView(view);
                }
            } catch (Throwable e) {
                Logger.warn(TAG, "addCustomView error:" + e);
            }

        }
    }

    private static void loadVideoPoster(VideoPlayerView videoView, Context context, String path, Uri uri) {
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                return;
            }

            Bitmap bit = null;
            MediaMetadataRetriever media = new MediaMetadataRetriever();

            try {
                media.setDataSource(context, uri);
                bit = media.getFrameAtTime();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Release sits in finally so the retriever is freed even when setDataSource or
                // frame extraction throws.
                try {
                    media.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            BitmapDrawable bmpDrawable = new BitmapDrawable(context.getResources(), bit);
            // setBackground exists from API 16; older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                videoView.setBackground(bmpDrawable);
            } else {
                videoView.setBackgroundDrawable(bmpDrawable);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the background video on videoView; a null view or an empty path does nothing. The
     * poster is bgImage loaded as a drawable, else bgImage used as a resource name. If that
     * throws, or bgImage is empty, the poster is a frame from the video. Once prepared, playback
     * loops and the poster is cleared to transparent when the first video frame renders. Errors
     * are only logged.
     */
    public static void setupVideoBackground(final VideoPlayerView videoView, Context context, String path, String bgImage) {
        if (videoView == null) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final Context appCtx = context.getApplicationContext();
        try {
            Uri uri;
            uri = Uri.parse(path);
            videoView.setVideoURI(uri);
            //设置视频View是否可见
            videoView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(bgImage)) {
                try {
                    Drawable tempDrawable = AppSignature.loadDrawable(bgImage);
                    if (tempDrawable != null) {
                        videoView.setBackgroundDrawable(tempDrawable);
                    } else {

                        videoView.setBackgroundResource(AppSignature.getResourceId(appCtx, bgImage));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    loadVideoPoster(videoView, appCtx, path, uri);
                }
            } else {
                loadVideoPoster(videoView, appCtx, path, uri);
            }
            videoView.start();

            Logger.debug(TAG, "videoView:" + videoView);
            //循环播放添加下面代码
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Logger.debug(TAG, "onCompletion:mp:" + mp);
                    // Playback is started again on completion, and the logging-only info listener
                    // set next replaces the one installed in onPrepared.
                    videoView.start();
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            Logger.debug(TAG, "onCompletion onInfo:mp:" + mp + ",what:" + what + ",extra:" + extra);
                            return false;
                        }
                    });
                }
            });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    //设置循环播放
                    mp.setLooping(true);
                    Logger.debug(TAG, "onPrepared:mp:" + mp);
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            Logger.debug(TAG, "onPrepared onInfo:mp:" + mp + ",what:" + what + ",extra:" + extra);
                            //开始渲染画面后去掉背景图
                            if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                                videoView.setBackgroundColor(Color.TRANSPARENT);
                            }
                            // Returning true marks the info event as handled.
                            return true;
                        }
                    });
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.error(TAG, "onError:mp:" + mp + ",what:" + what + ",extra:" + extra);
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    /**
     * Shows phoneNumber centered in a box of the configured size. It is positioned like the logo:
     * a -1 X offset centers it horizontally. A bottom offset other than -1 anchors it to the
     * bottom and drops the Y offset; otherwise the Y offset is the top margin below the nav bar
     * id.
     */
    private TextView buildNumberView(Context cxt) {
        TextView phoneNum = new TextView(cxt);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                dp2px(cxt, config.getNumberFieldWidth()),
                dp2px(cxt, config.getNumberFieldHeight()));
        int offsetBottomY, offsetX, offsetY;
        offsetX = config.getNumberOffsetX();
        offsetY = config.getNumFieldOffsetY();
        offsetBottomY = config.getNumberFieldOffsetBottomY();
        if (config.getNumberOffsetX() != -1) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            offsetX = 0;
        }
        if (config.getNumberFieldOffsetBottomY() != -1) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            offsetY = 0;
        } else {
            lp.addRule(RelativeLayout.BELOW, WIDGET_ID_NAV_BAR);
            offsetBottomY = 0;
        }
        lp.setMargins(dp2px(cxt, offsetX),
                dp2px(cxt, offsetY),
                0,
                dp2px(cxt, offsetBottomY));

        phoneNum.setGravity(Gravity.CENTER);
        phoneNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getNumberSize());
        phoneNum.setText(phoneNumber);
        phoneNum.setId(WIDGET_ID_NUMBER);
        phoneNum.setTextColor(config.getNumberColor());
        phoneNum.setLayoutParams(lp);
        phoneNum.getPaint().setFakeBoldText(config.isNumberTextBold());
        return phoneNum;
    }

    /**
     * Builds the clause text as the prefix, each bean's text in order, then the suffix, with every
     * bean name made clickable through buildPrivacySpan. The operator's built-in clause is put at
     * position 0 unless the config list already starts with a clause of the same name;
     * OPERATOR_TEST_UI gets no built-in clause. Each call creates one LoginDialog, which all
     * clause links share to show the clicked page.
     */
    private TextView buildPrivacyView(Context cxt, JVerifyUIConfig config, Operator operator) {
        TextView privacyDesc = new TextView(cxt);
        privacyDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getPrivacyTextSize());
        privacyDesc.setTextColor(config.getClauseBaseColor());
        privacyDesc.getPaint().setUnderlineText(config.isPrivacyUnderlineText());
        privacyDesc.setId(WIDGET_ID_PRIVACY);

        final String url;

        //custom privacy
        List<PrivacyBean> list = config.getPrivacyBeanList();
        // A null or empty list becomes a fresh list, so the built-in clause can still be inserted.
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
        }

        final PrivacyBean sdkPrivacyBean;
        if (operator == Operator.OPERATOR_CT) {
            sdkPrivacyBean = new PrivacyBean("天翼账号服务与隐私协议", "https://ctaccount.21cn.com/agreementList.html?hidetop=true&appKey=", "", "");
        } else if (operator == Operator.OPERATOR_CU) {
            sdkPrivacyBean = new PrivacyBean("联通统一认证服务条款", "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true", "", "");
        } else if (operator == Operator.OPERATOR_CM) {
            sdkPrivacyBean = new PrivacyBean("中国移动认证服务条款", "https://wap.cmpassport.com/resources/html/contract.html", "", "");
        } else {
            sdkPrivacyBean = null;
        }

        // Only the displayed text gets the 《》 marks; the name used for the duplicate check and the
        // page title stays bare.
        if (sdkPrivacyBean != null && config.isPrivacyWithBookTitleMark()) {
            sdkPrivacyBean.setText("《" + sdkPrivacyBean.getName() + "》");
        }

        if (sdkPrivacyBean != null) {
            if (list.size() > 0) {
                PrivacyBean first = list.get(0);
                // Comparing names with the first entry keeps the built-in clause from appearing
                // twice when the config list already leads with it.
                if (first != null && !sdkPrivacyBean.getName().equals(first.getName())) {
                    list.add(0, sdkPrivacyBean);
                }
            } else {
                list.add(0, sdkPrivacyBean);
            }

        }

        // Must follow the order buildPrivacySpan walks, or the clickable ranges shift onto the
        // wrong characters.
        StringBuilder sb = new StringBuilder();
        sb.append(config.getPrivacyClauseStart());
        for (PrivacyBean bean : list) {
            sb.append(bean.getText());
        }
        sb.append(config.getPrivacyClauseEnd());

        if (operator == Operator.OPERATOR_CT) {
            url = "https://ctaccount.21cn.com/agreementList.html?hidetop=true&appKey=";
        } else if (operator == Operator.OPERATOR_CU) {
            url = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
        } else if (operator == Operator.OPERATOR_CM) {
            url = "https://wap.cmpassport.com/resources/html/contract.html";
        } else {
            url = "";
        }
        final LoginDialog dialog = new LoginDialog(cxt, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dia, int keyCode, KeyEvent event) {
                // Only the first back event counts, not auto-repeats. The dialog is dismissed for
                // every operator except OPERATOR_CM, and returning false leaves the event to the
                // dialog's normal key handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (!"https://wap.cmpassport.com/resources/html/contract.html".equals(url)) {
                        dialog.dismiss();
                    }
                }
                return false;
            }
        });

        privacyDesc.setText(buildPrivacySpan(config, operator, sb.toString(), url, dialog, list));
        // Adds 8 extra pixels between lines, with a multiplier of 1.
        privacyDesc.setLineSpacing(8, 1f);
        //去掉点击时的背景色
        privacyDesc.setHighlightColor(cxt.getResources().getColor(android.R.color.transparent));
        // 设置该行代码后TextView才能响应超链接
        privacyDesc.setMovementMethod(LinkMovementMethod.getInstance());
        privacyDesc.getPaint().setFakeBoldText(config.isPrivacyTextBold());
        if (config.isPrivacyTextGravityCenter()) {
            privacyDesc.setGravity(Gravity.CENTER);
        }

        return privacyDesc;
    }

    /**
     * Adds the custom loading view to the body hidden, detaching it from any earlier parent so the
     * same view can be reused when the page is rebuilt; showLoading makes it visible. Errors are
     * logged, not rethrown.
     */
    private static void addLoadingView(RelativeLayout layout, JVerifyUIConfig uiConfig) {
        try {
            View view = uiConfig.getCustomLoadingView();
            if (view != null) {
                ViewParent viewParent = view.getParent();
                if (viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(view);
                }
                view.setVisibility(View.GONE);
                layout.addView(view);
            }
        } catch (Throwable e) {
            Logger.warn(TAG, "addContentCustomLoadingView error:" + e);
        }
    }

    /**
     * Creates the built-in spinner with the umcsdk_load_dot_white background, hidden until
     * showLoading. It is a child of the login button's RelativeLayout, so it is centered
     * vertically on the button and kept 12dp from its right edge.
     */
    private LoadingView createLoadingView(Context context) {
        LoadingView loadingView = new LoadingView(context);
        int resId = AppSignature.getResourceId(context, "umcsdk_load_dot_white");
        loadingView.setBackgroundResource(resId);
        loadingView.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        params.rightMargin = dp2px(context, 12);
        loadingView.setLayoutParams(params);
        return loadingView;
    }

    /**
     * Undoes any dialog sizing: full width and height, no offsets, centered gravity. Removing the
     * window background lets the root layout's background show.
     */
    private void setFullScreenWindow(Activity activity) {//窗口铺满屏幕
        activity.getWindow().setBackgroundDrawable(null);
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    public JVerifyUIConfig getConfig() {
        return config;
    }

    /**
     * Shows a hint only when hint toasts are enabled: the config's own Toast if one is set, else a
     * short default prompt on the application context. With hint toasts disabled, nothing happens.
     */
    public void showHintToast(Context activity) {
        if (activity == null) {
            return;
        }
        Toast toast = null;
        if (config.isEnableHintToast() && config.getHintToast() == null) {
            toast = Toast.makeText(activity.getApplicationContext(), "请点击同意协议", Toast.LENGTH_SHORT);
        } else if (config.isEnableHintToast() && config.getHintToast() != null) {
            toast = config.getHintToast();
        }
        if (toast != null) {
            toast.show();
        }

    }

    public void setUiCallback(UiCallback callback) {
        this.uiCallback = callback;
    }

    /**
     * Keeps loginDisabled as the inverse of the button state.
     */
    public void setLoginEnabled(boolean enable) {
        loginDisabled = !enable;
        loginButton.setEnabled(enable);
    }


    /**
     * Builds the whole page and sets it as the activity's content. Window flags and the background
     * are handled first. The nav bar, body and privacy row are built in one try, and any Throwable
     * there is logged and gives false, with the partly built layout already set as content.
     * Returns true when everything was added.
     */
    public boolean setupLoginView(final Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Adds translucent navigation up front; applyWindowFlags clears it again only when
            // virtual buttons are set transparent.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        applyWindowFlags(activity.getWindow(), config.isStatusBarHidden(),
                config.isStarusBarTransparent(), config.isNavTransparent(),
                config.isStatusBarColorWithNav(), config.isDialogMode(),
                config.isStatusBarDarkMode(),
                config.isVirtualButtonTransparent(), config.getNavColor(), config.getVirtualButtonColor());

        rootLayout = new RelativeLayout(activity);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        boolean hasBackgroundView = false;


        try {
            String videoPath = config.getAuthBGVideoPath();
            // Video is the first background choice; a failure here is logged, and the GIF and
            // image steps still run.
            if (!TextUtils.isEmpty(videoPath)) {
                videoView = new VideoPlayerView(activity.getApplicationContext());
                videoView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                setupVideoBackground(videoView, activity.getApplicationContext(), videoPath, config.getAuthBGVideoImgPath());
                // Added as the root's first child, so everything added later draws over the video.
                rootLayout.addView(videoView);
                hasBackgroundView = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            String gifPath = config.getAuthBGGifPath();
            // A GIF is tried only when there is no video: first the path as a resource id, then,
            // if that throws, the path itself.
            if (!hasBackgroundView && !TextUtils.isEmpty(gifPath)) {
                GifView gifView = new GifView(activity.getApplicationContext());
                try {
                    gifView.setGifImage(AppSignature.getResourceId(activity, gifPath));
                } catch (Throwable e) {
                    e.printStackTrace();
                    gifView.setGifImage(gifPath);
                }

                gifView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                ));
                rootLayout.addView(gifView);

                hasBackgroundView = true;

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            String bgImg = config.getAuthBGImgPath();
            // The else branch also runs when a video or GIF exists, so white sits behind them; any
            // error here also ends in white.
            if (!hasBackgroundView && !TextUtils.isEmpty(bgImg)) {
                Drawable drawable = AppSignature.loadDrawable(bgImg);
                if (drawable != null) {
                    rootLayout.setBackgroundDrawable(drawable);
                } else {
                    int id;
                    id = AppSignature.getResourceId(activity, bgImg);
                    rootLayout.setBackgroundResource(id);
                }
            } else {
                rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        } catch (Throwable e) {
            rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        activity.setContentView(rootLayout);

        // 布局适配系统窗口(状态栏)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Padding for system windows keeps content below the status bar, and clipToPadding
            // stops children drawing into that padding.
            rootLayout.setFitsSystemWindows(true);
        }

        rootLayout.setClipToPadding(true);

        addBottomViews(rootLayout, config);


        try {

            RelativeLayout navBar = null;

            // The nav bar exists only in full-screen mode. In dialog mode navBar stays null and
            // nav custom views are skipped.
            if (!config.isDialogMode()) {
                setFullScreenWindow(activity);
                navBar = buildNavBar(activity, config, loginClickListener);
                rootLayout.addView(navBar);
            } else {
                applyDialogWindow(activity, config);
            }

            //body布局(logo+号码/登录按钮+隐私条款)
            RelativeLayout bodyLayout = new RelativeLayout(activity);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // In dialog mode no view has the nav bar id, so this rule has no anchor and the body
            // starts at the root's top.
            lp.addRule(RelativeLayout.BELOW, WIDGET_ID_NAV_BAR);
            bodyLayout.setLayoutParams(lp);
            rootLayout.addView(bodyLayout);

            addNavCustomViews(activity, navBar, config);

            // Logo, then body, then privacy row: the body creates loginButton, which the privacy
            // row's checkbox and listener need.
            bodyLayout.addView(buildLogoView(activity, config));
            bodyLayout.addView(buildBodyLayout(activity, loginDisabled));


            // On each toggle, when hint toasts are off, the login button follows the box. The
            // checkbox image is swapped using the same lookup order as buildCheckBox, an event is
            // reported, and then checkedChangeListener is called.
            bodyLayout.addView(buildPrivacyLayout(activity, config, operator, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                    int checkImg = 0;
                    Context context = checkBox.getContext();
                    boolean enableToast = config.isEnableHintToast();
                    if (isChecked) {

                        // Enables the button only while loginDisabled is false, so
                        // setLoginEnabled(false) still holds after the box is ticked.
                        if (!enableToast && !loginDisabled) {
                            loginButton.setEnabled(true);
                        }

                        try {
                            String checkedImgPath = config.getCheckedImgPath();
                            Drawable checkedDrawable = AppSignature.loadDrawable(checkedImgPath);
                            // setBackground needs API 16, so older versions fall back to the path
                            // as a resource name even when the drawable loaded.
                            if (checkedDrawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                checkBox.setBackground(checkedDrawable);
                            } else {
                                checkImg = AppSignature.getResourceId(context, checkedImgPath);
                            }
                        } catch (Exception e) {
                            checkImg = AppSignature.getResourceId(context, "umcsdk_check_image");
                        }
                        AuthPageEventManager.notifyEvent(6, "checkbox checked.");

                    } else {
                        // Unchecking disables the button regardless of loginDisabled.
                        if (!enableToast) {
                            loginButton.setEnabled(false);
                        }
                        try {
                            String uncheckedImgPath = config.getUncheckedImgPath();
                            Drawable drawable = AppSignature.loadDrawable(uncheckedImgPath);
                            if (drawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                checkBox.setBackground(drawable);
                            } else {
                                checkImg = AppSignature.getResourceId(context, uncheckedImgPath);
                            }
                        } catch (Exception e) {
                            checkImg = AppSignature.getResourceId(context, "umcsdk_uncheck_image");
                        }
                        AuthPageEventManager.notifyEvent(7, "checkbox unchecked.");
                    }
                    if (checkImg != 0) {
                        checkBox.setBackgroundResource(checkImg);
                    }
                    if (checkedChangeListener != null) {
                        checkedChangeListener.onCheckedChanged(checkBox, isChecked);
                    }
                }
            }));

            //添加页面(Activity)上的自定义布局
            addCustomViews(bodyLayout, config, uiCallback);

            //添加页面(Activity)上的自定义布局loadingView
            addLoadingView(bodyLayout, config);

        } catch (Throwable e) {
            Logger.warn(TAG, "UI资源加载异常 :" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Empties the lists returned by getCustomViews and getBottomViewList in place; null lists are
     * skipped.
     */
    public void clearCustomViews() {
        List<CustomViewItem> customViewItems = config.getCustomViews();
        if (customViewItems != null) {
            customViewItems.clear();
        }
        List<CustomViewItem> bottomViewList = config.getBottomViewList();
        if (bottomViewList != null) {
            bottomViewList.clear();
        }
    }

    /**
     * Does nothing when no background video was built; resumeVideo starts it again.
     */
    public void pauseVideo(Activity context) {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Shows the built-in spinner, or else the custom loading view with the config's animation when
     * one is set. It also makes the login button unclickable for as long as loading lasts.
     */
    public void showLoading() {
        if (loadingView != null) {
            loadingView.startLoading();
        } else {
            View view = config.getCustomLoadingView();
            Animation animation = config.getLoadingAnimation();
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                if (animation != null) {
                    view.startAnimation(animation);
                }
            }
        }
        loginButton.setClickable(false);

    }

    public void resumeVideo(Activity context) {
        if (videoView != null) {
            videoView.start();
        }
    }

    /**
     * Reverses showLoading: hides whichever loading view is in use, clears its animation and makes
     * the login button clickable again.
     */
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
        } else {
            View view = config.getCustomLoadingView();
            if (view != null) {
                view.setVisibility(View.GONE);
                view.clearAnimation();
            }
        }
        loginButton.setClickable(true);
    }

    /**
     * Like hideLoading, except that with no built-in spinner and no custom loading view it returns
     * before touching the login button.
     */
    public void dismissLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
        } else {
            View view = config.getCustomLoadingView();
            if (view == null) {
                return;
            }
            view.setVisibility(View.GONE);
            view.clearAnimation();
        }
        loginButton.setClickable(true);
    }
}
