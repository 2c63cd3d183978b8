// Stand-in for the ByteDance AppLog analytics SDK's logger interface (not served by any registry).
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}
