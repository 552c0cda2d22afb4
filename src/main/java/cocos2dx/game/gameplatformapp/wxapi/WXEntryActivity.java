/*
 * Receives WeChat's answer to a sign-in request, trades its code for tokens on WeChat's web API
 * and hands the user's profile JSON to Lua. onResp starts from a fresh answer.
 * getAccessTokenIsValid starts from kept tokens, checking them with sns/auth and refreshing them
 * when they are rejected. Both run on their own thread, store tokens in AppActivity's static
 * fields with keepTokens, and then call sendUserInfo, which reads those fields. Every request goes
 * through get, which appends its path to apiBaseUrl.
 */
package cocos2dx.game.gameplatformapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

//微信授权登录的回调：用code换取access_token，再取用户信息交给lua
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    /**
     * Not final so WXEntryActivityTest can point it at a local server; it must end with a slash
     * because paths are appended directly.
     */
    static String apiBaseUrl = "https://api.weixin.qq.com/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, AppActivity.APP_ID, false);
        api.handleIntent(intent, this);
        // Finishes at once, since the work that follows is static and runs on its own thread.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i(TAG, "onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        // A refused answer, such as errCode -4, or any other kind of response ends here with no
        // network request.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            Log.i(TAG, "微信授权未成功: " + resp.errCode);
            return;
        }
        final SendAuth.Resp authResp = (SendAuth.Resp) resp;
        // An answer whose state is null or differs from the one AppActivity kept for its request
        // is dropped.
        if (authResp.state == null || !authResp.state.equals(AppActivity.s_strState)) {
            Log.e(TAG, "state不一致");
            return;
        }
        // Failures on this path are only printed, so Lua gets nothing and no new authorization
        // starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    keepTokens(get("sns/oauth2/access_token?appid=" + encode(AppActivity.APP_ID)
                            + "&secret=" + encode(AppActivity.APP_SECRET) + "&code=" + encode(authResp.code)
                            + "&grant_type=authorization_code"));
                    sendUserInfo();
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //检验access_token是否有效：有效时取用户信息，无效时用refresh_token刷新，刷新失败重新授权
    public static void getAccessTokenIsValid(final String accessToken, final String openid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject auth = get("sns/auth?access_token=" + encode(accessToken) + "&openid=" + encode(openid));
                    // optInt's fallback of -1 makes a missing errcode count as invalid, and only 0
                    // skips the refresh, which uses the stored s_strRefresh_token rather than a
                    // parameter.
                    if (auth.optInt("errcode", -1) != 0) {
                        keepTokens(get("sns/oauth2/refresh_token?appid=" + encode(AppActivity.APP_ID)
                                + "&grant_type=refresh_token&refresh_token=" + encode(AppActivity.s_strRefresh_token)));
                    }
                    sendUserInfo();
                } catch (IOException | JSONException e) {
                    // Any failure leads to a new authorization on the UI thread. For example, a
                    // revoked refresh token gets an errcode answer, keepTokens throws
                    // JSONException, and onWxAuthorize runs.
                    e.printStackTrace();
                    AppActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppActivity.onWxAuthorize();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * access_token is read first, so an error answer throws before anything is overwritten. The
     * time is kept as whole seconds: 123456789 ms gives "123456".
     */
    private static void keepTokens(JSONObject token) throws JSONException {
        AppActivity.s_strAccess_token = token.getString("access_token");
        AppActivity.s_strOpenid = token.getString("openid");
        AppActivity.s_strRefresh_token = token.getString("refresh_token");
        AppActivity.s_strRefresh_token_time = String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static void sendUserInfo() throws IOException, JSONException {
        JSONObject userInfo = get("sns/userinfo?access_token=" + encode(AppActivity.s_strAccess_token)
                + "&openid=" + encode(AppActivity.s_strOpenid));
        // An error answer becomes an IOException so callers treat it like a network failure.
        if (userInfo.has("errcode")) {
            throw new IOException("userinfo: " + userInfo);
        }
        AppActivity.onJavaUseInfoToLua(userInfo.toString());
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Reads the whole body as UTF-8 and parses it as one JSON object. HTTP error statuses throw
     * IOException from getInputStream, and a body that is not JSON throws JSONException.
     */
    private static JSONObject get(String path) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(apiBaseUrl + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
