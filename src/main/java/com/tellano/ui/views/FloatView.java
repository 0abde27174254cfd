/*
 * Shows a draggable floating logo in its own window above the app, with a pop-up menu of account
 * actions. The constructor inflates the layout, adds this view to the WindowManager and leaves it
 * hidden. show() makes it visible and, on the first call, starts the dim timer. Touch handling
 * drags the window, snaps it to the nearer screen edge on release and re-aligns the menu margins
 * for that side. A Timer posts to mTimerHandler, which on the UI thread swaps in an edge image,
 * lowers alpha to 0.7 and closes the menu; destroy() removes the window and stops the timer and
 * any pending message.
 */
package com.tellano.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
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
import android.widget.TextView;

import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.ResourcesUtil;

import java.util.Timer;
import java.util.TimerTask;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * 功能：浮动控件
 */
public class FloatView extends FrameLayout implements View.OnTouchListener {

    /**
     * Static, so every instance shares it. It is assigned only while the cached gift-clicked flag
     * is false, and each later createView call replaces it.
     */
    public static Badge tellanoBadge;// 悬浮球角标
    public static Badge giftBadge;// 礼包按钮角标
    private Context mContext;
    private WindowManager mWindowManager;
    /**
     * Position and look of the floating window. x and y are pixels from the top-left corner
     * because gravity is LEFT|TOP, and every move, dim or show changes these params and then calls
     * updateViewLayout.
     */
    private WindowManager.LayoutParams mWmParams;
    private FrameLayout mFlFloatLogo; // 悬浮球覆盖容器
    private ImageView mIvFloatLogo;// 悬浮球图标
    private LinearLayout mLlFloatMenu;//悬浮菜单
    private TextView mTvChangeMobile;//绑定手机号
    private TextView mTvGuestupgrade;//游客升级
    private TextView mTvRealnameCertification;//实名认证
    private TextView mTvChangePassword;// 修改密码
    private TextView mTvGetGift; // 获取礼包
    /**
     * Touch point inside the view at ACTION_DOWN. Moves subtract it from the raw screen position
     * so the same spot stays under the finger; release resets it to 0.
     */
    private float mTouchStartX, mTouchStartY; // 记录触摸时的位置
    /**
     * Read in init and again in onConfigurationChanged; half the width is the snap threshold on
     * release.
     */
    private int mScreenWidth, mScreenHeight; // 屏幕宽高
    /**
     * Set only by the edge snap on release. It picks the dimmed image, the menu alignment and the
     * x kept after rotation.
     */
    private boolean mIsRight; // 浮标是否偏右
    /**
     * Badge offsets taken at creation. ACTION_DOWN puts them back after the dim handler has moved
     * the badge.
     */
    private float badgeGravityOffsetX;
    private float badgeGravityOffsetY;

    /**
     * Set when the menu is opened while docked right, where a drag then shifts x by menu width
     * minus logo width. Cleared on release, on dim and when the menu closes.
     */
    private boolean rightMenuShow; // 浮标向右偏移，菜单栏是否显示
    /**
     * True once a move passes the 3-pixel threshold, so the root click listener ignores the tap
     * that ends a drag; each ACTION_DOWN resets it.
     */
    private boolean mDragging; // 是否正在拖拽「条目」（而不是「偏移量」）

    // ================= 定时器 ================
    private boolean mCanHide;
    /**
     * One Timer thread for the view's life, created in init and cancelled in destroy. timerForHide
     * and removeTimerTask keep at most one mTimerTask scheduled.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Message code sent both by the timer task and by hide(); destroy removes pending messages
     * with this code.
     */
    private final int HANDLER_TYPE_HIDE_LOGO = 100;
    /**
     * True until the first show(). Only that call restores the full logo and starts the dim timer;
     * later calls only change visibility.
     */
    private boolean mShowLoader = true;

    /**
     * The context must be an Activity, because every menu action casts mContext to Activity when
     * it opens its screen.
     */
    public FloatView(Context context) {
        super(context);
        // Field initializers, mTimerHandler among them, have already run here, so init can reach
        // the handler through hide().
        init(context);
    }

    // ================= 初始化 ================

