/*
 * Keeps one floating icon over the top activity, plus an optional notice panel, and rebuilds them
 * as screens change. onCreate checks whether the icon may appear, then builds it through
 * WindowFlyerHelper and records the result in isShowFloating. onDestroy tears the icon down and
 * schedules mFloatingRun, which calls onCreate again every 555 ms on the main looper until an icon
 * is shown. hintUserInfo shows a toast with the logged-in user's tips when mHintUserInfo has been
 * set, and opens a notice panel if notice text is stored. All state lives in the singleton's
 * fields and is shared by these methods.
 */
package com.jalmevel.game.flyer.hand;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DebouncingUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.jalmevel.game.agent.Agent;
import com.jalmevel.game.direct.handout.HandoutActivity;
import com.jalmevel.game.extra.af_support.AnalyticsEventUtil;
import com.jalmevel.game.flyer.IconWindowFlyer;
import com.jalmevel.game.flyer.NoticeWindowFlyer;
import com.jalmevel.game.flyer.WindowFlyerHelper;
import com.jalmevel.game.supers.agent.AgentActivity;
import com.jalmevel.game.supers.models.AgentSp;
import com.jalmevel.game.supers.models.AuthUser;
import com.jalmevel.game.supers.utils.ToastView;

import kotlin.Unit;

public class WindowFlyerManager {

    /**
     * Kept non-null because setNotice ignores null; the panel's close callback resets it to empty.
     */
    private String mNotice = "";
    private IconWindowFlyer mIconFloatView;

    /**
     * Set from createFloatView's result, so it is true only after an icon was attached; onCreate
     * and mFloatingRun use it to stop rebuilding and retrying.
     */
    private boolean isShowFloating = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Retry loop: each run calls onCreate, then posts itself again after 555 ms unless the icon is
     * now shown.
     */
    private final Runnable mFloatingRun = new Runnable() {
        @Override
        public void run() {
            onCreate();
            if (!isShowFloating) {
                mHandler.postDelayed(this, 555);
            } else {
                mHandler.removeCallbacks(this);
            }
        }
    };

    private WindowFlyerManager() {
        //no instance
    }

    /**
     * The holder class delays building the singleton until getInstance first runs, and class
     * initialization makes exactly one instance.
     */
    private static final class ManagerHolder {
        private final static WindowFlyerManager HOLDER = new WindowFlyerManager();
    }

    public static WindowFlyerManager getInstance() {
        return ManagerHolder.HOLDER;
    }

    /**
     * 是否是不显示的界面
     *
     * @return true:不显示  false：显示
     */
    private boolean isIconHidden() {
        //是否有配置数据
        if (!Agent.getConfigurator().isReady()) {
            return true;
        }
        //是否有游戏背景配置
        if (Agent.getConfigurator().getGameBackground() == null) {
            return true;
        }
        Activity top = ActivityUtils.getTopActivity();
        if (top == null) {
            return true;
        }
        if (top instanceof AgentActivity) {//使用框架自己的弹框不展示显示
            return true;
        }
        // Last gate: a logged-out user gets no icon, even on an eligible screen.
        return Agent.userEvent().isLogOut();
    }

    private void onRead() {

    }


    private void close() {
        WindowFlyerHelper.getInstance().closeFloatView(mIconFloatView);
    }

    public void onCreate() {
        // The hidden path also calls onDestroy, which restarts the 555 ms retry, so the icon
        // appears on its own once config, background, a non-framework top activity and login are
        // all present.
        if (isIconHidden()) {
            isShowFloating = false;
            onDestroy(null);
            return;
        }
        //如果已经显示图标，跳过重新创建
        if (isShowFloating) {
            return;
        }
        // Removes any icon left from an earlier attempt before mIconFloatView is replaced.
        close();
        AuthUser authUser = AgentSp.getLogInUser();
        Activity mFloatingActivity = ActivityUtils.getTopActivity();
        // Top activity is non-null here because isIconHidden returned false.
        mIconFloatView = new IconWindowFlyer(mFloatingActivity);
        //vip,yz
        mIconFloatView.setIcon(authUser.getVipIndex(), authUser.getMYz(), false, true);
        onRead();
        // A click hides the read badge and tears everything down if logged out. Otherwise it
        // redraws the icon from the same authUser captured above. The analytics event and
        // HandoutActivity run only when DebouncingUtils accepts the click.
        mIconFloatView.setClickFloat(() -> {
            mIconFloatView.readIcon().setVisibility(View.GONE);
            if (Agent.userEvent().isLogOut()) {
                onDestroy(null);
                return;
            }

            mIconFloatView.setIcon(authUser.getVipIndex(), authUser.getMYz(), false, true);
            if (DebouncingUtils.isValid(mIconFloatView)) {
                //开关 点击事件
                AnalyticsEventUtil.getInstance().clickFloatEvent();
                //开启移动转账界面
                HandoutActivity.entry(ActivityUtils.getTopActivity());
            }
        });
        // A 50 dp square centred on screen; for example, at density 3 each side is 150 px.
        int size = SizeUtils.dp2px(50);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        mIconFloatView.setLayoutParams(params);
        params.gravity = Gravity.CENTER;
        // On failure isShowFloating stays false, so a running mFloatingRun keeps trying.
        boolean showFloat = WindowFlyerHelper.getInstance().createFloatView(mIconFloatView, params);
        isShowFloating = showFloat;
        if (showFloat) {
            //悬浮窗 显示了
            mHandler.removeCallbacks(mFloatingRun);
        }
    }


