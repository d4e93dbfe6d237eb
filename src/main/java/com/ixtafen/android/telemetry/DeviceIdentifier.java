/*
 * Produces one stable device identifier by trying four sources in a fixed order: a DRM
 * device-unique ID, the Secure ANDROID_ID setting, the advertising ID, and finally a random UUID
 * kept in shared preferences. The first source that yields a usable value wins and is stored in a
 * static slot on Identifier, so later calls skip every lookup. Each source's raw value is turned
 * into 20 bytes, either by SHA-1, by zero padding, or by packing a UUID with a kind tag. Those
 * bytes are rendered as a 32-character base-32 string. The result carries a type code that records
 * which source was used.
 */
package com.ixtafen.android.telemetry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

@SuppressWarnings({"deprecation", "WeakerAccess"})
public final class DeviceIdentifier {

    /**
     * 获取设备标识符
     *
     * @param applicationContext 上下文
     * @return 设备标识符
     */
    public static Identifier getIdentifier(Context applicationContext) {
        // Once any source has succeeded, the cached Identifier is returned as is and no lookup
        // runs again for the life of the process.
        if (Identifier.cached != null) {
            return Identifier.cached;
        }
        return resolveIdentifier(applicationContext);
    }

    /**
     * 设备ID生成和存储方案
     * <ol>
     * <li>优先使用{@link MediaDrm#getPropertyByteArray(String) MediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)}</li>
     * <li>如果{@link MediaDrm}返回空数据，则尝试{@link Settings.Secure#ANDROID_ID Settings.Secure.ANDROID_ID}</li>
     * <li>如果{@link Settings.Secure#ANDROID_ID Settings.Secure.ANDROID_ID}返回空数据，则尝试{@link AdvertisingIdClient#getAdvertisingIdInfo(Context)}</li>
     * <li>如果{@link AdvertisingIdClient#getAdvertisingIdInfo(Context) AdvertisingIdClient.getAdvertisingIdInfo(Context)} 未取得数据，则使用 {@link UUID#randomUUID()} 构造并保存在SharedPreference中</li>
     * </ol>
     * <p>不支持{@link Looper#getMainLooper()} </p>
     *
     * @param applicationContext 上下文
     * @return 获取到的设备ID
     */
    private static Identifier resolveIdentifier(Context applicationContext) {
        // Because the advertising-ID lookup blocks, the whole chain refuses the main thread up
        // front; a thread with no looper passes, since myLooper() then returns null.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Don't run main thread!");
        }
        // Each source returns null on any failure, so control falls through to the next one, and
        // only the first success is cached.
        Identifier mediaId = drmIdentifier();
        if (mediaId != null) {
            return mediaId.cache();
        }

        Identifier androidId = getAndroidIdIdentifier(applicationContext);
        if (androidId != null) {
            return androidId.cache();
        }

        Identifier advertisingId = getAdvertisingIdentifier(applicationContext);
        if (advertisingId != null) {
            return advertisingId.cache();
        }

