package com.zalletra.miandian.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 本应用内的广播接收器，用来等待微信回调的结果
 * A screen that sends a request to WeChat creates one of these and waits. The receiver registers
 * itself when made, not exported and for its own action, and the result comes back as a
 * broadcast limited to this package. It is one-shot: it unregisters after its first broadcast, when
 * the screen that made it is destroyed, or when the same screen makes a newer one.
 * The WeChat callback activities cannot tell which screen asked, so they answer the one that
 * started waiting last, through sendToWaiting.
 */
public class AppLocalReceiver extends BroadcastReceiver {

    //正在等待结果的接收器，按界面名保存，最后登记的在最后
    private static final LinkedHashMap<String, AppLocalReceiver> WAITING = new LinkedHashMap<>();

    private Context mContext;
    private String mActivityName;
    private String mAction;
    private OnReceiverListener mOnReceiverListener;
    private boolean mRegistered = false;

    private final LifecycleEventObserver mLifecycleObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unregister();
            }
        }
    };

    /**
     * 创建并注册广播
     *
     * @param context      等待结果的界面
     * @param activityName 等待结果的界面名，同一界面再次创建时替换旧的接收器
     * @param action       接收的广播action
     */
    public AppLocalReceiver(Context context, String activityName, String action) {
        this.mContext = context;
        this.mActivityName = activityName;
        this.mAction = action;
        register();
    }

    /**
     * 设置监听
     */
    public void setOnReceiverListener(OnReceiverListener listener) {
        this.mOnReceiverListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!mRegistered || !mAction.equals(intent.getAction())) {
            return;
        }
        unregister();
        Bundle extras = intent.getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        if (mOnReceiverListener != null) {
            mOnReceiverListener.receiver(intent.getAction(), extras);
        }
    }

    /**
     * 把结果发给最后开始等待的界面
     *
     * @return 有界面在等待时为true
     */
    public static boolean sendToWaiting(Context context, Bundle extras) {
        if (WAITING.isEmpty()) {
            return false;
        }
        List<AppLocalReceiver> receivers = new ArrayList<>(WAITING.values());
        AppLocalReceiver latest = receivers.get(receivers.size() - 1);
        Intent intent = new Intent(latest.mAction);
        //只发给本应用
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
        return true;
    }

    //注册广播
    private void register() {
        //同一界面之前的接收器不再等待
        AppLocalReceiver old = WAITING.remove(mActivityName);
        if (old != null) {
            old.unregister();
        }
        IntentFilter filter = new IntentFilter(mAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(this, filter);
        }
        mRegistered = true;
        WAITING.put(mActivityName, this);
        //界面销毁时注销
        if (mContext instanceof LifecycleOwner) {
            ((LifecycleOwner) mContext).getLifecycle().addObserver(mLifecycleObserver);
        }
    }

    //注销广播
    private void unregister() {
        if (!mRegistered) {
            return;
        }
        mRegistered = false;
        if (WAITING.get(mActivityName) == this) {
            WAITING.remove(mActivityName);
        }
        mContext.unregisterReceiver(this);
        if (mContext instanceof LifecycleOwner) {
            ((LifecycleOwner) mContext).getLifecycle().removeObserver(mLifecycleObserver);
        }
    }

    public interface OnReceiverListener {
        void receiver(String action, Bundle extras);
    }
}
