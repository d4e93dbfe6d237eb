// Stand-in for androidx.media2.common.UriMediaItem (AndroidX media2 AAR, not served by a
// registry): a media item that points at a content or file URI.
package androidx.media2.common;

import android.net.Uri;

public class UriMediaItem extends MediaItem {
    private final Uri uri;

    UriMediaItem(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private final Uri uri;

        public Builder(Uri uri) {
            this.uri = uri;
        }

        public UriMediaItem build() {
            return new UriMediaItem(uri);
        }
    }
}
