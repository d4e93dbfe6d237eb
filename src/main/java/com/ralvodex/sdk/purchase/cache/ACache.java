/*
 * Keeps string values as files in one directory, with one ACache per directory path and process,
 * and bounds the directory by entry count and bytes using least-recently-used eviction. put drops
 * the key's old entry, writes the text to a file named by the key's hash code, then has
 * LruDiskCache evict the oldest tracked files until it fits. getAsString refreshes the file's
 * access time, reads it, and uses CacheHeader to strip an optional save-time and lifetime prefix,
 * or deletes the entry once that lifetime has passed. A startup scan thread fills the same map and
 * totals these calls use.
 */
package com.ralvodex.sdk.purchase.cache;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ACache {
    /**
     * Keyed by the absolute directory path plus "_" and the process id, so repeated get calls for
     * one directory in one process share an instance and its totals.
     */
    private static Map<String, ACache> instances;
    private LruDiskCache diskCache;

    /**
     * An entry counts toward the totals only while its file is in lastModifiedMap; eviction and
     * touching act only on files found there.
     */
    public class LruDiskCache {
        /**
         * Maps each tracked file to its last access time in milliseconds; the oldest value is the
         * next eviction victim.
         */
        private final Map<File, Long> lastModifiedMap;
        protected File cacheDir;
        /**
         * Measured with File.length, so it is a byte limit; get(Context) passes 50,000,000 and an
         * unlimited count.
         */
        private final long maxSize;
        private final int maxCount;
        private final AtomicLong totalSize;
        private final AtomicInteger totalCount;

        private LruDiskCache(File cacheDir, long maxSize, int maxCount) {
            this.lastModifiedMap = Collections.synchronizedMap(new HashMap<File, Long>());
            this.cacheDir = cacheDir;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            this.totalSize = new AtomicLong();
            this.totalCount = new AtomicInteger();
            // The scan runs on its own thread, so the constructor returns before existing files
            // are counted.
            initCacheInfo();
        }

        // Scans the cache directory in the background to restore size, count and access times
        private void initCacheInfo() {
            // Totals grow as this scan proceeds, so puts made before it ends may see a partly
            // counted cache.
            new Thread(new Runnable() {
                public void run() {
                    File[] listFiles = LruDiskCache.this.cacheDir.listFiles();
                    if (listFiles != null) {
                        for (File file : listFiles) {
                            // Checked under the map's lock so a file already recorded by trackFile
                            // is not added again by this scan.
                            synchronized (LruDiskCache.this.lastModifiedMap) {
                                if (LruDiskCache.this.lastModifiedMap.containsKey(file)) {
                                    continue;
                                }
                                // The on-disk modification time becomes the access time, so files
                                // kept from earlier runs keep their relative LRU order.
                                LruDiskCache.this.lastModifiedMap.put(file, file.lastModified());
                            }
                            LruDiskCache.this.totalSize.addAndGet(LruDiskCache.this.fileSize(file));
                            LruDiskCache.this.totalCount.addAndGet(1);
                        }
                    }
                }
            }).start();
        }

        // Evicts the oldest entries until the new file fits the count and size limits
        private void trackFile(File file) {
            int count = this.totalCount.get();
            // Each pass evicts one file and lowers the count by one; with maxCount 3 and count 3,
            // one file goes and the count drops to 2 before the new file is counted.
            while (count + 1 > this.maxCount) {
                this.totalSize.addAndGet(-evictOldest());
                count = this.totalCount.addAndGet(-1);
            }
            this.totalCount.addAndGet(1);
            long fileSize = fileSize(file);
            long size = this.totalSize.get();
            // Stops once nothing is tracked, so a single file larger than maxSize is still kept;
            // with maxSize 100, total 80 and a 30-byte file, evicting a 20-byte file leaves 60 +
            // 30 = 90, which fits.
            while (size + fileSize > this.maxSize && !this.lastModifiedMap.isEmpty()) {
                size = this.totalSize.addAndGet(-evictOldest());
            }
            this.totalSize.addAndGet(fileSize);
            Long now = Long.valueOf(System.currentTimeMillis());
            // Writing the time to disk as well as the map lets the startup scan restore this order
            // after a restart.
            file.setLastModified(now.longValue());
            this.lastModifiedMap.put(file, now);
        }

        /**
         * Returns the evicted file's byte count for the caller to subtract, or 0 when nothing is
         * tracked.
         */
        private long evictOldest() {
            if (this.lastModifiedMap.isEmpty()) {
                return 0;
            }
            Set<Map.Entry<File, Long>> entrySet = this.lastModifiedMap.entrySet();
            File oldestFile;
            // Iterating a synchronizedMap view must hold the map's lock, as
            // Collections.synchronizedMap requires.
            synchronized (this.lastModifiedMap) {
                oldestFile = null;
                Long oldestTime = null;
                for (Map.Entry<File, Long> entry : entrySet) {
                    if (oldestFile == null) {
                        oldestFile = entry.getKey();
                        oldestTime = entry.getValue();
                    } else {
                        Long time = entry.getValue();
                        // Strict comparison keeps the first entry found when access times tie.
                        if (time < oldestTime) {
                            oldestFile = entry.getKey();
                            oldestTime = time;
                        }
                    }
                }
            }
            // Read before deleting because File.length returns 0 for a file that no longer exists.
            long fileSize = fileSize(oldestFile);
            if (oldestFile.delete()) {
                this.lastModifiedMap.remove(oldestFile);
            }
            return fileSize;
        }

        private long fileSize(File file) {
            return file.length();
        }

        /**
         * Only tracked files get a new access time; an untracked or missing file is returned
         * untouched.
         */
        private File getFileAndTouch(String key) {
            File file = getFile(key);
            if (this.lastModifiedMap.containsKey(file)) {
                Long now = Long.valueOf(System.currentTimeMillis());
                file.setLastModified(now.longValue());
                this.lastModifiedMap.put(file, now);
            }
            return file;
        }

        private File getFile(String key) {
            // The name is the decimal String.hashCode of the key, for example "a" gives a file
            // named 97, so keys with equal hash codes share one file.
            return new File(this.cacheDir, "" + key.hashCode());
        }

        private boolean remove(String key) {
            File file = getFile(key);
            // The size is taken before deleting, and totals shrink only if the file was deleted
            // and was still tracked.
            long fileSize = fileSize(file);
            boolean deleted = file.delete();
            if (deleted && this.lastModifiedMap.remove(file) != null) {
                this.totalSize.addAndGet(-fileSize);
                this.totalCount.addAndGet(-1);
            }
            return deleted;
        }
    }

    // Header format: 13-digit save time, '-', lifetime in seconds, ' ', then the data
    private static class CacheHeader {
        private static boolean isValidHeader(byte[] data) {
            // Checks shape only: byte 13 must be '-' and the first space must come after index 14,
            // as in "0000000001000-60 text"; digits are not checked here.
            return data != null && data.length > 15 && data[13] == (byte) 45 && indexOf(data, ' ') > 14;
        }

        private static int indexOf(byte[] data, char c) {
            for (int i = 0; i < data.length; i++) {
                if (data[i] == c) {
                    return i;
                }
            }
            return -1;
        }

        private static String stripHeader(String content) {
            // For a valid header the first space is the separator, so everything after it is the
            // stored text; unheadered content is returned unchanged.
            return (content == null || !isValidHeader(content.getBytes())) ? content : content.substring(content.indexOf(32) + 1, content.length());
        }

        private static byte[] copyRange(byte[] data, int from, int to) {
            // Copies to - from bytes, leaving zero bytes where data runs short; a reversed range
            // throws.
            int length = to - from;
            if (length >= 0) {
                byte[] copy = new byte[length];
                System.arraycopy(data, from, copy, 0, Math.min(data.length - from, length));
                return copy;
            }
            throw new IllegalArgumentException(from + " > " + to);
        }

        private static boolean isExpired(String content) {
            return isExpired(content.getBytes());
        }

        private static boolean isExpired(byte[] data) {
            // Content without a valid header, or with numbers that do not parse, is treated as
            // never expiring.
            String[] header = splitHeader(data);
            if (header == null || header.length != 2) {
                return false;
            }
            String saveTime = header[0];
            while (saveTime.startsWith("0")) {
                saveTime = saveTime.substring(1, saveTime.length());
            }
            try {
                long longValue = Long.valueOf(saveTime).longValue();
                // Lifetime is in seconds; a save time of 1000000000000 and lifetime 60 expire once
                // the clock passes 1000000060000.
                return System.currentTimeMillis() > Long.valueOf(header[1]).longValue() * 1000 + longValue;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        private static String[] splitHeader(byte[] data) {
            if (isValidHeader(data)) {
                // Yields the first 13 bytes as save time and bytes 14 up to the first space as
                // lifetime.
                return new String[]{new String(copyRange(data, 0, 13)), new String(copyRange(data, 14, indexOf(data, ' ')))};
            }
            return null;
        }
    }

    static {
        instances = new HashMap<>();
    }

    private ACache(File file, long maxSize, int maxCount) {
        // Throws if the directory neither exists nor can be created, so a usable instance always
        // has a directory.
        if (file.exists() || file.mkdirs()) {
            this.diskCache = new LruDiskCache(file, maxSize, maxCount);
            return;
        }
        throw new RuntimeException("can't make dirs in " + file.getAbsolutePath());
    }

    private static String getProcessSuffix() {
        return "_" + Process.myPid();
    }

    public static ACache get(Context context) {
        return get(context, "ACache");
    }

    public static ACache get(Context context, String cacheName) {
        // Caps the default cache at 50,000,000 bytes with no practical limit on entries.
        return get(new File(context.getCacheDir(), cacheName), 50000000L, Integer.MAX_VALUE);
    }

    public static ACache get(File file, long maxSize, int maxCount) {
        ACache aCache = instances.get(file.getAbsoluteFile() + getProcessSuffix());
        if (aCache != null) {
            return aCache;
        }
        aCache = new ACache(file, maxSize, maxCount);
        instances.put(file.getAbsolutePath() + getProcessSuffix(), aCache);
        return aCache;
    }

    public void put(String key, String value) {
        // Removing first takes the old file's bytes and count out of the totals before the new
        // file is counted.
        this.diskCache.remove(key);
        File file = this.diskCache.getFile(key);
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(file), 1024);
            bufferedWriter.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    try {
                        bufferedWriter.flush();
                    } finally {
                        bufferedWriter.close();
                    }
                } catch (IOException e) {
                    Log.e("", "put", e);
                }
            }
            // Runs in finally, so the file is tracked even when writing failed.
            this.diskCache.trackFile(file);
        }
    }

    public String getAsString(String key) {
        // Touching before reading makes every read refresh the entry's LRU position, even if it
        // turns out expired.
        File fileAndTouch = this.diskCache.getFileAndTouch(key);
        if (!fileAndTouch.exists()) {
            return null;
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(fileAndTouch));
            StringBuilder stringBuilder = new StringBuilder();
            char[] buffer = new char[1024];
            while (true) {
                // Characters are read as they are, so line breaks are kept.
                int read = bufferedReader.read(buffer);
                if (read == -1) {
                    break;
                }
                stringBuilder.append(buffer, 0, read);
            }
            String content = stringBuilder.toString();
            if (!CacheHeader.isExpired(content)) {
                return CacheHeader.stripHeader(content);
            }
        } catch (IOException e) {
            Log.e("", "getString", e);
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Expired entries are deleted once the reader is closed
        remove(key);
        return null;
    }

    /**
     * The deletion result from the disk cache is discarded.
     */
    public void remove(String key) {
        this.diskCache.remove(key);
    }
}
