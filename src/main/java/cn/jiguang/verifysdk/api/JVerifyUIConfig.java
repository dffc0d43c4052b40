/*
 * Holds every setting of the login page as private fields with fixed defaults, read through
 * getters and written only through the nested Builder, which fills one instance and returns it
 * from build(). CtLoginActivity fetches a config for each screen orientation and reads
 * privacyState from it when the page opens. Custom views go into two lists: body and navigation
 * views share one, bottom views use the other, and each is wrapped with its click callback and
 * close flag.
 */
package cn.jiguang.verifysdk.api;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import cn.jiguang.verifysdk.config.CustomViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Look of the one-tap login page, built by the host through {@link Builder}. Sizes and offsets are
 * dp; an offset of -1 is unset and lets the page place the view by its default rule.
 */
public class JVerifyUIConfig {
    /**
     * The four background sources start null and are stored exactly as passed; nothing in this
     * class picks one over another when several are set.
     */
    private String authBGGifPath;
    private String authBGImgPath;
    private String authBGVideoImgPath;
    private String authBGVideoPath;
    /**
     * The defaults are name strings, not resource ids, and a setter replaces the string as given.
     */
    private String checkedImgPath = "umcsdk_check_image";
    private String uncheckedImgPath = "umcsdk_uncheck_image";
    private String logBtnBackgroundPath = "umcsdk_login_btn_bg";
    /**
     * The default button, title and clause texts are fixed Chinese literals, so they do not follow
     * the device locale unless the host sets them.
     */
    private String logBtnText = "本机号码一键登录";
    private String logoResName;
    private String navReturnImgPath = "umcsdk_return_bg";
    private String navText = "登录";
    private String privacyClauseStart = "登录即同意";
    private String privacyClauseEnd = "并使用本机号码登录";
    /**
     * Colors are ARGB ints; every default here has alpha 0xff, so it stays fully opaque until the
     * host passes a color with a lower alpha.
     */
    private int clauseBaseColor = 0xff666666;
    private int clauseColor = 0xff1e88e5;
    /**
     * The dialog defaults to 300 by 400 dp, and its offsets start at 0 rather than the -1 the
     * other offsets use.
     */
    private int dialogWidth = 300;
    private int dialogHeight = 400;
    private int dialogOffsetX = 0;
    private int dialogOffsetY = 0;
    /**
     * Both animation ids start at -1, the same marker the offsets use for unset.
     */
    private int enterAnimResId = -1;
    private int exitAnimResId = -1;
    /**
     * The button's x offset starts unset, so it is placed horizontally by the default rule, while
     * its y offset is a fixed 230.
     */
    private int logBtnWidth = 290;
    private int logBtnHeight = 45;
    private int logBtnOffsetX = -1;
    private int logBtnOffsetY = 230;
    /**
     * Each element has a top-based and a bottom-based y offset in separate fields; by default only
     * the top-based one is set and the bottom one is -1.
     */
    private int logBtnBottomOffsetY = -1;
    private int logBtnTextColor = 0xffffffff;
    private int logBtnTextSize = 16;
    /**
     * Default vertical stack: the logo spans 50 to 120 dp (offset 50, height 70), the number field
     * sits at 160, the slogan at 195, and the button spans 230 to 275 (height 45). That leaves 40
     * dp between the logo's end and the number field.
     */
    private int logoWidth = 70;
    private int logoHeight = 70;
    private int logoOffsetX = -1;
    private int logoOffsetY = 50;
    private int logoOffsetBottomY = -1;
    private int navColor = 0xff1565c0;
    private int navReturnBtnWidth = 24;
    private int navReturnBtnHeight = 24;
    /**
     * The return button's left offset defaults to 12 and its right offset to -1, and the builder
     * stores both when either is changed.
     */
    private int navReturnBtnOffsetX = 12;
    private int navReturnBtnOffsetY = -1;
    private int navReturnBtnRightOffsetX = -1;
    private int navTextColor = 0xffffffff;
    private int navTextSize = 18;
    private int numberColor = 0xff333333;
    private int numberSize = 18;
    private int numberOffsetX = -1;
    /**
     * These start at -2, not the -1 of the offsets, and the builder passes either value through
     * unchanged.
     */
    private int numberFieldWidth = -2;
    private int numberFieldHeight = -2;
    private int numberFieldOffsetBottomY = -1;
    private int numFieldOffsetY = 160;
    private int privacyCheckboxSize = 15;
    private int privacyOffsetX = -1;
    private int privacyOffsetY = 20;
    /**
     * Here the plain offset is set to 20 and the Top variant is unset; for the logo, number field,
     * slogan and button, the Bottom variant is the unset one.
     */
    private int privacyTopOffsetY = -1;
    private int privacyTextSize = 12;
    private int sloganOffsetX = -1;
    private int sloganOffsetY = 195;
    private int sloganBottomOffsetY = -1;
    private int sloganTextColor = 0xff999999;
    private int sloganTextSize = 12;
    private int virtualButtonColor = -1;
    /**
     * All flags default to false except needCloseAnim and needStartAnim, which default to true.
     */
    private boolean dialogBottom = false;
    private boolean dialogMode = false;
    private boolean enableHintToast = false;
    private boolean logBtnTextBold = false;
    private boolean logoHidden = false;
    private boolean navHidden = false;
    private boolean navReturnBtnHidden = false;
    private boolean navTextBold = false;
    private boolean navTransparent = false;
    private boolean needCloseAnim = true;
    private boolean needStartAnim = true;
    private boolean numberTextBold = false;
    private boolean privacyCheckboxHidden = false;
    private boolean privacyCheckboxInCenter = false;
    private boolean privacyTextBold = false;
    private boolean privacyTextGravityCenter = false;
    private boolean privacyUnderlineText = false;
    private boolean privacyWithBookTitleMark = false;
    private boolean sloganHidden = false;
    private boolean sloganTextBold = false;
    private boolean starusBarTransparent = false;
    private boolean statusBarColorWithNav = false;
    private boolean statusBarDarkMode = false;
    private boolean statusBarHidden = false;
    private boolean virtualButtonTransparent = false;
    /**
     * Stored unclamped; the builder accepts any float.
     */
    private float dimAmount = 0.5f;
    /**
     * These three objects start null and are only filled through the builder.
     */
    private Toast hintToast;
    private Animation loadingAnimation;
    private View customLoadingView;
    /**
     * Default false, so CtLoginActivity opens with the checkbox unchecked, and a login click shows
     * the hint until the user checks it.
     */
    private boolean privacyState;
    /**
     * Stamped when the config object is created, which happens as soon as a Builder is
     * constructed, not when build() is called.
     */
    private long createTime = System.currentTimeMillis();
    /**
     * customViews takes both body and navigation views, told apart by a flag in each
     * CustomViewItem; bottomViewList holds only bottom views.
     */
    private List<CustomViewItem> customViews = new ArrayList<>();
    private List<CustomViewItem> bottomViewList = new ArrayList<>();
    /**
     * Replaced wholesale by setPrivacyNameAndUrlBeanList and never appended to by the builder.
     */
    private List<PrivacyBean> privacyBeanList = new ArrayList<>();

