// Stand-in for the ByteDance AppLog analytics SDK's init config (not served by any registry; obfuscated name kept as the code calls it).
package com.bytedance.applog;

public class m {
    final String aid;
    final String channel;
    int uriConfig;
    g logger;
    boolean autoStart;

    public m(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void a(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void a(g logger) {
        this.logger = logger;
    }

    public void a(boolean autoStart) {
        this.autoStart = autoStart;
    }
}
