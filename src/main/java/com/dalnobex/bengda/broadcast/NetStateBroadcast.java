/*
 * Receives connectivity-change broadcasts and passes the result on to registered listeners. When
 * any network is in the CONNECTED state, each listener gets onConnecting with whether the link is
 * Wi-Fi; otherwise each gets onDisConnect. Listeners are kept in a plain list, so one registered
 * twice is called twice.
 */
package com.dalnobex.bengda.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dalnobex.bengda.BengDaApplication;
import com.dalnobex.bengda.tools.CheckNetState;

import java.util.ArrayList;
import java.util.List;

public class NetStateBroadcast extends BroadcastReceiver {

    BengDaApplication mApplication;

    /**
     * Listeners in registration order; remove drops only the first matching entry.
     */
    List<OnSocketConncetingListener> mOnSocketConncetingListeners = new ArrayList<>();

    public NetStateBroadcast(BengDaApplication application) {
        mApplication = application;
    }

    public void setOnSocketConncetingListener(OnSocketConncetingListener onSocketConncetingListener) {
        mOnSocketConncetingListeners.add(onSocketConncetingListener);
    }

    public void removeOnSocketConncetingListener(OnSocketConncetingListener onSocketConncetingListener) {
        if (mOnSocketConncetingListeners != null) {
            mOnSocketConncetingListeners.remove(onSocketConncetingListener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //获取连接管理对象
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            // Scans every network the system reports and acts on the first one that is connected.
            NetworkInfo[] networkInfoList = connectivityManager.getAllNetworkInfo();
            int connetCount = 0;
            for (int i=0; i<networkInfoList.length; i++) {
                NetworkInfo.State state = networkInfoList[i].getState();
                if (connetCount >=1) break;
                if (NetworkInfo.State.CONNECTED == state) {
                    //有网络连接
                    connetCount ++;
                    Log.d("onReceive","" + CheckNetState.isWifi(context));
                    for (OnSocketConncetingListener onSocketConncetingListener
                            : mOnSocketConncetingListeners) {
                        onSocketConncetingListener.onConnecting(CheckNetState.isWifi(context));
                    }

                    // Returning here skips the disconnect loop below, so each registered entry
                    // gets exactly one callback per broadcast.
                    return;

                }
            }
        }

        // Reached when no ConnectivityManager is available or no network is connected.
        for (OnSocketConncetingListener onSocketConncetingListener
                : mOnSocketConncetingListeners) {
            onSocketConncetingListener.onDisConnect();
        }

    }

    public interface OnSocketConncetingListener{

        void onConnecting(boolean isWifi);

        void onDisConnect();
    }
}