    public String getAuthBGGifPath() {
        return authBGGifPath;
    }

    public String getAuthBGImgPath() {
        return authBGImgPath;
    }

    public String getAuthBGVideoImgPath() {
        return authBGVideoImgPath;
    }

    public String getAuthBGVideoPath() {
        return authBGVideoPath;
    }

    public String getCheckedImgPath() {
        return checkedImgPath;
    }

    public String getUncheckedImgPath() {
        return uncheckedImgPath;
    }

    public String getLogBtnBackgroundPath() {
        return logBtnBackgroundPath;
    }

    public String getLogBtnText() {
        return logBtnText;
    }

    public String getLogoResName() {
        return logoResName;
    }

    public String getNavReturnImgPath() {
        return navReturnImgPath;
    }

    public String getNavText() {
        return navText;
    }

    public String getPrivacyClauseStart() {
        return privacyClauseStart;
    }

    public String getPrivacyClauseEnd() {
        return privacyClauseEnd;
    }

    public int getClauseBaseColor() {
        return clauseBaseColor;
    }

    public int getClauseColor() {
        return clauseColor;
    }

    public int getDialogWidth() {
        return dialogWidth;
    }

    public int getDialogHeight() {
        return dialogHeight;
    }

    public int getDialogOffsetX() {
        return dialogOffsetX;
    }

