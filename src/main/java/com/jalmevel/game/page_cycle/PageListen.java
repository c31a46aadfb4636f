/*
 * Registers application-wide activity lifecycle callbacks once, through a singleton, to drive
 * per-screen work. When an activity is created, it is locked to sensor landscape, transfer support
 * is initialized, and the game API address is requested. That request is retried every 555 ms
 * until configuration is ready. On resume it refreshes the token and, for a logged-in user,
 * queries transfer history, then shows the floating icon, the user hint and the update dialog.
 * Pause, stop and destroy each call WindowFlyerManager.onDestroy, which removes the icon and
 * restarts its retry loop.
 */
package com.jalmevel.game.page_cycle;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.jalmevel.game.agent.Agent;
import com.jalmevel.game.direct.remit.RemitHelper;
import com.jalmevel.game.flyer.hand.WindowFlyerManager;
import com.jalmevel.game.supers.models.AgentSp;
import com.jalmevel.game.supers.models.AuthUser;
import com.jalmevel.game.tracker.app_goble.KKThreadProxy;
import com.jalmevel.game.utils.HttpImpl;

public class PageListen {
    private static final String TAG = "PageListen";
    /**
     * Stops the callbacks from being registered twice, which would run every hook twice per event.
     */
    private boolean isInit;
    private final Handler mHandler = new Handler(Looper.getMainLooper());


    private PageListen() {
        // no need
    }

    private static final class SingleHolder {
        private static final PageListen INSTANCE = new PageListen();
    }

    public static PageListen get() {
        return SingleHolder.INSTANCE;
    }


    public void initialize() {
        if (isInit) {
            return;
        }
        isInit = true;
        registerLifecycle();
    }

    /**
     * 注册生命周期
     */
    private void registerLifecycle() {
        Application context = Agent.getContext();
        // Callbacks arrive on the main thread for every activity in the application, including the
        // framework's own screens.
        context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                Log.d(TAG, "onActivityCreated: " + activity.getClass().getSimpleName());
                //项目所有的设置为横屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                //初始化转账功能
                RemitHelper.getInstance().init(activity);
                //请求游戏域名数据
                requestGameApiUrl(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                Log.d(TAG, "onActivityStarted: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                Log.d(TAG, "onActivityResumed: " + activity.getClass().getSimpleName());
                // Runs on every resume, before the transfer query and the floating icon.
                HttpImpl.getInstance().isEmulator();
                //自动转账查询（登出不查询）
                queryWuYiConfig(activity);
                //显示悬浮窗及相关提示
                onShowFloating(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                Log.d(TAG, "onActivityPaused: " + activity.getClass().getSimpleName());
                // Pause and stop both remove the icon; the next resume's onShowFloating, or the
                // manager's retry, builds it again.
                onHideFloating(activity);
            }


            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                Log.d(TAG, "onActivityStopped: " + activity.getClass().getSimpleName());
                onHideFloating(activity);
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                //销毁界面
                Log.d(TAG, "onActivityDestroyed: " + activity.getClass().getSimpleName());
                // Runs for AgentActivity too, but the manager ignores those screens.
                onHideFloating(activity);
            }
        });
    }

    /**
     * 隐藏悬浮
     */
    private void onHideFloating(Activity activity) {
        //隐藏悬浮窗
        WindowFlyerManager.getInstance().onDestroy(activity);
    }

    /**
     * 显示悬浮
     */
    private void onShowFloating(Activity activity) {
        // Read only for the log line below.
        AuthUser logInUser = Agent.userEvent().loginUserInfo();
        Log.d(TAG, "onShowFloating: logInUser11= " + logInUser);
        //显示悬浮窗
        WindowFlyerManager.getInstance().onCreate();
        //判断是否需要弹出注册提示
        WindowFlyerManager.getInstance().hintUserInfo();
        //显示更新提示
        Agent.updateEvent().showDialog();
    }


    /**
     * 自动查询转账记录
     * 说明：
     * 查询历史转账记录
     */
    private void queryWuYiConfig(Activity activity) {
        // Flags the query with true only when the activity's simple class name is exactly
        // EnterActivity.
        String className = activity.getClass().getSimpleName();
        if (!Agent.getConfigurator().isReady()) {
            return;
        }
        // The token refresh depends only on config readiness, so it also runs for logged-out
        // users.
        KKThreadProxy.refreshToken();
        if (AgentSp.isLoginOut()) {
            //用户已登出
            return;
        }
        //查询历史转账订单
        RemitHelper.getInstance().queryHistoryOrder(activity, className.equals("EnterActivity"));
    }

    /**
     * 请求访问来自配置的API完成游戏
     */
    private void requestGameApiUrl(Activity activity) {
        // While config is not ready, this reschedules itself every 555 ms. Each retry passes the
        // current top activity instead of the original one, which may be gone by then.
        if (Agent.getConfigurator().isReady()) {
            KKThreadProxy.getGameApi(activity);
        } else {
            mHandler.postDelayed(() -> {
                requestGameApiUrl(ActivityUtils.getTopActivity());
            }, 555);
        }
    }

}
