/*
 * Holds process-wide SDK settings in one shared instance. Callers chain the with and set methods
 * to collect interceptors, layout and text ids, locale and helpers, then call configure, which
 * reads the host, game id and key from meta-data and builds the OkHttp client that Fuel then uses
 * for every request. The platform's replies (API paths, config, unread counts) are stored later
 * through the withGame methods, and the first-launch flag is kept in Store across launches.
 */
package com.jalmevel.game.supers.agent_assiter;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.github.kittinunf.fuel.core.FuelManager;
import com.jalmevel.game.supers.models.AgentPlayApi;
import com.jalmevel.game.supers.models.MenuButtonReadStatusWrapper;
import com.jalmevel.game.supers.models.PlayConsBean;
import com.jalmevel.game.supers.utils.AppInfo;
import com.jalmevel.game.supers.utils.Store;
import com.jalmevel.game.supers.utils.ParamEncrypt;
import com.jalmevel.game.tracker.app_goble.TokenRefreshFlags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The SDK configurator: the platform host, game id and key (manifest meta-data agent_api_host,
 * agent_game_id, agent_game_key), request settings, and the config the platform sends back.
 */
public class AgentConfigurator {
  /**
   * Both this field and getInstance give the same single object, so all settings are shared across
   * the process.
   */
  public static final AgentConfigurator instance = new AgentConfigurator();
  private static final String FIRST_LAUNCHED = "agent_first_launched";

  /**
   * Interceptors accumulate over withInterceptors calls and reach the client only when configure
   * builds it; ones added afterwards apply only if configure runs again.
   */
  private final List<Interceptor> mInterceptors = new ArrayList<>();
  private int mLoadingLayoutId;
  private int mRequestWaitingMsgId;
  private Locale mGameLocal;
  private UserTokenValidate mUserTokenValidate;
  private ParamEncrypt mGameParamEncrypt;
  /**
   * Empty until configure; meta also yields "" when the manifest entry is missing.
   */
  private String mApiHost = "";
  private String mGameId = "";
  private String mGameKey = "";
  private OkHttpClient mOkHttpClient;
  /**
   * Set only at the end of configure, so it is true only after the Fuel client and base path are
   * in place.
   */
  private boolean mReady;
  private AgentPlayApi mGameApiUrl;
  private PlayConsBean mGameBackground;
  private MenuButtonReadStatusWrapper mGameReadStatus;

  public static AgentConfigurator getInstance() {
    return instance;
  }

  public AgentConfigurator withInterceptors(Interceptor... interceptors) {
    mInterceptors.addAll(Arrays.asList(interceptors));
    return this;
  }

  public AgentConfigurator withLoadingLayoutId(@LayoutRes int layoutId) {
    mLoadingLayoutId = layoutId;
    return this;
  }

  public AgentConfigurator withRequestWaitingMsgId(@StringRes int msgId) {
    mRequestWaitingMsgId = msgId;
    return this;
  }

  public AgentConfigurator withGameLocal(Locale locale) {
    mGameLocal = locale;
    return this;
  }

  public AgentConfigurator setUserTokenValidate(UserTokenValidate validate) {
    mUserTokenValidate = validate;
    return this;
  }

  public AgentConfigurator setGameParamEncrypt(ParamEncrypt encrypt) {
    mGameParamEncrypt = encrypt;
    return this;
  }

  /** Reads the platform settings and points Fuel at the host through OkHttp and the interceptors. */
  public void configure() {
    // A missing agent_api_host leaves the host "", so urlWrapper then returns the path unchanged.
    mApiHost = AppInfo.meta("agent_api_host");
    mGameId = AppInfo.meta("agent_game_id");
    mGameKey = AppInfo.meta("agent_game_key");
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    for (Interceptor interceptor : mInterceptors) {
      builder.addInterceptor(interceptor);
    }
    mOkHttpClient = builder.build();
    // FuelManager is global, so this base path and client apply to every Fuel request in the
    // process.
    FuelManager.Companion.getInstance().setBasePath(mApiHost);
    FuelManager.Companion.getInstance().setClient(new OkHttpFuelClient(mOkHttpClient));
    mReady = true;
  }

  public boolean isReady() {
    return mReady;
  }

  public String urlWrapper(String path) {
    // Plain concatenation with no slash handling: a host ending in "/" joined with a path starting
    // with "/" yields a double slash.
    return mApiHost + path;
  }

  public OkHttpClient getOkHttpClient() {
    return mOkHttpClient;
  }

  public String getGameId() {
    return mGameId;
  }

  public String getGameKey() {
    return mGameKey;
  }

  public int getLoadingLayoutId() {
    return mLoadingLayoutId;
  }

  public int getRequestWaitingMsgId() {
    return mRequestWaitingMsgId;
  }

  public UserTokenValidate getUserTokenValidate() {
    return mUserTokenValidate;
  }

  public AgentPlayApi getGameApiUrl() {
    return mGameApiUrl;
  }

  public void withGameApiUrl(AgentPlayApi gameApiUrl) {
    mGameApiUrl = gameApiUrl;
  }

  public PlayConsBean getGameBackground() {
    return mGameBackground;
  }

  public void withGameBackground(PlayConsBean gameBackground) {
    mGameBackground = gameBackground;
  }

  public MenuButtonReadStatusWrapper getGameReadStatus() {
    return mGameReadStatus;
  }

  public void withGameMsgRead(MenuButtonReadStatusWrapper readStatus) {
    mGameReadStatus = readStatus;
  }

  /** Marks the session refresh as done, which lets the unread counts load. */
  public void withRefreshTokenOver(boolean over) {
    TokenRefreshFlags.Companion.getIns().setRefreshToken(over);
  }

  /** True until the user agreement is accepted; kept across launches. */
  public boolean isFirstLaunched() {
    // Any stored value other than "0", including no value at all, counts as a first launch.
    return !"0".equals(Store.getInstance().getCustomAppProfile(FIRST_LAUNCHED));
  }

  public void firstLaunched(boolean firstLaunched) {
    // Stored as text: false writes "0", which is the only value that makes isFirstLaunched return
    // false.
    Store.getInstance().addCustomAppProfile(FIRST_LAUNCHED, firstLaunched ? "1" : "0");
  }
}