    public int getDialogOffsetY() {
        return dialogOffsetY;
    }

    public int getEnterAnimResId() {
        return enterAnimResId;
    }

    public int getExitAnimResId() {
        return exitAnimResId;
    }

    public int getLogBtnWidth() {
        return logBtnWidth;
    }

    public int getLogBtnHeight() {
        return logBtnHeight;
    }

    public int getLogBtnOffsetX() {
        return logBtnOffsetX;
    }

    public int getLogBtnOffsetY() {
        return logBtnOffsetY;
    }

    public int getLogBtnBottomOffsetY() {
        return logBtnBottomOffsetY;
    }

    public int getLogBtnTextColor() {
        return logBtnTextColor;
    }

    public int getLogBtnTextSize() {
        return logBtnTextSize;
    }

    public int getLogoWidth() {
        return logoWidth;
    }

    public int getLogoHeight() {
        return logoHeight;
    }

    public int getLogoOffsetX() {
        return logoOffsetX;
    }

    public int getLogoOffsetY() {
        return logoOffsetY;
    }

    public int getLogoOffsetBottomY() {
        return logoOffsetBottomY;
    }

    public int getNavColor() {
        return navColor;
    }

    public int getNavReturnBtnWidth() {
        return navReturnBtnWidth;
    }

    public int getNavReturnBtnHeight() {
        return navReturnBtnHeight;
    }

    public int getNavReturnBtnOffsetX() {
        return navReturnBtnOffsetX;
    }

    public int getNavReturnBtnOffsetY() {
        return navReturnBtnOffsetY;
    }

    public int getNavReturnBtnRightOffsetX() {
        return navReturnBtnRightOffsetX;
    }

    public int getNavTextColor() {
        return navTextColor;
    }

    public int getNavTextSize() {
        return navTextSize;
    }

    public int getNumberColor() {
        return numberColor;
    }

    public int getNumberSize() {
        return numberSize;
    }

    public int getNumberOffsetX() {
        return numberOffsetX;
    }

    public int getNumberFieldWidth() {
        return numberFieldWidth;
    }

    public int getNumberFieldHeight() {
        return numberFieldHeight;
    }

    public int getNumberFieldOffsetBottomY() {
        return numberFieldOffsetBottomY;
    }

    public int getNumFieldOffsetY() {
        return numFieldOffsetY;
    }

    public int getPrivacyCheckboxSize() {
        return privacyCheckboxSize;
    }

    public int getPrivacyOffsetX() {
        return privacyOffsetX;
    }

    public int getPrivacyOffsetY() {
        return privacyOffsetY;
    }

    public int getPrivacyTopOffsetY() {
        return privacyTopOffsetY;
    }

    public int getPrivacyTextSize() {
        return privacyTextSize;
    }

    public int getSloganOffsetX() {
        return sloganOffsetX;
    }

    public int getSloganOffsetY() {
        return sloganOffsetY;
    }

    public int getSloganBottomOffsetY() {
        return sloganBottomOffsetY;
    }

    public int getSloganTextColor() {
        return sloganTextColor;
    }

    public int getSloganTextSize() {
        return sloganTextSize;
    }

    public int getVirtualButtonColor() {
        return virtualButtonColor;
    }

    public boolean isDialogBottom() {
        return dialogBottom;
    }

