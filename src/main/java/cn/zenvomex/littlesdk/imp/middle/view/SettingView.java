/*
 * Two-tab settings screen built on a ViewPager, with SupportFragment at page 0 and AccountFragment
 * at page 1. Each fragment gets the launch bundle's ACCESS_TOKEN as its argument. Tapping a header
 * moves the pager, and every page change goes through changeHeader, which swaps header backgrounds
 * and keeps the selected field in step with the visible page. The first page comes from the
 * bundle's "selected" int.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.view.fragment.AccountFragment;
import cn.zenvomex.littlesdk.imp.middle.view.fragment.SupportFragment;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

public class SettingView implements IContainerView {

    private ContainerActivity activity;

    /**
     * Index of the header that currently has the highlighted background. Headers and views are
     * parallel arrays indexed by page.
     */
    private int selected = 0;
    private LinearLayout[] headers = new LinearLayout[2];
    private Fragment[] views = new Fragment[2];
    private ViewPager viewPager;

    private String accessToken;

    public SettingView(ContainerActivity containerActivity, Bundle bundle) {
        this.activity = containerActivity;
        accessToken = bundle.getString("ACCESS_TOKEN");

        activity.setContentView(R.layout.ggod_float_main);

        headers[0] = (LinearLayout) activity.findViewById(R.id.icon_support);
        headers[1] = (LinearLayout) activity.findViewById(R.id.icon_account);

        for (int i = 0; i < headers.length; i++) {
            // Copies the loop index into a final local for the listener. The name shadows the
            // field.
            final int selected = i;
            headers[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // viewPager is assigned later in this constructor, but clicks can only arrive
                    // after it returns.
                    viewPager.setCurrentItem(selected);
                }
            });
        }

        views[0] = new SupportFragment();
        views[1] = new AccountFragment();
        for (int i = 0; i < views.length; i++) {
            Bundle argument = new Bundle();
            argument.putString("ACCESS_TOKEN", accessToken);
            views[i].setArguments(argument);
        }


        viewPager = (ViewPager) activity.findViewById(R.id.icon_gift_vp);
        // A limit equal to the page count keeps both fragments alive instead of recreating them on
        // swipe.
        viewPager.setOffscreenPageLimit(views.length);
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {

                // Out-of-range positions fall back to the support page instead of returning null.
                if (position >= 0 && position < views.length) {
                    return views[position];
                }

                return views[0];
            }

            @Override
            public int getCount() {
                return views.length;
            }

        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changeHeader(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        ImageView back = (ImageView) activity.findViewById(R.id.icon_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        // Runs after the adapter and listener are attached, so the page-change listener can update
        // the headers. A missing "selected" key gives 0, the support page.
        viewPager.setCurrentItem(bundle.getInt("selected"));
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

    private void changeHeader(int position) {
        // The old header is reset to icon_gift_se only when its index is in range, then the new
        // one gets icon_gift_se_cl. For example, moving from page 0 to page 1 resets header 0 and
        // highlights header 1.
        if (this.selected != position) {
            if (this.selected >= 0 && this.selected < headers.length) {
                headers[this.selected].setBackgroundResource(R.drawable.icon_gift_se);
            }
            this.selected = position;
            headers[this.selected].setBackgroundResource(R.drawable.icon_gift_se_cl);
        }
    }
}
