/*
 * Sets up the app's shared libraries once per process and hands out the SDK's singleton helpers.
 * init reads the Google client id from app meta-data, then configures toasts, AutoSize, storage,
 * the database, Twitter login, emoji, page tracking, the network configurator and crash capture,
 * in that order. Screen and design sizes are always treated as landscape: the longer side is the
 * width. The AutoSize listener recomputes these sizes before each adapt and on every configuration
 * change. newImageLoader builds the Coil loader separately, and AgentApp asks for it on demand.
 */
package com.jalmevel.game.agent

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.Log

import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.VideoFrameDecoder
import coil.request.CachePolicy

import com.blankj.utilcode.util.MetaDataUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.example.litepal.withKotlin.LitePal
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider
import com.jalmevel.game.R
import com.jalmevel.game.direct.gamer_info.GamerInfoDelegate
import com.jalmevel.game.direct.gamer_login.motive.GamerLoginProxy
import com.jalmevel.game.direct.remit.motive.RemitProxy
import com.jalmevel.game.direct.revise.Revise
import com.jalmevel.game.extra.af_support.KKLibUtil
import com.jalmevel.game.flyer.hand.WindowFlyerManager
import com.jalmevel.game.page_cycle.PageListen
import com.jalmevel.game.supers.agent_assiter.AgentConfigurator
import com.jalmevel.game.supers.utils.Store
import com.jalmevel.game.supers.utils.context.AppContext
import com.jalmevel.game.supers.views.toasty.Toasty
import com.jalmevel.game.third_login.SevenPlayTwitterManager
import com.jalmevel.game.tracker.api_watch.HttpsInter
import com.jalmevel.game.tracker.api_watch.TokenValidate
import com.jalmevel.game.utils.GameParamEncrypt
import com.jalmevel.game.utils.crash.KKCrashUtils

import java.util.Locale
import java.util.concurrent.TimeUnit

import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.DefaultAutoAdaptStrategy
import me.jessyan.autosize.onAdaptListener

import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Process-wide entry point. Methods that read resources or screen size need the Application from
 * AppContext, so call init only once that is available.
 */
object Agent {
    /**
     * Set to true before any setup step runs, so a later call returns at once even if an earlier
     * init threw partway through.
     */
    private  var isInit = false
    private var isDebug = false
    /**
     * Empty until init reads the google_client_id meta-data; it is assigned nowhere else.
     */
    private  var mGoogleClientId: String = ""

    val configurator: AgentConfigurator @JvmName("configuratorValue") get() = getConfigurator()

    /**
     * Renamed for the same reason as configurator, here to avoid a clash with getContext.
     */
    val context: Application @JvmName("contextValue") get() = getContext()

    @JvmStatic
    fun getConfigurator(): AgentConfigurator {
        return AgentConfigurator.getInstance()
    }

    @JvmStatic
    fun getContext(): Application {
        return AppContext.getContext()
    }

    /**
     * Needs AppContext to hold the Application already, since nearly every step reads
     * getContext(); AgentApp sets it in attachBaseContext.
     */
    @JvmStatic
    fun init() {
        if (isInit) {
            return
        }
        isInit = true
        if(mGoogleClientId.isEmpty()){
            mGoogleClientId = MetaDataUtils.getMetaDataInApp("google_client_id")
        }
        Toasty.Config.getInstance()
            .tintIcon(false)
            .allowQueue(true)
            .setRTL(true)
            .setInfoTextColor(R.color.agent_white)
            .setInfoBgColor(R.color.agent_cs_line)
            .apply()
        AutoSize.initCompatMultiProcess(getContext())
        AutoSize.checkAndInit(getContext())
        // This runs before the AutoSizeConfig chain below, which calls onScreenHeight and
        // onScreenWidth, and those read through ScreenUtils.
        Utils.init(getContext())
        AutoSizeConfig.getInstance().setCustomFragment(true).setAutoAdaptStrategy(DefaultAutoAdaptStrategy())
            .setExcludeFontScale(true)
            .setBaseOnWidth(true)
            .setScreenHeight(onScreenHeight())
            .setScreenWidth(onScreenWidth())
            .setDesignWidthInDp(onDesignWidth())
            .setDesignHeightInDp(onDesignHeight())
            .setOnAdaptListener(object : onAdaptListener {
                // Sizes are read again before every adapt, so a change in screen size since init
                // is picked up when restart runs.
                override fun onAdaptBefore(target: Any, activity: Activity) {
                    val mScreenHeight = onScreenHeight()
                    val mScreenWidth = onScreenWidth()

                    val mDesignHeight = onDesignHeight()
                    val mDesignWidth = onDesignWidth()

                    val mBaseOnWidth = true

                    AutoSizeConfig.getInstance()
                        .setScreenWidth(mScreenWidth)
                        .setScreenHeight(mScreenHeight)
                        .setDesignWidthInDp(mDesignWidth)
                        .setDesignHeightInDp(mDesignHeight)
                        .setBaseOnWidth(mBaseOnWidth)
                        .restart()
                }

                override fun onAdaptAfter(target: Any, activity: Activity) {
                }

                // setVertical(false) is applied before recomputing. Width is always the longer
                // side, so a turn from portrait to landscape gives the same numbers.
                override fun onConfigurationChanged(newConfig: Configuration) {
                    AutoSizeConfig.getInstance().setVertical(false)

                    val mScreenHeight = onScreenHeight()
                    val mScreenWidth = onScreenWidth()

                    val mDesignHeight = onDesignHeight()
                    val mDesignWidth = onDesignWidth()

                    val mBaseOnWidth = true

                    AutoSizeConfig.getInstance()
                        .setScreenWidth(mScreenWidth)
                        .setScreenHeight(mScreenHeight)
                        .setDesignWidthInDp(mDesignWidth)
                        .setDesignHeightInDp(mDesignHeight)
                        .setBaseOnWidth(mBaseOnWidth)
                        .restart()
                }
            }).unitsManager.setSupportDP(true).setSupportSP(true)
        Store.init(getContext())
        LitePal.initialize()
        SevenPlayTwitterManager.getInstance().twitterInit()
        KKLibUtil.getInstance().onInit()
        EmojiManager.install(GoogleEmojiProvider())
        PageListen.get().initialize()
        // One instance is shared with HttpsInter through withInterceptors.
        val loggingInterceptor = HttpLoggingInterceptor()
        // Request and reply lines only: the bodies carry the user's token.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        // configure() must come last, after every with and set call has stored its value.
        getConfigurator()
            .withInterceptors(HttpsInter(), loggingInterceptor)
            .withLoadingLayoutId(R.layout.agent_july_loader_layout)
            .withRequestWaitingMsgId(R.string.agent_july_state_layout_no_data)
            .withGameLocal(local())
            .setUserTokenValidate(TokenValidate())
            .setGameParamEncrypt(GameParamEncrypt())
            .configure()
        KKCrashUtils.getInstance().init(
                getContext()
            )
    }

