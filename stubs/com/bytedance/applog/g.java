// Stand-in for the ByteDance AppLog analytics SDK's logger interface (not served by any registry; obfuscated name kept as the code calls it).
package com.bytedance.applog;

public interface g {
    void log(String msg, Throwable throwable);
}
