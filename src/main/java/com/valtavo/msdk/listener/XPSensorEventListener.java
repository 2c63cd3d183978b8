/*
 * Detects shakes of the device from accelerometer readings and reports each one to a single
 * registered callback. getInstance hands out one shared instance held only weakly, and the
 * constructor registers it with the sensor service at once, so readings begin flowing on creation.
 * stop unregisters the listener and start registers it again. onSensorChanged accepts at most one
 * reading per 50 ms window and compares it with the last accepted reading. It scales the change
 * into a speed and calls onShake when that speed reaches 5000.
 */
package com.valtavo.msdk.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.lang.ref.WeakReference;

public class XPSensorEventListener implements SensorEventListener {

  /**
   * Threshold for the scaled speed computed in onSensorChanged. For example, a change of length 25
   * across a 50 ms gap gives 25 / 50 * 10000 = 5000, which just fires.
   */
  private static final int SPEED_SHAKE_HOLD = 5000;
  private static final int UPDATE_INTERVAL_TIME = 50;
  /**
   * Only a weak reference is kept, so once the referent is cleared the next getInstance call
   * builds and registers a fresh instance.
   */
  private static WeakReference<XPSensorEventListener> mSingletonInstance;

  private SensorManager mSensorManager;
  private Sensor mSensor;
  private OnShakeListener mOnShakeListener;
  private Context mContext;
  /**
   * The last accepted x, y and z all start at 0, so the first delta is measured from zero.
   */
  private float mLastX;
  private float mLastY;
  private float mLastZ;
  /**
   * Starts at 0, so the first event's interval is the whole clock value. That event passes the
   * throttle, and dividing by so large an interval makes its speed near zero, so the jump from the
   * zero start values cannot fire a shake.
   */
  private long mLastUpdateTime = 0;

  private XPSensorEventListener(Context context) {
    mContext = context;
    start();
  }

  /**
   * Returns the live shared instance if there is one. Otherwise it creates one from this context
   * and registers it; when an instance already exists, the context argument is ignored.
   */
  public static synchronized XPSensorEventListener getInstance(Context context) {
    if (mSingletonInstance == null || mSingletonInstance.get() == null) {
      synchronized (XPSensorEventListener.class) {
        if (mSingletonInstance == null || mSingletonInstance.get() == null) {
          XPSensorEventListener listener = new XPSensorEventListener(context);
          mSingletonInstance = new WeakReference<>(listener);
          return listener; // held here until returned, so a collection can't clear it first
        }
      }
    }
    return mSingletonInstance.get();
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    long currentUpdateTime = System.currentTimeMillis();
    long timeInterval = currentUpdateTime - mLastUpdateTime;
    // Readings inside the window are dropped without updating the stored values, so each delta
    // spans two accepted readings at least 50 ms apart.
    if (timeInterval < UPDATE_INTERVAL_TIME) {
      return;
    }
    mLastUpdateTime = currentUpdateTime;

    float x = event.values[0];
    float y = event.values[1];
    float z = event.values[2];

    // 获得x,y,z的变化值
    float deltaX = x - mLastX;
    float deltaY = y - mLastY;
    float deltaZ = z - mLastZ;

    mLastX = x;
    mLastY = y;
    mLastZ = z;
    // The speed is the Euclidean length of the change divided by the elapsed milliseconds and
    // multiplied by 10000. For example, deltas of 3, 4 and 0 over 100 ms give 5 / 100 * 10000 =
    // 500, which stays below the threshold.
    double speed =
        Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
    if (speed >= SPEED_SHAKE_HOLD) {
      // With no callback set, shakes are still measured but are not reported anywhere.
      if (mOnShakeListener != null) {
        mOnShakeListener.onShake();
      }
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {}

  public void setOnShakeListener(OnShakeListener listener) {
    mOnShakeListener = listener;
  }

  /**
   * Gets the sensor service only once and then looks up the default accelerometer. If either one
   * is missing, nothing is registered and onShake never fires.
   */
  public void start() {
    if (mSensorManager == null) {
      mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
    }
    if (mSensorManager != null) {
      mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }
    if (mSensor != null && mSensorManager != null) {
      mSensorManager.registerListener(
          this, mSensor,
          SensorManager.SENSOR_DELAY_GAME);
    }
  }

  /**
   * Unregisters this listener from all of its sensors. The stored manager and sensor are kept, so
   * start can register again later.
   */
  public void stop() {
    if (mSensorManager != null) {
      mSensorManager.unregisterListener(this);
    }
  }

  public interface OnShakeListener {
    void onShake();
  }
}
