/*
 * Content provider that serves files from the videoad assets folder by the last segment of the
 * requested URI, so the media player and metadata retriever can read bundled videos through a
 * content URI. Its onCreate also hands VideoEntry the preferences that parseVideos and markWatched
 * read and write.
 */
package com.ixtafen.videoad;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Private preferences file named .videoad whose entries map a package name to a stored
        // weight.
        VideoEntry.prefs = getContext().getSharedPreferences(".videoad", Context.MODE_PRIVATE);
        return false;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        AssetManager am = getContext().getAssets();
        // Only the last segment is used, so any earlier path in the URI is ignored; a URI with no
        // segments throws FileNotFoundException, and an IO failure from openFd returns null.
        String path = uri.getLastPathSegment();
        if (path == null) {
            throw new FileNotFoundException();
        }
        try {
            return am.openFd("videoad/" + path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes and queries are not served: each of these returns 0 or null.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
