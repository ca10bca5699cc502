/*
 * Dialog that offers to dial a given number; the cancel button only closes it, while the call
 * button closes it and then starts a call through the hosting activity.
 */
package cn.zenvomex.littlesdk.imp.middle.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.zenvomex.littlesdk.R;

/**
 * 拨打电话的dialog
 */
public class CallPhoneDailog extends Dialog {
	private String phone = "";
	private Activity activity;

	/**
	 * The activity is kept so the call intent can be started from it; phone is appended unchanged
	 * after the tel: scheme.
	 */
	public CallPhoneDailog(Activity activity,String phone) {
		super(activity, R.style.Sj_MyDialog);
		this.activity = activity;
		this.phone = phone;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ggod_phone_call);
		Button cancel = (Button) findViewById(R.id.dialog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button callphone = (Button) findViewById(R.id.dialog_phone);
		callphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// Android allows only with the CALL_PHONE permission.
				dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ phone));
				activity.startActivity(intent);
			}
		});
	}
}
