/*
 * Tests the sign-in, payment and exit calls AppActivity exposes to Lua, against stubbed Xiaomi and
 * Alipay SDKs whose answers are chosen through static setters. Each call answers its callback with
 * a string read by Lua.await. Because the setters are static, tearDown puts them back to no
 * account, unpaid and status 6001, so tests don't see each other's choices.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alipay.sdk.app.PayTask;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Xiaomi sign-in, payment and exit; Alipay payment. */
@RunWith(RobolectricTestRunner.class)
public class XiaomiAlipayTest {
    /**
     * A complete order JSON; the last payment test renames serverName to show that a missing field
     * leaves the callback unanswered.
     */
    private static final String ORDER = "{\"orderNumber\":\"20261215001\",\"balance\":\"120\",\"userVipLevel\":\"3\","
            + "\"userLevel\":\"27\",\"partyName\":\"none\",\"userName\":\"angler\",\"UserId\":\"10086\",\"serverName\":\"s1\"}";

    @Before
    public void setUp() {
        Lua.launch();
    }

    @After
    public void tearDown() {
        MiCommplatform.setAccount(null);
        MiCommplatform.setPaid(false);
        PayTask.setResultStatus("6001");
    }

    @Test
    public void loginsdkXiaomiHandsLuaTheAccountOrFalse() throws Exception {
        // uid and session must come back unchanged, with the app id added from config.
        MiCommplatform.setAccount(new MiAccountInfo("3150000001", "session-7f3a"));
        AppActivity.LoginsdkXiaomi(21);
        JSONObject login = new JSONObject(Lua.await(21));
        assertEquals("succ", login.getString("isok"));
        assertEquals("3150000001", login.getString("uid"));
        assertEquals("session-7f3a", login.getString("session"));
        assertEquals("your-xiaomi-appid", login.getString("appId"));

        MiCommplatform.setAccount(null);
        AppActivity.LoginsdkXiaomi(22);
        // With no account, the answer is exactly isok false and nothing more.
        assertEquals("{\"isok\":\"false\"}", Lua.await(22));
    }

    @Test
    public void paysdkXiaomiAnswersPaidOrNot() throws Exception {
        AppActivity.PaysdkXiaomi(ORDER, "100 pearls", "6", 23);
        assertEquals("false", Lua.await(23));

        MiCommplatform.setPaid(true);
        AppActivity.PaysdkXiaomi(ORDER, "100 pearls", "6", 24);
        assertEquals("true", Lua.await(24));

        AppActivity.PaysdkXiaomi(ORDER.replace("\"serverName\"", "\"server\""), "100 pearls", "6", 25);
        // got reads without waiting, since no answer is expected when the field is missing.
        assertNull(Lua.got(25));
    }

    @Test
    public void xiaomiSDKLogoutAnswersTrueWhenThePlayerLeaves() throws Exception {
        AppActivity.xiaomiSDKLogout(26);
        assertEquals("true", Lua.await(26));
    }

    @Test
    public void payZFBAnswersSuccOnlyFor9000() throws Exception {
        AppActivity.payZFB("app_id=2021000000000000&biz_content=pearls", 27);
        // With the status 6001 left by tearDown, the answer is false.
        assertEquals("false", Lua.await(27));

        PayTask.setResultStatus("9000");
        AppActivity.payZFB("app_id=2021000000000000&biz_content=pearls", 28);
        // Only status 9000 gives succ.
        assertEquals("succ", Lua.await(28));
    }
}
