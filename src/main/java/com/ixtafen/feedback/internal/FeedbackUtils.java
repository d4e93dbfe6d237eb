/*
 * Helpers for the feedback screens: cache files for picked images, reduced-size bitmap decoding,
 * language keys for picking descriptions, theme lookups, hashing and page transitions. Image files
 * live under cacheDir/feedback/images, and getFile creates that directory only when forceDir is
 * set. loadScaledBitmap saves a picked image to a file and returns a thumbnail at most 64 dp wide,
 * and loadBitmap later decodes such a file at about that size. getLanguageCodes builds an ordered
 * list of keys, and firstMatch returns the first description found under one of them.
 */
package com.ixtafen.feedback.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.core.widget.NestedScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class FeedbackUtils {
    /**
     * Height in pixels reported by the window manager's default display.
     */
    public static int getScreenHeight(Window window) {
        Point size = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }

    /**
     * With forceDir the images directory is created first so the path can be written; without it
     * the parent directory may not exist.
     */
    public static File getFile(Context context, String name, boolean forceDir) {
        Objects.requireNonNull(name);
        if (forceDir) {
            File dir = ensureImageDir(context);

            return new File(dir, name);
        } else {
            return new File(getImageDir(context), name);
        }
    }

    /**
     * Insertion-ordered, so reading an entry does not protect it; each put that takes size past
     * limit removes the oldest entry.
     */
    public static Map<String, Bitmap> createLruMap(final int limit) {
        return new LinkedHashMap<String, Bitmap>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                return size() > limit;
            }
        };
    }

    public static File getImageDir(Context context) {
        return new File(getFeedbackDir(context), "images");
    }

    public static File getFeedbackDir(Context context) {
        return new File(context.getCacheDir(), "feedback");
    }

    /**
     * A plain file in the directory's place is deleted so mkdirs can run. The results of delete
     * and mkdirs are not checked, so the directory may still be missing afterwards.
     */
    private static File ensureImageDir(Context context) {
        File dir = getImageDir(context);
        if (!dir.isDirectory()) {
            if (dir.exists()) {
                dir.delete();
            }
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * True when the smallest screen width is at least 600 dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Returns null when the file is absent. The first pass reads only the bounds, and the sample
     * size is the width divided by 64 dp in pixels. For example, a 1080 px wide image at density 3
     * (limit 192) gives 5, which BitmapFactory rounds down to a power of two, 4.
     */
    public static Bitmap loadBitmap(Context context, String fileName) throws IOException {
        File file = FeedbackUtils.getFile(context, fileName, false);
        if (!file.exists()) {
            return null;
        }

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, ops);

            int limit = FeedbackUtils.dpToPx(context, 64f);
            ops.inSampleSize = ops.outWidth / limit;
            ops.inJustDecodeBounds = false;
        }

        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, ops);
        }
    }

    /**
     * Lists keys in locale preference order. A non-English locale adds "lang-COUNTRY", then "zhCN"
     * for zh-CN, then the bare language. The first English locale adds "en" and stops the loop,
     * and "en" is appended when no English locale was seen. For example, fr-FR then en-US give
     * [fr-FR, fr, en], zh-CN gives [zh-CN, zhCN, zh, en], and a locale with no country gives
     * "de-".
     */
    static List<String> getLanguageCodes(Context context) {
        Configuration config = context.getResources().getConfiguration();
        List<Locale> locales = new ArrayList<>();
        List<String> results = new ArrayList<>();
        boolean hasEn = false;
        // Before API 24 only the primary locale is available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            locales.add(config.locale);
        } else {
            LocaleList localeList = config.getLocales();
            for (int i = 0; i < localeList.size(); i++) {
                locales.add(localeList.get(i));
            }
        }
        for (Locale locale : locales) {
            String lang = locale.getLanguage();
            String country = locale.getCountry();

            if ("en".equals(lang)) {
                results.add("en");
                hasEn = true;
                break;
            } else {
                results.add(lang + "-" + country);
                if ("zh".equals(lang) && "CN".equals(country)) {
                    results.add("zhCN");
                }
                results.add(lang);
            }
        }
        if (!hasEn) {
            results.add("en");
        }
        return results;
    }

    /**
     * Adding 0.5 rounds positive values: 64 dp at density 2.625 is 168.0 + 0.5, cast to 168.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Reads to end of stream in 2048-byte chunks and does not close the stream.
     */
    static byte[] readAllBytes(InputStream in) throws IOException {
        byte[] buff = new byte[2048];
        int ret;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        while ((ret = in.read(buff, 0, buff.length)) != -1) {
            bout.write(buff, 0, ret);
        }

        return bout.toByteArray();
    }

    /**
     * Returns null when no key matches or locales is empty.
     */
    static String firstMatch(List<String> locales, Map<String, String> descriptions) {
        for (String locale : locales) {
            String value = descriptions.get(locale);
            if (value != null) {
                return value;
            }
        }

        return null;
    }

    /**
     * Follows references to the final value; returns null when the theme lacks the attribute.
     */
    public static TypedValue resolveAttribute(Context context, int attrId) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attrId, value, true)) {
            return value;
        } else {
            return null;
        }
    }

    /**
     * Opens the uri twice: first for the bounds, then to decode with inSampleSize (max side +
     * 1200) / 2000. A 4000 px side gives 2, and any side under 800 px gives 0, which decodes at
     * full size. The decoded image is saved to dest as PNG before the thumbnail is made. When
     * decoding fails it returns null and writes nothing.
     */
    public static Bitmap loadScaledBitmap(Context context, Uri uri, File dest) throws IOException {
        Bitmap bmp;
        ContentResolver cr = context.getContentResolver();
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;

        try (InputStream in = cr.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, ops);

            int resize = Math.max(ops.outHeight, ops.outWidth);
            ops.inSampleSize = (resize + 1200) / 2000;
            ops.inJustDecodeBounds = false;
        }

        try (InputStream in = cr.openInputStream(uri)) {
            bmp = BitmapFactory.decodeStream(in, null, ops);
            if (bmp == null) {
                return null;
            }

            try (FileOutputStream out = new FileOutputStream(dest)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Never scales up: a bitmap narrower than 64 dp keeps its width. The height keeps the
        // aspect ratio, so 1000x500 with a limit of 168 becomes 168x84.
        int size = Math.min(FeedbackUtils.dpToPx(context, 64f), bmp.getWidth());
        Bitmap thumbBmp = Bitmap.createScaledBitmap(
                bmp, size,
                (int) (bmp.getHeight() / ((float) bmp.getWidth() / size)), true);
        // createScaledBitmap can return the source itself when the size is unchanged, so the large
        // bitmap is recycled only when a new one was made.
        if (thumbBmp != bmp) {
            bmp.recycle();
        }
        return thumbBmp;
    }

    /**
     * value.data is the raw int of the resolved attribute, such as a color.
     */
    public static int resolveIntAttribute(Context context, int attrId, int defaultColor) {
        TypedValue value = resolveAttribute(context, attrId);
        if (value == null) {
            return defaultColor;
        }
        return value.data;
    }

    /**
     * Any exception is printed and swallowed.
     */
    public static void hideKeyboard(View view) {
        try {
            InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager == null) {
                return;
            }
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A NoSuchAlgorithmException is rethrown as an unchecked RuntimeException.
     */
    public static byte[] digest(String algorithm, byte[] bytes) {
        Objects.requireNonNull(algorithm);
        Objects.requireNonNull(bytes);

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        return digest.digest(bytes);
    }

    public static String md5Hex(byte[] bytes) {
        byte[] hash = digest("MD5", bytes);
        return toHex(hash);
    }

    /**
     * Gives lower-case hex with two digits per byte; b & 0xff prevents sign extension, so byte -1
     * gives "ff" and 10 gives "a", padded to "0a".
     */
    private static String toHex(byte[] bytes) {
        if (bytes.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            String hex = Integer.toHexString(b & 0xff);
            if (hex.length() < 2) {
                builder.append(0);
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    /**
     * Inflates without attaching, then adds the view either directly or, in landscape when
     * isScrollable, inside a new NestedScrollView. The inflated view is returned rather than the
     * wrapper, through an unchecked cast, so the layout root must be of the holder type V.
     */
    static <V extends ViewHolder<? extends View>> V inflateLayout(LayoutInflater inflater, ViewGroup container, int layoutResId, boolean isScrollable) {
        View v = inflater.inflate(layoutResId, container, false);
        if (v.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && isScrollable) {
            NestedScrollView nestedScrollView = new NestedScrollView(inflater.getContext());
            nestedScrollView.addView(v);
            container.addView(nestedScrollView);
        } else {
            container.addView(v);
        }
        return (V) v;
    }

    /**
     * A null fromView skips both animations, so toView is not animated in either.
     */
    static void transitionViews(ViewHolder<?> fromView, ViewHolder<?> toView, ViewGroup container) {
        if (fromView == null) {
            return;
        }
        // fromView leaves the container only once its exit animation ends. A page in a landscape
        // scroll wrapper leaves with its wrapper.
        View leaving = fromView.getView().getParent() == container ? fromView.getView() : (View) fromView.getView().getParent();
        ViewAnimator.animateOut(leaving, (short) 3, 200, () -> container.removeView(leaving));
        ViewAnimator.animateIn(toView.getView(), (short) 1, 200);
    }
}
