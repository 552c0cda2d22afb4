/*
 * Turns battery-change broadcasts into a percentage string for the listener given to
 * setMyListener, which has to be set before a broadcast arrives.
 */
package org.cocos2dx.lua.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class MyBroadcastReceiver extends BroadcastReceiver {
    public interface MyListener {
        void onListener(String level);
    }

    private MyListener myListener;

    public void setMyListener(MyListener myListener) {
        this.myListener = myListener;
    }

    //电量变化时把百分比交给监听者
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            // Integer percent: level 90 of scale 200 gives 9000 / 200 = 45, and missing extras
            // give 0 of 100, so "0".
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            myListener.onListener(String.valueOf(level * 100 / scale));
        }
    }
}
