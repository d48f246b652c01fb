/*
 * Sets up process-wide crash recovery for the app. The constructor turns debug mode off and
 * installs a default uncaught-exception handler. When any thread throws an uncaught exception, the
 * handler asks AlarmManager to open SplashActivity about one second later, then kills the current
 * process so the app restarts from the splash screen.
 */
package com.zalsavel.trumpet.AppComponents;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalsavel.trumpet.Utilities.Constants;

public class CelloApp extends Application {

    /**
     * The handler that was in place before this one was installed; the crash handler below refers
     * to it.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;

    public CelloApp() {
        Constants.DEBUG = false;
        // The current default is read before it is replaced, so the previous handler is kept
        // rather than lost.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler( uncaughtExceptionHandler );
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    // Schedules a restart through the splash screen, then kills the crashed process
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler =
            new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException (Thread thread, Throwable e) {
                    Intent intent = new Intent(
                            getApplicationContext(),
                            SplashActivity.class );
                    // CLEAR_TASK together with NEW_TASK makes the splash screen start a fresh
                    // task, because it is launched from the application context rather than from
                    // an activity.
                    intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TASK  | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Marks the launch as a crash restart for SplashActivity.
                    intent.putExtra("crash", true);
                    // FLAG_ONE_SHOT lets this pending intent be used only once.
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            getApplicationContext(),
                            192837,
                            intent,
                            PendingIntent.FLAG_ONE_SHOT);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // ELAPSED_REALTIME counts time since boot and does not wake the device. The
                    // alarm fires 1000 ms after the crash, which leaves time for this process to
                    // be killed first.
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000L, pendingIntent );

                    // Kill application
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(2);
                    defaultUEH.uncaughtException(thread, e);
                }
            };
}
