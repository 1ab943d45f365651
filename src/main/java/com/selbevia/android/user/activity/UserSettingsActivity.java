/*
 * Shows the user settings screen: the installed version, the chosen language, and actions to check
 * for an update, change language, log out or go back. onCreate binds views, reads the stored
 * language preference and registers a download-complete receiver, which onDestroy unregisters.
 * Tapping update fetches the server version into fields, then compares it with the installed
 * version code. A newer one leads through an update dialog, and on mobile data a confirmation, to
 * a DownloadManager request whose id is passed to the receiver. Logout and every language choice
 * broadcast a local "FINISH" intent.
 */
package com.selbevia.android.user.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.DownLoadCompleteReceiver;
import com.selbevia.android.IndexActivity;
import com.selbevia.android.LoginActivity;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.account.LogoutResponse;
import com.selbevia.android.business.comm.GetAppVersionResponse;
import com.selbevia.android.common.helper.CommonBussinessHelper;
import com.selbevia.android.fragment.ConfirmDialogFragment;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.fragment.UpdateDialogFragment;
import com.selbevia.android.helper.HttpHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;

import java.util.Locale;

public class UserSettingsActivity extends BaseActivity {

	MiutripApplication miutripApplication;

	@Bind(R.id.version_text)
	TextView mTvVersionText;
	@Bind(R.id.current_language)
	TextView mTvCurrentLanguage;
	@Bind(R.id.update_version)
	TextView mTvUpdateVersion;
	@Bind(R.id.logout)
	View viewLogout;
	@Bind(R.id.select_language)
	View viewSelectLanguage;
	@Bind(R.id.update)
	View viewUpdate;
	@Bind(R.id.back_setting)
	View viewBackSettings;

	/**
	 * Server-side version data, filled only by a successful getVersion; versionCode stays 0 until
	 * then, which submit2 treats as not fetched yet.
	 */
	int versionCode;
	String versionName;
	String updateNotes;
	String apkUrl;
	DownLoadCompleteReceiver mCompleteReceiver;
	/**
	 * Set just before a fetch triggered by the update button, so a newer version found by that
	 * fetch opens the update dialog at once instead of only changing the label.
	 */
	boolean isReNet = false;

