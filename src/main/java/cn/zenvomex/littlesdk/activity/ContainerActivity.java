/*
 * Hosts an SDK view built by the loader's view builder from the launching intent's extras, and
 * forwards lifecycle, key, back and activity-result events to that view. The view is created in
 * onCreate, so every later callback relies on it being set. Key and back events reach the
 * activity's default handling only when the view reports that it did not consume them.
 */
package cn.zenvomex.littlesdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import cn.zenvomex.littlesdk.SDKLoader;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

/**
 * sdk和游戏交互的层 用来建立sdk内部的view
 */
public class ContainerActivity extends FragmentActivity {

	private IContainerView view;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createView(getIntent().getExtras());
	}

	@Override
	protected void onResume() {
		view.onResume();
		super.onResume();
	}

	private void createView(Bundle bundle) {
		view = SDKLoader.instance().getViewBuilder().create(this, bundle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return view.onKeyDown(keyCode, event) ? true : super
				.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (!view.onBackPressed())
			super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		view.onResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {
		// The view is released before the activity's own teardown runs.
		view.onDestory();
		super.onDestroy();
	}
}
