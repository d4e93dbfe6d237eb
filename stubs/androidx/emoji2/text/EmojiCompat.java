// Stand-in for androidx.emoji2 (an AndroidX AAR that no registry here serves): only the members
// the project calls. No emoji font is bundled, so the platform's own emoji rendering is used and
// process() hands the text back unchanged once the (always ready) instance is asked for.
package androidx.emoji2.text;

public class EmojiCompat {
    public static final int LOAD_STATE_LOADING = 0;
    public static final int LOAD_STATE_SUCCEEDED = 1;

    private static final EmojiCompat INSTANCE = new EmojiCompat();

    public static EmojiCompat get() {
        return INSTANCE;
    }

    public int getLoadState() {
        return LOAD_STATE_SUCCEEDED;
    }

    public CharSequence process(CharSequence charSequence) {
        return charSequence;
    }
}
