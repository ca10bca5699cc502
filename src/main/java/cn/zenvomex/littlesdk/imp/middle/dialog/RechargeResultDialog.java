/*
 * A result dialog that shows a message and calls Callback.doWhenDone when its button or the back
 * key is pressed.
 */
package cn.zenvomex.littlesdk.imp.middle.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zenvomex.littlesdk.R;

public class RechargeResultDialog extends Dialog {

	private Callback callback;
	private String message; 
	
	public RechargeResultDialog(Activity activity, String message,
			Callback callback) {
		super(activity, R.style.Sj_MyDialog);
		this.message = message;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ggod_recharge_result);
		((Button) findViewById(R.id.resultbutton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button only notifies the callback and does not dismiss the dialog, so
				// closing it is left to the callback.
				if(callback != null){
					callback.doWhenDone();
				}
			}
		});
		((TextView) findViewById(R.id.result)).setText(message);
	}
	
	public interface Callback {
		public void doWhenDone();
	}
	
	/**
	 * The callback runs before the default back handling, which cancels the dialog because it
	 * stays cancelable by default, so a back press both reports and closes.
	 */
	@Override
	public void onBackPressed() {
		if(callback != null){
			callback.doWhenDone();
		}
		super.onBackPressed();
	}

}
