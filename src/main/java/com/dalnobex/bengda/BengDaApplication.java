package com.dalnobex.bengda;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.support.v4.util.LruCache;

import com.dalnobex.bengda.broadcast.NetStateBroadcast;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.http.ConfigManage;
import com.dalnobex.bengda.http.XyHttpManage;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.tools.CrashHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sets up preferences, http, image loading and crash logging, fetches the dynamic config and keeps
 * the open activities by simple class name.
 */
public class BengDaApplication extends Application {

    /**
     * Told once when the dynamic config has arrived.
     */
    public interface OnConfigReadyListener {
        void onConfigReady();
    }

    /**
     * Thumbnail cache shared by the screens, sized to an eighth of the heap (in KB).
     */
    public LruCache<String, Bitmap> map = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };

    private Map<String, Activity> activityMap = new LinkedHashMap<>();
    private NetStateBroadcast netStateBroadcast;
    private OnConfigReadyListener onConfigReadyListener;
    private boolean isConfigRequesting;

    @Override
    public void onCreate() {
        super.onCreate();
        BdConfig.initConfig(this);
        XyHttpManage.setApplication(this);
        CrashHandler.getInstance().init(this);
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024)
                .defaultDisplayImageOptions(imageOption())
                .build());

        netStateBroadcast = new NetStateBroadcast(this);
        netStateBroadcast.setOnSocketConncetingListener(new NetStateBroadcast.OnSocketConncetingListener() {
            @Override
            public void onConnecting(boolean isWifi) {
                // A first run that started offline gets its config once a network comes up.
                if (BdConfig.getDynamicConfig() == null) {
                    requestConfig();
                }
            }

            @Override
            public void onDisConnect() {
            }
        });
        registerReceiver(netStateBroadcast, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Refreshes the host list on every start, even when a cached config exists.
        requestConfig();
    }

    /**
     * Fetches the dynamic config unless a request is already running. The waiting listener, if
     * any, is told on success.
     */
    public void requestConfig() {
        if (isConfigRequesting) return;
        isConfigRequesting = true;
        ConfigManage.getInstance().reuqestConfig(new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                isConfigRequesting = false;
                OnConfigReadyListener listener = onConfigReadyListener;
                onConfigReadyListener = null;
                if (listener != null) {
                    listener.onConfigReady();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                isConfigRequesting = false;
                if (onConfigReadyListener != null) {
                    BdConfig.showMsg("获取配置失败，请检查网络后重试");
                }
            }

            @Override
            public void onNetDisconnect() {
                isConfigRequesting = false;
            }
        });
    }

    /**
     * Waits for the dynamic config; a request is started if none is running. Callers that already
     * have a config (BdConfig.getDynamicConfig() != null) need not wait.
     */
    public void setOnConfigReadyListener(OnConfigReadyListener listener) {
        onConfigReadyListener = listener;
        if (listener != null) {
            requestConfig();
        }
    }

    public void removeOnConfigReadyListener(OnConfigReadyListener listener) {
        if (onConfigReadyListener == listener) {
            onConfigReadyListener = null;
        }
    }

    public void addActivity(String key, Activity activity) {
        activityMap.put(key, activity);
    }

    public void delActivity(String key) {
        activityMap.remove(key);
    }

    public Map<String, Activity> getActivityMap() {
        return activityMap;
    }

    /**
     * Avatar with the default head image while loading, for an empty URL and on failure. The
     * avatars sit in RoundImageView, which draws them round; UserFragment also paints its
     * (rectangular) header background with these options.
     */
    public DisplayImageOptions headOptions() {
        return optionsBuilder(R.drawable.image_loading).build();
    }

    public DisplayImageOptions imageOption() {
        return imageOption(R.drawable.image_loading);
    }

    /**
     * @param drawableRes shown while loading, for an empty URL and on failure
     */
    public DisplayImageOptions imageOption(int drawableRes) {
        return optionsBuilder(drawableRes).build();
    }

    /**
     * @param radiusPx corner radius in pixels
     */
    public DisplayImageOptions roundImageOptions(int radiusPx) {
        return optionsBuilder(R.drawable.image_loading)
                .displayer(new RoundedBitmapDisplayer(radiusPx))
                .build();
    }

    private DisplayImageOptions.Builder optionsBuilder(int drawableRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawableRes)
                .showImageForEmptyUri(drawableRes)
                .showImageOnFail(drawableRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}
