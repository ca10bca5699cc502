/*
 * Contract for a view created for a ContainerActivity, which forwards back-press, key-down,
 * activity-result, resume and destroy events to it.
 */
package cn.zenvomex.littlesdk.interfaces;

import android.content.Intent;
import android.view.KeyEvent;

public interface IContainerView {
	public boolean onBackPressed();

	public boolean onKeyDown(int keyCode, KeyEvent event);

	public void onDestory();

	public void onResult(int requestCode, int resultCode, Intent result);

	public void onResume();
}