    @JvmStatic
    fun addProductConfig(vararg productIds: String) {
    }

    @JvmStatic
    fun onGameRole(): GamerInfoDelegate {
        return GamerInfoDelegate.getInstance()
    }

    @JvmStatic
    fun onPaying(): RemitProxy {
        return RemitProxy.getInstance()
    }

    /**
     * Builds a new Locale on each call; init passes it to the configurator through withGameLocal.
     */
    @JvmStatic
    fun local(): Locale {
        return Locale("vi", "VN")
    }

    @JvmStatic
    fun updateEvent(): Revise {
        return Revise.getInstance()
    }

    @JvmStatic
    fun userEvent(): GamerLoginProxy {
        return GamerLoginProxy.getInstance()
    }
    fun floatClick(mActivity: Activity, arg: String) {
        WindowFlyerManager.getInstance().floatClick(
           mActivity,
            arg
        )
    }

    /**
     * Returns an empty string if init has not run yet.
     */
    fun getGoogleClientId():String{
        Log.d("getGoogleClientId", "getGoogleClientId: $mGoogleClientId")
        return mGoogleClientId
    }

    fun isDebug(): Boolean {
        return isDebug
    }

    /**
     * Caches up to a quarter of the available memory, and disk caching is on. Devices on API 28 or
     * newer decode animations with ImageDecoderDecoder, older ones with GifDecoder.
     * VideoFrameDecoder is added on every level.
     */
    fun newImageLoader(context: Context): ImageLoader {
        return ImageLoader.Builder(context)
            .availableMemoryPercentage(0.25)
            .diskCachePolicy(CachePolicy.ENABLED)
            .componentRegistry(
                ComponentRegistry.Builder()
                    .apply {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            add(ImageDecoderDecoder(context, true))
                        } else {
                            add(GifDecoder(true))
                        }
                    }
                    .add(VideoFrameDecoder(context))
                    .build()
            )
            .okHttpClient { // Lazily creates the OkHttpClient used for image requests.
                val clientBuilder = OkHttpClient.Builder()
                val dispatcher = Dispatcher()
                // OkHttp's default allows 64 requests in total but only 5 per host. Setting the
                // per-host limit to the total lets a single image host use the whole pool.
                dispatcher.maxRequestsPerHost = dispatcher.maxRequests

                clientBuilder.dispatcher(dispatcher)
                    .connectTimeout(30, TimeUnit.SECONDS) // connect timeout
                    .writeTimeout(30, TimeUnit.SECONDS) // write timeout
                    .readTimeout(30, TimeUnit.SECONDS) // read timeout
                    .retryOnConnectionFailure(true)
                // Build an OkHttpClient here.
                clientBuilder.build()
            }
            .build()
    }

    /**
     * Takes the smaller of the two resource values. For example, height 1920 and width 1080 give a
     * design height of 1080.
     */
    fun onDesignHeight()= Math.min(
        getContext().resources.getInteger(R.integer.agent_screen_height),
        getContext().resources.getInteger(R.integer.agent_screen_width)
    )

    /**
     * Takes the larger value, so the same resources give a design width of 1920, whichever
     * resource holds it.
     */
    fun onDesignWidth() = Math.max(
        getContext().resources.getInteger(R.integer.agent_screen_height),
        getContext().resources.getInteger(R.integer.agent_screen_width)
    )

    /**
     * For example, a portrait screen of 1080 by 2400 px gives a screen height of 1080.
     */
    fun onScreenHeight() = Math.min(
        ScreenUtils.getScreenHeight(),
        ScreenUtils.getScreenWidth()
    )

    /**
     * The same 1080 by 2400 px screen gives a width of 2400, which matches the landscape design
     * sizes.
     */
    fun onScreenWidth() = Math.max(
        ScreenUtils.getScreenHeight(),
        ScreenUtils.getScreenWidth()
    )

    /**
     * This is the only writer of isDebug; it stays false unless set here.
     */
    fun setDebug(debug: Boolean) {
        isDebug = debug
    }
}
