/*
 * Collects a username and password and runs the login through LittleApiImp while a loading dialog
 * is shown. Empty fields are rejected with a toast before any request is made. On success it
 * records the name and credentials, shows a welcome toast, and forwards the result to the SDK's
 * login callback. It then sets result 20, finishes the activity, and resets the SDK's
 * login-processing state. A failed attempt is retried with the same callback before the error is
 * shown.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.dialog.LoadingDialog;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

public class LoginView implements IContainerView {

	private EditText username;
	private EditText password;
	private ContainerActivity activity;
	private boolean landscape;

	private static boolean isLogin;

	public LoginView(ContainerActivity activity, Bundle extra) {
		this.activity = activity;
		activity.setContentView(R.layout.zenvomex_login_main_port);
		this.username = (EditText) activity.findViewById(R.id.edit_user);
		this.password = (EditText) activity.findViewById(R.id.edit_pwd);
		final Button login = (Button) activity.findViewById(R.id.login);
		login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String usernameString = LoginView.this.username.getText().toString();
				String passwordString = LoginView.this.password.getText().toString();

				// The username is checked first, so with both fields empty only the
				// missing-account toast appears.
				if (usernameString.length() == 0) {
					Toast.makeText(LoginView.this.activity,
							LoginView.this.activity.getResources().getString(R.string.zenvomex_no_account),
							Toast.LENGTH_SHORT).show();
				} else if (passwordString.length() == 0) {
					Toast.makeText(LoginView.this.activity,
							LoginView.this.activity.getResources().getString(R.string.zenvomex_no_password),
							Toast.LENGTH_SHORT).show();
				} else {
					startLogin();
				}
			}
		});
		
		Button back=(Button)activity.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginView.this.activity.finish();
			}
		});
		
	}

	private void startLogin() {
		// The fields are read again here rather than passed in from the click handler; the final
		// locals let the callback reuse the same values on every retry.
		final String username = this.username.getText().toString();
		final String password = this.password.getText().toString();

		final LoadingDialog dialog = new LoadingDialog(activity, activity.getResources().getString(
				R.string.zenvomex_start_to_login));
		dialog.show();
		LittleApiImp.login(username, password, false, false, new InnerCallback() {

			// Lives in the one anonymous callback instance, which each retry passes back as this,
			// so the count carries across attempts.
			private int count = 0;

			@Override
			public void onSuccess(String extra) {
				GGodSdkImp.loginName = username;

				// The credentials are saved only after the server accepts them.
				UserManager.instance().put(username, password);

				Toast toast = Toast.makeText(activity, String.format(
						activity.getResources().getString(R.string.zenvomex_welcome_back), username),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();

				// The SDK caller is told before the dialog is dismissed and the activity finished.
				GGodSdkImp.instance().getLoginCallback().onSuccess(extra);

				dialog.dismiss();
				activity.setResult(20);
				activity.finish();
				GGodSdkImp.instance().resetLoginProcessing();
			}

			@Override
			public void onFailed(String code) {
				// retry a few times before showing the error
				if (count > 3) {
					dialog.dismiss();
					// The code is looked up as a key in the "LittleSDK" preferences to get a
					// message. If no entry exists, the code itself is shown.
					Toast.makeText(activity, activity.getSharedPreferences("LittleSDK", Context.MODE_PRIVATE)
							.getString(code, code),
							Toast.LENGTH_SHORT).show();
				} else {
					count++;
					LittleApiImp.login(username, password, false, false, this);
				}
			}
		});
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public void onDestory() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