    public boolean isDialogMode() {
        return dialogMode;
    }

    public boolean isEnableHintToast() {
        return enableHintToast;
    }

    public boolean isLogBtnTextBold() {
        return logBtnTextBold;
    }

    public boolean isLogoHidden() {
        return logoHidden;
    }

    public boolean isNavHidden() {
        return navHidden;
    }

    public boolean isNavReturnBtnHidden() {
        return navReturnBtnHidden;
    }

    public boolean isNavTextBold() {
        return navTextBold;
    }

    public boolean isNavTransparent() {
        return navTransparent;
    }

    public boolean isNeedCloseAnim() {
        return needCloseAnim;
    }

    public boolean isNeedStartAnim() {
        return needStartAnim;
    }

    public boolean isNumberTextBold() {
        return numberTextBold;
    }

    public boolean isPrivacyCheckboxHidden() {
        return privacyCheckboxHidden;
    }

    public boolean isPrivacyCheckboxInCenter() {
        return privacyCheckboxInCenter;
    }

    public boolean isPrivacyTextBold() {
        return privacyTextBold;
    }

    public boolean isPrivacyTextGravityCenter() {
        return privacyTextGravityCenter;
    }

    public boolean isPrivacyUnderlineText() {
        return privacyUnderlineText;
    }

    public boolean isPrivacyWithBookTitleMark() {
        return privacyWithBookTitleMark;
    }

    public boolean isSloganHidden() {
        return sloganHidden;
    }

    public boolean isSloganTextBold() {
        return sloganTextBold;
    }

    public boolean isStarusBarTransparent() {
        return starusBarTransparent;
    }

    public boolean isStatusBarColorWithNav() {
        return statusBarColorWithNav;
    }

    public boolean isStatusBarDarkMode() {
        return statusBarDarkMode;
    }

    public boolean isStatusBarHidden() {
        return statusBarHidden;
    }

    public boolean isVirtualButtonTransparent() {
        return virtualButtonTransparent;
    }

    public float getDimAmount() {
        return dimAmount;
    }

    /**
     * Null unless the host set one through the builder.
     */
    public Toast getHintToast() {
        return hintToast;
    }

    public Animation getLoadingAnimation() {
        return loadingAnimation;
    }

    public View getCustomLoadingView() {
        return customLoadingView;
    }

    /**
     * Initial state of the privacy checkbox.
     */
    public boolean privacyState() {
        return privacyState;
    }

    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis when the object was built.
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes what every holder of this config
     * sees.
     */
    public List<CustomViewItem> getCustomViews() {
        return customViews;
    }

    public List<CustomViewItem> getBottomViewList() {
        return bottomViewList;
    }

    /**
     * Also live; the copy is made only in the builder's setter, not here.
     */
    public List<PrivacyBean> getPrivacyBeanList() {
        return privacyBeanList;
    }

    /**
     * Every Builder wraps exactly one config created along with it; setters write straight into
     * that object and return the builder so calls can be chained.
     */
    public static class Builder {
        private final JVerifyUIConfig config = new JVerifyUIConfig();

        /**
         * Any string is accepted, null included, and no path is checked here.
         */
        public Builder setAuthBGGifPath(String authBGGifPath) {
            config.authBGGifPath = authBGGifPath;
            return this;
        }

        public Builder setAuthBGImgPath(String authBGImgPath) {
            config.authBGImgPath = authBGImgPath;
            return this;
        }

        public Builder setAuthBGVideoImgPath(String authBGVideoImgPath) {
            config.authBGVideoImgPath = authBGVideoImgPath;
            return this;
        }

        public Builder setAuthBGVideoPath(String authBGVideoPath) {
            config.authBGVideoPath = authBGVideoPath;
            return this;
        }

        /**
         * Replaces the default image name; passing null clears it rather than restoring the
         * default.
         */
        public Builder setCheckedImgPath(String checkedImgPath) {
            config.checkedImgPath = checkedImgPath;
            return this;
        }

