/*
 * Builds the privacy page's view tree on every call to openPrivacyPage and shows the dialog full
 * screen. applyConfig must come first, because the nav bar is built from the stored config. The
 * nav bar's click listener dismisses the dialog. The title text and the url come from the caller.
 */
package cn.jiguang.verifysdk.auth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerifyUIConfig;

/**
 * Full-screen privacy page opened from a clause of the login page: the page's nav bar with the
 * clause name as title, and a WebView with the clause's url below it.
 */
public class LoginDialog extends Dialog {
    private JVerifyUIConfig config;

    public LoginDialog(Context context, int theme) {
        super(context, theme);
    }

    public void applyConfig(JVerifyUIConfig config) {
        this.config = config;
    }

    public void openPrivacyPage(String url, String title) {
        Context context = getContext();
        RelativeLayout root = new RelativeLayout(context);
        root.setBackgroundColor(Color.WHITE);
        RelativeLayout navBar = LoginUIHelper.buildNavBar(context, config, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Every TextView child of the nav bar gets the title, not just the first one.
        for (int i = 0; i < navBar.getChildCount(); i++) {
            if (navBar.getChildAt(i) instanceof TextView) {
                ((TextView) navBar.getChildAt(i)).setText(title);
            }
        }
        root.addView(navBar);

        WebView webView = new WebView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The BELOW rule relies on the nav bar carrying an id to place the WebView under it.
        lp.addRule(RelativeLayout.BELOW, navBar.getId());
        webView.setLayoutParams(lp);
        // Links open inside the page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        root.addView(webView);

        // Replaces any previous content, so a second call rebuilds the page instead of adding
        // views.
        setContentView(root);
        Window window = getWindow();
        // getWindow can return null. The size is set after setContentView so the dialog spans the
        // whole screen.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Shown only once the content and the size are in place.
        show();
    }
}
