/*
 * Hosts a browser game in a WebView and connects it to a native SDK for login, payment, role
 * reporting, sharing and account changes. onCreate builds the views, checks connectivity, sets up
 * the WebView clients and settings, then initializes the SDK, whose success callback loads the
 * game's bridge page for the given pid and rid. Page scripts call native code through JsInterface,
 * registered under AN_FAN, and most of those calls are posted to the main-thread handler before
 * reaching the SDK. SDK results go back to the page by loading "javascript:" URLs, while
 * setCondition swaps the splash/loading, error and game views as page loads start, fail or finish.
 */
package com.syvotor.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.ACache;
import com.zenvono.paysdk.demo.R;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener only for the retry text on the error panel; the SDK
 * listener and web clients are anonymous inner classes that capture this activity and reach its
 * fields directly.
 */
public class GameActivity extends Activity implements View.OnClickListener {


    public static final String TAG = "GameActivity";
    /**
     * Replaced with a new instance on every screenshot request from the page.
     */
    private GlobalScreenShot mScreenshot;
    /**
     * Thin top progress bar, fed with the 0–100 values from onProgressChanged.
     */
    private ProgressBar pb;
    WebView mWebView;
    /**
     * Key-value store the page uses through getToken and setToken, with the app id as the key.
     */
    ACache mACache;
    private static boolean isFirst = true;

    /**
     * JSON keys shared by getJsCallback and the openId/token login callback.
     */
    private final String CALLBACK = "callback";
    private final String MSG = "msg";