        public Builder setUncheckedImgPath(String uncheckedImgPath) {
            config.uncheckedImgPath = uncheckedImgPath;
            return this;
        }

        public Builder setLogBtnBackgroundPath(String logBtnBackgroundPath) {
            config.logBtnBackgroundPath = logBtnBackgroundPath;
            return this;
        }

        /**
         * Overrides the fixed default text, and null is stored as is.
         */
        public Builder setLogBtnText(String logBtnText) {
            config.logBtnText = logBtnText;
            return this;
        }

        public Builder setLogoResName(String logoResName) {
            config.logoResName = logoResName;
            return this;
        }

        public Builder setNavReturnImgPath(String navReturnImgPath) {
            config.navReturnImgPath = navReturnImgPath;
            return this;
        }

        public Builder setNavText(String navText) {
            config.navText = navText;
            return this;
        }

        public Builder setPrivacyClauseStart(String privacyClauseStart) {
            config.privacyClauseStart = privacyClauseStart;
            return this;
        }

        public Builder setPrivacyClauseEnd(String privacyClauseEnd) {
            config.privacyClauseEnd = privacyClauseEnd;
            return this;
        }

        /**
         * Expects an ARGB int: a value with no alpha bits, such as 0x1e88e5, has alpha 0 and is
         * fully transparent.
         */
        public Builder setClauseBaseColor(int clauseBaseColor) {
            config.clauseBaseColor = clauseBaseColor;
            return this;
        }

        public Builder setClauseColor(int clauseColor) {
            config.clauseColor = clauseColor;
            return this;
        }

        /**
         * Stored without checks, so a zero or negative size reaches the page unchanged.
         */
        public Builder setDialogWidth(int dialogWidth) {
            config.dialogWidth = dialogWidth;
            return this;
        }

        public Builder setDialogHeight(int dialogHeight) {
            config.dialogHeight = dialogHeight;
            return this;
        }

        public Builder setDialogOffsetX(int dialogOffsetX) {
            config.dialogOffsetX = dialogOffsetX;
            return this;
        }

        public Builder setDialogOffsetY(int dialogOffsetY) {
            config.dialogOffsetY = dialogOffsetY;
            return this;
        }

        /**
         * Passing -1 returns this to its initial value.
         */
        public Builder setEnterAnimResId(int enterAnimResId) {
            config.enterAnimResId = enterAnimResId;
            return this;
        }

        public Builder setExitAnimResId(int exitAnimResId) {
            config.exitAnimResId = exitAnimResId;
            return this;
        }

        /**
         * Against the default dialog width of 300, the default 290 leaves 10 dp spare.
         */
        public Builder setLogBtnWidth(int logBtnWidth) {
            config.logBtnWidth = logBtnWidth;
            return this;
        }

        public Builder setLogBtnHeight(int logBtnHeight) {
            config.logBtnHeight = logBtnHeight;
            return this;
        }

        /**
         * Passing -1 puts the button back under the default placement rule, as the class comment
         * describes for any offset.
         */
        public Builder setLogBtnOffsetX(int logBtnOffsetX) {
            config.logBtnOffsetX = logBtnOffsetX;
            return this;
        }

        public Builder setLogBtnOffsetY(int logBtnOffsetY) {
            config.logBtnOffsetY = logBtnOffsetY;
            return this;
        }

        /**
         * Stored beside logBtnOffsetY, not instead of it: setting one never clears the other, so
         * both can be set at once.
         */
        public Builder setLogBtnBottomOffsetY(int logBtnBottomOffsetY) {
            config.logBtnBottomOffsetY = logBtnBottomOffsetY;
            return this;
        }

        public Builder setLogBtnTextColor(int logBtnTextColor) {
            config.logBtnTextColor = logBtnTextColor;
            return this;
        }

        public Builder setLogBtnTextSize(int logBtnTextSize) {
            config.logBtnTextSize = logBtnTextSize;
            return this;
        }

