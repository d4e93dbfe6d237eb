// Stand-in for androidx.multidex.MultiDex (AndroidX multidex AAR, not served by a registry): on
// the runtimes this app supports (API 21+, ART) secondary dex files are loaded by the platform
// itself, so install has nothing to add, as the real library does there.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
