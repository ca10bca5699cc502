/*
 * Collects the current, new and confirmation passwords and sends them with the access token to
 * LittleApiImp.changePasswordByPassword. The launch bundle must carry the token and a UserInfo
 * under "user", whose stored password pre-fills the current-password field. The click handler
 * checks for a non-empty current password, a non-empty new password and an exact match with the
 * confirmation. startChangePassword then applies the all-digit and length rules. Success shows a
 * message and finishes the activity, and failures retry on the same callback before an error is
 * shown.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

public class ChangePasswordView implements IContainerView {
	
	private ContainerActivity activity;
	private EditText oldPassword;
	private EditText newPassword;
	private EditText confirmPassword;
	private String accessToken = "";
	UserInfo user;

	public ChangePasswordView(ContainerActivity activity, Bundle bundle) {
		this.activity = activity;
		

		activity.setContentView(R.layout.zenvomex_change_pw);
		accessToken = bundle.getString("ACCESS_TOKEN");
		user = (UserInfo) bundle.getSerializable("user");
		oldPassword = (EditText) activity.findViewById(R.id.icon_change_ph_vc);
		oldPassword.setText(user.getPassword());
		newPassword = (EditText) activity.findViewById(R.id.icon_change_input_vc);
		confirmPassword = (EditText) activity.findViewById(R.id.icon_change_confirm_vc);
		
		Button exportOK = (Button) activity.findViewById(R.id.icon_change_ok);   
		exportOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String oldPasswordString = oldPassword.getText().toString();
				if (oldPasswordString.length()==0) {
					Toast.makeText(activity, "当前密码不能为空", Toast.LENGTH_LONG).show();
				} else {
					String newPasswordString = newPassword.getText().toString();
					if (newPasswordString.length()==0) {
						Toast.makeText(activity, "新密码不能为空", Toast.LENGTH_LONG).show(); 
					} else {
						String confirmPasswordString = confirmPassword.getText().toString();
						// compareTo returns 0 only for identical strings, so this is an exact,
						// case-sensitive equality test.
						if (confirmPasswordString.compareTo(newPasswordString)!=0) {
							Toast.makeText(activity, "请确认两次密码输入是否一致", Toast.LENGTH_LONG).show(); 
						} else {
							startChangePassword();
						}
					}
				}
			}
		});
		
		Button cancel = (Button) activity.findViewById(R.id.icon_change_cancel);   
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		ImageView back = (ImageView) activity.findViewById(R.id.icon_back);   
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

	}
	
	@Override
	public void onResume() {

	}

	@Override
	public void onDestory() {

	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	private void startChangePassword(){
		// Read once into finals so every retry sends the same values.
		final String oldPs = oldPassword.getText().toString();
		final String newPs = newPassword.getText().toString();
		// matches tests the whole string, so "123456" is rejected here while "12345a" passes on to
		// the length check.
		if (newPs.matches("[0-9]+")) {   // 纯数字密码
			Toast.makeText(activity, "账号或密码不能为纯数字", Toast.LENGTH_SHORT).show();
		} else {
			// Length must be 6 to 20 inclusive, so "abc12" with five characters fails here and
			// "abc123" passes.
			if(newPs.length()<6||newPs.length()>20){
				Toast.makeText(activity, activity.getResources().getString(R.string.zenvomex_password_length_too_short), Toast.LENGTH_SHORT).show();
			}else{
				LittleApiImp.changePasswordByPassword(accessToken, oldPs, newPs, new InnerCallback() {
					
					// Failures at count 0 to 3 resend the request, so up to five attempts are
					// made. The fifth failure shows the LittleSDK preference entry keyed by the
					// error, or the error itself if none exists.
					private int count = 0;
					
					@Override
					public void onSuccess(String info) {
						Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
						activity.finish();
					}

					@Override
					public void onFailed(String error) {
						if(count > 3){
							SharedPreferences preference = activity.getSharedPreferences("LittleSDK", Context.MODE_PRIVATE);
							Toast.makeText(activity, preference.getString(error, error), Toast.LENGTH_SHORT).show();
						} else {
							count++;
							LittleApiImp.changePasswordByPassword(accessToken, oldPs, newPs, this);
						}
					}
				});
			}
		}
		
	}
	
	
}