        public Builder setLogoWidth(int logoWidth) {
            config.logoWidth = logoWidth;
            return this;
        }

        public Builder setLogoHeight(int logoHeight) {
            config.logoHeight = logoHeight;
            return this;
        }

        public Builder setLogoOffsetX(int logoOffsetX) {
            config.logoOffsetX = logoOffsetX;
            return this;
        }

        /**
         * Only the logo moves. With height 70, an offset above 90 puts its lower edge past the
         * number field's default 160.
         */
        public Builder setLogoOffsetY(int logoOffsetY) {
            config.logoOffsetY = logoOffsetY;
            return this;
        }

        /**
         * Like the button's bottom offset, this one is kept alongside logoOffsetY, which keeps its
         * default of 50 unless it is changed too.
         */
        public Builder setLogoOffsetBottomY(int logoOffsetBottomY) {
            config.logoOffsetBottomY = logoOffsetBottomY;
            return this;
        }

        public Builder setNavColor(int navColor) {
            config.navColor = navColor;
            return this;
        }

        public Builder setNavReturnBtnWidth(int navReturnBtnWidth) {
            config.navReturnBtnWidth = navReturnBtnWidth;
            return this;
        }

        public Builder setNavReturnBtnHeight(int navReturnBtnHeight) {
            config.navReturnBtnHeight = navReturnBtnHeight;
            return this;
        }

        public Builder setNavReturnBtnOffsetX(int navReturnBtnOffsetX) {
            config.navReturnBtnOffsetX = navReturnBtnOffsetX;
            return this;
        }

        public Builder setNavReturnBtnOffsetY(int navReturnBtnOffsetY) {
            config.navReturnBtnOffsetY = navReturnBtnOffsetY;
            return this;
        }

        /**
         * Setting the right offset leaves navReturnBtnOffsetX at its default of 12, and both
         * values stay stored.
         */
        public Builder setNavReturnBtnRightOffsetX(int navReturnBtnRightOffsetX) {
            config.navReturnBtnRightOffsetX = navReturnBtnRightOffsetX;
            return this;
        }

        public Builder setNavTextColor(int navTextColor) {
            config.navTextColor = navTextColor;
            return this;
        }

        public Builder setNavTextSize(int navTextSize) {
            config.navTextSize = navTextSize;
            return this;
        }

        public Builder setNumberColor(int numberColor) {
            config.numberColor = numberColor;
            return this;
        }

        public Builder setNumberSize(int numberSize) {
            config.numberSize = numberSize;
            return this;
        }

        public Builder setNumberOffsetX(int numberOffsetX) {
            config.numberOffsetX = numberOffsetX;
            return this;
        }

        /**
         * The default here is -2 rather than -1, and the setter stores whatever int it gets.
         */
        public Builder setNumberFieldWidth(int numberFieldWidth) {
            config.numberFieldWidth = numberFieldWidth;
            return this;
        }

        public Builder setNumberFieldHeight(int numberFieldHeight) {
            config.numberFieldHeight = numberFieldHeight;
            return this;
        }

        public Builder setNumberFieldOffsetBottomY(int numberFieldOffsetBottomY) {
            config.numberFieldOffsetBottomY = numberFieldOffsetBottomY;
            return this;
        }

        /**
         * Default 160; if numberFieldOffsetBottomY is also set, both are stored and neither is
         * cleared.
         */
        public Builder setNumFieldOffsetY(int numFieldOffsetY) {
            config.numFieldOffsetY = numFieldOffsetY;
            return this;
        }

        public Builder setPrivacyCheckboxSize(int privacyCheckboxSize) {
            config.privacyCheckboxSize = privacyCheckboxSize;
            return this;
        }

        public Builder setPrivacyOffsetX(int privacyOffsetX) {
            config.privacyOffsetX = privacyOffsetX;
            return this;
        }

        public Builder setPrivacyOffsetY(int privacyOffsetY) {
            config.privacyOffsetY = privacyOffsetY;
            return this;
        }