        // The GUID source has no null path, so this fallback always supplies a result.
        return getGuidIdentifier(applicationContext).cache();
    }

    // Any Throwable from the block is swallowed, so cleanup work can never replace the result or
    // the exception of its caller.
    private static <T> void runSafely(SafeConsumer<T> block, T param) {
        try {
            block.apply(param);
        } catch (Throwable ignored) {}
    }

    private static void closeDrm(MediaDrm drm) {
        if (drm == null) {
            // ignore it
            return;
        }
        runSafely(mediaDrm -> {
                // close() is used from API 28 on; older releases only offer release().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    drm.close();
                } else {
                    //noinspection WrongConstant
                    drm.release();
                }
        }, drm);
    }

    static Identifier drmIdentifier() {
        MediaDrm mediaDrm = null;
        try {
            // The MediaDrm constructor throws for an unsupported scheme, which lands in the catch
            // below and yields null.
            UUID WIDEVINE_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);
            mediaDrm = new MediaDrm(WIDEVINE_UUID);
            byte[] id = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            // A null or empty property counts as unavailable and falls through to return null.
            if (id != null && id.length != 0) {
                byte[] hash = sha1(id);
                // The id is the SHA-1 of the raw bytes rendered in base 32, while raw keeps the
                // unhashed bytes as lowercase hex.
                return new Identifier(1, toHashString(hash), toHex(id));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // Runs on every path, including the early return, so the DRM session is released even
            // when an id was found.
            closeDrm(mediaDrm);
        }
        return null;
    }

    // Always returns a 20-byte digest. The checked exception is rethrown unchecked so callers need
    // no throws clause.
    public static byte[] sha1(byte[] data) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }
        return messageDigest.digest(data);
    }

    @SuppressLint("HardwareIds")
    static Identifier getAndroidIdIdentifier(Context applicationContext) {
        try {
            String id = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Only values of exactly 16 characters are used, and one fixed value is refused.
            // Non-hex characters make the BigInteger parse throw, which the catch turns into null.
            if (id != null && id.length() == 16 && !"9774d56d682e549c".equals(id)) {
                // Sixteen hex digits are exactly 64 bits, so longValue() keeps every bit even when
                // the top digit is 8 to f.
                BigInteger bigInteger = new BigInteger(id, 16);
                long x = bigInteger.longValue();
                // The 8 id bytes are followed by 12 zero bytes to reach the same 20-byte width as
                // a SHA-1 digest. For "0000000000000001" the value is 2^96, which in base 32 is
                // "2" followed by 19 zeros, then left-padded to 32 characters.
                byte[] hash = ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN)
                        .putLong(x)
                        .putLong(0L)
                        .putInt(0)
                        .array();
                return new Identifier(0, toHashString(hash), id);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    // Two characters per byte, because %x on a byte formats it unsigned; for example, -1 becomes
    // "ff".
    private static String toHex(byte[] data) {
        StringBuilder str = new StringBuilder(data.length * 2);
        for (byte t : data) {
            str.append(String.format("%02x", t));
        }
        return str.toString();
    }

    // Returns null both for a missing string and for one that UUID.fromString rejects, so callers
    // treat the two cases the same.
    private static UUID parseUuid(String str) {
        if (str == null) return null;
        try {
            return UUID.fromString(str);
        } catch (Throwable ignored) {
            return null;
        }
    }

    // The bytes are read as one positive big-endian number and written in base 32. A 20-byte input
    // is at most 160 bits, which is at most 32 base-32 digits, so after padding the result is
    // exactly 32 characters.
    private static String toHashString(byte[] data) {
        StringBuilder temp = new StringBuilder(data.length * 2);
        for (byte t : data) {
            temp.append(String.format("%02x", t));
        }

        BigInteger result = new BigInteger(temp.toString(), 16);
        String str = result.toString(32);

        // Leading zero bytes make the base-32 text shorter, so zeros are prepended until it is 32
        // long; for example, "2" plus 19 zeros gains 12 leading zeros.
        if (str.length() < 32) {
            temp.setLength(0);
            temp.append(str);
            while (temp.length() < 32) {
                temp.insert(0, '0');
            }
            str = temp.toString();
        }

        return str;
    }

    // An immutable result holding the hashed id, the source's raw value, and the source type. It
    // can be passed through a Parcel.
    public static final class Identifier implements Parcelable {

        public final String id;
        public final String raw;
        // 0: Android Id, 1: Drm Id, 2: Android Ads Id, 3: GUID
        public final int type;

        /**
         * A single process-wide slot written by cache() and read by getIdentifier, shared by all
         * callers.
         */
        private static Identifier cached = null;

        public Identifier(int type, String id, String raw) {
            this.type = type;
            this.id = id;
            this.raw = raw;
        }

        /**
         * Stores this instance as the cached result and returns it, so a resolver can cache and
         * return in one expression.
         */
        @SuppressWarnings("UnusedReturnValue")
        private Identifier cache() {
            cached = this;
            return this;
        }

        /**
         * Maps the type codes set by the four resolvers to labels, and any other value to
         * "Unknown".
         */
        public String describeType() {
            switch (type) {
            case 0: return "Android Id";
            case 1: return "Drm Id";
            case 2: return "Android Ads Id";
            case 3: return "GUID";
            default: return "Unknown";
            }
        }

        @Override
        public String toString() {
            return "Identifier{" +
                    "type=" + describeType() +
                    ", id='" + id + '\'' +
                    ", raw='" + raw + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The field order written here must match the order read by the Parcel constructor below.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.type);
            dest.writeString(this.id);
            dest.writeString(this.raw);
        }

        /**
         * Reads type, id and raw in the order writeToParcel wrote them; a mismatch would shift
         * every field.
         */
        Identifier(Parcel in) {
            this.type = in.readInt();
            this.id = in.readString();
            this.raw = in.readString();
        }

        /**
         * Required by the Parcelable contract so that the framework can rebuild instances and
         * arrays from a Parcel.
         */
        public static final Parcelable.Creator<Identifier> CREATOR = new Parcelable.Creator<Identifier>() {
            @Override
            public Identifier createFromParcel(Parcel source) {
                return new Identifier(source);
            }

            @Override
            public Identifier[] newArray(int size) {
                return new Identifier[size];
            }
        };
    }

    // A one-method callback used with runSafely so that lambdas can be run with every Throwable
    // suppressed.
    @SuppressWarnings("unused")
    public interface SafeConsumer<T> {
        void apply(T param);
    }

    // Reuses the UUID stored under a fixed key in a private preferences file. A missing or
    // unparseable value is replaced with a new random UUID, so the id stays the same across
    // launches until the app data is cleared.
    static Identifier getGuidIdentifier(Context applicationContext) {
        SharedPreferences preference = applicationContext.getSharedPreferences("ew.general.parameters", Context.MODE_PRIVATE);
        String str = preference.getString("device.identifier", null);
        UUID uuid = parseUuid(str);
        if (uuid == null) {
            uuid = UUID.randomUUID();
            str = uuid.toString();
            // apply() writes asynchronously, but the in-memory preferences already hold the new
            // value, so a second call in the same process reads it back.
            preference.edit().putString("device.identifier", str).apply();
        }

        // Kind 3 is mixed into the hash, so the same UUID coming from the advertising source (kind
        // 2) gives a different id.
        return new Identifier(3, hashUuid(uuid, 3), str);
    }

    // Packs the 16 UUID bytes and a 4-byte kind into 20 big-endian bytes, then renders them in
    // base 32 like the other sources.
    private static String hashUuid(UUID uuid, int kind) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        byte[] data = ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN)
                .putLong(most)
                .putLong(least)
                .putInt(kind)
                .array();
        return toHashString(data);
    }

    static Identifier getAdvertisingIdentifier(Context context) {
        try {
            // A null info, a non-UUID or all-zero id, or any thrown error yields null.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String str = info.getId();
            UUID uuid = parseUuid(str);
            if (uuid == null) return null;
            if (uuid.getMostSignificantBits() == 0L && uuid.getLeastSignificantBits() == 0L) return null;
            // Raw keeps the advertising-ID string exactly as returned, while the id is the kind-2
            // hash of its parsed UUID.
            return  new Identifier(2, hashUuid(uuid, 2), str);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }
}