    /**
     * Created without a Looper, so it binds to the thread that builds the activity, the main
     * thread; every post through it runs on the UI thread, which WebView and view calls need.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only CHANGE_USER is acted on, by asking the SDK to switch accounts; any other what
            // value is ignored.
            switch (msg.what) {
                case CHANGE_USER:
                    ZenvoNoSDK.changeAccount(GameActivity.this);
                    LogUtil.e(TAG, "切换账号进行重新登录");
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Used twice: appended to the user agent in initView and as the JavaScript object name for
     * JsInterface.
     */
    private static final String AN_FAN = "zenvono_sdk";
    /**
     * Navigations whose host equals this stay inside the WebView; all others go to an external
     * viewer.
     */
    private static final String GAME_HOST = "h5game.portal.example";
    private LinearLayout ll_loading;
    private ImageView iv_splash;
    private TextView mTvError;
    private RelativeLayout mRlError;
    private boolean isTest = true;
    /**
     * Set by a main-frame load error, cleared when a page starts, and read when it finishes, so a
     * failed load never reveals the WebView.
     */
    private boolean isPageError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as the game window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_game);
        // initView must come first because the later init steps all use mWebView; clients and
        // settings are in place before the SDK callback loads any URL.
        initView();
        initNetWork();
        initWebClient();
        initWebViewSettings();
        ZenvoNoSDK.sdkInit(this, new ZenvoNoSDKListener() {
            @Override
            public void onInitSuccess(String pid, String rid) {
                LogUtil.e(TAG, "onInitSuccess,pid" + pid + ",rid:" + rid);
                try {
                    // The bridge path ends with pid, a hyphen and rid, so pid "12" and rid "3" end
                    // it with "12-3".
                    String url = "https://h5game.portal.example/bridge/" + pid + "-" + rid;
                    mWebView.loadUrl(url);
                    ZenvoNoSDK.sendPid(pid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInitFailure(String errorMsg) {
                try {
                    // The page's callback function receives an object with callback
                    // "onInitFailure" and, when errorMsg is non-empty, msg set to it.
                    String callback = getJsCallback("onInitFailure", errorMsg);
                    mWebView.loadUrl("javascript:callback(" + callback + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginSuccess(String openId, String token) {
                //此回调暂不使用
                try {
                    // This overload only builds and logs the JSON; nothing from it reaches the
                    // page.
                    JSONObject jo = new JSONObject();
                    jo.put(CALLBACK, "onLoginSuccess");
                    JSONObject msg = new JSONObject();
                    msg.put("openId", openId);
                    msg.put("token", token);
                    jo.put(MSG, msg.toString());
                    LogUtil.e(TAG, jo.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginSuccess(String userJson) {
                try {
                    LogUtil.e(TAG, "onLoginSuccess:用户数据:" + userJson);
                    // userJson is inserted unquoted as the call's argument, so it has to be a
                    // JavaScript expression such as a JSON object.
                    mWebView.loadUrl("javascript:onLoginSuccess(" + userJson + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailure(String errorMsg) {
                try {
                    mWebView.loadUrl("javascript:onLoginFailure(" + errorMsg + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginCancel() {
                LogUtil.e(TAG, "onLoginCancel");
                try {
                    mWebView.loadUrl("javascript:onLoginCancel()");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onChangeUser() {
                // Posted to the handler so both WebView calls run on the main thread; the page
                // hears onLogout first, then reloads under the new account.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:onLogout()");
                        mWebView.reload();
                    }
                });

            }

            @Override
            public void onLogout() {
                try {
                    // Tells the page, then closes the activity and ends the whole process.
                    mWebView.loadUrl("javascript:onLogout()");
                    finish();
                    System.exit(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPreventWallowQuery(String msg) {
                try {
                    mWebView.loadUrl("javascript:onPreventWallowQuery(" + msg + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRealNameRegister(String msg) {
                try {
                    mWebView.loadUrl("javascript:onRealNameRegister(" + msg + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPaySuccess(String s) {
                try {
                    LogUtil.e(TAG, "支付成功回调：" + s);
                    // The loaded URL is the resource text followed by s and a closing parenthesis;
                    // the failure and underway callbacks below follow the same pattern with their
                    // own resources.
                    mWebView.loadUrl(getResources().getString(R.string.basePS) + s + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPayFailure(String s) {
                try {
                    LogUtil.e(TAG, "支付成功失败" + s);
                    mWebView.loadUrl(getResources().getString(R.string.basePF) + s + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPayCancel() {
                try {
                    LogUtil.e(TAG, "支付取消");
                    // Cancel passes no argument, so the resource text is loaded as it stands.
                    mWebView.loadUrl(getResources().getString(R.string.basePC));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPayUnderway(String s) {
                try {
                    mWebView.loadUrl(getResources().getString(R.string.basePU) + s + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNewApp(String pid, String rid) {
                LogUtil.e(TAG, "onNewApp,pid：" + pid + ",rid：" + rid);
                // Only a pid different from the current app id leads anywhere: with app id "12"
                // and pid "15" the SDK is told about 15 and the bridge page for 15 and rid loads;
                // an equal pid does nothing.
                String appId = ZenvoNoSDK.getAppId();
                if (!appId.equals(pid)) {
                    ZenvoNoSDK.sendPid(pid);
                    String url = "https://h5game.portal.example/bridge/" + pid + "-" + rid;
                    mWebView.loadUrl(url);
                }
            }
        });
    }


    private void initView() {
        mACache = ACache.get(this);
        mWebView = findViewById(R.id.webview);
        // The agent string gets "; " plus AN_FAN appended, so requests from this shell can be told
        // apart by their user agent.
        String ua = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(ua + "; " + AN_FAN);

        iv_splash = findViewById(R.id.iv_splash);
        pb = findViewById(R.id.progressBar_top);

        ll_loading = findViewById(R.id.ll_loading);

        mRlError = findViewById(R.id.rl_error);
        mTvError = findViewById(R.id.tv_error);
        // Tapping the error text reloads the page through onClick.
        mTvError.setOnClickListener(this);
    }

    /**
     * The dialog cannot be dismissed, and its only button ends the process; onCreate still goes on
     * setting up behind it.
     */
    private void initNetWork() {
        //先判断当前网络，如果网络不可用则提示并退出
        if (!isNetworkAvailable(getApplication())) {
            Dialog alertDialog = new AlertDialog.Builder(this).
                    setTitle("警告").
                    setMessage("网络不可连接,请检查网络后重进游戏!").
                    setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    }).setCancelable(false).
                    create();

            alertDialog.show();
        }
    }

    private void initWebClient() {

        // Methods of JsInterface marked @JavascriptInterface become callable from page scripts
        // under AN_FAN.
        mWebView.addJavascriptInterface(new JsInterface(), AN_FAN);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "加载的url----》》" + url);
                // Both branches return true: same-host network URLs are loaded into this WebView
                // by hand, anything else is offered to the system through ACTION_VIEW, and if no
                // app takes it the exception is swallowed and the link is dropped.
                if (URLUtil.isNetworkUrl(url) && GAME_HOST.equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                    }
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Posted to the handler, so the view change runs after any error runnable that was
                // posted earlier for the same load.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFirst) {
                            isFirst = false;
                        }
                        // A main-frame error during this load keeps the error panel up instead of
                        // showing the WebView.
                        if (!isPageError) {
                            setCondition(SUCCEED_CONDITION);
                        }
                    }
                });

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors from images, scripts and other subresources are ignored; only a
                // main-document failure switches to the error panel.
                if (!request.isForMainFrame()) {
                    return;
                }
                LogUtil.e(TAG, "页面加载失败");
                isPageError = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setCondition(ERROR_CONDITION);
                    }
                });

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.e(TAG, "页面加载开始:" + url);
                // WebViewClient callbacks arrive on the main thread, so the views can be changed
                // here directly; resetting isPageError gives each load a fresh start.
                setCondition(LOADING_CONDITION);
                isPageError = false;
            }
        });


        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // i runs from 0 to 100 and maps straight onto the progress bar.
                LogUtil.e(TAG, "当前加载进度10:" + i);

                pb.setProgress(i);

            }
        });
    }

    private void initWebViewSettings() {
        // Applied after the clients are set and before the SDK callback loads the first URL.
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        //默认不开启
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        //启用DOM存储
        webSetting.setDomStorageEnabled(true);
        //可以用webview去读取sd卡上的数据文件
        webSetting.setAllowFileAccess(true);
        //获取网页屏幕适配
        webSetting.setLoadWithOverviewMode(true);
        //设置可以访问内容提供者
        webSetting.setAllowContentAccess(true);
        //按屏幕重新排版
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //关闭内置缩放控件
        webSetting.setBuiltInZoomControls(false);
        //不支持缩放
        webSetting.setSupportZoom(false);
        //设置(双击或缩放)调整到适合WebView
        webSetting.setUseWideViewPort(true);

        //设置允许弹窗不跳转
        webSetting.setSupportMultipleWindows(false);
        //定位
        webSetting.setGeolocationEnabled(true);
        //设置本地数据库可用
        webSetting.setDatabaseEnabled(true);

        webSetting.setAppCacheEnabled(true);

        //有网络时使用默认缓存策略，无网络时优先使用缓存
        if (isNetworkAvailable(this)) {
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets secure pages load plain-http resources on API 21 and above.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the page follows the SDK's debug flag.
            WebView.setWebContentsDebuggingEnabled(ZenvoNoSDK.isDebugMode());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSetting.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    /**
     * Its methods run on the WebView's JavaScript thread, not the main thread, which is why most
     * of them post their work to handler.
     */
    private class JsInterface {

        /**
         * 延时调用原生登录
         */

        @JavascriptInterface
        public void loginNative() {
            LogUtil.e(TAG, "loginNative");
            // The delay is DELAYED_TIME plus half of it: 1000 + 500 = 1500 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ZenvoNoSDK.Login(GameActivity.this);
                }
            }, DELAYED_TIME + DELAYED_TIME / 2);

        }

        /**
         * 游戏支付
         *
         * @param payJson 订单数据的JSON字串
         */
        @JavascriptInterface
        public void pay(String payJson) {
            LogUtil.e(TAG, "支付信息:" + payJson);
            try {
                // All five keys must be present; a missing one makes getString throw, the catch
                // below logs it, and no payment starts.
                JSONObject jsonObject = new JSONObject(payJson);

                final String orderId = jsonObject.getString("vorder_id");
                final String fee = jsonObject.getString("fee");
                final String subject = jsonObject.getString("subject");
                final String body = jsonObject.getString("body");
                final String notifyUrl = jsonObject.getString("notify_url");
                LogUtil.e("pay", "orderId:" + orderId + ",orderAmount:" + fee + ",goodsName:" + subject + ",goodsDesc:" + body + ",notifyUrl:" + notifyUrl);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Fixed US symbols give a dot decimal separator in every locale; "0.00"
                        // keeps two places, so fee "6" becomes "6.00" and "9.999" rounds to
                        // "10.00".
                        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                        double v = Double.parseDouble(fee);
                        OrderInfo info = new OrderInfo(orderId, df.format(v), subject, body);
                        ZenvoNoSDK.pay(GameActivity.this, info, notifyUrl);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 切换账号
         */
        @JavascriptInterface
        public void changeUser() {
            LogUtil.e("login", "changeUser");
            // Switches account through the SDK, then reloads so the page restarts for the new
            // user.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ZenvoNoSDK.changeAccount(GameActivity.this);
                    mWebView.reload();
                }
            });

        }

        /**
         * 设置角色数据
         *
         * @param roleJson 上报关键角色信息
         */
        @JavascriptInterface
        public void setRoleData(String roleJson) {
            LogUtil.e(TAG, "上报角色信息:" + roleJson);
            try {
                JSONObject jsonObject = new JSONObject(roleJson);
                final String roleId = jsonObject.getString("role_id");
                final String roleName = jsonObject.getString("role_name");
                // role_level is read as an int; org.json also accepts a numeric string such as
                // "5", while a non-numeric value throws and the role is not reported.
                final int roleLevel = jsonObject.getInt("role_level");
                final String zoneId = jsonObject.getString("zone_id");
                final String zoneName = jsonObject.getString("zone_name");
                LogUtil.e("setRoleData", "roleId:" + roleId + ",roleName:" + roleName + ",roleLevel:" + roleLevel + ",zoneId:" + zoneId + ",zoneName:" + zoneName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ZenvoNoSDK.setRoleData(GameActivity.this, roleId, roleName, roleLevel, zoneId, zoneName);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "解析角色数据异常");
            }
        }

        @JavascriptInterface
        public void roleUpgrade(final int newLevel, final String newLevelStr) {
            LogUtil.e("setRoleData", "newLevel:" + newLevel + ",newLevelStr:" + newLevelStr);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ZenvoNoSDK.roleUpgrade(GameActivity.this, newLevel, newLevelStr);
                }
            });


        }

        /**
         * 通过反射调用本Activity中声明的同名方法
         *
         * @param methodName 方法名
         * @param params     参数,
         */
        @JavascriptInterface
        public void callApp(final String methodName, final String params) {
            LogUtil.e("callApp", "methodName:" + methodName);
            LogUtil.e("callApp", "params:" + params);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("callApp", "methodName:end");
                    try {
                        // getDeclaredMethod looks only at methods declared in GameActivity itself
                        // taking one String, and the modifier test narrows them to public instance
                        // methods; showToast and showShortToast fit, so callApp("showToast", "hi")
                        // shows a long toast.
                        Method method = GameActivity.this.getClass().getDeclaredMethod(methodName, String.class);
                        if (method != null && Modifier.isPublic(method.getModifiers())
                                && !Modifier.isStatic(method.getModifiers())) {
                            method.invoke(GameActivity.this, params);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        /**
         * 退出游戏应用
         */
        @JavascriptInterface
        public void quitApp() {
            LogUtil.e(TAG, "退出游戏应用");
            // Closes the activity and ends the process straight from the JavaScript thread.
            finish();
            System.exit(0);
        }

        /**
         * 调用原生外部QQ登录
         */
        @JavascriptInterface
        public void qqLogin() {
            LogUtil.e(TAG, "QQ登录");
            // Passes a fixed login-type code to the SDK, called directly rather than posted;
            // weiboLogin does the same with another code.
            ZenvoNoSDK.Login(GameActivity.this, 10001);
        }

        /**
         * 调用原生外部微博登录
         */
        @JavascriptInterface
        public void weiboLogin() {
            LogUtil.e(TAG, "微博登录");

            ZenvoNoSDK.Login(GameActivity.this, 10002);

        }

        @JavascriptInterface
        public void nativeShare(String imageUrl, String shareUrl) {
            ZenvoNoSDK.share(imageUrl, shareUrl);
        }

        @JavascriptInterface
        public void startService(String serviceUrl) {
            ZenvoNoSDK.startService(serviceUrl);
        }


        /**
         * 获取初始化数据
         */
        @JavascriptInterface
        public String initData() {
            // Returned synchronously, so the page's call blocks until the SDK answers.
            String initData = ZenvoNoSDK.getInitData();
            LogUtil.e(TAG, "initData：" + initData);
            return initData;
        }

        /**
         * 获取token
         */
        @JavascriptInterface
        public String getToken(String appId) {
            // Tokens are stored per app id; a missing or empty entry comes back as "" rather than
            // null.
            String token = mACache.getAsString(appId);
            LogUtil.e(TAG, "获取token的值:" + (TextUtils.isEmpty(token) ? "空值" : "已获取"));
            return TextUtils.isEmpty(token) ? "" : token;
        }

        /**
         * 保存token
         */
        @JavascriptInterface
        public void setToken(String appId, String token) {
            LogUtil.e(TAG, "setToken--appId：" + appId);
            // Pairs with getToken: a token saved under an app id is what getToken later returns
            // for it.
            mACache.put(appId, token);
        }

        /**
         * 通知主应用，当前应用已打开的pid
         *
         * @param pid 当前打开游戏的pid
         */
        @JavascriptInterface
        public void sendPid(String pid) {
            LogUtil.e(TAG, "H5传入pid:" + pid);
            ZenvoNoSDK.sendPid(pid);
        }

        /**
         * 获取默认游戏id
         *
         * @return 默认游戏pid
         */
        @JavascriptInterface
        public String getDefPid() {
            LogUtil.e(TAG, "获取默认游戏pid:" + ZenvoNoSDK.getDefPid());
            return ZenvoNoSDK.getDefPid();
        }

        /**
         * 启动游戏截图
         */
        @JavascriptInterface
        public void getScreenShot() {
            LogUtil.e(TAG, "启动截屏");
            // Runs on the JavaScript thread, since it is not posted to handler.
            setupScreenCapture();
        }


        /**
         * 统计用户信息
         *
         * @param userJson 用户数据相应的JSON字串
         */
        @JavascriptInterface
        public void sendUserInfo(String userJson) {
            LogUtil.e(TAG, "统计用户信息:" + userJson);
            ZenvoNoSDK.sendUserInfo(userJson);
        }

        /**
         * 数据统计-成功订单状态统计
         *
         * @param payJson 订单数据的JSON字串
         */
        @JavascriptInterface
        public void onPayComplete(String payJson) {
            LogUtil.e(TAG, "统计订单信息:" + payJson);
            ZenvoNoSDK.onPayComplete(payJson);
        }

    }


    /**
     * With callback "onInitFailure" and msg "timeout" this returns
     * {"callback":"onInitFailure","msg":"timeout"}; a null or empty msg leaves the msg key out.
     */
    private String getJsCallback(String callback, String msg) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(CALLBACK, callback);
        if (!TextUtils.isEmpty(msg)) {
            jo.put(MSG, msg);
        }
        return jo.toString();
    }

    /**
     * Returns false when there is no connectivity service, no active network, or one that is not
     * connected.
     */
    public boolean isNetworkAvailable(Context con) {
        boolean success = false;
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            if (netinfo != null && netinfo.isConnected()) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Public instance methods taking one String, like this and showToast, are the ones callApp can
     * reach from the page.
     */
    public void showShortToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_error:
                if (mWebView != null) {
                    mWebView.reload();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so Back never closes the activity by itself; it asks the
        // SDK to log out, and closing happens only through listener paths such as onLogout.
        ZenvoNoSDK.Logout(GameActivity.this);
    }

    private void setupScreenCapture() {
        mScreenshot = new GlobalScreenShot(this);
        // The completion runnable is empty, so nothing happens here after the capture finishes.
        mScreenshot.takeScreenshot(mWebView, new Runnable() {
            @Override
            public void run() {
            }
        }, true, true);
    }



    /**
     * DELAYED_TIME is in milliseconds and sets the login delay; CHANGE_USER is the message code
     * handler switches on.
     */
    public static final int DELAYED_TIME = 1000;
    public static final int CHANGE_USER = 1001;
    /**
     * View states for setCondition; each must stay distinct from the others.
     */
    public static final int ERROR_CONDITION = 1;
    public static final int LOADING_CONDITION = 2;
    public static final int SUCCEED_CONDITION = 3;
    public static final String PID = "pid";

    /**
     * Exactly one group is visible per known state: LOADING shows splash and loading indicator,
     * ERROR only the error panel, SUCCEED only the WebView; any other value hides all four.
     */
    private void setCondition(int condition) {

        iv_splash.setVisibility(condition == LOADING_CONDITION ? View.VISIBLE : View.GONE);
        ll_loading.setVisibility(condition == LOADING_CONDITION ? View.VISIBLE : View.GONE);

        mRlError.setVisibility(condition == ERROR_CONDITION ? View.VISIBLE : View.GONE);
        mWebView.setVisibility(condition == SUCCEED_CONDITION ? View.VISIBLE : View.GONE);
    }
}