	String language = "";
	Locale locale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_settings_layout);
		ButterKnife.bind(this);
		View placeHolderView = findViewById(
				R.id.setting_place_holder_view);
		// From API 21 the status bar is transparent and content is laid out behind it; the
		// placeholder stays INVISIBLE so it still takes up space, while on older versions it is
		// GONE because nothing is drawn under the bar.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			);
			placeHolderView.setVisibility(View.INVISIBLE);
		} else {
			placeHolderView.setVisibility(View.GONE);
		}
		// Only the stored values "zh" and "en" name a fixed language; "default", the empty string
		// returned when nothing was saved, or any other value shows the system-language label.
		if (getLang().equals("zh")){
			language = getString(R.string.cn);
		}else if (getLang().equals("en")){
			language = getString(R.string.en);
		}else {
			language = getString(R.string.system_language);
		}
		mTvCurrentLanguage.setText(language);


		getLocalVersion();
		// Registered for the activity's whole life so a download started by startDownLoad is
		// caught while the screen exists.
		mCompleteReceiver = new DownLoadCompleteReceiver();
		registerReceiver(mCompleteReceiver,
				new IntentFilter(
						DownloadManager.ACTION_DOWNLOAD_COMPLETE
				));

		miutripApplication = (MiutripApplication) getApplication();



	}

	@OnClick(R.id.back_setting)
	public void submit1() {

		onBackPressed();
	}

	@OnClick(R.id.update)
	public void submit2() {
		// First tap fetches and lets the callback show the dialog via isReNet. Later taps reuse
		// the cached answer: server code 7 against installed 5 opens the update dialog, while 5
		// against 5 shows the no-update message.
		if (versionCode == 0) {
			isReNet = true;
			getVersion();
		} else if (checkVersion()) {
			showUpdateDialog(versionName, updateNotes, apkUrl);
		} else {
			ErrorInfoDialog errorDialog = new ErrorInfoDialog();
			errorDialog.setErrorText(getString(
					R.string.user_not_update
			));
			errorDialog.show(getFragmentManager(), "");
		}
	}

	@OnClick(R.id.logout)
	public void submit3() {
		showConfirmDialog();
	}

	@OnClick(R.id.select_language)
	public void submit4() {
		showLanguageDialog();
	}

	private void showConfirmDialog() {
		ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		fragment.setText(getString(R.string.log_out_confirm));
		fragment.setListener(new ConfirmDialogFragment.OnConfirmedListener() {
			@Override
			public void onConfirmed() {
				logout();
			}
		});
		fragment.show(getFragmentManager(), "");
	}

	/**
	 * Both callbacks dismiss with dismissAllowingStateLoss because the response may arrive after
	 * the activity's state has been saved.
	 */
	private void logout() {
		final ProgressDialog progressDialog = new ProgressDialog();
		progressDialog.setInfo(getString(R.string.log_out_ing));
		progressDialog.show(getFragmentManager(), "");
		UserBusinessHelper.logout(new ResponseCallback<LogoutResponse>() {
			@Override
			public void onSuccess(LogoutResponse response) {
				// On success the application session and cached user data are cleared, and
				// listeners of "FINISH" are notified. The login screen is then started with
				// CLEAR_TOP.
				progressDialog.dismissAllowingStateLoss();
				MiutripApplication application = (MiutripApplication) getApplication();
				application.logout();

				// clean user info in cacheManager
				CacheManager.getInstance().deleteUserInfo(UserSettingsActivity.this);

				// clean serialize cache
				CacheManager.getInstance().clearCache();

				LocalBroadcastManager mLocalBroadcastManager =
						LocalBroadcastManager.getInstance(UserSettingsActivity.this);
				Intent intent = new Intent("FINISH");
				mLocalBroadcastManager.sendBroadcast(intent);
				finish();
				Intent intentFinish = new Intent(UserSettingsActivity.this, LoginActivity.class);
				intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentFinish);
			}

			@Override
			public void onFailure(int code, String errorMsg) {
				progressDialog.dismissAllowingStateLoss();
				// An empty server message falls back to the generic failure text.
				String s = StringUtils.isEmpty(errorMsg) ?
						getString(R.string.log_out_failed) : errorMsg;
				ViewHelper.showToast(getWindow().getDecorView(), s);
			}
		});
	}

	public void getLocalVersion() {

		// Any failure is only logged and leaves the version label as laid out.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			mTvVersionText.setText(version);

		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * True only when the fetched code is strictly greater than the installed one, so an unfetched
	 * 0 never counts as an update.
	 */
	public boolean checkVersion() {
		return versionCode > getVersionNumCode();
	}

	public void getVersion() {
		String packageName = getPackageName();
		CommonBussinessHelper.getAppVersion(packageName, new ResponseCallback<GetAppVersionResponse>() {
			@Override
			public void onSuccess(GetAppVersionResponse response) {
				versionCode = response.versionCode;
				versionName = response.versionName;
				updateNotes = response.updateNotes;
				apkUrl = response.apkUrl;

				// The label is refreshed on every successful fetch, whether or not the dialog is
				// shown.
				if (!checkVersion()) {
					mTvUpdateVersion.setText(getString(
							R.string.no_update
					));

				} else {
					mTvUpdateVersion.setText(getString(
							R.string.has_new_version
					));
					if (isReNet) {
						showUpdateDialog(versionName, updateNotes, apkUrl);
					}
				}


			}

			@Override
			public void onFailure(int code, String errorMsg) {
				ViewHelper.showToast(getWindow().getDecorView(), errorMsg);

			}
		});


	}

	/**
	 * Returns 0 if the package lookup fails, which makes any positive server code look newer.
	 */
	private int getVersionNumCode() {
		int versionCode = 0;
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void showUpdateDialog(final String versionName, String updateNotes, final String url) {
		UpdateDialogFragment fragment = new UpdateDialogFragment();
		fragment.setText(updateNotes);
		fragment.setAppUrl(url);
		fragment.setVersionName(versionName);
		fragment.setOnConfirmedListener(new UpdateDialogFragment.OnConfirmedListener() {
			@Override
			public void onConfirmed() {

				// On a connection that is not Wi-Fi, such as mobile data, the user must confirm
				// first; with Wi-Fi, or when hasNetwork reports no connection, the download is
				// queued straight away.
				if (HttpHelper.hasNetwork(getApplicationContext())
						&& !HttpHelper.isWifiConnected(getApplicationContext())) {
					showConfirmDialog(url, versionName);

				} else {
					startDownLoad(url, versionName);
				}


			}
		});
		fragment.show(getFragmentManager(), "UpdateDialogFragment");

	}

	private void showConfirmDialog(final String url, final String versionName) {

		ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		fragment.setText(getString(
				R.string.update_confirm_text
		));

		fragment.setListener(new ConfirmDialogFragment.OnConfirmedListener() {
			@Override
			public void onConfirmed() {
				startDownLoad(url, versionName);

			}
		});

		fragment.show(getFragmentManager(), null);

	}

	private void startDownLoad(String url, String versionName) {
		// An empty URL queues nothing and leaves the receiver's download id unchanged.
		if (!StringUtils.isEmpty(url)) {
			DownloadManager downloadManager = (DownloadManager)
					getSystemService(DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(url);
			DownloadManager.Request request =
					new DownloadManager.Request(uri);
			// Mobile data is allowed here because the user already confirmed in showConfirmDialog
			// when not on Wi-Fi.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			request.setVisibleInDownloadsUi(false);
			request.setTitle(getString(
					R.string.user_download
			) + versionName);
			request.setDescription(getString(
					R.string.user_update
			));
			long downloadId = downloadManager.enqueue(request);
			// The enqueued id is handed to the receiver registered in onCreate.
			mCompleteReceiver.setDownloadId(downloadId);
		}
	}

	public void showLanguageDialog() {
		String[] items = new String[]{getString(
				R.string.system_language
		), getString(
				R.string.cn
		), getString(
				R.string.en
		)};

		MaterialDialog dialog = ViewHelper.buildListDialog(this, R.string.select_language, items, new ViewHelper.OnListItemClickedListener() {
			@Override
			public void onListItemClicked(int pos, String value) {
				// Positions follow the items array: 0 system language, 1 Chinese, 2 English, each
				// applied through the application's changeLang rather than this activity's method.
				if (pos ==  0) {
						miutripApplication.changeLang("default");
						language = getString(R.string.system_language);
				}
				if (pos ==  1) {
						miutripApplication.changeLang("zh");
						language = getString(R.string.cn);
				}
				if (pos == 2) {
						miutripApplication.changeLang("en");
						language = getString(R.string.en);
				}
				mTvCurrentLanguage.setText(language);
				LocalBroadcastManager mLocalBroadcastManager =
						LocalBroadcastManager.getInstance(UserSettingsActivity.this);
				// The same "FINISH" broadcast sent on logout goes out after every choice.
				Intent intent = new Intent("FINISH");
				mLocalBroadcastManager.sendBroadcast(intent);
			}
		});

		dialog.show();


	}
	/**
	 * Resolves "default" to the device language, mapping anything but "zh" to "en", while the
	 * preference keeps the raw choice. For a French device, "default" stores "default" but applies
	 * "en".
	 */
	public void changeLang(String lang) {
		String selectlanguage = lang;
		if (lang.equals("default")) {
			lang = Locale.getDefault().getLanguage();
			if (!lang.equals("zh")) {
				lang = "en";
			}
		}
		SharedPreferences.Editor ed = PreferenceManager.
				getDefaultSharedPreferences(this).edit();
		ed.putString("language", selectlanguage);
		ed.commit();

		Configuration config = getBaseContext().getResources().getConfiguration();

		// Nothing happens when the resolved language already matches the configuration. Otherwise
		// the base resources are updated and the app restarts from IndexActivity with CLEAR_TOP.
		if (!"".equals(lang) && !config.locale.getLanguage().equals(lang)) {
			locale = new Locale(lang);
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
			Intent intent = new Intent();
			intent.setClass(this, IndexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	public String getLang(){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Returns the empty string when no language has been stored yet.
		return sharedPref.getString("language", "");
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered, so the call is guarded and
		// failures are only logged.
		try {
			if (mCompleteReceiver != null) {
				unregisterReceiver(mCompleteReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// After the default back handling, IndexActivity is brought forward with CLEAR_TOP instead
		// of returning to whatever screen was below.
		super.onBackPressed();
		Intent intentReSet = new Intent();
		intentReSet.setClass(UserSettingsActivity.this, IndexActivity.class);
		intentReSet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentReSet);
		finish();
	}

}