    /**
     * @param activity 移除悬浮窗
     */
    public void onDestroy(Activity activity) {
        // Events from AgentActivity screens leave the icon alone; isIconHidden already keeps it
        // off those screens.
        if (activity instanceof AgentActivity) return;
        // Both branches restart the 555 ms retry, so after any teardown the icon is rebuilt over
        // whichever activity is on top next.
        if (isShowFloating || null != mIconFloatView) {
            close();
            mIconFloatView = null;
            isShowFloating = false;

            mHandler.removeCallbacks(mFloatingRun);
            mHandler.postDelayed(mFloatingRun, 555);
        } else {
            mHandler.removeCallbacks(mFloatingRun);
            mHandler.postDelayed(mFloatingRun, 555);
        }
    }

    /**
     * @param vip sp
     * @param yz  sp
     */
    public void setFloat(int vip, int yz) {
        // Without a live icon the call does nothing.
        if (null != mIconFloatView) {
            mIconFloatView.setIcon(vip, yz, false, true);
        }
    }

    /**
     * 设置和 悬浮窗显示的公告内容
     *
     * @param notice 公告内容
     */
    public void setNotice(String notice) {
        if (notice == null) return;
        mNotice = notice;
    }

    /**
     * 开关 点击事件
     */
    public void floatClick(Activity activity, String mNotice) {
        if (AgentSp.isLoginOut()) {
            Agent.userEvent().onLogin(activity, null);
        } else {
            Agent.userEvent().enterUserCenter(activity);
        }
    }

    private NoticeWindowFlyer mNoticeFloating = null;

    /**
     * Callers set this to request one hint; hintUserInfo clears it after showing, so each request
     * gives one toast.
     */
    public boolean mHintUserInfo = false;

    /**
     * 提示用户条目  显示sp 数据
     */
    public void hintUserInfo() {
        if (isHintUserInfoHidden()) {
            return;
        }
        Activity mFloatingActivity = ActivityUtils.getTopActivity();
        AuthUser logInUser = Agent.userEvent().loginUserInfo();
        //是否被登出
        if (Agent.userEvent().isLogOut() || logInUser == null) {
            return;
        }
        // The user's notice replaces the stored text before the panel check; a null notice keeps
        // the old text.
        setNotice(logInUser.getNotice());
        String tips = logInUser.getTips();
        int mVipIndex = logInUser.getVipIndex();
        int mYz = logInUser.getMYz();
        if (mVipIndex == 0 && mYz == 0) {
            ToastView.toastUserInfo(mFloatingActivity, tips);
        } else {
            ToastView.toastUserInfo(mFloatingActivity, tips);
        }
        mHintUserInfo = false;
        // Only one panel at a time, and no panel for empty text.
        if (mNoticeFloating == null && !"".equals(mNotice) && mNotice != null) {
            mNoticeFloating = new NoticeWindowFlyer(mFloatingActivity);
            mNoticeFloating.setContent(mNotice);
            // Closing clears both the text and the reference, so a later hint can open a new
            // panel.
            mNoticeFloating.onCloseView(() -> {
                WindowFlyerHelper.getInstance().closeFloatView(mNoticeFloating);
                mNotice = "";
                mNoticeFloating = null;
                return Unit.INSTANCE;
            });
            WindowFlyerHelper.getInstance().createFloatView(mNoticeFloating, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }


    /**
     * 是否移除了显示用户信息
     *
     * @return true:移除   false：显示
     */
    private boolean isHintUserInfoHidden() {
        Activity top = ActivityUtils.getTopActivity();
        if (top == null) {
            return true;
        }
        if (top instanceof AgentActivity) {//使用框架自己的弹框不展示显示
            return true;
        }
        // The flag is checked after the activity checks, so framework screens never show hints
        // even when one is requested.
        if (!mHintUserInfo) {
            return true;
        }
        return Agent.userEvent().isLogOut();
    }
}
