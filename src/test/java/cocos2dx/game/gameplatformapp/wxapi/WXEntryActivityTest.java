package cocos2dx.game.gameplatformapp.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Lua;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** WeChat sign-in, against a small WeChat web API on this machine. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Synchronized because server threads add paths while the test thread reads them.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when apiBaseUrl is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sns/", exchange -> {
            Uri uri = Uri.parse(exchange.getRequestURI().toString());
            requests.add(uri.getPath());
            byte[] body;
            try {
                body = answer(uri).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                // The handler may only throw IOException, so JSONException is wrapped.
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        WXEntryActivity.apiBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        Lua.launch();
        // Drops activities started during launch so awaitRequestToWeChat only sees those the test
        // causes.
        shadowApp.clearNextStartedActivities();
        // Uses reflection because getAppidWithAppsecretForLua is not public; "wx-secret" is the
        // only secret answer accepts.
        Method register = AppActivity.class.getDeclaredMethod("getAppidWithAppsecretForLua", String.class, String.class);
        register.setAccessible(true);
        register.invoke(null, "wx-app", "wx-secret");
        // assertLuaGotUserOf expects the access token under 31, the refresh token under 32, the
        // token time under 33 and the user JSON under 34.
        AppActivity.getLuaUseDefaultFuncId(31, 32, 33);
        AppActivity.getLuaUseInfoFuncId(34);
    }

    /** WeChat's web API as far as the sign-in uses it: codes, tokens and users follow from the parameters. */
    private static JSONObject answer(Uri uri) throws JSONException {
        String path = uri.getPath();
        String token = uri.getQueryParameter("access_token");
        // Each branch answers only for the inputs a correct sign-in sends; anything else gets the
        // errcode answer at the end, which WXEntryActivity treats as failure.
        if (path.equals("/sns/oauth2/access_token") && "wx-secret".equals(uri.getQueryParameter("secret"))) {
            return tokens(uri.getQueryParameter("code"));
        } else if (path.equals("/sns/oauth2/refresh_token") && uri.getQueryParameter("refresh_token").startsWith("rt-")) {
            return tokens("refreshed");
        } else if (path.equals("/sns/auth") && token.startsWith("at-")) {
            return new JSONObject().put("errcode", 0).put("errmsg", "ok");
        } else if (path.equals("/sns/userinfo") && token.startsWith("at-")) {
            return new JSONObject().put("openid", uri.getQueryParameter("openid")).put("nickname", "angler");
        }
        return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential");
    }

    private static JSONObject tokens(String code) throws JSONException {
        return new JSONObject().put("access_token", "at-" + code).put("expires_in", 7200)
                .put("refresh_token", "rt-" + code).put("openid", "o-" + code).put("scope", "snsapi_userinfo");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** WeChat's answer to the sign-in request, delivered to WXEntryActivity. */
    private static void answerFromWeChat(int errCode, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "c0de";
        resp.state = state;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The answer travels as intent extras written by toBundle; setup runs onCreate, which
        // handles the intent and finishes.
        Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)).setup();
    }

    private void assertLuaGotUserOf(String code) throws Exception {
        assertEquals("at-" + code, Lua.await(31));
        assertEquals("rt-" + code, Lua.await(32));
        // Digits only, since keepTokens stores whole seconds.
        assertTrue(Lua.await(33).matches("\\d+"));
        JSONObject user = new JSONObject(Lua.await(34));
        assertEquals("o-" + code, user.getString("openid"));
        assertEquals("angler", user.getString("nickname"));
    }

    private Intent awaitRequestToWeChat() throws InterruptedException {
        Intent[] request = new Intent[1];
        // Polls until AppActivity starts an activity; the array lets the lambda hand that activity
        // out.
        Lua.waitFor("a request to WeChat", () -> (request[0] = shadowApp.getNextStartedActivity()) != null);
        return request[0];
    }

    /**
     * With these values the start call is expected to open WeChat for a new authorization. An
     * answer with the matching state and code c0de must end with Lua holding c0de's tokens and
     * user.
     */
    @Test
    public void signInAsksWeChatThenHandsLuaTheTokensAndUser() throws Exception {
        Lua.installWeChat();
        AppActivity.onStartWxLoginCallBack("access_token", "openid", "refresh_token", "refresh_token_time");
        Intent request = awaitRequestToWeChat();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", request.getStringExtra("scope"));
        assertEquals(AppActivity.s_strState, request.getStringExtra("state"));

        answerFromWeChat(0, AppActivity.s_strState);
        assertLuaGotUserOf("c0de");
    }

    /**
     * Both answers are dropped before any thread starts, so checking right away holds: nothing
     * arrives under 34 and the server gets no request.
     */
    @Test
    public void deniedOrForeignAnswersSendNothing() throws Exception {
        Lua.installWeChat();
        AppActivity.onStartWxLoginCallBack("access_token", "openid", "refresh_token", "refresh_token_time");
        answerFromWeChat(-4, AppActivity.s_strState);
        answerFromWeChat(0, "wx_login_forged");
        assertNull(Lua.got(34));
        assertTrue(requests.isEmpty());
    }

    /**
     * Three rounds. A valid kept token is checked and used. An expired one is refreshed with
     * rt-kept, giving the "refreshed" tokens. A revoked refresh token fails, and WeChat is asked
     * again.
     */
    @Test
    public void keptTokensAreCheckedRefreshedOrAskedForAgain() throws Exception {
        Lua.installWeChat();
        AppActivity.onStartWxLoginCallBack("at-kept", "o-kept", "rt-kept", "1765800000");
        assertLuaGotUserOf("kept");
        assertEquals("[/sns/auth, /sns/userinfo]", requests.toString());

        requests.clear();
        // Clears the bridge's record so the values awaited next come from the second round.
        Cocos2dxLuaJavaBridge.LOG.clear();
        AppActivity.onStartWxLoginCallBack("expired", "o-kept", "rt-kept", "1765800000");
        assertLuaGotUserOf("refreshed");
        assertEquals("[/sns/auth, /sns/oauth2/refresh_token, /sns/userinfo]", requests.toString());

        AppActivity.onStartWxLoginCallBack("expired", "o-kept", "revoked", "1765800000");
        assertEquals("snsapi_userinfo", awaitRequestToWeChat().getStringExtra("scope"));
    }

    /**
     * Separate ids 35 and 36 keep the answers before and after installing WeChat apart: "0" first,
     * then "1".
     */
    @Test
    public void getDownloadWxAppProFuncIdSaysWhetherWeChatCanSignIn() throws Exception {
        AppActivity.getDownloadWxAppProFuncId(35);
        assertEquals("0", Lua.await(35));
        Lua.installWeChat();
        AppActivity.getDownloadWxAppProFuncId(36);
        assertEquals("1", Lua.await(36));
    }
}
