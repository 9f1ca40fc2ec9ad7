/*
 * A floating button shown in its own window: the constructor inflates the menu layout and prepares
 * window parameters, show() adds the window and starts an auto-hide PollTask, and hide() removes
 * it. Touches drag the window, and on release it snaps to the left or right edge, with dock()
 * mirroring the layout for that side. Tapping the button without dragging toggles the menu panel
 * and requests news, and menu items open SDKActivity at different positions. One Timer carries the
 * auto-hide tasks for the view's lifetime; release() cancels it, so release() belongs after the
 * last show() or touch.
 */
package com.obsalio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalio.api.SDK7477;
import com.obsalio.app.SDKActivity;
import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.net.retrofit.HttpService;
import com.obsalio.net.retrofit.RetrofitUtil;
import com.obsalio.util.R;
import com.obsalio.util.Util;
import com.obsalio.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FloatView extends FrameLayout implements View.OnClickListener, View.OnTouchListener
{

    private final String TAG = "FloatView";
    final Logger logger = Logger.create(TAG, "SDK7477");

    /**
     * Sent by show(). release() removes any pending MSG_SHOW and MSG_HIDE messages from handler.
     */
    private final int MSG_SHOW = 100;
    private final int MSG_HIDE = 101;
    /**
     * Single Timer created in the constructor. Every PollTask from startAutoHide runs on it until
     * release() cancels it.
     */
    private Timer timer;

    boolean active = true;
    /**
     * 屏幕宽度
     */
    private int screenWidth;
    /**
     * 屏幕高度
     */
    private int screenHeight;

    /**
     * Menu entries. dock() changes margins only on firstItem and fourthItem.
     */
    private TextView firstItem, secondItem, thirdItem, fourthItem, fifthItem;
    ImageView handleIcon;
    private ImageView firstIcon, secondIcon, thirdIcon, fourthIcon;
    ImageView fifthIcon;
    LinearLayout menuPanel;
    /**
     * Touch point inside the view at ACTION_DOWN, used as the grab offset while dragging.
     */
    private float touchDownX, touchDownY;
    /**
     * Set once a move passes the 3 px threshold, so that onClick ignores the tap that ends a drag.
     */
    private boolean touchMoved;

    Context context;
    /**
     * True when the window was last released on the right half of the screen;
     * onConfigurationChanged uses it to keep the window at the right edge.
     */
    boolean docked;
    private View rootView;
    private FrameLayout container;
    /**
     * 用于更新小悬浮窗的位置
     */
    WindowManager windowManager;

    /**
     * Window position and flags; x and y count from the top-left because gravity is LEFT|TOP.
     */
    WindowManager.LayoutParams layoutParams;

    /**
     * Messages sent here go to a FloatMessageHandler built over this view. A Handler without an
     * explicit looper uses the constructing thread's Looper, so that thread must have one.
     */
    final Handler handler = new Handler(new FloatMessageHandler(this));
    boolean autoHidePending;
    /**
     * The PollTask currently scheduled, or null. It is kept so that each restart can cancel the
     * previous one.
     */
    private TimerTask hideTask;

    @SuppressLint("RtlHardcoded")
    public FloatView(Context context)
    {
        super(context);

        this.context = context;
        // With a non-null root, inflate attaches the layout to the new LinearLayout and returns
        // that LinearLayout, so rootView is the wrapper and the lookups below search inside it.
        rootView = LayoutInflater.from(this.context).inflate(R.LayoutIds.widgetFloatmenu, new LinearLayout(this.context));
        container = ((FrameLayout) rootView.findViewById(R.ViewIds.floatmenuIcon));
        handleIcon = (ImageView) rootView.findViewById(R.ViewIds.floatmenuImgIcon);
        menuPanel = (LinearLayout) rootView.findViewById(R.ViewIds.floatmenuLl);
        firstItem = ((TextView) rootView.findViewById(R.ViewIds.floatmenuUsercenter));
        firstItem.setOnClickListener(this);
        firstIcon = (ImageView) rootView.findViewById(R.ViewIds.floatmenuUsercenterRp);
        // Each item's companion ImageView starts GONE, and thirdItem itself is hidden as well.
        firstIcon.setVisibility(View.GONE);
        secondItem = ((TextView) rootView.findViewById(R.ViewIds.floatmenuGiftbag));
        secondItem.setOnClickListener(this);
        secondIcon = (ImageView) rootView.findViewById(R.ViewIds.floatmenuGiftbagRp);
        secondIcon.setVisibility(View.GONE);
        thirdItem = ((TextView) rootView.findViewById(R.ViewIds.floatmenuFollowus));
        thirdItem.setOnClickListener(this);
        thirdItem.setVisibility(View.GONE);
        thirdIcon = (ImageView) rootView.findViewById(R.ViewIds.floatmenuFollowusRp);
        thirdIcon.setVisibility(View.GONE);
        fourthItem = ((TextView) rootView.findViewById(R.ViewIds.floatmenuHelp));
        fourthItem.setOnClickListener(this);
        fourthIcon = (ImageView) rootView.findViewById(R.ViewIds.floatmenuHelpRp);
        fourthIcon.setVisibility(View.GONE);
        fifthItem = (TextView) rootView.findViewById(R.ViewIds.floatmenuNews);
        fifthItem.setOnClickListener(this);
        fifthIcon = (ImageView) rootView.findViewById(R.ViewIds.floatmenuNewsRp);
        fifthIcon.setVisibility(View.GONE);

        // Touch and click listeners are both set on rootView. Because onTouch returns false, the
        // view still turns a tap into onClick.
        rootView.setOnTouchListener(this);
        rootView.setOnClickListener(this);
        // Measuring with UNSPECIFIED gives the layout its natural size before the window is added.
        rootView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        addView(rootView);

        // The application context's WindowManager places this view as a separate window and later
        // moves it through updateViewLayout.
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Screen size is read here and again in onConfigurationChanged; the edge snapping depends
        // on it.
        windowManager.getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Android 8.0 起应用不能再用 TYPE_TOAST 悬浮窗
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else
        {
            // 设置window type
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // 设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.RGBA_8888;
        // 设置Window flag
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 调整悬浮窗口至左侧
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        layoutParams.x = 0;

        // The window starts at the left edge, halfway down: on a screen 1920 px tall, y = 960.
        layoutParams.y = screenHeight / 2;
        // 设置悬浮窗口长宽数据
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        timer = new Timer();
    }

    /**
     * Handles taps on the button and on each menu item. The checks are independent ifs, and each
     * view matches at most one of them.
     */
    public void onClick(View view)
    {
        // A tap that ended a drag leaves touchMoved true and is ignored here.
        if ((view == rootView) && (!touchMoved))
            if (menuPanel.getVisibility() == View.VISIBLE)
            {
                menuPanel.setVisibility(View.GONE);
            } else
            {
                menuPanel.setVisibility(View.VISIBLE);
                // Opening the panel fetches news asynchronously; NewsCallback receives the result
                // together with this view.
                HttpService httpService = RetrofitUtil.getInstance().getHttpService();
                UserAccount user = AccountStore.getPrimaryUser();
                Map<String, String> map = new HashMap<String, String>();
                map.put("appid", SDK7477.getInstance().getAppId(context));
                map.put("uid", user.getUid());
                map.put("type", "12");
                map.put("getall", "1");
                map.put("ts", String.valueOf(System.currentTimeMillis()));
                // getSign runs before the sign entry is put, so the signature covers appid, uid,
                // type, getall and ts but not the sign entry itself.
                map.put("sign", Util.getSign(map, SDK7477.getInstance().getAppKey(context)));
                httpService.getNews(map).enqueue(new NewsCallback(this));
            }
        if (view == firstItem)
        {
            // Every item opens SDKActivity with KEY_CANCELABLE false; only KEY_POSITION differs
            // between them.
            Intent intent = new Intent(context, SDKActivity.class);
            intent.putExtra("KEY_CANCELABLE", false);
            intent.putExtra("KEY_POSITION", SDKActivity.USERCENTER);
            context.startActivity(intent);
        }
        if (view == secondItem)
        {
            Intent intent = new Intent();
            intent.putExtra("KEY_CANCELABLE", false);
            intent.putExtra("KEY_POSITION", SDKActivity.GIFTBAG);
            intent.setClass(context, SDKActivity.class);
            context.startActivity(intent);
        }
        if (view == thirdItem)
        {

            // Besides opening its page, this item posts message 1 to a ToastHandler on the main
            // looper with a maintenance notice.
            new ToastHandler(FloatView.this, Looper.getMainLooper(), "Follow Us Ongoing Maintenance").sendEmptyMessage(1);
            Intent intent = new Intent();
            intent.putExtra("KEY_CANCELABLE", false);
            intent.putExtra("KEY_POSITION", SDKActivity.FOLLOWUS);
            intent.setClass(context, SDKActivity.class);
            context.startActivity(intent);
        }
        if (view == fourthItem)
        {
            Intent intent = new Intent(context, SDKActivity.class);
            intent.putExtra("KEY_CANCELABLE", false);
            intent.putExtra("KEY_POSITION", SDKActivity.HELP);
            context.startActivity(intent);
        }
        if (view == fifthItem)
        {
            Intent intent = new Intent(context, SDKActivity.class);
            intent.putExtra("KEY_CANCELABLE", false);
            intent.putExtra("KEY_POSITION", SDKActivity.NEWS);
            context.startActivity(intent);
        }
    }

    /**
     * Drags the window and snaps it to an edge on release. Returning false lets the view's own
     * click handling run, so a tap still reaches onClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event)
    {
        // Any touch cancels the pending auto-hide; ACTION_UP and ACTION_CANCEL then schedule a new
        // one.
        stopAutoHide();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // getX and getY are relative to the view, so they record where inside the button
                // the finger landed.
                touchDownX = event.getX();
                touchDownY = event.getY();
                this.handleIcon.setImageResource(R.DrawableIds.floatmenuIcon);
                // Alpha and icon are reset on every press and pushed to the window at once.
                this.layoutParams.alpha = 1.0f;
                windowManager.updateViewLayout(this, layoutParams);
                touchMoved = false;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                // Snapping uses the window's left edge: with screenWidth 1080, x = 600 docks the
                // window right at x = 1080, while x = 539 sends it to 0.
                if (layoutParams.x >= screenWidth / 2)
                {
                    layoutParams.x = (screenWidth);
                    docked = true;
                } else if (layoutParams.x < screenWidth / 2)
                {
                    docked = false;
                    layoutParams.x = 0;
                }
                this.handleIcon.setImageResource(R.DrawableIds.floatmenuIcon);
                // dock() mirrors the inner layout for the chosen side before the window update
                // below.
                dock(docked);

                startAutoHide();

                windowManager.updateViewLayout(this, layoutParams);
                touchDownX = touchDownY = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                float moveX = event.getX();
                float moveY = event.getY();
                // Movement of 3 px or less on both axes counts as a tap, so small jitter neither
                // drags the window nor sets touchMoved.
                if (Math.abs(touchDownX - moveX) > 3 || Math.abs(touchDownY - moveY) > 3)
                {
                    touchMoved = true;
                    // Raw screen point minus the grab offset keeps the same spot under the finger:
                    // pressed at (20, 30) and moved to raw (500, 800), the window goes to (480,
                    // 770).
                    layoutParams.x = (int) (rawX - touchDownX);
                    layoutParams.y = (int) (rawY - touchDownY);
                    windowManager.updateViewLayout(this, layoutParams); // 刷新
                    // Dragging closes the menu panel.
                    menuPanel.setVisibility(View.GONE);
                }
                break;
            }
        }
        return false;
    }

    /**
     * Rotation swaps screen width and height, so the metrics are read again. A docked window moves
     * to the new right edge, while y, and the x of an undocked window, keep their old values.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        int x = layoutParams.x;
        int y = layoutParams.y;

        // Both orientation branches apply the same rule; any other orientation value leaves the
        // position as it was.
        switch (newConfig.orientation)
        {
            case Configuration.ORIENTATION_LANDSCAPE:
            {
                if (docked)
                {
                    layoutParams.x = (screenWidth);
                    layoutParams.y = y;
                } else
                {
                    layoutParams.x = x;
                    layoutParams.y = y;
                }
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT:
            {
                if (docked)
                {
                    layoutParams.x = (screenWidth);
                    layoutParams.y = y;
                } else
                {
                    layoutParams.x = x;
                    layoutParams.y = y;
                }
                break;
            }
        }
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Lays the button and menu out for the side the window is docked on. handleIcon and container
     * must sit in FrameLayouts, and firstItem and fourthItem in a RelativeLayout, or the casts
     * fail.
     */
    @SuppressLint("RtlHardcoded")
    final void dock(boolean right)
    {
        if (right)
        {
            LayoutParams lp = (LayoutParams) handleIcon.getLayoutParams();
            lp.gravity = Gravity.RIGHT;
            handleIcon.setLayoutParams(lp);

            lp = (LayoutParams) container.getLayoutParams();
            lp.gravity = Gravity.RIGHT;
            container.setLayoutParams(lp);

            // 4 dp and 44 dp are converted to pixels and truncated: at density 2.0 they become 8
            // and 88 px.
            int narrowMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, this.context.getResources().getDisplayMetrics());
            int wideMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44.0F, this.context.getResources().getDisplayMetrics());

            // On the right side the 44 dp gap goes right of fourthItem, while the left branch puts
            // it left of firstItem, so the wide gap always faces the docked edge.
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) firstItem.getLayoutParams();
            p.rightMargin = narrowMargin;
            p.leftMargin = narrowMargin;
            firstItem.setLayoutParams(p);

            p = (RelativeLayout.LayoutParams) fourthItem.getLayoutParams();
            p.rightMargin = wideMargin;
            p.leftMargin = narrowMargin;
            fourthItem.setLayoutParams(p);
        } else
        {
            LayoutParams p = (LayoutParams) handleIcon.getLayoutParams();
            p.setMargins(0, 0, 0, 0);
            p.gravity = Gravity.LEFT;
            handleIcon.setLayoutParams(p);

            p = (LayoutParams) container.getLayoutParams();
            p.gravity = Gravity.LEFT;
            container.setLayoutParams(p);

            int narrowMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, this.context.getResources().getDisplayMetrics());
            int wideMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44.0F, this.context.getResources().getDisplayMetrics());

            RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams) this.firstItem.getLayoutParams();
            itemParams.rightMargin = narrowMargin;
            itemParams.leftMargin = wideMargin;
            this.firstItem.setLayoutParams(itemParams);

            itemParams = (RelativeLayout.LayoutParams) this.fourthItem.getLayoutParams();
            itemParams.rightMargin = narrowMargin;
            itemParams.leftMargin = narrowMargin;
            this.fourthItem.setLayoutParams(itemParams);
        }
    }

    /**
     * Replaces any pending PollTask with a new one that first runs after 3 s and then every 3 s on
     * the shared timer. Cancelling first keeps at most one task scheduled, and because a TimerTask
     * cannot be scheduled twice, a new one is built each time.
     */
    private void startAutoHide()
    {
        autoHidePending = true;
        if (hideTask != null)
        {
            try
            {
                hideTask.cancel();
                hideTask = null;
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        hideTask = new PollTask(this);
        if (autoHidePending)
        {
            timer.schedule(hideTask, 3000L, 3000L);
        }
    }

    /**
     * Adds the view as a window with the current layoutParams, posts MSG_SHOW to handler and
     * starts the auto-hide cycle. The view must not already be attached, since WindowManager
     * rejects a second add.
     */
    public final void show()
    {
        logger.logDebug("FloatView.show() is run");
        handleIcon.setImageResource(R.DrawableIds.floatmenuIcon);
        layoutParams.alpha = 1.0f;
        windowManager.addView(this, layoutParams);
        Message msg = handler.obtainMessage();
        msg.what = MSG_SHOW;
        handler.sendMessage(msg);

        startAutoHide();
    }

    /**
     * Cancels the pending PollTask, if any; the timer itself keeps running.
     */
    private void stopAutoHide()
    {
        if (hideTask != null)
        {
            hideTask.cancel();
            hideTask = null;
        }
    }

    /**
     * removeView throws when the view is not attached; catching it lets hide() run on an already
     * hidden view. Auto-hide is stopped either way.
     */
    public final void hide()
    {
        logger.logDebug("FloatView.hide() is run");
        try
        {
            windowManager.removeView(this);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        stopAutoHide();
    }

    /**
     * Cancels the timer, which drops any PollTask still on it, and clears pending show and hide
     * messages. It does not remove the window; hide() does that.
     */
    public final void release()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        try
        {
            handler.removeMessages(MSG_SHOW);
            handler.removeMessages(MSG_HIDE);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
