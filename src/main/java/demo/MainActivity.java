/*
 * Startup screen for a game client that wraps a native game engine, Google Play Games sign-in and
 * billing. onCreate sets orientation and fullscreen, shows a splash and starts Play Games, then
 * checkIP does a GeoIP lookup on a worker thread and posts initConfig and startApp back to the
 * main thread. startApp needs a network; if there is none it opens a settings dialog, and
 * onActivityResult calls it again. checkCfg then leads to handleCfgHelperResult, which sets up the
 * SDK and billing and calls initEngine. initEngine builds the game URL from resUrl and the
 * publishType-based helpers, and sets isLoad, which gates the lifecycle calls to the engine.
 */
package demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.gamessignin.AuthResponse;
import com.google.android.gms.games.gamessignin.AuthScope;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import eldetia.autoupdateversion.CfgHelper;
import eldetia.autoupdateversion.NetHelper;
import eldetia.game.IMarket.IPluginRuntimeProxy;
import eldetia.game.Market.BillingManager;
import eldetia.game.Market.GameEngine;
import eldetia.game.Market.SDK;
import eldetia.game.Market.Tools;
import eldetia.game.config.config;
import eldetia.game.device.DevID;

import org.json.JSONObject;
import org.lantavia.cc.BuildConfig;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MainActivity extends Activity
{
	/**
	 * Request code that settingNetwork passes with the settings screen; onActivityResult matches
	 * it to run startApp again.
	 */
	public static final int AR_CHECK_UPDATE = 1;

	/**
	 * Changed only by setGateUrl with a non-null value; sent as the server parameter of the game
	 * URL and passed to setJNIData.
	 */
	public String gateUrl = "";
	/**
	 * Set to true only at the end of initEngine; onPause, onResume and onDestroy call into mPlugin
	 * only when it is true, because mPlugin is null until then.
	 */
	public boolean isLoad = false;
	public SDK sdk = SDK.getInstance();

	public final boolean isResReflect = false;
	public final boolean isGateReflect = true;
	public final boolean isZoneReflect = true;
	public final boolean isDungeonReflect = true;

	public DevID device = null;
	// 发布类型
	public ENUM_PUBLISH_TYPE publishType = ENUM_PUBLISH_TYPE.eGoogle;

	/**
	 * Starts empty and is filled by setResUrl; every URL built below begins with it, e.g.
	 * getVerDomain and the game URL in initEngine.
	 */
	public String resUrl = "";

	// 是否华为云服务器
	public Boolean isHwCloud = false;
	/**
	 * Filled by initLocalChannel in startApp; read only by getMppf, for the eZhuBo and eTbb*
	 * publish types.
	 */
	public String localChannel = "";
	public WebView web = null;
	public LinearLayout webLayout = null;
	/**
	 * Stays null until checkCdnUrl gets a data object; after that setResUrl and getApkDomain use
	 * it instead of their default hosts.
	 */
	public String bakCdn = null; // 热更资源服务地址

	/**
	 * Stays null when IsHandleCfgHelper is "0"; getResPath, getApkDomain and checkPreserve check
	 * for null before using it.
	 */
	public CfgHelper cfgHelper = null;

	public Boolean isReflect = true;

	public MainActivity ()
	{
	}

	private GameEngine mPlugin = null;
	private IPluginRuntimeProxy mProxy = null;
	private String platform = "google";
	private String os = "android";

	// 是否中文IP
	public Boolean isCnIp = false;

	// 是否谷歌登录成功
	public Boolean isGoogleLogin = false;

	private final Handler handler = new Handler(Looper.getMainLooper());  // 主线程的Handler

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		// 调用父类方法
		super.onCreate(savedInstanceState);
		// 根据规则设置屏幕方向
		setRequestedOrientation(isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏状态栏
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		JSBridge.mMainActivity = this;
		LogUtil.init(this);
		// 显示启动图
		JSBridge.showSplash();

		// With a debugger attached, startup stops here: the splash stays up, and no SDK, config or
		// engine setup runs.
		if (Debug.isDebuggerConnected() == true)
		{
			Log.e("", "禁止调试!");
			return;
		}

		initGoogleSdk();
		checkIP();
	}


	public void initGoogleSdk()
	{
		PlayGamesSdk.initialize(this);
	}

	public void initBillingManager()
	{
		billingManager = new BillingManager(this);
	}

	/**
	 * 检查ip
	 */
	public void checkIP()
	{
		// 在后台线程查询IP归属，完成后回到主线程启动
		new Thread(() ->
		{
			// If the GeoIP lookup throws, isCnIp stays false and the finally block still posts
			// startup, so a failed lookup does not stop the launch.
			try
			{
				// 初始化数据库
				GeoIPHelper.initDatabase(this);
				isCnIp = GeoIPHelper.isChinaIP();
			}
			catch (Exception e)
			{
				// 在后台线程记录日志
				Log.i("MainActivity", String.valueOf(e.getMessage()));
			}
			finally
			{
				// Posted to the main-looper handler because startApp can build an AlertDialog
				// through settingNetwork, and dialogs must be created on the UI thread.
				handler.post(() ->
				{
					initConfig();
					startApp();
				});
			}
		}).start();
	}

	/**
	 * 获取当前是否为横屏。
	 * @return
	 */
	public boolean isLandscape ()
	{
		// 使用显示指标，判断是否为横屏。
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Smallest screen side in dp. A 1080x2340 phone at density 2.75 gives about 392.7, below
		// 600, so unless screenLayout reports large or xlarge, the method returns false and the
		// device stays in portrait.
		float smallestWidth = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
		int screenLayout = getResources().getConfiguration().screenLayout;
		int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (smallestWidth >= 600 || screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			// Large screens follow their current dimensions, e.g. a 2560x1600 tablet is landscape;
			// smaller screens are always portrait.
			return dm.widthPixels >= dm.heightPixels;
		}
		return false;
	}

	/**
	 * 获取屏幕方向Key
	 * @return
	 */
	public String getOrientKey ()
	{
		// Picks index-H.html or index-V.html in the game URL built by initEngine.
		return isLandscape() ? "H" : "V";
	}

	/**
	 * 程序执行功能处
	 */
	public void startApp ()
	{
		// 没网络就返回
		if (!checkNet())
		{
			return;
		}
		initLocalChannel();
		device = new DevID(this);
		sdk.initShield(this);
	}

	public void signInGoogleAuto ()
	{
		// Cleared so that it turns true only if getPlayerInfo runs for this attempt.
		isGoogleLogin = false;
		GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(this);
		gamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask ->
		{
			// A failed task counts as not authenticated; the result is reported through
			// SDK.loginFailed and the sign-in UI is not shown.
			boolean isAuthenticated = (isAuthenticatedTask.isSuccessful() && isAuthenticatedTask.getResult().isAuthenticated());
			if (isAuthenticated)
			{
				// 已经登录，获取玩家信息
				getPlayerInfo(gamesSignInClient);
			}
			else
			{
				SDK.loginFailed();
			}
		});
	}

	public void signInGoogleManuly ()
	{
		isGoogleLogin = false;
		// 用谷歌的登陆界面
		GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(this);
		// Opens Google's sign-in UI; both a response that is not authenticated and a failed task
		// end in SDK.loginFailed.
		gamesSignInClient.signIn()
				.addOnSuccessListener(response ->
				{
					if (response.isAuthenticated())
					{
						getPlayerInfo(gamesSignInClient);
					}
					else
					{
						SDK.loginFailed();
					}
				})
				.addOnFailureListener(e ->
				{
					SDK.loginFailed();
				});
	}

	public BillingManager billingManager = null;

	private void getPlayerInfo (GamesSignInClient gamesSignInClient)
	{
		// Set as soon as the player is authenticated, even if fetching the player fails later.
		// Pending purchases are queried only when billing was created in handleCfgHelperResult and
		// has finished initializing.
		isGoogleLogin = true;
		if (billingManager != null && billingManager.isInited )
		{
			billingManager.queryPendingPurchases();
		}
		// On success, the player id and name go on to sendGoogleIdToServer; the toast appears
		// before the server auth code has been obtained.
		PlayGames.getPlayersClient(this).getCurrentPlayer()
				.addOnSuccessListener(currentPlayer ->
				{
					// 这里获取到了玩家信息
					String playerId = currentPlayer.getPlayerId();
					String displayName = currentPlayer.getDisplayName();

					// 调用这个请求token和code
					sendGoogleIdToServer(playerId, displayName);
					Toast.makeText(this, "登录成功：" + displayName, Toast.LENGTH_SHORT).show();
				})
				.addOnFailureListener(e ->
				{
					// 玩家信息获取失败
					e.printStackTrace();
					Toast.makeText(this, "登录成功，信息获取失败", Toast.LENGTH_SHORT).show();
					SDK.loginFailed();
				});
	}


	/**
	 * Requests a server auth code with profile, email and OpenID scopes for the web client id.
	 * false means no forced refresh token. SDK.loginSuccess is called only when the request
	 * succeeds, with googleId being the Play Games player id.
	 */
	private void sendGoogleIdToServer (String googleId, String displayName)
	{
		// 配置授权作用域
		List<AuthScope> requestedScopes = new ArrayList<>();
		requestedScopes.add(AuthScope.PROFILE);
		requestedScopes.add(AuthScope.EMAIL);
		requestedScopes.add(AuthScope.OPEN_ID);
		GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(this);
		// 服务端 Web 客户端 ID
		String WEB_Client_Id = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

		gamesSignInClient
				.requestServerSideAccess(WEB_Client_Id, false, requestedScopes)
				.addOnCompleteListener(task ->
				{
					if (task.isSuccessful())
					{
						AuthResponse authResponse = task.getResult();
						String authCode = authResponse.getAuthCode();

						// 发送认证码及相关信息给后端验证登录
						SDK.loginSuccess(authCode, googleId, displayName);
					}
					else
					{
						// 如果授权失败
						SDK.loginFailed();
					}
				});
	}

	/**
	 * 配置文件初始化
	 */
	public void initConfig ()
	{
		// 初始化读取config.ini配置文件
		InputStream iniStr = this.getClass().getResourceAsStream("/assets/res/config.ini");
		// Must run before startApp, because isOpenNetwork reads m_bCheckNetwork from this config.
		config.GetInstance().init(iniStr);
	}

	/**
	 * 检测网络类型
	 * @return
	 */
	public Boolean checkNet ()
	{
		if (!isOpenNetwork(this))
		{
			settingNetwork(this, AR_CHECK_UPDATE);
			return false;
		}
		return true;
	}

	/**
	 * 检查cfg配置
	 */
	public void checkCfg()
	{
		// A missing key counts as "0". Any other value creates a CfgHelper, which reports through
		// handleCfgHelperResult; "0" goes straight to the success path with hint 1.
		if (!config.GetInstance().getProperty("IsHandleCfgHelper", "0").equals("0"))
		{
			cfgHelper = new CfgHelper(this, this::handleCfgHelperResult);
		}
		else
		{
			handleCfgHelperResult(1);
		}
	}

	// 独立处理初始化回调
	private void handleCfgHelperResult(Integer hint)
	{
		// Hint 1 is success and runs the setup chain that ends in initEngine; any other hint
		// closes the activity.
		if (hint == 1)
		{
			sdk.initSvrUrl();
			initBillingManager();
			SDK.reflectGateUrl();
			sdk.sdkInit();
			Tools.getInstance().init(this);
			// 初始化游戏引擎
			initEngine();
		}
		else
		{
			finish();
		}
	}

	/**
	 * cdn热备地址检测
	 */
	public interface CdnCheckCallback
	{
		void onCdnCheckCompleted(boolean success, String cdnUrl);
	}

	public void checkCdnUrl(CdnCheckCallback callback)
	{
		try
		{
			// Runs the HTTP exchange synchronously, so it must be called off the main thread. The
			// body is {"sign":...}, where sign is the MD5 of a fixed string.
			URL url = new URL(config.GetInstance().getProperty("CdnCheckUrl", "http://203.0.113.10:15188/res"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Accept", "application/json");
			connection.setDoOutput(true);

			// 签名：MD5(固定串)
			String signStr = "YOUR_SIGN_SECRET";
			String sign = Utils.MD5(signStr);

			// 构建JSON字符串
			String jsonInputString = "{\"sign\":\"" + sign + "\"}";

			// 发送请求体
			try(OutputStream os = connection.getOutputStream())
			{
				byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
				os.write(input, 0, input.length);
			}

			// 检查响应
			if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				// 读取响应
				try(InputStream responseStream = connection.getInputStream();
					java.util.Scanner s = new java.util.Scanner(responseStream))
				{
					// The "\\A" delimiter makes the Scanner return the whole response as one
					// token.
					String response = s.useDelimiter("\\A").next();
					JSONObject jsonResponse = new JSONObject(response);

					// 检查是否有data字段
					if(jsonResponse.has("data"))
					{
						JSONObject data = jsonResponse.optJSONObject("data");
						if (data != null)
						{
							// A missing res field yields an empty string, not null.
							// setResUrl(null) then recomputes resUrl from the new bakCdn. A
							// non-200 status, a missing data object or any exception falls through
							// to the callback with false.
							bakCdn = data.optString("res", "");
							setResUrl(null);
							if (callback != null)
							{
								callback.onCdnCheckCompleted(true, bakCdn);
							}
							return;
						}
					}
				}
			}
		}catch(Exception e) {
			// 处理异常
			e.printStackTrace();
		}
		if (callback != null)
		{
			callback.onCdnCheckCompleted(false, null);
		}
	}

	/**
	 * 提示
	 * @param hint
	 */
	public void showTips (Integer hint)
	{
		String tips = "";
		// Hints 1 to 4 pick a message; any other value shows an empty dialog. Confirming always
		// finishes the activity and exits the process.
		switch (hint)
		{
			case 1:
				tips = "游戏维护中，请稍后再试";
				break;
			case 2:
				tips = "获取版本信息失败";
				break;
			case 3:
				tips = "进入游戏失败，可能由于您的网络不稳定，请退出重进";
				break;
			case 4:
				tips = "渠道错误";
				break;
		}

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setMessage(tips);
		adb.setPositiveButton("确认", (dialog, which) ->
		{
			// 触发 onPause, onStop, onDestroy 函数  
			finish();
			// 退出当前的进程  
			System.exit(0);
		});
		adb.create().show();
	}

	/**
	 * 初始化游戏引擎
	 */
	public void initEngine ()
	{
		// The proxy is attached before the options are set, and gameUrl is set before
		// game_plugin_init. For eGoogle with no cfgHelper, portrait and resUrl R, the URL is
		// R/bt/googleV1/web/index-V.html?mppf=google&appVer=v.<name>&cfgUrl=aws1&guide=false&isLand=false&server=<gateUrl>&wUids=&isGoogle=true.
		mProxy = new RuntimeProxy(this);
		mPlugin = new GameEngine(this);
		mPlugin.game_plugin_set_runtime_proxy(mProxy);

		// 不使用本地化
		mPlugin.game_plugin_set_option("localize", "false");

		//设置游戏启动地址。
		String gameUrl = String.format("%s%sweb/index-%s.html?mppf=%s&appVer=%s&cfgUrl=%s&guide=%s&isLand=%s&server=%s&wUids=%s&isGoogle=true",
				resUrl,
				getResPath(), // 访问资源目录 区分发布模式
				getOrientKey(),
				getMppf(), // 访问资源渠道 mppf
				getAppVersion(), // 当前版本
				getCfgDomain(), // 配置文件域名
				false, // 新玩家引导
				isLandscape(), // isLand参数 是否横屏
				gateUrl,
				getWhiteUids()
				);

		mPlugin.game_plugin_set_option("gameUrl", gameUrl);

		//启动游戏。
		mPlugin.game_plugin_init(10);
		//显示视图并进行游戏循环。
		setContentView(mPlugin.game_plugin_get_view());
		isLoad = true;
	}

	/**
	 * 是否检测网络 游戏中可以配置开关
	 * @return
	 */
	public boolean isOpenNetwork (Context context)
	{
		// 断网处理
		if (!config.GetInstance().m_bCheckNetwork)
		{
			return true;
		}
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable() && connManager.getActiveNetworkInfo().isConnected())
		{
			return true;
		}
		return false;
	}

	/**
	 * 检测服务器
	 * @param callback
	 * @return
	 */
	public Boolean checkPreserve(final Runnable callback)
	{
		String url;
		Random rnd = new Random();
		// Without a cfgHelper the callback runs, but the return value is still false.
		if (cfgHelper == null)
		{
			if (callback != null)
			{
				callback.run();
			}
			return false;
		}
		// A random r parameter makes each request URL different, e.g. ?r=-123456, so caches do not
		// return an old version file.
		url = cfgHelper.m_szDownVersionUrl + "?r=" + rnd.nextInt();
		try
		{
			String data = NetHelper.httpStringGet(url);
			Element node = cfgHelper.parseVersionXMLFromString(data);
			if (node == null)
			{
				return false;
			}
			NodeList nodeList = node.getChildNodes();
			// Stays -1 if there is no <white> child. Node names are lower-cased, so <White> also
			// matches. Entries from several <whitelist> children add up, and non-numeric white
			// text throws and leads to tip 2.
			Integer white = -1;
			List<String> whiteList = new ArrayList<String>();
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				Node contentNode = nodeList.item(i);
				String nodeName = contentNode.getNodeName().toLowerCase(Locale.ENGLISH);
				if (nodeName.equals("white"))
				{
					white = Integer.valueOf(contentNode.getTextContent());
				}
				else if (nodeName.equals("whitelist"))
				{
					whiteList.addAll(cfgHelper.parseWhiteList(contentNode.getTextContent()));
				}
			}
			cfgHelper.setWhiteList(white, whiteList);
			// During maintenance, tip 1 is posted to the UI thread, the method returns false and
			// the callback is not called.
			if (cfgHelper.isPreserve())
			{
				// 维护中
				runOnUiThread(() ->
				{
					showTips(1);
				});
				return false;
			}
			else
			{
				if (callback != null)
				{
					callback.run();
				}
				return true;
			}
		}
		catch (Exception e)
		{
			// Any failure posts tip 2 and then falls through to return true without running the
			// callback.
			runOnUiThread(() ->
			{
				showTips(2);
			});
		}
		return true;
	}

	/**
	 * 获取游戏根路径地址
	 * @return
	 */
	public String getVerDomain ()
	{
		// eDevelop appends the channel path; other types drop the trailing slash, e.g. R +
		// "/bt/googleV1/" gives R/bt/googleV1.
		if (publishType == ENUM_PUBLISH_TYPE.eDevelop)
		{
			return resUrl + getChannelPath();
		}
		else
		{
			String url = resUrl + getResPath();
			return url.substring(0, url.length() - 1);
		}
	}

	/**
	 * 获取apk地址
	 * @return
	 */
	public String getApkDomain ()
	{
		// The "channel" and "zhubo" channels get APKs from their own channel path. Other channels
		// use the backup only when the version data has backup state 1, preferring bakCdn;
		// otherwise they use a fixed CDN path.
		if (SDK.channel.equals("channel") || SDK.channel.equals("zhubo"))
		{
			return resUrl + getChannelPath();
		}
		else
		{
			// 启用了apk备份地址
			if (cfgHelper != null && cfgHelper.getVerData().getApkBakupState() == 1)
			{
				if (bakCdn == null)
					return "https://res.game.example" + getResPath() + "apks/";
				else
					return bakCdn;
			}
			return "https://apk.cdn.example/lpZ3KpgM/";
		}
	}

	/**
	 * 获取游戏资源访问路径地址
	 * @return
	 */
	public String getResPath ()
	{
		String resPath = "";
		switch (publishType)
		{
			case eDevelop:
				resPath = "/";
				break;
			case eZhuBo:
				resPath = "/zb/";
				break;
			case eTbbTest:
				resPath = "/test/";
				break;
			case eTbbBeta:
				resPath = "/beta/";
				break;
			case eTbbOnline:
				resPath = "/tbb/";
				break;
			case eGoogle:
				// For eGoogle, a missing cfgHelper or isGsh() true selects the googleV1 folder;
				// otherwise the beta folder.
				if (cfgHelper == null || cfgHelper.isGsh())
				{
					resPath = "/bt/googleV1/";
				}
				else
				{
					resPath = "/bt/beta/";
				}
				break;
		}
		return resPath;
	}

	/**
	 * 获取渠道地址
	 * @return
	 */
	public String getChannelPath ()
	{
		String channelPath = "";
		switch (publishType)
		{
			case eDevelop:
				channelPath = "/apks";
				break;
			case eZhuBo:
			case eTbbTest:
			case eTbbBeta:
			case eTbbOnline:
			case eGoogle:
				// e.g. eGoogle with isGsh() true and SDK.channel "abc" gives /bt/googleV1/abc.
				channelPath = getResPath() + SDK.channel;
				break;
		}
		return channelPath;
	}

	/**
	 * 获取渠道唯一标识
	 * @return
	 */
	public String getMppf ()
	{
		String mppf = "";
		switch (publishType)
		{
			case eDevelop:
				mppf = "developer";
				break;
			case eZhuBo:
			case eTbbTest:
			case eTbbBeta:
			case eTbbOnline:
				// platform is "google", so localChannel "xyz" gives "google_android_xyz".
				mppf = String.format("%s_android_%s", platform, localChannel);
				break;
			case eGoogle:
				mppf = "google";
				break;
		}
		return mppf;
	}

	public String getCfgDomain ()
	{
		String cfgDomain = "";
		// "aws1" is used only off Huawei cloud and outside eDevelop and eZhuBo; otherwise cfgUrl
		// is left empty.
		if (!isHwCloud && publishType != ENUM_PUBLISH_TYPE.eDevelop && publishType != ENUM_PUBLISH_TYPE.eZhuBo)
		{
			cfgDomain = "aws1";
		}
		return cfgDomain;
	}

	/**
	 * 设置jni数据
	 */
	public void setJNIData ()
	{
		// Needs initEngine to have created mPlugin and needs a non-null cfgHelper, because isGsh()
		// is called directly.
		mPlugin.setUrl(resUrl, gateUrl, cfgHelper.isGsh());
		mPlugin.setDeviceMac();
	}

	/**
	 * 设置本地渠道
	 */
	private void initLocalChannel ()
	{
		localChannel = Channel.get(this);
	}

	////////////////////////////////////////////////////////
	// 设置资源地址
	public void setResUrl (final String url)
	{
		// A non-null url replaces resUrl as given. null rebuilds it from publishType: eDevelop
		// uses BuildConfig.devUrl with port 8080, and all other types prefer bakCdn over the
		// default resource host.
		if (url != null)
		{
			resUrl = url;
			return;
		}

		switch (publishType)
		{
			case eDevelop:
				resUrl = BuildConfig.devUrl + ":8080";
				break;
			case eZhuBo:
			case eTbbTest:
			case eTbbBeta:
			case eTbbOnline:
			case eGoogle:
				if (bakCdn != null)
				{
					resUrl = bakCdn;
				}
				else
				{
					resUrl = "https://res.game.example";
				}
				break;

		}
	}

	// 设置gate配置地址
	public void setGateUrl (final String url)
	{
		// A null url leaves the current gateUrl as it is.
		if (url != null)
		{
			gateUrl = url;
		}
	}

	//////////////////////////////////////////////////////////////////////
	// 跳转到网络设置界面
	private Intent createSettingsIntent ()
	{
		Intent intent;
		// Build.VERSION.SDK is the API level as a string; above 10 the generic wireless-settings
		// action is used, otherwise the settings component is named directly.
		if (Integer.valueOf(Build.VERSION.SDK) > 10)
		{
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS); // API 10 以上打开无线设置界面
		}
		else
		{
			intent = new Intent();
			ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
			intent.setComponent(component);
			intent.setAction(Intent.ACTION_VIEW);
		}
		return intent;
	}

	// 提示进行网络设置
	public void settingNetwork (Context context, final int requestCode)
	{
		// The dialog cannot be cancelled. "Yes" opens settings for a result, which reruns
		// startApp; a launch failure is only printed. "No" closes the activity. context must be an
		// Activity because of the casts.
		new AlertDialog.Builder(context)
				.setTitle("连接失败，请检查网络或与开发商联系")
				.setMessage("是否对网络进行设置?")
				.setPositiveButton("是", (dialog, which) ->
				{
					try
					{
						Intent intent = createSettingsIntent();
						((Activity) context).startActivityForResult(intent, requestCode);
					}
					catch (Exception er)
					{
						er.printStackTrace();
					}
				}).setNegativeButton("否", (dialog, which) ->
				{
					dialog.cancel();
					((Activity) context).finish();
				}).setCancelable(false).show();
	}

	///////////////////////////////////////////////////////////////////
	@Override
	protected void onPause ()
	{
		super.onPause();
		// The engine exists only after initEngine; before that, only the SDK is paused.
		if (isLoad)
			mPlugin.game_plugin_onPause();
		sdk.onPause();
	}

	@Override
	protected void onResume ()
	{
		super.onResume();
		if (isLoad)
			mPlugin.game_plugin_onResume();
		sdk.onResume();
		if (billingManager != null)
		{
			billingManager.onResume();
		}
	}

	@Override
	protected void onStop ()
	{
		super.onStop();
		sdk.onStop();
	}

	@Override
	protected void onDestroy ()
	{
		super.onDestroy();
		// Same isLoad guard as onPause, so an activity closed before the engine loaded does not
		// touch mPlugin.
		if (isLoad)
			mPlugin.game_plugin_onDestory();
		sdk.onDestroy();
		// 终止启动图显示
		if (JSBridge.mSplashDialog != null)
			JSBridge.mSplashDialog.destroy(true);
		if (billingManager != null)
		{
			billingManager.onDestroy();
		}
		LogUtil.close();
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 从网络设置界面返回后重新启动
		if (requestCode == AR_CHECK_UPDATE)
		{
			// Runs whatever the result code; startApp checks the network again and shows the
			// dialog once more if still offline.
			startApp();
		}
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取游戏版本
	 * @return
	 */
	public String getAppVersion ()
	{
		// e.g. VERSION_NAME "1.2.3" gives "v.1.2.3", sent as appVer.
		return "v." + BuildConfig.VERSION_NAME;
	}

	/**
	 * 获取白名单列表
	 * @return
	 */
	public String getWhiteUids ()
	{
		// Always empty, so the game URL always carries an empty wUids parameter.
		return "";
	}
}
