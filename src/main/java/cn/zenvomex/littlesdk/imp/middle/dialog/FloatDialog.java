/*
 * Shows a draggable floating button in a dialog window over the host activity, with an expandable
 * panel of shortcut buttons that each start ContainerActivity with a function code and the access
 * token. onCreate builds the views, sets the window attributes and the first position from
 * showGravity, and starts a phone-bind check. onStart registers a bind broadcast receiver and
 * starts a timer, and onStop undoes both. Timer ticks reach the main thread through the handler,
 * which fades the button while it is idle. The touch listener, the click listener, showAttach and
 * hideAttach all move the window through the shared params object.
 */
package cn.zenvomex.littlesdk.imp.middle.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;

import java.util.Timer;
import java.util.TimerTask;

public class FloatDialog extends Dialog {

    /**
     * Widths in dp of the button alone and of the expanded view; initFloatScale turns them into
     * pixels, and their difference is how far the window shifts when the left panel opens.
     */
    private double floatLogo = 62;
    private double floatView = 151.333;

    // bits 2-3: horizontal position, bits 0-1: vertical position (1 = start, 3 = center, otherwise end)
    private int showGravity = 7;

    /**
     * True while a side panel is open; while it is set, dragging and fading are ignored.
     */
    private boolean showAttach = false;

    private Activity activity;

    private View view;
    /**
     * Screen size taken once in onCreate and used to clamp and snap every later move.
     */
    private Point windowSize = new Point();

    private ImageView floatButton;
    private LinearLayout leftFloat;
    private LinearLayout rightFloat;

    /**
     * Kept as fields, unlike the other buttons, because the bind-check result and the broadcast
     * both change their backgrounds.
     */
    private Button buttonl2;
    private Button button3;

    /**
     * The dialog window's own attributes, assigned near the end of onCreate; the listeners only
     * read it when an event fires, which is after it has been set.
     */
    private WindowManager.LayoutParams params;

    /**
     * Fade steps left before the button stops dimming; startTimer and every touch reset it to 20.
     */
    private int timeCount = 8;
    private String accessToken = "";

    /**
     * Window position and raw finger position at ACTION_DOWN; drags are measured from them, and
     * the click test compares against the start position.
     */
    private int initialX;
    private int initialY;
    private float initialTouchX;
    private float initialTouchY;

    public FloatDialog(Activity activity) {
        super(activity, R.style.Sj_MyDialog);
        this.activity = activity;
    }

    public void setAccessToken(String token){
        this.accessToken = token;
    }

    public void setShowGravity(int gravity){
        this.showGravity = gravity;
    }

    /**
     * Multiplies the current values in place, so a second call would scale them again; onCreate
     * calls it once.
     */
    public void initFloatScale(){
        final float scale = getContext().getResources().getDisplayMetrics().density;
        floatLogo *= scale;
        floatView *= scale;
    }

    private Timer timer;

