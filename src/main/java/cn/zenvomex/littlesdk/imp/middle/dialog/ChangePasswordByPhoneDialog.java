/*
 * Dialog for resetting a password by phone code, where a code button, a confirm button and a
 * cancel button share the input fields and one countdown. The code button checks the account,
 * disables itself and requests a code through LittleApiImp. On success, startTimer schedules
 * one-second ticks on a background Timer, and the handler counts them down from 60 on the UI side
 * and re-enables the button at zero. The confirm button checks the account, the code and the
 * password length, calls the confirm API and dismisses on success. Cancel and onStop cancel any
 * running timer.
 */
package cn.zenvomex.littlesdk.imp.middle.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;

import java.util.Timer;
import java.util.TimerTask;

/**
 * dialog，修改用户密码
 */
public class ChangePasswordByPhoneDialog extends Dialog {
	private Context context;
	private EditText username,password,verify;
	private Button getVerify;
	public ChangePasswordByPhoneDialog(Context context) {
		super(context,R.style.Sj_MyDialog);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses the same zenvomex_phone layout and view ids as the email dialog.
		setContentView(R.layout.zenvomex_phone);

		username = (EditText) findViewById(R.id.userEdit);
		verify = (EditText) findViewById(R.id.verifyEdit);
		password = (EditText) findViewById(R.id.passwordEdit);

		getVerify = (Button) findViewById(R.id.verifybutton);
		getVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String uStr = username.getText().toString();
				if(uStr.length()==0){
					Toast.makeText(context,
							context.getResources().getString(R.string.zenvomex_enter_account),
							Toast.LENGTH_SHORT).show();
					return;
				}
				//将验证码按钮置为不可用
				getVerify.setEnabled(false);
				// The callback object is reused for its own retries, so its count spans them:
				// failures seen with count 0, 1, 2 and 3 resend, and the fifth failure shows the
				// error and frees the button.
				LittleApiImp.changePasswordByPhone(uStr,new InnerCallback() {
					private int count = 0;
					@Override
					public void onSuccess(String yzmStr) {
						//取得验证码后开始计时
						startTimer();
					}
					@Override
					public void onFailed(String error) {
						// The error text is looked up as a key in the LittleSDK preferences, and
						// the error itself is the default when nothing is stored under it.
						if(count>3){
							Toast.makeText(context,
									context.getSharedPreferences("LittleSDK",
											Context.MODE_PRIVATE).getString(error,error), Toast.LENGTH_SHORT).show();
							//验证码请求失败后将验证码按钮置为可用
							getVerify.setEnabled(true);
						}else{
							count++;
							//若验证码请求失败则重试
							LittleApiImp.changePasswordByPhone(uStr,this);
						}
					}
				});
			}
		});

		Button change = (Button) findViewById(R.id.resultbutton);
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 检查填写到用户名不为空
				final String uStr = username.getText().toString();
				if (uStr.length() == 0) {
					Toast.makeText(context,
							context.getResources().getString(R.string.zenvomex_enter_account),
							Toast.LENGTH_SHORT).show();
					return;
				}
				final String verifyStr = verify.getText().toString();
				if (verifyStr.length() == 0) {
					Toast.makeText(context,
							context.getResources().getString(R.string.zenvomex_enter_verify),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Passwords of 6 through 20 characters are accepted; a password that is too long
				// also gets the too-short message.
				final String pStr = password.getText().toString();
				// 密码长度判断
				if (pStr.length() < 6 || pStr.length() > 20) {
					Toast.makeText(context,
							context.getResources().getString(R.string.zenvomex_password_length_too_short),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Retries like the code request, with up to four resends before the looked-up
				// error appears; the dialog closes only on success.
				LittleApiImp.confirmChangePasswordByPhone(uStr, pStr,verifyStr,new InnerCallback() {
					private int count = 0;
					@Override
					public void onSuccess(String msg) {
						Toast.makeText(context,
								context.getResources().getString(R.string.zenvomex_modify_success),
								Toast.LENGTH_SHORT).show();
						dismiss();
					}
					@Override
					public void onFailed(String error) {
						if(count>3){
							Toast.makeText(context,
									context.getSharedPreferences("LittleSDK",
											Context.MODE_PRIVATE).getString(error,error), Toast.LENGTH_SHORT).show();
						}else{
							count++;
							//若请求失败则重试
							LittleApiImp.confirmChangePasswordByPhone(uStr, pStr,verifyStr,this);
						}
					}
				});
			}
		});
		Button cancel = (Button) findViewById(R.id.cancelButton);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//取消按钮终止计时(若有)
				if (timer != null) {
					timer.cancel();
				}
				dismiss();
			}
		});

	}
	//对话框关闭时(修改成功或返回键)终止计时(若有)
	@Override
	protected void onStop() {
		super.onStop();
		if (timer != null) {
			timer.cancel();
		}
	}
	//计时器
	private Timer timer;
	//剩余计时
	private int timeCount = 0;
	/**
	 * The default constructor binds it to the looper of the thread that creates the dialog, which
	 * lets Timer-thread ticks change the button safely; only messages with arg1 0 count.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				// Starting from 60, the first tick shows 59 seconds, and the sixtieth tick stops
				// the timer and puts back the button label.
				timeCount--;
				if (timeCount <= 0) {
					//计时结束，停止计时
					timer.cancel();
					timer = null;
					//架好验证码按钮
					getVerify.setEnabled(true);
					getVerify.setText(R.string.zenvomex_getVerify);
				} else {
					//显示剩余计时
					getVerify.setText(String.format(context.getResources().getString(R.string.getVerify_second),timeCount));
				}
			}

		};
	};
	//开启计时器，计时60秒
	private void startTimer() {
		// A new Timer is stored on every call and fires first after 1000 ms and then every 1000
		// ms, while the button stays disabled for the whole countdown.
		timer = new Timer();
		timeCount = 60;
		getVerify.setEnabled(false);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.arg1 = 0;
				handler.sendMessage(message);
			}
		}, 1000, 1000);

	}

}