        /**
         * Stored independently of privacyOffsetY, whose default of 20 stays unless it is changed
         * too.
         */
        public Builder setPrivacyTopOffsetY(int privacyTopOffsetY) {
            config.privacyTopOffsetY = privacyTopOffsetY;
            return this;
        }

        public Builder setPrivacyTextSize(int privacyTextSize) {
            config.privacyTextSize = privacyTextSize;
            return this;
        }

        public Builder setSloganOffsetX(int sloganOffsetX) {
            config.sloganOffsetX = sloganOffsetX;
            return this;
        }

        public Builder setSloganOffsetY(int sloganOffsetY) {
            config.sloganOffsetY = sloganOffsetY;
            return this;
        }

        /**
         * Kept beside sloganOffsetY, whose default is 195.
         */
        public Builder setSloganBottomOffsetY(int sloganBottomOffsetY) {
            config.sloganBottomOffsetY = sloganBottomOffsetY;
            return this;
        }

        public Builder setSloganTextColor(int sloganTextColor) {
            config.sloganTextColor = sloganTextColor;
            return this;
        }

        public Builder setSloganTextSize(int sloganTextSize) {
            config.sloganTextSize = sloganTextSize;
            return this;
        }

        public Builder setVirtualButtonColor(int virtualButtonColor) {
            config.virtualButtonColor = virtualButtonColor;
            return this;
        }

        public Builder setDialogBottom(boolean dialogBottom) {
            config.dialogBottom = dialogBottom;
            return this;
        }

        /**
         * Only a flag; the dialog size and offsets are stored whether or not it is set.
         */
        public Builder setDialogMode(boolean dialogMode) {
            config.dialogMode = dialogMode;
            return this;
        }

        public Builder setEnableHintToast(boolean enableHintToast) {
            config.enableHintToast = enableHintToast;
            return this;
        }

        public Builder setLogBtnTextBold(boolean logBtnTextBold) {
            config.logBtnTextBold = logBtnTextBold;
            return this;
        }

        /**
         * Hiding the logo leaves its size and offsets stored, and no other offset in this config
         * changes with it.
         */
        public Builder setLogoHidden(boolean logoHidden) {
            config.logoHidden = logoHidden;
            return this;
        }

        public Builder setNavHidden(boolean navHidden) {
            config.navHidden = navHidden;
            return this;
        }

        public Builder setNavReturnBtnHidden(boolean navReturnBtnHidden) {
            config.navReturnBtnHidden = navReturnBtnHidden;
            return this;
        }

        public Builder setNavTextBold(boolean navTextBold) {
            config.navTextBold = navTextBold;
            return this;
        }

        public Builder setNavTransparent(boolean navTransparent) {
            config.navTransparent = navTransparent;
            return this;
        }

        /**
         * Both animation flags default to true, so turning animations off takes an explicit false.
         */
        public Builder setNeedCloseAnim(boolean needCloseAnim) {
            config.needCloseAnim = needCloseAnim;
            return this;
        }

        public Builder setNeedStartAnim(boolean needStartAnim) {
            config.needStartAnim = needStartAnim;
            return this;
        }

        public Builder setNumberTextBold(boolean numberTextBold) {
            config.numberTextBold = numberTextBold;
            return this;
        }

        public Builder setPrivacyCheckboxHidden(boolean privacyCheckboxHidden) {
            config.privacyCheckboxHidden = privacyCheckboxHidden;
            return this;
        }

        public Builder setPrivacyCheckboxInCenter(boolean privacyCheckboxInCenter) {
            config.privacyCheckboxInCenter = privacyCheckboxInCenter;
            return this;
        }

        public Builder setPrivacyTextBold(boolean privacyTextBold) {
            config.privacyTextBold = privacyTextBold;
            return this;
        }

        public Builder setPrivacyTextGravityCenter(boolean privacyTextGravityCenter) {
            config.privacyTextGravityCenter = privacyTextGravityCenter;
            return this;
        }

