/*
 * At app start, reads MI_APPID and MI_APPKEY from the manifest's application meta-data, keeps them
 * in the static appInfo and initializes MiCommplatform with them.
 */
package tiantianbuyudaren.cocos2dx.game.gameplatformapp.mi;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class MiApplication extends Application {
    public static MiAppInfo appInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        //小米应用id和key取自manifest的meta-data
        ApplicationInfo info = null;
        try {
            // GET_META_DATA is needed, otherwise metaData is not filled in.
            info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appInfo = new MiAppInfo();
        appInfo.setAppId(info.metaData.getString("MI_APPID"));
        appInfo.setAppKey(info.metaData.getString("MI_APPKEY"));
        // Runs once per process, from Application.onCreate.
        MiCommplatform.Init(this, appInfo);
    }
}
