/*
 * Registration form with username, password and confirm-password fields. The IME "next" action
 * moves focus down the fields, and "done" on the last field hides the keyboard. The register
 * button checks the input, then either binds the current default account to the new credentials,
 * when the launch bundle's "tourist" flag is set, or registers a fresh account. On success the
 * username and password go back to the caller as the activity result before finishing. Server
 * failures are retried, then shown as a toast while the form stays open.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.dialog.LoadingDialog;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;
import cn.zenvomex.littlesdk.interfaces.IContainerView;
import cn.zenvomex.littlesdk.utils.CommonUtils;

public class RegisterView implements IContainerView {

	private ContainerActivity activity;
	private EditText username;
	private EditText password;
	private EditText second;
	/**
	 * Taken from the bundle's "tourist" flag. It chooses between binding and registering and
	 * changes the button label.
	 */
	boolean isTourist;

	public RegisterView(ContainerActivity activity, Bundle bundle) {
		this.activity = activity;
		isTourist = bundle.getBoolean("tourist");
		bundle.getBoolean("IS_LANDSCAPE");
		activity.setContentView(R.layout.zenvomex_register_land);

		username = (EditText) activity.findViewById(R.id.register_edit_user);
		username.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_NEXT){
					password.requestFocus();
					return true;
				}
				return false;
			}


		});
		password = (EditText) activity.findViewById(R.id.register_edit_pwd);
		password.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_NEXT){
					second.requestFocus();
					return true;
				}
				return false;
			}


		});
		second = (EditText) activity.findViewById(R.id.register_edit_second);
		second.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE){
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					// Returning true consumes the done action after hiding the keyboard.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
					return true;
				}
				return false;
			}
		});


		Button register = (Button) activity.findViewById(R.id.register);
		if (isTourist) {
			register.setText("注册（绑定为正式账号）");
		}
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The username is trimmed but the passwords are not, so spaces count toward
				// password length and must match exactly.
				final String username = RegisterView.this.username.getText().toString().trim();
				final String password = RegisterView.this.password.getText().toString();
				final String secondpassword = RegisterView.this.second.getText().toString();
				// Checks run in order and stop at the first failure: empty fields, mismatch, all
				// digits, username length 6 to 20, allowed characters, password length 6 to 20.
				// For example "123456" stops at the all-digits check, "abc" at length and
				// "abc_123" at the character check.
				if (username.length() == 0) {
					Toast.makeText(activity, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (password.length() == 0) {
					Toast.makeText(activity, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (!password.equals(secondpassword)) {
					Toast.makeText(activity, "对不起你两次输入的密码不匹配", Toast.LENGTH_SHORT).show();
				} else {
					if (username.matches("[0-9]+")) {
						Toast.makeText(activity, "账号不能为纯数字", Toast.LENGTH_SHORT).show();
					} else {
						if (username.length() < 6 || username.length() > 20) {
							Toast.makeText(activity, activity.getResources().getString(R.string.zenvomex_username_length_too_short),
									Toast.LENGTH_SHORT).show();
						} else if (!isValidUsername(username)) {
							Toast.makeText(
									activity,
									activity.getResources().getString(R.string.zenvomex_username_have_wrong_element),
									Toast.LENGTH_SHORT)
									.show();
						} else if (password.length() < 6 || password.length() > 20) {
							Toast.makeText(activity, activity.getResources().getString(R.string.zenvomex_password_length_too_short),
									Toast.LENGTH_SHORT).show();
						} else {
							if (isTourist) {
								startBindAccount();
							} else {
								startRegister();
							}
						}
					}
				}
			}
		});

		Button back = (Button) activity.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	private String randomUsername() {
		return "39yxa" + (int) (Math.random() * 1000000);
	}

	protected void startBindAccount() {
		final String username = this.username.getText().toString().trim();
		final String password = this.password.getText().toString();
		final LoadingDialog dialog = new LoadingDialog(activity, activity.getResources().getString(R.string.zenvomex_start_to_register));
		dialog.show();
		// The account to bind is UserManager's current default user, and the typed credentials
		// become its new login.
		LittleApiImp.bindAccount(UserManager.instance().getDefaultUser(), username, password,
				new InnerCallback() {

					private int count = 0;

					@Override
					public void onSuccess(String info) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.putExtra("username", username);
						// Only the tourist path calls this method, so the usual result is 30 with
						// the password passed through CommonUtils md5. The plain branch would
						// return 10 with the raw password.
						if (isTourist) {
							intent.putExtra("password",
									CommonUtils.instance().md5(password));
							activity.setResult(30, intent);
						}else {
							intent.putExtra("password", password);
							activity.setResult(10, intent);
						}
						activity.finish();
					}

					@Override
					public void onFailed(String error) {
						// The loading dialog stays up through up to four retries. Only the fifth
						// failure dismisses it and shows the message mapped by getError.
						if (count > 3) {
							dialog.dismiss();
							Toast.makeText(activity, GGodSdkImp.instance().getError(error), Toast.LENGTH_SHORT).show();
						} else {
							count++;
							LittleApiImp.bindAccount(UserManager.instance().getDefaultUser(), username, password,
									this);
						}
					}
				});
	}

	private void startRegister() {
		final String username = this.username.getText().toString().trim();
		final String password = this.password.getText().toString();
		final LoadingDialog dialog = new LoadingDialog(activity, activity.getResources().getString(
				R.string.zenvomex_start_to_register));
		dialog.show();
		LittleApiImp.register(username, password, new InnerCallback() {

			private int count = 0;

			@Override
			public void onSuccess(String info) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				// Result 10 with the raw password, which the caller can use to log in straight
				// away.
				activity.setResult(10, intent);
				activity.finish();
			}

			@Override
			public void onFailed(String error) {
				if (count > 3) {
					dialog.dismiss();
					Toast.makeText(activity, GGodSdkImp.instance().getError(error), Toast.LENGTH_SHORT).show();
				} else {
					count++;
					LittleApiImp.register(username, password, this);
				}
			}
		});
	}

	/**
	 * Accepts only ASCII A-Z, a-z and 0-9, so "abc_12" fails at '_' and any non-ASCII letter
	 * fails. An empty string passes, but the earlier checks have already rejected it.
	 */
	private boolean isValidUsername(String username) {
		for (int i = 0; i < username.length(); i++) {
			char ch = username.charAt(i);
			if ((ch < 'A' || ch > 'Z') && (ch < 'a' || ch > 'z') && (ch < '0' || ch > '9')) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onDestory() {
	}

}