        public Builder setPrivacyUnderlineText(boolean privacyUnderlineText) {
            config.privacyUnderlineText = privacyUnderlineText;
            return this;
        }

        public Builder setPrivacyWithBookTitleMark(boolean privacyWithBookTitleMark) {
            config.privacyWithBookTitleMark = privacyWithBookTitleMark;
            return this;
        }

        public Builder setSloganHidden(boolean sloganHidden) {
            config.sloganHidden = sloganHidden;
            return this;
        }

        public Builder setSloganTextBold(boolean sloganTextBold) {
            config.sloganTextBold = sloganTextBold;
            return this;
        }

        public Builder setStarusBarTransparent(boolean starusBarTransparent) {
            config.starusBarTransparent = starusBarTransparent;
            return this;
        }

        public Builder setStatusBarColorWithNav(boolean statusBarColorWithNav) {
            config.statusBarColorWithNav = statusBarColorWithNav;
            return this;
        }

        public Builder setStatusBarDarkMode(boolean statusBarDarkMode) {
            config.statusBarDarkMode = statusBarDarkMode;
            return this;
        }

        public Builder setStatusBarHidden(boolean statusBarHidden) {
            config.statusBarHidden = statusBarHidden;
            return this;
        }

        public Builder setVirtualButtonTransparent(boolean virtualButtonTransparent) {
            config.virtualButtonTransparent = virtualButtonTransparent;
            return this;
        }

        /**
         * Any float is stored, including values outside 0 to 1.
         */
        public Builder setDimAmount(float dimAmount) {
            config.dimAmount = dimAmount;
            return this;
        }

        /**
         * The Toast instance is stored by reference, not rebuilt.
         */
        public Builder setHintToast(Toast hintToast) {
            config.hintToast = hintToast;
            return this;
        }

        public Builder setLoadingAnimation(Animation loadingAnimation) {
            config.loadingAnimation = loadingAnimation;
            return this;
        }

        /**
         * The host's view is stored by reference; a View can have only one parent, so this view
         * cannot sit on two pages at once.
         */
        public Builder setCustomLoadingView(View customLoadingView) {
            config.customLoadingView = customLoadingView;
            return this;
        }

        /**
         * CtLoginActivity reads this once in onCreate and then tracks the checkbox itself, so
         * changing it later has no effect on a page already open.
         */
        public Builder setPrivacyState(boolean privacyState) {
            config.privacyState = privacyState;
            return this;
        }

        /**
         * The list is copied: the page puts the carrier's own clause in front of it.
         */
        public Builder setPrivacyNameAndUrlBeanList(List<PrivacyBean> beans) {
            // A null list throws NullPointerException from the ArrayList copy constructor; an
            // empty list is accepted.
            config.privacyBeanList = new ArrayList<>(beans);
            return this;
        }

        /**
         * A view in the page body; finishFlag closes the page after the callback.
         */
        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            // finishFlag becomes the item's closeOnClick, which CtLoginActivity handles by setting
            // the cancel status 6002 and finishing.
            config.customViews.add(new CustomViewItem(view, false, finishFlag, callback));
            return this;
        }

        public Builder addNavControlView(View view, JVerifyUIClickCallback callback) {
            // Shares customViews with body views and differs only by its true second flag;
            // closeOnClick is always false, so clicking it never cancels the page.
            config.customViews.add(new CustomViewItem(view, true, false, callback));
            return this;
        }

        public Builder addBottomView(View view, JVerifyUIClickCallback callback) {
            // Bottom views go into their own list and are always stored with closeOnClick false.
            config.bottomViewList.add(new CustomViewItem(view, false, false, callback));
            return this;
        }

        /**
         * Returns the same instance every time rather than a copy, so a setter called after
         * build() still changes a config already handed out, and reusing one builder makes both
         * results the same object.
         */
        public JVerifyUIConfig build() {
            return config;
        }
    }
}
