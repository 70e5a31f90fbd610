// Stand-in for the Nielsen App SDK's AppSdk (not served here): takes the calls and measures nothing.
package com.nielsen.app.sdk;

import android.content.Context;
import org.json.JSONObject;

public class AppSdk {
    public AppSdk(Context context, JSONObject appInfo) {}

    public void play(JSONObject channelInfo) {}
    public void loadMetadata(JSONObject metadata) {}
    public void setPlayheadPosition(long position) {}
    public void stop() {}
    public void end() {}
}
