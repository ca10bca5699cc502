/*
 * A progress dialog with a message; when it is given a Callback, the back key reports a cancel to
 * that callback.
 */
package cn.zenvomex.littlesdk.imp.middle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.zenvomex.littlesdk.R;

public class LoadingDialog extends Dialog {

	private String message = "";
	private Callback callback;

	public LoadingDialog(Context context, String message) {
		super(context, R.style.Sj_MyDialog);
		this.message = message;
	}

	public LoadingDialog(Context context, String message, Callback callback) {
		super(context, R.style.Sj_MyDialog);
		this.message = message;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ggod_progressbar);
		TextView text = (TextView) findViewById(R.id.text);
		text.setText(message);
		// A callback makes the dialog non-cancelable, so in onBackPressed the framework call does
		// not close it. The callback is notified, and the caller must dismiss the dialog itself.
		if (callback != null) {
			setCancelable(false);
		}
	}

	@Override
	public void onBackPressed() {
		if (callback != null) {
			callback.onCancel();
		}
		super.onBackPressed();
	}

	public interface Callback {
		public void onCancel();
	}

}
