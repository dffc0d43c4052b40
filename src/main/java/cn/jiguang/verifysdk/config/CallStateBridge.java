/*
 * Connects fetch events to one call: the call's config timing pauses while a remote config fetch
 * runs and resumes when it ends.
 */
package cn.jiguang.verifysdk.config;

class CallStateBridge implements FetchStateListener {
    final ConfigManager manager;
    final VerifyCall call;

    CallStateBridge(ConfigManager manager, VerifyCall call) {
        this.manager = manager;
        this.call = call;
    }

    @Override
    public void onStart() {
        call.record.pauseConfigTiming();
    }

    @Override
    public void onEnd() {
        call.record.resumeConfigTiming();
    }
}
