/*
 * Checks what launching AppActivity through Lua.launch sets up: the instance Lua gets, the SDK and
 * analytics settings read through stubbed helpers, the screen orientation and window flags, the
 * location permission request, and an update dialog that follows the activity's pause and resume.
 * A second test checks the view stack: the GL surface with an ImageView laid over it until
 * removeLaunchImage has run on the main looper.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.github.dfqin.grantor.PermissionActivity;
import com.umeng.analytics.mobclick.game.MobClickCppHelper;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tiantianbuyudaren.cocos2dx.game.gameplatformapp.mi.MiApplication;

/** The start, the launch image and the instance Lua gets. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsTheGameThroughItsLifecycle() {
        ActivityController<AppActivity> controller = Lua.launch();
        AppActivity activity = controller.get();
        // getInstance must return the very activity Robolectric built, not a second instance.
        assertSame(activity, AppActivity.getInstance());
        assertEquals("your-xiaomi-appid", MiApplication.appInfo.getAppId());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        // This is exact equality, so no UI visibility flags other than immersive and
        // hide-navigation may be set.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, window.systemUiVisibility);
        // Only the keep-screen-on bit is tested; other window flags may also be set.
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("your-umeng-appkey", MobClickCppHelper.appKey);
        assertEquals("xiaomi", MobClickCppHelper.channel);
        // resumed being true shows that setup's resume reached the analytics helper.
        assertTrue(MobClickCppHelper.resumed);
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), asked.getComponent().getClassName());
        // The permission request goes through PermissionActivity, with the permissions in a string
        // array extra named permission; only the first entry is checked.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.getStringArrayExtra("permission")[0]);

        // A running update's dialog hides with the game and shows again with it.
        UpdateService.progressDialog = new CustomProgressDialog(activity);
        controller.pause();
        assertFalse(MobClickCppHelper.resumed);
        assertFalse(UpdateService.progressDialog.isShowing());
        controller.resume();
        assertTrue(MobClickCppHelper.resumed);
        assertTrue(UpdateService.progressDialog.isShowing());
        // Reset because the static field outlives this test and would reach later ones.
        UpdateService.progressDialog = null;
        // Runs the rest of the lifecycle down to destroy, so a throwing teardown fails the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void launchImageCoversTheGameUntilLuaRemovesIt() {
        AppActivity activity = Lua.launch().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 is the GL surface and child 1 the launch image, so the image is drawn on top of
        // the game.
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        ImageView launchImage = (ImageView) content.getChildAt(1);
        assertNotNull(launchImage.getDrawable());
        assertEquals(View.VISIBLE, launchImage.getVisibility());

        AppActivity.removeLaunchImage();
        // The test idles the main looper before checking, since the hiding may be posted there.
        shadowOf(Looper.getMainLooper()).idle();
        // GONE rather than INVISIBLE: the image must give up its layout space as well.
        assertEquals(View.GONE, launchImage.getVisibility());
    }
}
