// Stand-in for PAL's NonceRequest (play-services-pal is not served here).
package com.google.ads.interactivemedia.pal;

public final class NonceRequest {
    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        /**
         * Every setter here drops its value, unlike PAL's builder, which keeps each one in the
         * request.
         */
        public Builder descriptionURL(String url) { return this; }
        public Builder iconsSupported(Boolean supported) { return this; }
        public Builder playerType(String type) { return this; }
        public Builder playerVersion(String version) { return this; }
        public Builder sessionId(String id) { return this; }
        public Builder videoPlayerHeight(Integer height) { return this; }
        public Builder videoPlayerWidth(Integer width) { return this; }
        public Builder willAdAutoPlay(Boolean autoPlay) { return this; }
        public Builder willAdPlayMuted(Boolean muted) { return this; }
        public NonceRequest build() { return new NonceRequest(); }
    }
}