    /**
     * Created without a Looper, so it handles messages on the thread that built the dialog; the
     * timer thread posts here so that the alpha change runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Each tick lowers alpha by 7 from 200: timeCount 20→19 gives 193, and timeCount 0
            // gives 200 - 140 = 60, after 20 ticks of 300 ms, about 6 seconds.
            if (msg.arg1 == 0 && !showAttach && timeCount > 0) {
                timeCount--;
                floatButton.setAlpha(200 - (20 - timeCount) * 7);
            }
        }
    };

    /**
     * Registered on the activity in onStart and unregistered in onStop, so registrations stay
     * paired across each show and hide.
     */
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.phone.bind");
        activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    //广播接收器
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "bind" extra of "1" switches the button and both panel buttons to their bound
            // images, the reverse of the "0" case in startCheckPhone.
            if(intent.getStringExtra("bind").equals("1")) {
                button3.setBackgroundResource(R.drawable.point_ac_style);
                buttonl2.setBackgroundResource(R.drawable.point_ac_style);
                floatButton.setBackgroundResource(R.drawable.zenvomex_company_logo);
            }
        }
    };
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation and status bars for this dialog's window as well.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        initFloatScale();
        view = LayoutInflater.from(activity).inflate(R.layout.ggod_float_combine, null);
        setContentView(view);
        leftFloat = (LinearLayout) findViewById(R.id.float_left);
        buttonl2 = (Button) findViewById(R.id.button_l_2);
        buttonl2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showInfo(1);
            }
        });
        Button buttonl3 = (Button) findViewById(R.id.button_l_3);
        buttonl3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showInfo(0);
            }
        });

        Button buttonl4 = (Button) findViewById(R.id.button_l_4);
        buttonl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGames();
            }
        });

        Button buttonl5 = (Button) findViewById(R.id.button_l_5);
        buttonl5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreGame();
            }
        });
        // Both panels start hidden; showAttach opens one depending on which half of the screen the
        // button is on.
        leftFloat.setVisibility(View.GONE);

        rightFloat = (LinearLayout) findViewById(R.id.float_right);
        Button button1 = (Button) findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMoreGame();
            }
        });
        Button button2 = (Button) findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGames();
            }
        });
        Button button4 = (Button) findViewById(R.id.button4);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo(0);
            }
        });
        button3 = (Button) findViewById(R.id.button3);
        button3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showInfo(1);
            }
        });
        rightFloat.setVisibility(View.GONE);

        floatButton = (ImageView) findViewById(R.id.floatButton);
        // Reads accessToken now, so setAccessToken must be called before the dialog is first
        // shown.
        startCheckPhone();
        floatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Counts as a tap only if the window moved under 5 px on both axes since
                // ACTION_DOWN, so a drag does not also open or close the panel.
                if (Math.abs(params.x - initialX) < 5 && Math.abs(params.y - initialY) < 5) {
                    if (!showAttach) {
                        showAttach();
                    } else {
                        hideAttach();
                    }
                }
            }
        });
        floatButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch makes the button fully visible again and restarts the 20-step fade.
                timeCount = 20;
                floatButton.setAlpha(200);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release the window snaps to a side: x at or below half the screen
                        // width sets x to -300, anything else sets x to the screen width.
                        if (params.x <= (windowSize.x / 2)) {
                            params.x = -300;
                            getWindow().setAttributes(params);
                        } else {
                            params.x = windowSize.x;
                            getWindow().setAttributes(params);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!showAttach) {
                            // Keeps the window on screen horizontally: a right drag past the edge
                            // pins x to width minus view width, and a left drag past 0 pins it to
                            // 0. For example, on a 1080 px screen with a 200 px view, a drag to
                            // 950 becomes 880.
                            if (initialX + (int) (event.getRawX() - initialTouchX) + view.getWidth() >= windowSize.x && (int) (event.getRawX() - initialTouchX) > 0) {
                                params.x = windowSize.x - view.getWidth();
                            } else if (initialX + (int) (event.getRawX() - initialTouchX) <= 0 && (int) (event.getRawX() - initialTouchX) < 0) {
                                params.x = 0;
                            } else {
                                params.x = initialX + (int) (event.getRawX() - initialTouchX);
                            }
                            // Applies the same clamp vertically, using the screen height and view
                            // height.
                            if (initialY + (int) (event.getRawY() - initialTouchY) + view.getHeight() >= windowSize.y && (int) (event.getRawY() - initialTouchY) > 0) {
                                params.y = windowSize.y - view.getHeight();
                            } else if (initialY + (int) (event.getRawY() - initialTouchY) <= 0 && (int) (event.getRawY() - initialTouchY) < 0) {
                                params.y = 0;
                            } else {
                                params.y = initialY + (int) (event.getRawY() - initialTouchY);
                            }
                            getWindow().setAttributes(params);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener still
                // receives taps.
                return false;
            }
        });
        // The back key cannot close the float; it goes away only when dismissed in code.
        setCancelable(false);
        Window window = getWindow();
        params = window.getAttributes();
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the activity; not touch-modal, so touches outside
        // the float pass through to the activity behind.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Top-left gravity makes params.x and params.y pixel offsets from the top-left corner,
        // which the drag math relies on.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        Display displays = window.getWindowManager().getDefaultDisplay();
        windowSize.x = displays.getWidth();
        windowSize.y = displays.getHeight();
        // Decodes showGravity: the default 7 (binary 0111) gives sX = 1 and sY = 3, which places
        // the window at x = 0, y = height / 2.
        int sX = (showGravity >> 2) & 0x3;
        int sY = showGravity & 0x3;
        if (sX == 1) {
            params.x = 0;
        } else if (sX == 3) {
            params.x = windowSize.x / 2;
        } else {
            params.x = windowSize.x;
        }
        if (sY == 1) {
            params.y = 0;
        } else if (sY == 3) {
            params.y = windowSize.y / 2;
        } else {
            params.y = windowSize.y;
        }
        window.setAttributes(params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 每次显示时注册广播并开始计时, 关闭时停止
        registerBoradcastReceiver();
        // Resets the fade every time the dialog becomes visible.
        startTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 关闭时停止计时并注销广播
        timer.cancel();
        timer = null;
        activity.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * On the right half, the window moves left by the scaled width difference so the wider view
     * stays on screen. At density 2 that is 302.666 - 124 = 178 px after truncation. On the left
     * half the right panel opens without moving the window.
     */
    private void showAttach() {
        if (params.x > (windowSize.x / 2)) {
            params.x = params.x - (int) (floatView - floatLogo);
            getWindow().setAttributes(params);
            leftFloat.setVisibility(View.VISIBLE);
            Log.e("width", "width----->" + leftFloat.getWidth());
        } else {
            rightFloat.setVisibility(View.VISIBLE);
        }
        showAttach = true;
    }

    /**
     * Reuses one callback instance for its retries, so count is shared. Failures at count 0 to 3
     * each retry once, which allows up to four retries after the first attempt. A result of "0"
     * switches the icons to their unbound images.
     */
    private void startCheckPhone(){
        LittleApiImp.checkPhone(accessToken, new InnerCallback() {

            private int count = 0;
            @Override
            public void onSuccess(String ret) {
                if("0".equals(ret)){
                    floatButton.setBackgroundResource(R.drawable.zenvomex_company_logo_nobind);
                    buttonl2.setBackgroundResource(R.drawable.icon_ac_nobind);
                    button3.setBackgroundResource(R.drawable.icon_ac_nobind);
                }
            }
            @Override
            public void onFailed(String ret) {
                if(count<=3){
                    count++;
                    LittleApiImp.checkPhone(accessToken, this);
                }
            }
        });
    }

    /**
     * Chooses which panel to close by the left panel's visibility, not by position. Subtracting
     * the negative difference moves x back right by the amount showAttach took off.
     */
    private void hideAttach() {
        if (leftFloat.getVisibility() == View.VISIBLE) {
            leftFloat.setVisibility(View.GONE);
            params.x = params.x - (int) (floatLogo - floatView);
            getWindow().setAttributes(params);
        } else {
            rightFloat.setVisibility(View.GONE);
        }
        showAttach = false;
    }

    /**
     * type goes in as "selected"; both panels use 1 and 0 for their two info buttons.
     */
    private void showInfo(int type) {
        Intent intent = new Intent();
        final Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", 8);
        bundle.putInt("selected", type);
        bundle.putString("ACCESS_TOKEN", accessToken);
        intent.putExtras(bundle);
        intent.setClass(activity, ContainerActivity.class);
        activity.startActivity(intent);
        // Passing 0 for both animations makes the switch to the container activity happen without
        // a transition.
        activity.overridePendingTransition(0, 0);
    }

    private void showGames() {
        Intent intent = new Intent();
        final Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", 11);
        bundle.putString("ACCESS_TOKEN", accessToken);
        intent.putExtras(bundle);
        intent.setClass(activity, ContainerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    private void showMoreGame() {
        Intent intent = new Intent();
        final Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", 17);
        bundle.putString("ACCESS_TOKEN", accessToken);
        intent.putExtras(bundle);
        intent.setClass(activity, ContainerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Replaces the timer field on each start; onStop cancels it and clears the field.
     */
    private void startTimer() {
        timer = new Timer();
        timeCount = 20;
        // The first tick comes after 300 ms and then every 300 ms. The task only posts a message,
        // so all view work stays on the handler's thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
        }, 300, 300);
    }

}
