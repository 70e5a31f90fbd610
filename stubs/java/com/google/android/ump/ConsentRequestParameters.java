// Stand-in for UMP's ConsentRequestParameters (user-messaging-platform is not served here).
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() { return new ConsentRequestParameters(); }
    }
}