    /**
     * 功能：创建View
     */
    private View createView(Context context) {
        // Inflated with a null parent and added to this FrameLayout later in init. Ids are looked
        // up by name through ResourcesUtil.
        View rootView = LayoutInflater.from(context).inflate(ResourcesUtil
                .getLayoutId(context, "toolbar_widget_float_view"), null);
        mFlFloatLogo = rootView.findViewById(ResourcesUtil.getId(context, "toolbar_float_view"));
        mIvFloatLogo = rootView.findViewById(ResourcesUtil.getId(context, "toolbar_float_view_icon_imageView"));
        mLlFloatMenu = rootView.findViewById(ResourcesUtil.getId(context, "ll_menu"));
        //绑定手机号
        mTvChangeMobile = rootView.findViewById(ResourcesUtil.getId(context, "tv_changeMobile"));
        // Each menu item closes the menu and opens its screen in the same click; only the order of
        // those two steps differs between items.
        mTvChangeMobile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlFloatMenu.setVisibility(GONE);
                openChangeMobile();
            }
        });
        // In foreign mode the bind-phone item is hidden, which makes guest upgrade the first item;
        // refreshFloatMenu gives it the wide left margin in that case.
        if (TellanoController.foreign)
            mTvChangeMobile.setVisibility(GONE);
        //游客升级
        mTvGuestupgrade = rootView.findViewById(ResourcesUtil.getId(context, "tv_guestupgrade"));
        mTvGuestupgrade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openGuestUpgrade();
                mLlFloatMenu.setVisibility(GONE);
            }
        });
        //实名认证
        mTvRealnameCertification = rootView.findViewById(ResourcesUtil.getId(context, "tv_realnameCertification"));
        mTvRealnameCertification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openRealNameCertification();
                mLlFloatMenu.setVisibility(GONE);
            }
        });
        //修改密码
        mTvChangePassword = rootView.findViewById(ResourcesUtil.getId(context, "tv_changepassword"));
        mTvChangePassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openChangePassword();
                mLlFloatMenu.setVisibility(GONE);
            }
        });
        //获取礼包
        mTvGetGift = rootView.findViewById(ResourcesUtil.getId(context, "tv_getgift"));
        mTvGetGift.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openGetGift();
                mLlFloatMenu.setVisibility(GONE);
            }
        });

        // Badges are created only while the gift has not been clicked; every later use of
        // tellanoBadge checks the same flag, since it stays null otherwise.
        if (!TellanoController.getInstance().getUserInfoCache().getClickGetGift()) {
            tellanoBadge = new QBadgeView(context).bindTarget(mIvFloatLogo).setBadgeNumber(-1);
            // Default offsets are read before any dimming moves the badge.
            badgeGravityOffsetX = tellanoBadge.getGravityOffsetX(false);
            badgeGravityOffsetY = tellanoBadge.getGravityOffsetY(false);

            giftBadge = new QBadgeView(context).bindTarget(mTvGetGift).setBadgeNumber(-1);
        }
        // onTouch returns false, so this same root view also gets click events; dragging and
        // tapping share one view.
        rootView.setOnTouchListener(this);
        // A tap toggles the menu. rightMenuShow is set only when the menu opens while docked
        // right, so a menu opened on the left keeps the plain x formula during a drag.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mDragging) {
                    if (mLlFloatMenu.getVisibility() == View.VISIBLE) {
                        mLlFloatMenu.setVisibility(View.GONE);
                        rightMenuShow = false;
                    } else {
                        mLlFloatMenu.setVisibility(View.VISIBLE);
                        if (mIsRight) {
                            rightMenuShow = true;
                        }
                    }
                }
            }
        });
        // Unconstrained specs let the content take its natural size before the window is added.
        rootView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        return rootView;
    }


    /**
     * 功能：初始化悬浮球
     */
    private void init(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mWmParams = new WindowManager.LayoutParams();

        // Window type by API level: TOAST from KITKAT through N (API 19–24), SYSTEM_ALERT above N
        // and below KITKAT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
                mWmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            else
                mWmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else
            mWmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        mWmParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the window below and touches outside this window
        // pass through to windows behind it.
        mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
        mWmParams.x = 0;
        // Starts at the left edge with its top at half the display height, e.g. y = 960 on a
        // 1920-pixel-tall display.
        mWmParams.y = mScreenHeight / 2;
        mWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The content is attached before the window is added. The Timer must exist before hide(),
        // whose message does nothing yet because mCanHide is still false.
        addView(createView(context));
        mWindowManager.addView(this, mWmParams);
        mTimer = new Timer();
        hide();
    }

    /**
     * 打开绑定手机号界面
     */
    private void openChangeMobile() {
        // A non-Activity context makes this cast throw ClassCastException on the first menu tap;
        // the other openers cast the same way.
        TellanoPlatform.getInstance().getUserManager().requestChangeMobile((Activity) mContext);
    }

    /**
     * 打开修改密码界面
     */
    private void openChangePassword() {
        TellanoPlatform.getInstance().getUserManager().requestChangePassword((Activity) mContext);
    }

    /**
     * 打开在线客服
     */
    private void openCustomerService() {
        TellanoController.getInstance().showToast("暂未开放，敬请期待～");
    }


    /**
     * 打开实名认证界面
     */
    private void openRealNameCertification() {
        TellanoPlatform.getInstance().getUserManager().requestRealnameCertification((Activity) mContext);
    }

    /**
     * 打开获取礼包Activity
     */
    private void openGetGift() {
        TellanoPlatform.getInstance().getUserManager().requestGetGift((Activity) mContext,null);
    }

    /**
     * 游客升级
     */
    private void openGuestUpgrade() {
        TellanoPlatform.getInstance().getUserManager().requestUpgrade((Activity) mContext, null);
    }

    /**
     * 刷新菜单边距
     *
     * @param isRight 是否靠近右边
     */
    private void refreshFloatMenu(boolean isRight) {
        // Docked right, the logo sits at the layout's right end, so only the last item (gift) gets
        // the 42 dp right margin to clear it. Docked left, the first visible item gets the 42 dp
        // left margin instead. Both sizes are converted with the display density, e.g. 126 px and
        // 12 px at density 3.0 (the int cast truncates).
        if (isRight) {
            FrameLayout.LayoutParams ivparams = (LayoutParams) mIvFloatLogo.getLayoutParams();
            ivparams.gravity = Gravity.RIGHT;
            mIvFloatLogo.setLayoutParams(ivparams);
            mIvFloatLogo.setScaleType(ImageView.ScaleType.FIT_END);
            FrameLayout.LayoutParams flparams = (LayoutParams) mFlFloatLogo.getLayoutParams();
            flparams.gravity = Gravity.RIGHT;
            mFlFloatLogo.setLayoutParams(flparams);

            int narrowMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    mContext.getResources().getDisplayMetrics());
            int logoClearMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42,
                    mContext.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTvChangeMobile
                    .getLayoutParams();
            layoutParams.rightMargin = narrowMargin;
            layoutParams.leftMargin = narrowMargin;
            mTvChangeMobile.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) mTvGuestupgrade.getLayoutParams();
            layoutParams.rightMargin = narrowMargin;
            layoutParams.leftMargin = narrowMargin;
            mTvGuestupgrade.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) mTvRealnameCertification.getLayoutParams();
            layoutParams.rightMargin = narrowMargin;
            layoutParams.leftMargin = narrowMargin;
            mTvRealnameCertification.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) mTvChangePassword.getLayoutParams();
            layoutParams.rightMargin = narrowMargin;
            layoutParams.leftMargin = narrowMargin;
            mTvChangePassword.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) mTvGetGift.getLayoutParams();
            layoutParams.rightMargin = logoClearMargin;
            layoutParams.leftMargin = narrowMargin;
            mTvGetGift.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams ivparams = (LayoutParams) mIvFloatLogo.getLayoutParams();
            ivparams.setMargins(0, 0, 0, 0);
            ivparams.gravity = Gravity.LEFT;
            mIvFloatLogo.setLayoutParams(ivparams);
            mIvFloatLogo.setScaleType(ImageView.ScaleType.FIT_START);
            FrameLayout.LayoutParams flparams = (LayoutParams) mFlFloatLogo.getLayoutParams();
            flparams.gravity = Gravity.LEFT;
            mFlFloatLogo.setLayoutParams(flparams);

            int narrowMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    mContext.getResources().getDisplayMetrics());
            int logoClearMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42,
                    mContext.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTvChangeMobile
                    .getLayoutParams();
            layoutParams.rightMargin = narrowMargin;
            layoutParams.leftMargin = logoClearMargin;
            mTvChangeMobile.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) mTvGuestupgrade.getLayoutParams();
            layoutParams.rightMargin = narrowMargin;
            // The wide margin goes here only in foreign mode, where the bind-phone item before it
            // is hidden.
            layoutParams.leftMargin = TellanoController.foreign ? logoClearMargin : narrowMargin;
            mTvGuestupgrade.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) mTvRealnameCertification.getLayoutParams();
            layoutParams.rightMargin = narrowMargin;
            layoutParams.leftMargin = narrowMargin;
            mTvRealnameCertification.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) mTvChangePassword.getLayoutParams();
            layoutParams.rightMargin = narrowMargin;
            layoutParams.leftMargin = narrowMargin;
            mTvChangePassword.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) mTvGetGift.getLayoutParams();
            layoutParams.rightMargin = narrowMargin;
            layoutParams.leftMargin = narrowMargin;
            mTvGetGift.setLayoutParams(layoutParams);
        }
    }


    /**
     * Exceptions from removeView, for example when the view is not attached, are printed and
     * swallowed, so destroy goes on to stop the timer.
     */
    private void removeFloatView() {
        try {
            mWindowManager.removeView(this);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Cancels only the scheduled task. The Timer thread stays available for the next timerForHide.
     */
    private void removeTimerTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    // ==========  TimerTask ==========

    /**
     * 开始计时隐藏浮标
     */
    private void timerForHide() {
        // mCanHide is a one-shot gate. It lets the next handler message dim the logo, and the
        // handler clears it, so later ticks do nothing until another release or first show sets it
        // again.
        mCanHide = true;
        if (mTimerTask != null) {
            try {
                mTimerTask.cancel();
                mTimerTask = null;
            } catch (Exception e) {
            }
        }
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so the view change is handed to the handler instead of
                // being done here.
                Message message = mTimerHandler.obtainMessage();
                message.what = HANDLER_TYPE_HIDE_LOGO;
                mTimerHandler.sendMessage(message);
            }
        };
        // First tick after 6 s, then every 3 s until cancelled. A release at t = 0 dims at 6 s;
        // the ticks at 9 s and 12 s find mCanHide false.
        if (mCanHide)
            mTimer.schedule(mTimerTask, 1000 * 6, 1000 * 3);
    }

    // ===========  隐藏浮标消息处理 ==========

    final Handler mTimerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_TYPE_HIDE_LOGO:
                    if (mCanHide) {
                        mCanHide = false;
                        // Docked right uses the right-edge image. Docked left uses the left one
                        // and, while the badge exists, moves the badge by half the container
                        // width, e.g. 60 px for a 120-px container.
                        if (mIsRight)
                            mIvFloatLogo.setImageResource(ResourcesUtil
                                    .getDrawableId(mContext, "toolbar_image_float_right"));
                        else {
                            mIvFloatLogo.setImageResource(ResourcesUtil
                                    .getDrawableId(mContext, "toolbar_image_float_left"));
                            if (!TellanoController.getInstance().getUserInfoCache().getClickGetGift()) {
                                tellanoBadge.setGravityOffset(mFlFloatLogo.getWidth() / 2, 0, false);
                            }
                        }
                        // 70% opacity marks the idle state; ACTION_DOWN and the first show()
                        // restore 1.0.
                        mWmParams.alpha = 0.7f;
                        mWindowManager.updateViewLayout(FloatView.this, mWmParams);
                        // The menu margins are re-applied for the current side before the menu is
                        // closed and the right-menu flag cleared.
                        refreshFloatMenu(mIsRight);
                        mLlFloatMenu.setVisibility(View.GONE);
                        rightMenuShow = false;
                    }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 功能：释放定时器任务资源
     */
    public void destroy() {
        // hide() queues a hide message, and the removeMessages call at the end drops it if it is
        // still waiting, so it is not handled after the window is removed.
        hide();
        removeFloatView();
        removeTimerTask();
        if (mTimer != null) {
            // Timer.cancel ends the timer thread; the field is nulled so this Timer is not used
            // again.
            mTimer.cancel();
            mTimer = null;
        }
        try {
            mTimerHandler.removeMessages(HANDLER_TYPE_HIDE_LOGO);
        } catch (Exception e) {
        }
    }

    /**
     * 功能：隐藏
     */
    public void hide() {
        // Only the view is hidden; the window stays added with its params. The queued message
        // still dims the logo if a dim was pending (mCanHide true), and the scheduled task is then
        // removed so no later tick fires.
        setVisibility(GONE);
        Message message = mTimerHandler.obtainMessage();
        message.what = HANDLER_TYPE_HIDE_LOGO;
        mTimerHandler.sendMessage(message); // 执行隐藏方法
        removeTimerTask();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation swaps width and height, so both are read again before x is re-placed.
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        int x, y;
        x = mWmParams.x;
        y = mWmParams.y;
        // Both orientations take the same steps. A right-docked logo moves to x = new width, e.g.
        // 1920 after a 1080×1920 screen turns to landscape; a left-docked one keeps x and y.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                    mWmParams.y = y;
                } else {
                    mWmParams.x = x;
                    mWmParams.y = y;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                    mWmParams.y = y;
                } else {
                    mWmParams.x = x;
                    mWmParams.y = y;
                }
                break;
        }
        mWindowManager.updateViewLayout(this, mWmParams);
    }

    // ===========  触摸事件 ==========

    /**
     * @return 处理 true 终止向下的事件，false 则继续向下传递
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch event cancels the pending dim, so the logo stays bright while it is touched;
        // release schedules a new one.
        removeTimerTask();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Offset inside the view, kept so each move can place the window at the raw
                // position minus this offset.
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                mIvFloatLogo.setImageResource(ResourcesUtil.getDrawableId(mContext, "toolbar_image_float_logo"));
                if (!TellanoController.getInstance().getUserInfoCache().getClickGetGift()) {
                    // Restores the offsets that the dim handler changed on the left side, only
                    // while the badge exists.
                    tellanoBadge.setGravityOffset(badgeGravityOffsetX, badgeGravityOffsetY, false);
                }
                mWmParams.alpha = 1f;
                mWindowManager.updateViewLayout(this, mWmParams);
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // Either axis moving more than 3 pixels starts a drag; a smaller move is still
                // treated as a tap by the click listener.
                if (Math.abs(mTouchStartX - x) > 3 || Math.abs(mTouchStartY - y) > 3) {
                    mDragging = true;
                    // With the right-hand menu open the window is wider than the logo, so x adds
                    // the menu width minus the logo width. E.g. rawX 900, menu 400, logo 120 and
                    // offset 350 give x = 900 + 280 − 350 = 830.
                    if (mIsRight && rightMenuShow)
                        mWmParams.x = (int) (rawX + (mLlFloatMenu.getWidth() - mFlFloatLogo.getWidth()) - mTouchStartX);
                    else
                        mWmParams.x = (int) (rawX - mTouchStartX);
                    // y follows the finger, e.g. rawY 1200 with an offset of 40 gives y = 1160.
                    mWmParams.y = (int) (rawY - mTouchStartY);
                    mWindowManager.updateViewLayout(this, mWmParams);
                    mLlFloatMenu.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snap on release: a window whose left edge is at or past half the width goes to
                // the right edge. On a 1080-px screen with a 120-px logo container, x = 600
                // becomes 960, while x = 500 becomes 0.
                if (mWmParams.x >= mScreenWidth / 2) {
                    mWmParams.x = mScreenWidth - mFlFloatLogo.getWidth();
                    mIsRight = true;
                } else if (mWmParams.x < mScreenWidth / 2) {
                    mIsRight = false;
                    mWmParams.x = 0;
                }
                // Each release shows the full logo, re-aligns the menu and schedules a new
                // 6-second dim before the window is moved.
                mIvFloatLogo.setImageResource(ResourcesUtil.getDrawableId(mContext, "toolbar_image_float_logo"));
                refreshFloatMenu(mIsRight);
                timerForHide();
                mWindowManager.updateViewLayout(this, mWmParams);
                // Clearing the start point and rightMenuShow makes the next drag start from a
                // fresh ACTION_DOWN.
                mTouchStartX = mTouchStartY = 0;
                rightMenuShow = false;
                break;
            default:
                break;
        }
        // Returning false lets the root view's click listener still receive the tap; it ignores it
        // when mDragging was set during the move.
        return false;
    }

    /**
     * 功能：显示悬浮球
     */
    public void show() {
        // Does nothing when the view is already visible.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            // After the first call, a show following hide() keeps whatever image and alpha the
            // window last had and starts no timer.
            if (mShowLoader) {
                mIvFloatLogo.setImageResource(ResourcesUtil.getDrawableId(mContext, "toolbar_image_float_logo"));
                mWmParams.alpha = 1f;
                mWindowManager.updateViewLayout(FloatView.this, mWmParams);
                timerForHide();
                mShowLoader = false;
            }
        }
    }
}
