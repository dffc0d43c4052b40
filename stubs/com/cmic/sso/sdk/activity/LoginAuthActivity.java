/*
 * Stand-in for the CM carrier SDK's login page (com.cmic.sso.sdk.activity.LoginAuthActivity): shows
 * the masked number (TextView id 30583), a privacy CheckBox and a login view (id 17476). A click on
 * login with the box checked, or back, ends the login through the Outcome its SDK gave it; back also
 * closes the page.
 */
package com.cmic.sso.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginAuthActivity extends Activity {
    /** How the SDK hears of its page. */
    public interface Outcome {
        void onShown(Activity page);

        void onLogin(boolean confirmed);
    }

    private static Outcome pending;
    private Outcome outcome;
    private CheckBox privacy;

    public static void open(Context context, String maskedNumber, Outcome outcome) {
        pending = outcome;
        Intent intent = new Intent(context, LoginAuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("number", maskedNumber);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        outcome = pending;
        pending = null;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView number = new TextView(this);
        number.setId(30583);
        number.setText(getIntent().getStringExtra("number"));
        privacy = new CheckBox(this);
        Button login = new Button(this);
        login.setId(17476);
        login.setText("Login");
        login.setOnClickListener(v -> {
            if (privacy.isChecked()) {
                end(true);
            }
        });
        root.addView(number);
        root.addView(privacy);
        root.addView(login);
        setContentView(root);
        if (outcome != null) {
            outcome.onShown(this);
        }
    }

    /** Back closes the page; after a login the page stays until the SDK quits it. */
    @Override
    public void onBackPressed() {
        end(false);
        finish();
    }

    private void end(boolean confirmed) {
        Outcome o = outcome;
        outcome = null;
        if (o != null) {
            o.onLogin(confirmed);
        }
    }
}
