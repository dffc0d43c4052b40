/*
 * Watches activity lifecycle events to find the login authorization activity. It scans that
 * activity's view tree for the login view, the number text and the agreement checkbox, then sets
 * up a custom page from LoginUIHelper on it. Clicks on the custom page are forwarded to the
 * original views, and login is capped at three clicks. The loading state is kept in pendingAction
 * so it can be replayed when the page is rebuilt on rotation. Closing goes through
 * dismissActivity, which clears the activity's flag so that its cleanup runs once per activity.
 */
package cn.jiguang.verifysdk.auth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jiguang.verifysdk.CtLoginActivity;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.config.UiCallback;
import cn.jiguang.verifysdk.config.CustomViewItem;
import cn.jiguang.verifysdk.authhelper.VerifyManager;
import cn.jiguang.verifysdk.authhelper.UiConfigManager;
import cn.jiguang.verifysdk.util.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class LoginViewInspector implements Application.ActivityLifecycleCallbacks, View.OnClickListener, CompoundButton.OnCheckedChangeListener, UiCallback, ViewEventListener {
	/**
	 * Maps an activity hashCode to an AtomicBoolean that is true while that activity's page is set
	 * up; every access synchronizes on the array itself.
	 */
	private static final SparseArray activityStates = new SparseArray();
	/**
	 * Whether closing should animate; refreshed from the config each time the page is shown, and
	 * used when dismissActivity gets null and by the lifecycle callbacks.
	 */
	private static boolean needCloseAnim = true;
	@SuppressLint("StaticFieldLeak")
	static OriginContentViews contentViews;
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * True from the start of a login activity until dismissActivity finishes its cleanup.
	 */
	public static AtomicBoolean loginActive = new AtomicBoolean(false);
	/**
	 * Soft reference to the current LoginUIHelper, so each use checks get() for null.
	 */
	static SoftReference pageRef;
	private int orientation;
	/**
	 * Loading state to replay on rebuild: 0 none, 1 loading shown, 2 loading dismissed.
	 */
	private static int pendingAction = 0;

	public LoginViewInspector(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * Posts to the main thread, where it dismisses loading and re-enables login only while fewer
	 * than three clicks were made; recording action 2 lets a later rotation rebuild dismiss
	 * loading too.
	 */
	public static void hideLoading() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (pageRef == null || pageRef.get() == null) {
					return;
				}
				((LoginUIHelper) pageRef.get()).dismissLoading();
				if (contentViews != null && contentViews.getClickCount() != null) {
					((LoginUIHelper) pageRef.get()).setLoginEnabled((contentViews.getClickCount().get() < 3));
				}
				LoginViewInspector.requestPendingAction(2);
			}
		});
	}

	/**
	 * Depth-first, pre-order list of all descendants of rootView, not rootView itself; a view that
	 * is not a ViewGroup gives an empty list.
	 */
	private List collectViews(View rootView) {
		List views = new ArrayList();
		if (rootView instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) rootView;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				views.add(child);
				views.addAll(collectViews(child));
			}
		}
		return views;
	}

	static void requestPendingAction(int action) {
		setPendingAction(action);
	}

	/**
	 * Picks the close transition: none when animation is off (animNeeded, or needCloseAnim when
	 * animNeeded is null), otherwise the config's enter and exit resources.
	 */
	private static void dismissActivity(Activity activity, Boolean animNeeded, RequestCallback requestCallback) {
		if (animNeeded == null ? !needCloseAnim : !animNeeded) {
			activity.overridePendingTransition(0, 0);
		} else if (pageRef != null) {
			LoginUIHelper loginUIHelper = (LoginUIHelper) pageRef.get();
			if (loginUIHelper != null && loginUIHelper.getConfig() != null) {
				// Negative resource ids are clamped to 0. When both are 0, or there is no config,
				// the default transition is left untouched.
				int enterAnimId = loginUIHelper.getConfig().getEnterAnimResId() < 0 ? 0 : loginUIHelper.getConfig().getEnterAnimResId();
				int exitAnimId = loginUIHelper.getConfig().getExitAnimResId() < 0 ? 0 : loginUIHelper.getConfig().getExitAnimResId();
				if (enterAnimId != 0 || exitAnimId != 0) {
					activity.overridePendingTransition(enterAnimId, exitAnimId);
				}
			}
		}
		// Clearing the flag returns its previous value and removes the entry, so the cleanup below
		// runs once per activity; a repeat call, as when both onActivityPaused and
		// onActivityDestroyed see a finishing activity, skips it and does not call
		// requestCallback.
		if (setActivityFlag(activity.hashCode(), false)) {
			if (pageRef != null) {
				LoginUIHelper page = (LoginUIHelper) pageRef.get();
				if (page != null) {
					page.pauseVideo(activity);
					page.clearCustomViews();
				}
			}
			AuthHelper authHelper = AuthHelperManager.getHelper(activity.getApplicationContext(), "CM");
			if (authHelper != null) {
				authHelper.cancel();
			}
			// Releases the UI config and nulls contentViews, which makes later calls to dismiss do
			// nothing.
			releaseLoginPage();
			AuthPageEventManager.notifyEvent(1, "login activity closed.");
			AuthPageEventManager.setPageClosed(true);
			loginActive.set(false);
			VerifyManager.getInstance().authPageShowing.set(false);
			if (requestCallback != null) {
				requestCallback.onResult(0, "dismiss finished.");
			}
		}
	}

	/**
	 * Marks the helper with status 6002 and lets the original activity handle back before
	 * dismissing with the current close-animation setting.
	 */
	private void cancelLogin(Context context) {
		AuthHelper authHelper = AuthHelperManager.getHelper(context, "CM");
		if (authHelper != null) {
			authHelper.setAuthStatus(6002);
		}
		if (contentViews != null && contentViews.activity != null) {
			contentViews.activity.onBackPressed();
		}
		dismiss(Boolean.valueOf(needCloseAnim), null);
	}

	/**
	 * Does nothing until an auth activity has been captured; finish comes first so the transition
	 * override set in dismissActivity applies to this close.
	 */
	public static void dismiss(Boolean animNeeded, RequestCallback requestCallback) {
		if (contentViews != null && contentViews.activity != null) {
			contentViews.activity.finish();
			dismissActivity(contentViews.activity, animNeeded, requestCallback);
		}
	}

	/**
	 * Sets the flag and returns its previous value. An absent entry returns false and is created
	 * only when flag is true; false removes the entry. For example true, true, false, false return
	 * false, true, true, false.
	 */
	private static boolean setActivityFlag(int hashcode, boolean flag) {
		boolean previous = true;
		AtomicBoolean state;
		synchronized (activityStates) {
			state = (AtomicBoolean) activityStates.get(hashcode);
			if (state == null) {
				previous = false;
				if (flag) {
					activityStates.put(hashcode, new AtomicBoolean(true));
				}
			} else {
				previous = state.getAndSet(flag);
				if (!flag) {
					activityStates.remove(hashcode);
				}
			}
		}
		return previous;
	}

	/**
	 * Defers to CmHelper; when it is null, this is logged and the activity counts as not the auth
	 * activity.
	 */
	private boolean isLoginAuthActivity(Activity activity) {
		CmHelper cmAuthHelper = CmHelper.getInstance(activity.getApplicationContext());
		if (cmAuthHelper != null) {
			return cmAuthHelper.isAuthActivity(activity);
		} else {
			Logger.info("ViewInspector", "isLoginAuthActivity null == cmAuthHelper");
			return false;
		}
	}

	/**
	 * Uses the activity's current orientation unless isKeep keeps the stored one. The flag given
	 * to LoginUIHelper is true once three clicks were used. Also refreshes needCloseAnim, applies
	 * the start transition, and returns the result of setupLoginView.
	 */
	private boolean showLoginPage(Activity activity, boolean privacyChecked, boolean isKeep) {
		if (!isKeep) {
			this.orientation = activity.getResources().getConfiguration().orientation;
		}
		Logger.debug("ViewInspector", "[onOrientationChange] initOurContentView orientation = " + (this.orientation == 1 ? "Configuration.ORIENTATION_PORTRAIT" : "Configuration.ORIENTATION_LANDSCAPE"));
		int clickable = 0;
		Operator operator = Operator.OPERATOR_CM;
		String mobileNumber = contentViews.mobileNumber;
		int currentOrientation = this.orientation;
		if (contentViews.getClickCount().get() < 3) {
			clickable = 1;
		}
		LoginUIHelper loginUIHelper = new LoginUIHelper(operator, mobileNumber, privacyChecked, currentOrientation, clickable == 0, this, this);
		// The local loginUIHelper keeps a strong reference, so the get() just below cannot return
		// null.
		pageRef = new SoftReference(loginUIHelper);
		LoginUIHelper page = (LoginUIHelper) pageRef.get();
		page.setUiCallback(this);
		// A null config means both close and start animations are wanted, with the default
		// transition.
		needCloseAnim = page.getConfig() == null || page.getConfig().isNeedCloseAnim();
		boolean startAnim = page.getConfig() == null || page.getConfig().isNeedStartAnim();
		if (!startAnim) {
			activity.overridePendingTransition(0, 0);
		} else if (page.getConfig() != null) {
			int exitAnimId;
			int enterAnimId = page.getConfig().getEnterAnimResId() < 0 ? 0 : page.getConfig().getEnterAnimResId();
			if (page.getConfig().getExitAnimResId() < 0) {
				exitAnimId = 0;
			} else {
				exitAnimId = page.getConfig().getExitAnimResId();
			}
			if (!(enterAnimId == 0 && exitAnimId == 0)) {
				activity.overridePendingTransition(enterAnimId, exitAnimId);
			}
		}
		return page.setupLoginView(activity);
	}

	/**
	 * Replaces contentViews with a new holder for this activity and fills it by matching each
	 * descendant's id. Any CheckBox with another id is set to the config's privacy state, and when
	 * there are several, the last one found is kept.
	 */
	private void fetchOriginViews(Activity activity) {
		contentViews = new OriginContentViews();
		contentViews.activity = activity;
		for (Object view : collectViews(activity.getWindow().getDecorView())) {
			switch (((View) view).getId()) {
				case 17476:
					contentViews.loginView = (View) view;
					break;
				case 30583:
					// Reading the number also calls setNumber with it.
					contentViews.mobileNumber = ((TextView) view).getText().toString();
					CmHelper.getInstance(activity).setNumber(contentViews.mobileNumber);
					break;
				default:
					if (view instanceof CheckBox) {
						contentViews.originCheckBox = (CheckBox) view;
						JVerifyUIConfig uiConfig = UiConfigManager.getInstance().getUiConfig(this.orientation);
						contentViews.originCheckBox.setChecked(uiConfig.privacyState());
						break;
					}
					break;
			}
		}
		Logger.debug("ViewInspector", "[originViewFetcher] fetch finished . " + contentViews);
	}

	/**
	 * Synchronized on the class, as runPendingAction is, so pendingAction is read and written
	 * under one lock.
	 */
	private static synchronized void setPendingAction(int action) {
		pendingAction = action;
	}

	/**
	 * Replays the recorded state on a freshly built page: 1 shows loading at once, 2 posts a
	 * dismiss and a login re-enable, and 0 does nothing.
	 */
	private static synchronized void runPendingAction() {
		if (1 == pendingAction) {
			if (pageRef.get() != null) {
				((LoginUIHelper) pageRef.get()).showLoading();
			}
		} else if (2 == pendingAction) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (pageRef == null || pageRef.get() == null) {
						return;
					}
					((LoginUIHelper) pageRef.get()).dismissLoading();
					if (contentViews != null && contentViews.getClickCount() != null) {
						((LoginUIHelper) pageRef.get()).setLoginEnabled((contentViews.getClickCount().get() < 3));
					}
				}
			});
		}
	}

	/**
	 * The config is released by its creation time, or by 0 when the page has none.
	 */
	private static void releaseLoginPage() {
		if (!(pageRef == null || pageRef.get() == null)) {
			JVerifyUIConfig config = ((LoginUIHelper) pageRef.get()).getConfig();
			VerifyManager.getInstance().releaseUiConfig(config == null ? 0L : config.getCreateTime());
		}
		contentViews = null;
		if (pageRef != null) {
			pageRef.clear();
		}
	}

	/**
	 * Shows loading and records action 1 only while the page still exists.
	 */
	private static void showLoading() {
		if (pageRef.get() != null) {
			((LoginUIHelper) pageRef.get()).showLoading();
			setPendingAction(1);
		}
	}

	/**
	 * Rebuilds the page with the new orientation and the current checkbox state, then replays the
	 * loading state; failures are only logged.
	 */
	@Override
	public void onOrientationChanged(int orientation) {
		Logger.debug("ViewInspector", "[onOrientationChange] orientation = " + orientation);
		this.orientation = orientation;
		if (contentViews != null && isLoginAuthActivity(contentViews.activity)) {
			try {
				showLoginPage(contentViews.activity, contentViews.isCheckBoxChecked(), true);
				runPendingAction();
			} catch (Throwable th) {
				Logger.warn("ViewInspector", "onOrientationChange. warning = " + th.getMessage());
			}
		}
	}

	/**
	 * Runs the item's callback first, then cancels login if the item closes on click and views
	 * were captured; errors are logged.
	 */
	@Override
	public void onCustomViewClicked(CustomViewItem item) {
		try {
			JVerifyUIClickCallback clickCallback = item.clickCallback;
			Context context = item.view.getContext();
			boolean closeOnClick = item.closeOnClick;
			if (clickCallback != null) {
				clickCallback.onClicked(context, item.view);
			}
			if (closeOnClick && contentViews != null) {
				cancelLogin(context);
			}
		} catch (Throwable th) {
			Logger.warn("ViewInspector", "onCustomViewClick. warning = " + th.getMessage());
		}
	}

	/**
	 * A restored instance is flagged here, so onActivityStarted treats it as already set up and
	 * only resumes video instead of fetching views again.
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		Logger.debug("ViewInspector", "[onActivityCreated] . activity = " + activity + " savedInstanceState = " + savedInstanceState);
		try {
			if (isLoginAuthActivity(activity) && savedInstanceState != null) {
				setActivityFlag(activity.hashCode(), true);
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/**
	 * A finishing auth activity triggers the dismiss cleanup; any destroy also drops all queued
	 * main-thread callbacks, including posted loading updates.
	 */
	@Override
	public void onActivityDestroyed(Activity activity) {
		Logger.debug("ViewInspector", "[onActivityDestroyed] . activity = " + activity + " isfinishing = " + activity.isFinishing());
		try {
			if (activity.isFinishing() && isLoginAuthActivity(activity)) {
				dismissActivity(activity, Boolean.valueOf(needCloseAnim), null);
			}
			if (mainHandler != null) {
				mainHandler.removeCallbacksAndMessages(null);
			}
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		} catch (Throwable th) {
			Logger.warn("ViewInspector", "onActivityDestroyed. warning = " + th.getMessage());
		}
	}

	/**
	 * Cleanup may run here first for a finishing activity; the cleared flag then makes the call
	 * from onActivityDestroyed skip it.
	 */
	@Override
	public void onActivityPaused(Activity activity) {
		Logger.debug("ViewInspector", "[onActivityPaused] . activity = " + activity + " isfinishing = " + activity.isFinishing());
		try {
			if (activity.isFinishing() && isLoginAuthActivity(activity)) {
				dismissActivity(activity, Boolean.valueOf(needCloseAnim), null);
			}
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		} catch (Throwable th) {
			Logger.warn("ViewInspector", "onActivityPaused. warning = " + th.getMessage());
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Logger.debug("ViewInspector", "[onActivityResumed] . activity = " + activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		Logger.debug("ViewInspector", "[onActivitySaveInstanceState] . activity = " + activity + " Bundle outState" + outState);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		Logger.debug("ViewInspector", "[onActivityStarted] . activity = " + activity);
		try {
			if (isLoginAuthActivity(activity)) {
				try {
					// On the first start the flag was unset, so the original views are captured,
					// pendingAction is reset and the page is shown, and the helper is stopped if
					// setup succeeds. Later starts only resume video. Any failure drops the flag
					// so that the next start retries.
					if (!setActivityFlag(activity.hashCode(), true)) {
						fetchOriginViews(activity);
						pendingAction = 0;
						UiConfigManager uiConfigManager = UiConfigManager.getInstance();
						JVerifyUIConfig uiConfig = uiConfigManager.getUiConfig(orientation);
						if (showLoginPage(activity, uiConfig.privacyState(), false)) {
							AuthHelper authHelper = AuthHelperManager.getHelper(activity.getApplicationContext(), "CM");
							if (authHelper != null) {
								authHelper.stop();
							}
						}
					} else if (pageRef != null) {
						LoginUIHelper loginUIHelper = (LoginUIHelper) pageRef.get();
						if (loginUIHelper != null) {
							loginUIHelper.resumeVideo(activity);
						}
					}
				} catch (Throwable e) {
					activityStates.remove(activity.hashCode());
				}
			}
			// The auth activity and CtLoginActivity both mark login active and restart the page
			// events.
			if (isLoginAuthActivity(activity) || (activity instanceof CtLoginActivity)) {
				loginActive.set(true);
				AuthPageEventManager.reset();
				AuthPageEventManager.notifyEvent(2, "login activity started.");
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		Logger.debug("ViewInspector", "[onActivityStopped] . activity = " + activity);
	}

	/**
	 * Mirrors the custom page's checkbox onto the original one.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (contentViews != null) {
			contentViews.setCheckBoxChecked(isChecked);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The return button cancels and the login button logs in; other ids are ignored.
		if (id != LoginUIHelper.WIDGET_ID_RETURN) {
			if (id == LoginUIHelper.WIDGET_ID_LOGIN_BTN) {
				AuthHelper authHelper = AuthHelperManager.getHelper(v.getContext(), "CM");
				// Only a forwarded click (box checked and within three clicks) shows loading,
				// disposes the helper and reports event 8.
				if (!(contentViews == null || !contentViews.performLoginClick())) {
					showLoading();
					if (authHelper != null) {
						authHelper.dispose();
					}
					AuthPageEventManager.notifyEvent(8, "login button clicked.");
				}
			}
		} else {
			cancelLogin(v.getContext());
		}
	}
}
