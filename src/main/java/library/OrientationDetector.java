/*
 * Snaps raw sensor angles to 0, 90, 180 or 270 and passes each snapped value to an optional
 * listener; events arrive only after the inherited enable() is called.
 */
package library;

import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;

/**
 * @Description 把传感器角度归整为 0、90、180、270 度，并通知监听者
 */

public class OrientationDetector extends OrientationEventListener {
    public OrientationListener listener;

    public OrientationDetector(Context context) {
        super(context);
    }

    /**
     * 设置角度变化的回调接口
     *
     * @param l 回调接口
     */
    public void setListener(OrientationListener l) {
        listener = l;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            //手机平放时，检测不到有效的角度
            return;
        }
        int mRotation = 0;
        //横屏状态的值也是有范围的，也不能说到了90°才叫横屏
        if (orientation > 350 || orientation < 10) {
            mRotation = 0;
        } else if (orientation > 80 && orientation < 100) {
            mRotation = 90;
        } else if (orientation > 170 && orientation < 190) {
            mRotation = 180;
        } else if (orientation > 260 && orientation < 280) {
            mRotation = 270;
        } else {
            return;
        }
        if (listener != null) {
            listener.onRotate(mRotation);
        }
        Log.i("MyOrientationDetector", "onOrientationChanged:" + mRotation);
    }

    public interface OrientationListener {
        void onRotate(int orientation);
    }
}
