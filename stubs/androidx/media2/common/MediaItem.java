// Stand-in for androidx.media2.common.MediaItem (AndroidX media2 AAR, not served by a registry):
// the item a player is given to play.
package androidx.media2.common;

public class MediaItem {
}
