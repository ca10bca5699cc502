/*
 * Static screen that sets the ggod_rgzz layout in the container activity and finishes it when its
 * back button is tapped. Every lifecycle hook does nothing, and onKeyDown and onBackPressed return
 * false so that neither event is consumed here.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

public class RgzzView implements IContainerView {

    private ContainerActivity activity;

    public RgzzView(ContainerActivity containerActivity, Bundle bundle) {
        this.activity = containerActivity;

        activity.setContentView(R.layout.ggod_rgzz);
        activity.findViewById(R.id.rgzz_back_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.finish();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestory() {
    }
}
