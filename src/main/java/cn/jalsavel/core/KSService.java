/*
 * Runs a polling loop on the main thread for as long as the service lives. onCreate gets the
 * SdkManager singleton and posts pollTask after 500 ms. Each run hands a new TickListener to
 * SdkManager.setTickListener, and that listener's onTick posts the next run, so a round starts
 * only after a tick arrives. The stopped flag, set in onDestroy or onUnbind, ends the chain at the
 * next tick.
 */
package cn.jalsavel.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import cn.jalsavel.util.AppUtil;

/**
 * 轮询服务
 */
public class KSService extends Service {
    private SdkManager manager;
    private Handler handler;
    private boolean stopped = false;

    @Override
    public void onCreate() {
        AppUtil.log("===KSService onCreate");
        manager = SdkManager.getInstance(this);
        handler = new Handler();
        startPolling();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtil.log("===KSService onStartCommand handler:"+handler+"  thread:"+pollTask);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // stopped blocks rescheduling, and a run already posted is removed.
        stopped = true;
        handler.removeCallbacks(pollTask);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Only blocks rescheduling; unlike onDestroy, it leaves a run that is already posted in
        // the queue.
        stopped = true;
        return super.onUnbind(intent);
    }

    private void startPolling() {
        handler.postDelayed(pollTask, 500);
    }

    // 每次回调后再延时执行下一轮，直到服务停止
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            manager.setTickListener(new TickListener() {
                @Override
                public void onTick() {
                    if (!stopped) {
                        handler.postDelayed(pollTask, 500);
                    }
                }
            });
        }
    };

    public interface TickListener{
        void onTick();
    }
}
