/*
 * Runs as a foreground service that reacts when the app's task is removed: it disables FCM, clears
 * stored accounts and the login flag through Hawk unless the process is still foreground or
 * visible, and stops itself. onCreate promotes the service to the foreground at once, creating a
 * notification channel first on Android 8.0 and later, where a notification must belong to a
 * channel.
 */
package com.dalvelin.billbusiness.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dalvelin.billbusiness.R;
import com.dalvelin.billbusiness.fcm.FCMHandler;
import com.dalvelin.billbusiness.tools.utils.MyLog;
import com.orhanobut.hawk.Hawk;

public class ClosingService extends Service {

    @Override
    public void onCreate() {
        MyLog.debug("ClosingService","onCreate");
        super.onCreate();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startMyOwnForeground();
        }else{
            // Before Android 8.0 no channel is needed, so an empty Notification under id 1 is
            // passed.
            startForeground(1, new Notification());
        }

    }


    private void startMyOwnForeground(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.dalvelin.billbusiness",
                    "BillBusiness Service",
                    NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this, "com.dalvelin.billbusiness")
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle("App is running in background")
                    .setPriority(NotificationManager.IMPORTANCE_MIN)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .build();

            startForeground(2, notification);

            manager.cancelAll();
        }
    }



    /**
     * Called when the user removes the app's task, for example by swiping it from recents; FCM is
     * disabled before stored data is cleared, then the foreground state and its notification are
     * dropped and the service ends.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        MyLog.debug("ClosingService","ClosingService");
        FCMHandler.disableFCM();
        deleteHawk();
        stopForeground(true);
        stopSelf();
    }


    /** Clears the stored accounts and login flag when the app is not in the foreground */
    private void deleteHawk(){

        if(foregrounded()==false) {

            Hawk.delete("userAccounts");
            Hawk.put("is_login",false);
        }


    }


    /**
     * Asks the system for this process's own importance through getMyMemoryState;
     * IMPORTANCE_FOREGROUND or IMPORTANCE_VISIBLE count as foregrounded, and any lower level
     * returns false.
     */
    private boolean foregrounded() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }



    /**
     * Returns null, so the service cannot be bound and runs only when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
