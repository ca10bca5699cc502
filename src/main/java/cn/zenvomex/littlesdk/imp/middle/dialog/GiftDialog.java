/*
 * A cancelable dialog that shows a serial number, with one button that closes it and another that
 * copies the number to the clipboard.
 */
package cn.zenvomex.littlesdk.imp.middle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zenvomex.littlesdk.R;

public class GiftDialog extends Dialog {

	private Context context;
	private String serialNo = "";

	public GiftDialog(Context context, String serialNo) {
		super(context, R.style.Sj_MyDialog);
		this.context = context;
		this.serialNo = serialNo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ggod_gift_dialog);
		TextView text = (TextView) findViewById(R.id.icon_gift_dialog_edittext);
		text.setText(serialNo);
		Button cancel = (Button) findViewById(R.id.icon_gift_dialog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		Button copy = (Button) findViewById(R.id.icon_gift_dialog_copy);
		copy.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				// Uses the older text-only android.text.ClipboardManager, where setText puts the
				// plain string on the clipboard. The dialog stays open after copying.
				ClipboardManager clipboard = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(serialNo);
			}
		});
		setCancelable(true);
	}

}
