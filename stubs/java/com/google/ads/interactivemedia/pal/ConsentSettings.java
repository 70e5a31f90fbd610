// Stand-in for PAL's ConsentSettings.
package com.google.ads.interactivemedia.pal;

public final class ConsentSettings {
    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        /**
         * The value is dropped here; PAL's builder keeps it.
         */
        public Builder allowStorage(Boolean allow) { return this; }
        public ConsentSettings build() { return new ConsentSettings(); }
    }
}
