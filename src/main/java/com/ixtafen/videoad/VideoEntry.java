/*
 * One configured video ad, parsed from a JSON array of objects with name, pkg, optional customLink
 * and weight. parseVideos keeps only entries whose file is listed in the videoad assets folder,
 * gives installed apps weight -1, otherwise takes a stored weight from the preferences when one
 * exists, then sorts higher weights first with ties in random order. markWatched writes -1 to
 * those preferences, so a watched app sinks in later parses too.
 */
package com.ixtafen.videoad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VideoEntry implements Comparable<VideoEntry> {
    /**
     * Listing of the videoad assets folder, read on the first parse that finds it empty.
     */
    private static final List<String> assetFiles = new ArrayList<>();
    private static final Random random = new Random();

    public static SharedPreferences prefs;

    public int weight;
    public String packageName;//project pkg to jump to
    public String customLink;
    public String fileName; //relative path of video file, 'videoad' root

    public static List<VideoEntry> parseVideos(Context context, String jsonStr) {
        if (assetFiles.isEmpty()) {
            try {
                String[] files = context.getAssets().list("videoad");
                assetFiles.clear();
                assetFiles.addAll(Arrays.asList(files));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        List<VideoEntry> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonStr);

            // A malformed element or a missing name or pkg throws and ends the loop; entries added
            // before it are still returned, but unsorted.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                VideoEntry entry = fromJson(object);
                if (!assetFiles.contains(entry.fileName)) {
                    Log.w("VideoAd", "has no such video resource:" + entry.fileName);
                    continue;
                }

                if (IntentUtils.isPackageInstalled(context, entry.packageName)) {
                    entry.weight = -1;
                } else {
                    // -100 means no stored value, so the config weight is kept; a stored value,
                    // such as -1 from markWatched, overrides it.
                    int weight = prefs.getInt(entry.packageName, -100);
                    if (weight != -100) {
                        entry.weight = weight;
                    }
                }

                list.add(entry);
            }

            Collections.sort(list);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    private static VideoEntry fromJson(JSONObject object) throws JSONException {
        VideoEntry entry = new VideoEntry();
        entry.fileName = object.getString("name");
        entry.packageName = object.getString("pkg");
        entry.customLink = object.optString("customLink");
        entry.weight = object.optInt("weight");
        return entry;
    }

    @Override
    public int compareTo(VideoEntry o) {
        int arg = o.weight;

        // Higher weight sorts first: for weights 5 and 2 this gives 2 - 5 = -3 for the 5 entry,
        // placing it ahead. Equal weights return a random sign, so their order changes between
        // sorts.
        return arg == weight ? (random.nextBoolean() ? 1 : -1) : arg - weight;
    }

    /**
     * Writes only when the weight changes, keyed by package name.
     */
    public void markWatched() {
        if (weight != -1) {
            weight = -1;
            prefs.edit().putInt(packageName, weight).apply();
        }
    }
}
