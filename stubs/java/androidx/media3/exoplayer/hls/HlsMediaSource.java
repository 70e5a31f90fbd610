// Stand-in for media3-exoplayer-hls's HlsMediaSource, which the registry here does not serve.
// DefaultMediaSourceFactory loads HlsMediaSource.Factory by name for an .m3u8 address. This one
// reads the playlist (of a master playlist, its first variant) and plays the listed segments in
// order through media3's own progressive sources.
package androidx.media3.exoplayer.hls;

import android.net.Uri;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.ParserException;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.UriUtil;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceUtil;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.CompositeMediaSource;
import androidx.media3.exoplayer.source.ConcatenatingMediaSource2;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.Allocator;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class HlsMediaSource extends CompositeMediaSource<Void> {

    public static final class Factory implements MediaSource.Factory {
        private final DataSource.Factory dataSourceFactory;
        private final ProgressiveMediaSource.Factory segmentFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
            segmentFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        }

        @Override
        public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) {
            segmentFactory.setDrmSessionManagerProvider(provider);
            return this;
        }

        @Override
        public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
            segmentFactory.setLoadErrorHandlingPolicy(policy);
            return this;
        }

        @Override public int[] getSupportedTypes() { return new int[] {C.CONTENT_TYPE_HLS}; }

        @Override public HlsMediaSource createMediaSource(MediaItem mediaItem) { return new HlsMediaSource(mediaItem, this); }
    }

    private final MediaItem mediaItem;
    private final Factory factory;
    private MediaSource segments;
    private IOException playlistError;

    private HlsMediaSource(MediaItem mediaItem, Factory factory) {
        this.mediaItem = mediaItem;
        this.factory = factory;
    }

    @Override public MediaItem getMediaItem() { return mediaItem; }

    /** Reads the playlist on the playback thread, then prepares its segments as one concatenated source. */
    @Override
    protected void prepareSourceInternal(@Nullable TransferListener transferListener) {
        super.prepareSourceInternal(transferListener);
        try {
            String uri = mediaItem.localConfiguration.uri.toString();
            String[] lines = read(uri);
            for (int i = 0; i < lines.length - 1; i++) {
                // Unlike media3's HlsMediaSource, which can switch between the variants of a
                // master playlist, this plays only the first #EXT-X-STREAM-INF entry.
                if (lines[i].startsWith("#EXT-X-STREAM-INF")) {
                    uri = UriUtil.resolve(uri, lines[i + 1]);
                    lines = read(uri);
                    break;
                }
            }
            ConcatenatingMediaSource2.Builder builder = new ConcatenatingMediaSource2.Builder().setMediaItem(mediaItem);
            int count = 0;
            // The media playlist is read once into a fixed list of segments, whereas media3
            // reloads live playlists; tags other than #EXTINF, such as #EXT-X-KEY for encrypted
            // segments, are skipped here.
            for (int i = 0; i < lines.length - 1; i++) {
                if (!lines[i].startsWith("#EXTINF:")) continue;
                String seconds = lines[i].substring(8).split(",", 2)[0];
                Uri segment = UriUtil.resolveToUri(uri, lines[i + 1]);
                builder.add(factory.segmentFactory.createMediaSource(MediaItem.fromUri(segment)),
                        Math.round(Double.parseDouble(seconds) * 1000));
                count++;
            }
            if (count == 0) throw ParserException.createForMalformedManifest("No segments in " + uri, null);
            segments = builder.build();
            prepareChildSource(null, segments);
        } catch (IOException e) {
            playlistError = e;
        }
    }

    private String[] read(String uri) throws IOException {
        DataSource source = factory.dataSourceFactory.createDataSource();
        try {
            source.open(new DataSpec(Uri.parse(uri)));
            return new String(DataSourceUtil.readToEnd(source), StandardCharsets.UTF_8).trim().split("\\s*\\n\\s*");
        } finally {
            source.close();
        }
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        if (playlistError != null) throw playlistError;
        super.maybeThrowSourceInfoRefreshError();
    }

    @Override
    protected void onChildSourceInfoRefreshed(Void id, MediaSource source, Timeline timeline) { refreshSourceInfo(timeline); }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return segments.createPeriod(id, allocator, startPositionUs);
    }

    @Override public void releasePeriod(MediaPeriod mediaPeriod) { segments.releasePeriod(mediaPeriod); }

    @Override
    protected void releaseSourceInternal() {
        super.releaseSourceInternal();
        segments = null;
        playlistError = null;
    }
}
