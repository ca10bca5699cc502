/*
 * Base for tab pages: shows toasts while attached to an activity and posts request results to a
 * Handler as messages.
 */
package cn.zenvomex.littlesdk.imp.middle.view.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * 各标签页的基类
 */
public class BaseFragment extends Fragment {

	public void showMsg(String msg) {
		// getActivity is null once the fragment is detached, so a late result just drops the
		// toast.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	// 把请求结果交给主线程的handler
	protected void sendData(int what, Object obj, Handler handler) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		// The message is handled on the Handler's own thread, whichever thread called sendData.
		msg.sendToTarget();
	}
}
