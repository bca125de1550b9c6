package com.syvotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.paysdk.demo.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * The page loaded at start with the stub's defaults, pid 1001 and rid 1. onNewApp("3003","7")
     * produces the same path ending in 3003-7, so the last segment is pid-rid.
     */
    private static final String GAME_URL = "https://h5game.portal.example/bridge/1001-1";

    /**
     * Both fields are set by launch(), and the helpers below read them, so every test calls
     * launch() first.
     */
    private GameActivity activity;
    private WebView web;

    /** Turns System.exit into an exception, so the test JVM lives on. */
    @Before
    public void blockExit() {
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so only exiting is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    public void reset() {
        System.setSecurityManager(null);
        // The pid property and the stub's paid flag are JVM-wide statics, so a value one test sets
        // would otherwise leak into the next test.
        System.clearProperty("zenvono.pid");
        ZenvoNoSDK.setPaid(false);
    }

    /**
     * The asserted class name also checks that GameActivity is the launcher activity. setup() runs
     * the activity to resumed and visible. Calling launch() again replaces both fields with a
     * fresh activity and WebView, which is how the tests simulate a restart.
     */
    private GameActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.webview);
        return activity;
    }

    /** Calls the bridge as the page would: only methods marked @JavascriptInterface. */
    private Object js(String name, Object... args) throws Throwable {
        // A method with no @JavascriptInterface annotation is skipped as if it did not exist, so
        // the loop ends in NoSuchMethodException.
        Object bridge = shadowOf(web).getJavascriptInterface("zenvono_sdk");
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                try {
                    return method.invoke(bridge, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the bridge's own exception, such as the SecurityException from
                    // quitApp.
                    throw e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Runs every task already due on the main looper, so effects the activity posts take place
     * before the asserts that follow.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * javascript: URLs are recorded too, so this is how tests read the callbacks the activity
     * sends to the page.
     */
    private String lastUrl() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * ShadowLog keeps these entries until ShadowLog.reset(). Tests reset first and then check for
     * an empty list to prove that nothing reached the SDK.
     */
    private static List<String> sdkLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZenvoNoSDK")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Reads the listener the activity passed to sdkInit, so tests can fire SDK callbacks directly.
     */
    private static ZenvoNoSDKListener sdkListener() throws Exception {
        Field field = ZenvoNoSDK.class.getDeclaredField("listener");
        field.setAccessible(true);
        return (ZenvoNoSDKListener) field.get(null);
    }

    /** A request for the game page, of its main frame or of one of its sub-resources. */
    private static WebResourceRequest request(boolean mainFrame) {
        // getUrl returns the game URL, and every other method returns the mainFrame flag. This
        // only fits callers that ask for the URL and boolean answers such as isForMainFrame.
        return (WebResourceRequest) Proxy.newProxyInstance(GameActivityTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(GAME_URL) : mainFrame);
    }

    @Test
    public void launchLoadsTheGamePageWithTheBridge() throws Throwable {
        launch();
        // The app id 1001 is the stub's default pid, which the stub only stores through sendPid.
        // No alert appears while the test device reports a network.
        assertTrue(web.getSettings().getUserAgentString().endsWith("; zenvono_sdk"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertNotNull(shadowOf(web).getJavascriptInterface("zenvono_sdk"));
        assertEquals(GAME_URL, lastUrl());
        assertEquals("1001", ZenvoNoSDK.getAppId());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedInitTellsThePage() {
        // With an empty pid the stub calls onInitFailure. The activity reports it as a generic
        // callback({callback, msg}) call.
        System.setProperty("zenvono.pid", "");
        launch();
        assertEquals("javascript:callback({\"callback\":\"onInitFailure\",\"msg\":\"no pid set\"})", lastUrl());
    }

    @Test
    public void offlineStartWarnsAndItsButtonExits() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the activity shows a dialog at launch. The button's click
        // reaches the listener through the looper, so the exit happens inside idle().
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertThrows(SecurityException.class, GameActivityTest::idle);
    }

    @Test
    public void pageStatesSwitchTheViews() {
        launch();
        View splash = activity.findViewById(R.id.iv_splash);
        View loading = activity.findViewById(R.id.ll_loading);
        View error = activity.findViewById(R.id.rl_error);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // WebViewClient callbacks are replayed by hand, in the order a WebView issues them.
        client.onPageStarted(web, lastUrl(), null);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        client.onPageFinished(web, lastUrl());
        idle();
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // An error on a sub-resource leaves the page showing.
        client.onReceivedError(web, request(false), null);
        idle();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // A main-frame failure swaps the WebView for the error layout. The onPageFinished that
        // follows a failed load must not bring the page back.
        client.onReceivedError(web, request(true), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        idle();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        client.onPageFinished(web, GAME_URL);
        idle();
        assertEquals(View.VISIBLE, error.getVisibility());

        int reloads = shadowOf(web).getReloadInvocations();
        // Tapping the error text reloads exactly once.
        activity.findViewById(R.id.tv_error).performClick();
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());

        // Chrome-client progress is copied directly to the top bar: 42 in gives 42 shown.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 42);
        assertEquals(42, ((android.widget.ProgressBar) activity.findViewById(R.id.progressBar_top)).getProgress());
    }

    @Test
    public void linksLoadInTheViewOrOpenOutside() {
        launch();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A URL on the game's site loads in the same view. Other http(s) URLs and schemes such as
        // weixin: go to an outside activity as the intent data. All three return true, so the
        // WebView never navigates by itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://h5game.portal.example/other"));
        assertEquals("https://h5game.portal.example/other", lastUrl());

        assertTrue(client.shouldOverrideUrlLoading(web, "https://shop.example/offer"));
        assertEquals("https://h5game.portal.example/other", lastUrl());
        assertEquals("https://shop.example/offer", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://pay?id=1"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("weixin://pay?id=1", started.getDataString());
    }

    @Test
    public void loginNativeSignsInAfterOneAndAHalfSeconds() throws Throwable {
        launch();
        js("loginNative");
        // loginNative signs in after 1500 ms. At 1499 ms the last URL is still the game page, and
        // 1 ms later it is onLoginSuccess. qqLogin answers without idling, with login type 10001.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertEquals(GAME_URL, lastUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(lastUrl().startsWith("javascript:onLoginSuccess({"));

        js("qqLogin");
        String user = lastUrl().substring("javascript:onLoginSuccess(".length(), lastUrl().length() - 1);
        assertEquals(10001, new JSONObject(user).getInt("loginType"));
    }

    @Test
    @Config(qualifiers = "de")
    public void payAnswersUnpaidUnlessTheTestPays() throws Throwable {
        launch();
        String order = "{\"vorder_id\":\"A7\",\"fee\":\"6\",\"subject\":\"gems\",\"body\":\"60 gems\","
                + "\"notify_url\":\"https://h5game.portal.example/notify\"}";
        // The stub answers unpaid unless setPaid(true), so paid:false arrives through
        // onPayFailure.
        js("pay", order);
        idle();
        assertEquals("javascript:onPayFailure({\"orderId\":\"A7\",\"amount\":\"6.00\",\"paid\":false})", lastUrl());

        ZenvoNoSDK.setPaid(true);
        js("pay", order);
        idle();
        assertEquals("javascript:onPaySuccess({\"orderId\":\"A7\",\"amount\":\"6.00\",\"paid\":true})", lastUrl());

        ShadowLog.reset();
        // An order lacking subject, body and notify_url never reaches the stub's pay log.
        js("pay", "{\"vorder_id\":\"A8\",\"fee\":\"6\"}");
        idle();
        assertTrue(sdkLog().isEmpty());
    }

    @Test
    public void tokenIsKeptAcrossStarts() throws Throwable {
        launch();
        assertEquals("", js("getToken", "app-1"));
        js("setToken", "app-1", "tok-123");
        // The second launch() builds a new activity, yet the token survives, so it is stored
        // outside the activity. An unknown app id gives an empty string, not null.
        launch();
        assertEquals("tok-123", js("getToken", "app-1"));
        assertEquals("", js("getToken", "app-2"));
    }

    @Test
    public void roleReportsReachTheSdk() throws Throwable {
        launch();
        // The five JSON fields reach the SDK in that order. Truncated JSON logs nothing and throws
        // nothing out of the bridge.
        js("setRoleData", "{\"role_id\":\"r9\",\"role_name\":\"Ann\",\"role_level\":12,"
                + "\"zone_id\":\"z1\",\"zone_name\":\"North\"}");
        js("roleUpgrade", 13, "Lv13");
        idle();
        assertTrue(sdkLog().contains("setRoleData: r9, Ann, 12, z1, North"));
        assertTrue(sdkLog().contains("roleUpgrade: 13, Lv13"));

        ShadowLog.reset();
        js("setRoleData", "{\"role_id\":");
        idle();
        assertTrue(sdkLog().isEmpty());
    }

    @Test
    public void reportsAreHandedToTheSdk() throws Throwable {
        launch();
        js("nativeShare", "https://img.example/a.png", "https://h5game.portal.example/s");
        js("startService", "https://help.example/");
        js("sendUserInfo", "{\"uid\":1}");
        js("onPayComplete", "{\"vorder_id\":\"A7\"}");
        js("sendPid", "2002");
        // Checked without idling, so these calls pass their arguments to the SDK on the calling
        // thread.
        List<String> log = sdkLog();
        assertTrue(log.contains("share: https://img.example/a.png, https://h5game.portal.example/s"));
        assertTrue(log.contains("startService: https://help.example/"));
        assertTrue(log.contains("sendUserInfo: {\"uid\":1}"));
        assertTrue(log.contains("onPayComplete: {\"vorder_id\":\"A7\"}"));
        assertEquals("2002", ZenvoNoSDK.getAppId());
    }

    @Test
    public void initDataAndDefPidComeFromTheSdk() throws Throwable {
        launch();
        assertEquals(ZenvoNoSDK.getInitData(), js("initData"));
        // The pid inside initData and getDefPid both come from the stub's default, 1001.
        assertEquals("1001", new JSONObject((String) js("initData")).getString("pid"));
        assertEquals("1001", js("getDefPid"));
    }

    @Test
    public void callAppRunsAPublicMethodByName() throws Throwable {
        launch();
        // The first argument names a public activity method, and the second is its string
        // argument. setCondition adds no toast, so the count stays at 1.
        js("callApp", "showToast", "hello");
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        js("callApp", "setCondition", "1");
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void changeUserLogsOutAndReloads() throws Throwable {
        launch();
        js("changeUser");
        idle();
        assertEquals("javascript:onLogout()", lastUrl());
        assertTrue(shadowOf(web).getReloadInvocations() > 0);
    }

    @Test
    public void quitAppAndBackKeyEndTheGame() throws Throwable {
        launch();
        // quitApp finishes the activity before exiting, since isFinishing holds after the
        // SecurityException. The back key tells the page onLogout and finishes without exiting.
        assertThrows(SecurityException.class, () -> js("quitApp"));
        assertTrue(activity.isFinishing());

        launch();
        activity.onBackPressed();
        assertEquals("javascript:onLogout()", lastUrl());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sdkCallbacksReachThePage() throws Exception {
        launch();
        ZenvoNoSDKListener listener = sdkListener();
        // Each callback loads javascript:name(arg) with the argument unchanged, so the argument
        // must already be valid JavaScript. onNewApp with a new pid reloads the game URL and sets
        // the app id. A second onNewApp with the same pid 3003 loads nothing, so the onPayCancel
        // URL stays last.
        listener.onLoginFailure("\"denied\"");
        assertEquals("javascript:onLoginFailure(\"denied\")", lastUrl());
        listener.onLoginCancel();
        assertEquals("javascript:onLoginCancel()", lastUrl());
        listener.onPayCancel();
        assertEquals("javascript:onPayCancel()", lastUrl());
        listener.onPayUnderway("{\"orderId\":\"A7\"}");
        assertEquals("javascript:onPayUnderway({\"orderId\":\"A7\"})", lastUrl());
        listener.onPreventWallowQuery("{\"age\":15}");
        assertEquals("javascript:onPreventWallowQuery({\"age\":15})", lastUrl());
        listener.onRealNameRegister("{\"ok\":true}");
        assertEquals("javascript:onRealNameRegister({\"ok\":true})", lastUrl());

        listener.onNewApp("3003", "7");
        assertEquals("https://h5game.portal.example/bridge/3003-7", lastUrl());
        assertEquals("3003", ZenvoNoSDK.getAppId());
        listener.onPayCancel();
        listener.onNewApp("3003", "8");
        assertEquals("javascript:onPayCancel()", lastUrl());
    }

    @Test
    public void screenShotSavesThePictureOfTheWindow() throws Throwable {
        launch();
        idle();
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Screenshots");
        // The picture's size matches the decor view's size, which shows the whole window is drawn,
        // not just the WebView.
        js("getScreenShot");
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        Bitmap picture = BitmapFactory.decodeFile(files[0].getPath());
        View window = activity.getWindow().getDecorView();
        assertTrue(window.getWidth() > 0);
        assertEquals(window.getWidth(), picture.getWidth());
        assertEquals(window.getHeight(), picture.getHeight());
    }
}
