/*
 * Holds the views taken from the auth activity and forwards login clicks to the original login
 * view, at most three times; a missing checkbox counts as checked.
 */
package cn.jiguang.verifysdk.auth;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import java.util.concurrent.atomic.AtomicInteger;

class OriginContentViews {
	Activity activity;
	View loginView;
	CheckBox originCheckBox;
	String mobileNumber;
	AtomicInteger clickCount = new AtomicInteger(0);

	final void setCheckBoxChecked(boolean checked) {
		if (originCheckBox != null) {
			originCheckBox.setChecked(checked);
		}
	}

	final boolean performLoginClick() {
		// The counter rises only when the login view exists and the box is checked, so the fourth
		// such call reaches 4 and is refused. An unchecked box shows a hint toast instead.
		if (loginView != null && isCheckBoxChecked() && clickCount.addAndGet(1) <= 3) {
			loginView.performClick();
			return true;
		} else if (!isCheckBoxChecked() && LoginViewInspector.pageRef != null && LoginViewInspector.pageRef.get() != null) {
			((LoginUIHelper) LoginViewInspector.pageRef.get()).showHintToast(activity);
		}
		return false;
	}

	final boolean isCheckBoxChecked() {
		if (originCheckBox != null) {
			return originCheckBox.isChecked();
		}
		return true;
	}

	public AtomicInteger getClickCount() {
		return clickCount;
	}

	@Override
	public String toString() {
		// Reports only which fields are set, not their values.
		return "OriginContentViews{activity=" + (activity != null) + ", loginView=" + (loginView != null) + ", originCheckBox=" + (originCheckBox != null) + ", mobileNumber='" + (mobileNumber != null) + '\'' + '}';
	}
}
