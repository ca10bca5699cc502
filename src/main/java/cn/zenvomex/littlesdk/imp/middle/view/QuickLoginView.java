/*
 * Login entry screen shown inside ContainerActivity. The register and login buttons each open
 * another ContainerActivity, with FUNCTION_CODE 2 or 1 and request code 1. The quick login button
 * signs in as a guest: it uses the stored default account when there is one, otherwise it asks the
 * server to fast-register one. Every path ends in startLogin, which calls LittleApiImp.login with
 * retries, saves the credentials through UserManager on success, reports to the SDK login callback
 * and finishes the activity. Credentials coming back from the child screens arrive through
 * onResult.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.SDKError;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickLoginView implements IContainerView, View.OnClickListener {

    Button regrist_button;
    Button login;
    Button quicklogin;
    /**
     * Hidden while a child screen is open and shown again in onResult.
     */
    LinearLayout quickLoginLayout;
    private ContainerActivity activity;
    private boolean landscape;
    private TextView version;


    public QuickLoginView(ContainerActivity containerActivity, Bundle bundle) {
        this.activity = containerActivity;
        activity.setContentView(R.layout.zenvomex_login_quick);

        regrist_button= (Button) activity.findViewById(R.id.register);
        regrist_button.setOnClickListener(this);
        login= (Button) activity.findViewById(R.id.login);
        login.setOnClickListener(this);
        quicklogin= (Button) activity.findViewById(R.id.quicklogin);
        quicklogin.setOnClickListener(this);
        quickLoginLayout= (LinearLayout) activity.findViewById(R.id.quickloginlayout);
        version= (TextView) containerActivity.findViewById(R.id.version);
        Log.d("kxd", "version = 0.6");
        version.setText("V0.6");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Runs for every returned result, including ones that are ignored, so the buttons always
        // come back.
        quickLoginLayout.setVisibility(View.VISIBLE);
        // Result code 20 closes this screen. Result code 10 carries "username" and "password"
        // extras, which are logged in with loginType 2, so success stores them with
        // UserManager.put. Any other code leaves the screen open.
        if (requestCode == 1 && resultCode == 20) {
            activity.finish();
        } else if (requestCode == 1 && resultCode == 10) {
            UserInfo user = new UserInfo();
            user.setUsername(data.getStringExtra("username"));
            user.setPassword(data.getStringExtra("password"));

            startLogin(user, 2);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Closing and reporting ERR_USERCANCEL happen together, and returning true tells the
        // container that back was handled.
        activity.finish();
        GGodSdkImp.instance().getLoginCallback().onFailed(SDKError.ERR_USERCANCEL);
        return true;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestory() {
        // Clears the SDK's login-in-progress state whenever this view is destroyed, whatever the
        // outcome was.
        GGodSdkImp.instance().resetLoginProcessing();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.register) {
            quickLoginLayout.setVisibility(View.GONE);
            Intent intent=new Intent();
            Bundle bundlein = new Bundle();
            bundlein.putInt("FUNCTION_CODE", 2);
            intent.putExtras(bundlein);
            intent.setClass(activity, ContainerActivity.class);
            // Request code 1 is the value onResult checks. overridePendingTransition(0, 0) drops
            // the switch animation.
            activity.startActivityForResult(intent, 1);
            activity.overridePendingTransition(0, 0);
        } else if (id == R.id.quicklogin) {
            quickLogin();
        } else if (id == R.id.login) {
            quickLoginLayout.setVisibility(View.GONE);
            Intent intent=new Intent();
            Bundle bundlein = new Bundle();
            bundlein.putInt("FUNCTION_CODE", 1);
            intent.putExtras(bundlein);
            intent.setClass(activity, ContainerActivity.class);
            activity.startActivityForResult(intent, 1);
            activity.overridePendingTransition(0, 0);
        }
    }


    /**
     * loginType picks how credentials are stored on success. 2 uses put(username, password) and 1
     * uses saveUseInfo, which also keeps the bind flag. Any other value stores nothing but still
     * reports success.
     */
    private void startLogin(final UserInfo user, final int loginType) {
        LittleApiImp.login(user.username, user.password, user.isTourist, user.isBind,
                new InnerCallback() {

                    // The counter lives in the callback object, and the same object is passed to
                    // each retry, so the count carries across attempts.
                    private int count = 0;

                    @Override
                    public void onSuccess(String info) {
                        if (loginType == 2) {
                            UserManager.instance().put(user.username, user.password);
                        } else if (loginType == 1) {
                            UserManager.instance().saveUseInfo(user.username, user.password, user.isBind);
                        }
                        // Records the logged-in name in a static field on GGodSdkImp before the
                        // login callback is notified.
                        GGodSdkImp.loginName = user.username;

                        GGodSdkImp.instance().getLoginCallback().onSuccess(info);
                        activity.finish();
                    }

                    @Override
                    public void onFailed(String error) {
                        // Retries happen while count is 0, 1, 2 or 3, which makes four retries and
                        // five attempts in all. The fifth failure shows the raw error, reports
                        // ERR_HTTP_REQUEST and finishes.
                        if (count > 3) {
                            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                            GGodSdkImp.instance().getLoginCallback().onFailed(SDKError.ERR_HTTP_REQUEST);
                            activity.finish();
                        } else {
                            count++;
                            LittleApiImp.login(user.username, user.password, user.isTourist, user.isBind, this);
                        }
                    }
                });


    }

    /**
     * A non-empty stored default user is logged in directly with loginType 1. Otherwise a new
     * account is fast-registered first and then logged in the same way.
     */
    private void quickLogin() {
        String defaultUser = UserManager.instance().getDefaultUser();
        String defaultPassword = UserManager.instance().getPassword();
        boolean bind = UserManager.instance().getBind();
        final UserInfo user = new UserInfo();
        user.setUsername(defaultUser);
        user.setPassword(defaultPassword);
        user.setBind(bind);

        // Every quick login is flagged as a tourist login, whether the account was stored or newly
        // registered.
        user.setTourist(true);// 快速游戏都是游客账号
        if (!defaultUser.equals("")) {
            startLogin(user, 1);
            // The reminder appears right after the login request is sent, not after it succeeds.
            if (!bind) {
                Toast.makeText(
                        activity,
                        "你当前账户为游客账号，请尽快绑定你的账号，以免账号丢失！",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            LittleApiImp.fastRegister(new InnerCallback() {

                private int count = 0;

                @Override
                public void onSuccess(String info) {
                    try {
                        JSONObject userinfo = new JSONObject(info);
                        // The reply is JSON with user_id, password and type. Type "1" marks an
                        // unbound guest account.
                        String username = userinfo.getString("user_id");
                        String password = userinfo.getString("password");
                        String type = userinfo.getString("type");
                        if (type.equals("1")) {

                            user.setBind(false);

                            Toast.makeText(
                                    activity,
                                    "你当前账户为游客账号，请尽快绑定你的账号，以免账号丢失！",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            user.setBind(true);
                        }
                        user.setUsername(username);
                        user.setPassword(password);
                        user.setTourist(true);
                        startLogin(user, 1);
                    } catch (JSONException e) {
                        // A reply that cannot be parsed only prints a stack trace: no login is
                        // attempted and no callback is told.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String error) {
                    // Same five-attempt limit as login. After the last failure only a toast is
                    // shown: the screen stays open and the login callback is not called.
                    if (count > 3) {
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    } else {
                        count++;
                        LittleApiImp.fastRegister(this);
                    }

                }
            });
        }
    }
}
