/*
 * Wraps one AMap location client as a process-wide singleton. startLocation queues a one-shot
 * callback and starts a client that reports every 5 s, creating it on first use. Each fix is
 * stored and, when its error code is 0, copied into GlobalData's location model; then all queued
 * callbacks run. pause and resume stop and restart updates but keep the client, and stopLocation
 * destroys it. getDistrict separately turns a fix into a district name by reverse geocoding.
 */
package library;

import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The device position through the AMap location SDK. Each fix is kept in {@link #mAMapLocation};
 * a good one also goes into {@link GlobalData#mLocationModel}. Callers of {@link #startLocation}
 * are called back once, on the next fix.
 */
public class LocationService implements AMapLocationListener {
    private static final LocationService INSTANCE = new LocationService();

    /** The last fix, good or failed (see its errorCode); null before the first. */
    public AMapLocation mAMapLocation;

    private AMapLocationClient client;
    private boolean paused;
    /**
     * Callbacks waiting for the next fix; each one runs once and is then dropped.
     */
    private final List<Runnable> pending = new ArrayList<>();

    public static LocationService getInstance() {
        return INSTANCE;
    }

    public void startLocation(Runnable onLocated) {
        pending.add(onLocated);
        // A new request also clears a pause, because the client is started below either way.
        paused = false;
        if (client == null) {
            try {
                client = new AMapLocationClient(AppContextHolder.context);
            } catch (Exception e) {
                Log2.d("LocationService", "定位初始化失败: " + e);
                // When the client cannot be built, the queued callbacks run at once. They see
                // whatever mAMapLocation already holds, which may be null.
                deliver();
                return;
            }
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setNeedAddress(true);
            // The interval, in ms, between fixes while the client runs.
            option.setInterval(5000);
            client.setLocationOption(option);
            client.setLocationListener(this);
        }
        client.startLocation();
    }

    /** Stops updates until {@link #resumeLocation}; the client and the last fix are kept. */
    public void pauseLocation() {
        if (client != null && !paused) {
            paused = true;
            client.stopLocation();
        }
    }

    /** Restarts the updates a pause stopped. */
    public void resumeLocation() {
        if (client != null && paused) {
            paused = false;
            client.startLocation();
        }
    }

    public void stopLocation() {
        if (client != null) {
            client.stopLocation();
            // The client is destroyed and nulled, so the next startLocation builds and configures
            // a new one.
            client.onDestroy();
            client = null;
        }
        paused = false;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        mAMapLocation = location;
        // A failed fix is still stored in mAMapLocation and still runs the callbacks, but
        // GlobalData keeps the previous good values.
        if (location != null && location.getErrorCode() == 0) {
            GlobalData.mLocationModel.latitude = String.valueOf(location.getLatitude());
            GlobalData.mLocationModel.longitude = String.valueOf(location.getLongitude());
            GlobalData.mLocationModel.province = location.getProvince();
            GlobalData.mLocationModel.city = location.getCity();
            GlobalData.mLocationModel.area = location.getDistrict();
            GlobalData.mLocationModel.street = location.getStreet();
            GlobalData.mLocationModel.address = location.getAddress();
        }
        deliver();
    }

    private void deliver() {
        // Callbacks run from a copy taken before the list is cleared. A callback that calls
        // startLocation again is therefore queued for the next fix instead of running in this
        // loop.
        List<Runnable> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }

    /** The district of the fix's coordinates, by reverse geocoding; delivered on the main thread. */
    public static Observable<String> getDistrict(AMapLocation location) {
        return Observable.<String>create(e -> {
            if (location == null) {
                throw new IllegalStateException("定位失败：没有定位结果");
            }
            // Geocoder.getFromLocation blocks, so this runs on the io scheduler. Exceptions thrown
            // in this block reach the subscriber's onError on the main thread.
            List<Address> addresses = new Geocoder(AppContextHolder.context, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            String district = addresses == null || addresses.isEmpty() ? null : addresses.get(0).getSubLocality();
            if (TextUtils.isEmpty(district)) {
                throw new IllegalStateException("未能获取区县信息");
            }
            e.onNext(district);
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
