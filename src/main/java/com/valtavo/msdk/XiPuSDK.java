/*
 * Lazily creates the single XiPuSDK through double-checked locking. volatile makes the finished
 * instance visible to every thread, and the private constructor blocks other instances.
 */
package com.valtavo.msdk;

/**
 * SDK入口，单例；实现全部在 BXiPuSDK 中
 */
public class XiPuSDK extends BXiPuSDK {

    private static volatile XiPuSDK sInstance;

    private XiPuSDK() {
        super();
    }

    public static XiPuSDK getInstance() {
        if (sInstance == null) {
            synchronized (XiPuSDK.class) {
                if (sInstance == null) {
                    sInstance = new XiPuSDK();
                }
            }
        }
        return sInstance;
    }
}
