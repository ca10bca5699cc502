/*
 * Shows a password-reset screen with two routes: one button opens a dialog for resetting by phone,
 * the other a dialog for resetting by email. Both dialogs are built on the container activity. A
 * back button finishes the activity. The lifecycle and key hooks of IContainerView are empty or
 * return false, so all reset work happens inside the two dialogs.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.dialog.ChangePasswordByEmailDialog;
import cn.zenvomex.littlesdk.imp.middle.dialog.ChangePasswordByPhoneDialog;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

/**
 * 重置密码
 *
 */
public class FindPasswordView implements IContainerView {

	private ContainerActivity activity;

	public FindPasswordView(ContainerActivity activity, Bundle bundle) {

		this.activity = activity;
		activity.setContentView(R.layout.zenvomex_find_pwd_port);
		Button telephone = (Button) activity.findViewById(R.id.telephone);
		telephone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click builds a fresh dialog bound to the same container activity, so
				// repeated clicks open separate dialogs.
				ChangePasswordByPhoneDialog phoneDialog = new ChangePasswordByPhoneDialog(FindPasswordView.this.activity);
				phoneDialog.show();
			}
		});
		Button bymail = (Button) activity.findViewById(R.id.bymail);
		bymail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangePasswordByEmailDialog emailDialog = new ChangePasswordByEmailDialog(FindPasswordView.this.activity);
				emailDialog.show();
			}
		});
		// Here back is a Button rather than an ImageView, and clicking it only finishes the
		// activity.
		Button back = (Button) activity.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FindPasswordView.this.activity.finish();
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
}
