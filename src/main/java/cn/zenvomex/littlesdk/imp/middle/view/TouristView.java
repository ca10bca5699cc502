/*
 * Drives the quick-login screen hosted by ContainerActivity: the constructor inflates the layout,
 * shows the first saved account from the bundle's "account" list, and wires a dropdown ListView of
 * accounts whose arrow icon rotates on each toggle. The register, other-account and password
 * actions each open another ContainerActivity with a FUNCTION_CODE and request code 1, and
 * onResult turns result codes 10 and 30 into logins while 20 closes the screen. startLogin shows a
 * loading dialog and calls LittleApiImp.login. On success it saves the account through
 * UserManager, notifies the SDK login callback and finishes the activity. The shared is_clockwise
 * flag records whether the dropdown is closed and changes only when an arrow animation ends.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.SDKError;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.dialog.LoadingDialog;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

import java.util.List;

@SuppressLint("NewApi")
public class TouristView implements IContainerView, OnClickListener {

    private ContainerActivity activity;
    RelativeLayout touristrelatelayout;
    RelativeLayout relate;
    Button login;
    Button register;
    ListView default_lv;
    TextView default_tv;
    ImageView default_iv;
    /**
     * Start and end angles for the next arrow rotation, set just before each call to
     * buttonAnimation.
     */
    float toRoate, fromRoate;
    /**
     * Saved accounts from the bundle; the adapter holds this same list object and removes from it
     * on delete, so row positions and indices here stay in step.
     */
    List<UserInfo> list;
    /**
     * Account the login button acts on; stays null when the bundle has no accounts.
     */
    UserInfo firstUserInfo;
    /**
     * True while the dropdown is closed, so the next toggle opens it.
     */
    boolean is_clockwise = true;
    /**
     * Set by showFirstUser: true only for a tourist account that is not yet bound; it is passed to
     * the register screen.
     */
    boolean isTourist;
    RotateAnimation animation;

    public TouristView(ContainerActivity activity, Bundle bundle) {
        this.activity = activity;

        this.activity.setContentView(R.layout.gameod_default_login);
        touristrelatelayout = (RelativeLayout) activity.findViewById(R.id.touristrelatelayout);
        relate = (RelativeLayout) activity.findViewById(R.id.defaultrelate);
        relate.setOnClickListener(this);
        login = (Button) activity.findViewById(R.id.defaultlogin);
        login.setOnClickListener(this);
        register = (Button) activity.findViewById(R.id.defauleregister);
        register.setOnClickListener(this);
        default_lv = (ListView) activity.findViewById(R.id.listview_default);
        default_tv = (TextView) activity.findViewById(R.id.tv_default);
        default_iv = (ImageView) activity.findViewById(R.id.imagearrow);

        // The bundle is dereferenced here, so the caller must pass one; a missing or empty
        // "account" list leaves firstUserInfo null, and the login button then only shows a toast.
        list = (List) bundle.getSerializable("account");
        if (null != list && list.size() > 0) {
            firstUserInfo = list.get(0);
            showFirstUser();
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setBackgroundColor(Color.WHITE);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        Button button = new Button(activity);
        button.setTextColor(Color.BLACK);
        button.setText("其他账户");
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Hides the login panel while the other screen is up; onResult makes it visible
                // again whatever the result.
                touristrelatelayout.setVisibility(View.GONE);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Each child screen is chosen by FUNCTION_CODE and started with request code 1,
                // the only request code onResult acts on.
                bundle.putInt("FUNCTION_CODE", 1);
                intent.putExtras(bundle);
                intent.setClass(TouristView.this.activity, ContainerActivity.class);
                TouristView.this.activity.startActivityForResult(intent, 1);
                TouristView.this.activity.overridePendingTransition(0, 0);
            }
        });
        float scale = activity.getResources().getDisplayMetrics().density;
        // Converts 40 dp to pixels, rounding to the nearest: at density 2.0, 40*2+0.5 = 80.5
        // becomes 80; at 1.5, 60.5 becomes 60.
        int height = (int) (40 * scale + 0.5f);

        layout.addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        layout.setGravity(Gravity.CENTER);
        default_lv.addFooterView(layout);
        // Passing list itself means deletes made by the adapter are seen by onItemClick too.
        default_lv.setAdapter(new AccountBaseAdapter(activity, list));
        default_lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row makes it the selected account, then runs the same open/close
                // toggle as a tap on the header.
                firstUserInfo = list.get(position);
                showFirstUser();

                if (is_clockwise) {
                    default_lv.setVisibility(View.VISIBLE);
                    fromRoate = 0.0f;
                    toRoate = 180.0f;
                } else {
                    default_lv.setVisibility(View.GONE);
                    fromRoate = 180.0f;
                    toRoate = 0.0f;
                }
                buttonAnimation();
            }
        });

        // Opens the FUNCTION_CODE 7 screen under request code 1; unlike the other launches it does
        // not hide the login panel first.
        activity.findViewById(R.id.password2).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 7);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(0, 0);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResult(int requestCode, int result, Intent data) {
        touristrelatelayout.setVisibility(View.VISIBLE);
        if (requestCode == 1) {
            // Result 10 returns a username and password that are logged in as a regular account
            // (type 2).
            if (result == 10) {
                UserInfo user = new UserInfo();
                user.setUsername(data.getStringExtra("username"));
                user.setPassword(data.getStringExtra("password"));
                startLogin(user, 2);
            } else if (result == 20) {
                // Result 20 closes this screen without calling the login callback.
                activity.finish();
            }

            else if (result == 30) {
                // Result 30 returns a tourist account already marked bound, logged in as type 1 so
                // it is saved through saveUseInfo rather than put.
                UserInfo user = new UserInfo();
                user.setUsername(data.getStringExtra("username"));
                user.setPassword(data.getStringExtra("password"));
                user.setBind(true);
                user.setTourist(true);
                startLogin(user, 1);

            }

        }

    }

    // 显示选中的账号: 未绑定的游客账号显示为"游客@", 注册按钮改为绑定
    private void showFirstUser() {
        // The adapter rows apply the same test, so an account's label in the header always matches
        // its label in the list.
        isTourist = firstUserInfo.isTourist && !firstUserInfo.isBind;
        if (isTourist) {
            // Unbound tourists show only the first six characters of the username, so such
            // usernames must be at least six characters long.
            default_tv.setText("游客@" + firstUserInfo.getUsername().substring(0, 6));
            default_tv.setTextColor(Color.RED);
            register.setText("绑定（注册为正式用户）");
        } else {
            default_tv.setTextColor(Color.BLACK);
            default_tv.setText(firstUserInfo.getUsername());
            register.setText("注册账号");
        }
    }

    @Override
    public boolean onBackPressed() {
        activity.finish();
        // Backing out finishes the activity and reports ERR_USERCANCEL to the SDK login callback.
        GGodSdkImp.instance().getLoginCallback().onFailed(SDKError.ERR_USERCANCEL);
        return true;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {
        // Runs on every teardown, after a successful login or a cancel alike.
        GGodSdkImp.instance().resetLoginProcessing();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.defauleregister) {
            touristrelatelayout.setVisibility(View.GONE);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("FUNCTION_CODE", 2);
            // The register screen is told whether the selected account is an unbound tourist, the
            // case in which showFirstUser relabels this button as bind.
            bundle.putBoolean("tourist", isTourist);
            intent.putExtras(bundle);
            intent.setClass(activity, ContainerActivity.class);
            activity.startActivityForResult(intent, 1);
            activity.overridePendingTransition(0, 0);
        } else if (id == R.id.defaultlogin) {
            if (firstUserInfo == null) {   // 没有可登录的账号
                Toast.makeText(activity, R.string.zenvomex_no_account, Toast.LENGTH_SHORT).show();
            } else if (!firstUserInfo.isTourist) {
                startLogin(firstUserInfo, 2);

            } else {
                startLogin(firstUserInfo, 1);
            }
        } else if (id == R.id.defaultrelate) {

            // Opening turns the arrow from 0 to 180 degrees and closing turns it from 180 back to
            // 0.
            if (is_clockwise) {
                default_lv.setVisibility(View.VISIBLE);
                fromRoate = 0.0f;
                toRoate = 180.0f;

            } else {
                default_lv.setVisibility(View.GONE);
                fromRoate = 180.0f;
                toRoate = 0.0f;
            }

            buttonAnimation();
        }

    }

    /**
     * Lists saved accounts with a delete icon on each row; inflated rows are reused through a
     * ListItem holder kept in the view's tag.
     */
    private class AccountBaseAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<UserInfo> data;
        private Context context;

        public AccountBaseAdapter(Context context, List<UserInfo> data) {
            this.context = context;
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();   // 没有传入账号列表
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ListItem listitem = null;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.gamegodaccount, null);
                listitem = new ListItem();

                // Child ids are looked up by name at runtime instead of through R.
                listitem.info = (TextView) convertView.findViewById(context.getResources()
                        .getIdentifier("accountinfo", "id", context.getPackageName()));
                listitem.delete = (ImageView) convertView.findViewById(context.getResources()
                        .getIdentifier("deleteImageView", "id", context.getPackageName()));
                convertView.setTag(listitem);
            } else {

                listitem = (ListItem) convertView.getTag();
            }
            // The label rule matches showFirstUser, which lets the delete handler spot the
            // displayed account by comparing text with default_tv.
            final UserInfo userInfo = data.get(position);
            if (userInfo.isTourist && !userInfo.isBind) {
                listitem.info.setText("游客@" + userInfo.getUsername().substring(0, 6));
                listitem.info.setTextColor(Color.RED);

            } else {
                listitem.info.setTextColor(Color.BLACK);
                listitem.info.setText(userInfo.getUsername());

            }
            final String username = listitem.info.getText().toString();
            listitem.delete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tourist accounts are removed with deleteAccount, which takes no name; other
                    // accounts are removed by username.
                    if (userInfo.isTourist) {
                        UserManager.instance().deleteAccount();
                    } else {
                        UserManager.instance().remove(userInfo.username);
                    }
                    // Deleting the account now shown selects the new first entry; if none remain
                    // it opens the FUNCTION_CODE 13 screen and closes this one.
                    if (username.equals(default_tv.getText().toString())) {
                        // position is the one captured when this row was bound;
                        // notifyDataSetChanged below rebinds the rows so later clicks get current
                        // positions.
                        data.remove(position);
                        if (data.size() > 0) {
                            firstUserInfo = data.get(0);
                            showFirstUser();
                        } else {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putInt("FUNCTION_CODE", 13);
                            intent.putExtras(bundle);
                            intent.setClass(activity, ContainerActivity.class);
                            // Started with startActivity, so nothing comes back to onResult.
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    } else {
                        data.remove(position);
                    }

                    AccountBaseAdapter.this.notifyDataSetChanged();

                }
            });

            return convertView;
        }

        public final class ListItem {
            public TextView info;
            public ImageView delete;
        }
    }

    // loginType: 1 = tourist login, 2 = regular account login
    private void startLogin(final UserInfo user, final int loginType) {
        final LoadingDialog dialog = new LoadingDialog(activity,
                activity.getResources().getString(R.string.zenvomex_start_to_login));
        dialog.show();
        LittleApiImp.login(user.username, user.password, user.isTourist,
                user.isBind, new InnerCallback() {
                    // Retry counter held by this callback object; passing this back to login
                    // reuses the same counter on each retry.
                    private int count = 0;

                    @Override
                    public void onSuccess(String response) {
                        // Type 1 saves the tourist record with its bind flag and warns when it is
                        // unbound; type 2 stores the username and password pair.
                        if (loginType == 1) {
                            UserManager.instance().saveUseInfo(user.username, user.password,
                                    user.isBind);
                            if (!user.isBind) {
                                Toast.makeText(activity,
                                        "你当前账户为游客账号，请尽快绑定你的账号，以免账号丢失！",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (loginType == 2) {
                            UserManager.instance().put(user.username, user.password);
                        }
                        Toast success = Toast.makeText(
                                activity,
                                String.format(activity.getResources().getString(
                                        R.string.zenvomex_welcome_back),
                                        user.username),
                                Toast.LENGTH_SHORT);
                        success.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
                        success.show();

                        // The logged-in name goes into a static field before the SDK callback is
                        // notified.
                        GGodSdkImp.loginName = user.username;

                        GGodSdkImp.instance().getLoginCallback().onSuccess(response);
                        dialog.dismiss();
                        activity.finish();
                    }

                    @Override
                    public void onFailed(String response) {
                        // count goes 0 to 4 across failures, so there is one first attempt plus
                        // four retries, five calls in all; only the fifth failure closes the
                        // dialog and shows the error.
                        if (count > 3) {
                            dialog.dismiss();
                            // The response is used as a key into the "LittleSDK" preferences, and
                            // the raw response is shown when no entry exists.
                            Toast.makeText(
                                    activity,
                                    activity.getSharedPreferences(
                                            "LittleSDK",
                                            Context.MODE_PRIVATE)
                                            .getString(response, response),
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            ++count;
                            LittleApiImp.login(user.username, user.password,
                                    user.isTourist, user.isBind, this);
                        }
                    }
                });
    }

    private void buttonAnimation() {
        // Rotates about the arrow's centre; setFillAfter keeps the final angle after the
        // one-second turn, so the arrow stays pointing the new way.
        animation = new RotateAnimation(fromRoate, toRoate, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The header and list are disabled while the arrow turns, so no toggle can start
                // before is_clockwise flips.
                relate.setEnabled(false);
                default_lv.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag flips only here, once per finished animation.
                if (is_clockwise) {
                    is_clockwise = false;
                } else {
                    is_clockwise = true;
                }
                relate.setEnabled(true);
                default_lv.setEnabled(true);

            }
        });

        default_iv.startAnimation(animation);
    }
}
