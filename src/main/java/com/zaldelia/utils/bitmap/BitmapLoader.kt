/*
 * Decodes a Bitmap from an assets path, resource id, content Uri or file path, checking a cache
 * shared by every loader first. load() looks up the cache, builds decode options from the config
 * (downsampling after a bounds-only pre-read when a target width is set), decodes, runs the
 * optional post-processor, then caches non-null results. withPath must run before load, because
 * the source is read with !!.
 */
package com.zaldelia.utils.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.text.TextUtils
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class BitmapLoader constructor(private val context: Context) {

    companion object {
        private val memoryCache = BitmapMemoryCache()

        fun create(context: Context): BitmapLoader {
            // Keeps the application context rather than the passed one, so a long-lived loader
            // does not hold on to an Activity.
            return BitmapLoader(context.applicationContext)
        }
    }

    private var config: LoadConfig = LoadConfig()

    /** 按当前配置的目标尺寸，根据接收者的原图尺寸计算压缩倍率。 */
    private fun LoadConfig.calculateInSampleSize(): Int {
        // 首先，设置inJustDecodeBounds = true来检查尺寸
        val options = BitmapFactory.Options().apply {
            // With inJustDecodeBounds set, decoding fills only outWidth and outHeight and
            // allocates no pixels.
            inJustDecodeBounds = true
        }

        // 调用第一个函数将得到options参数内的outWidth、outHeight和outMimeType，这样就得到了原始的宽、高
        readBounds(source!!, fromAssets, options)

        // 计算压缩倍率
        var inSampleSize = 1
        // Example: a 4000x3000 source with a 1000x1000 target gives widthRatio 4 and heightRatio
        // 3, so inSampleSize is 3; a source within both limits keeps 1.
        if (options.outWidth > config.width!! || options.outHeight > config.height!!) {
            // 计算出实际宽高与目标宽高的比率
            val widthRatio: Int = Math.round(options.outWidth.toFloat() / config.width!!)
            // Math.round rounds halves up, so a ratio of 2.5 becomes 3.
            val heightRatio: Int = Math.round(options.outHeight.toFloat() / config.height!!)
            // inSampleSize的值取宽和高中较小的一个
            inSampleSize = Math.min(widthRatio, heightRatio)
        }
        // BitmapFactory may lower this to a power of two when decoding.
        return inSampleSize
    }

    /**
     * Used only for the bounds pass; the decoded result is discarded and the stream is closed
     * afterwards.
     */
    private fun decodeStream(stream: InputStream, options: BitmapFactory.Options?) {
        // 只读取KEY为inJustDecodeBounds 的bitmap，做压缩处理的依据
        BitmapFactory.decodeStream(stream, null, options)
        stream.close()
    }

    /** 解码流并关闭，解码失败时抛出异常。 */
    private fun decodeAndClose(stream: InputStream, options: BitmapFactory.Options?): Bitmap {
        val bitmap = BitmapFactory.decodeStream(stream, null, options)
        stream.close()
        return bitmap!!
    }

    /**
     * Branches are tried in order: a String with fromAssets reads assets, an Int is a resource id,
     * a Uri goes through the content resolver, and anything else is cast to a String file path.
     */
    private fun decodeSource(
        source: Any,
        fromAssets: Boolean,
        options: BitmapFactory.Options?
    ): Bitmap? {
        var bitmap: Bitmap?
        if (fromAssets && source is String) {
            val stream = context.assets.open(source)
            bitmap = decodeAndClose(stream, options)
        } else if (source is Int) {
            val stream = context.resources
            bitmap = BitmapFactory.decodeResource(stream, source, options)
        } else if (source is Uri) {
            val stream = context.contentResolver.openInputStream(source)
            bitmap = BitmapFactory.decodeStream(stream, Rect(), options)
            stream?.close()
        } else {
            val file = File(source as String)
            val stream = FileInputStream(file)
            bitmap = decodeAndClose(stream, options)
        }
        return bitmap
    }

    /**
     * Mirrors decodeSource branch for branch, so the bounds are read from the same source that is
     * decoded later.
     */
    private fun readBounds(
        source: Any,
        fromAssets: Boolean,
        options: BitmapFactory.Options?
    ) {
        if (fromAssets && source is String) {
            val stream = context.assets.open(source)
            decodeStream(stream, options)
        } else if (source is Int) {
            val stream = context.resources
            BitmapFactory.decodeResource(stream, source, options)
        } else if (source is Uri) {
            val stream = context.contentResolver.openInputStream(source)
            BitmapFactory.decodeStream(stream, Rect(), options)
            stream?.close()
        } else {
            decodeStream(FileInputStream(File(source as String)), options)
        }
    }

    /** 根据接收者的 options 与当前配置的目标尺寸准备解码 options。 */
    private fun LoadConfig.prepareOptions(): BitmapFactory.Options? {
        // When the config already has Options, opts is that same object, so inSampleSize is
        // written into it.
        var opts = this.options
        // 对图片按照目标尺寸进行压缩
        if (config.width != null) {
            if (opts == null) {
                opts = BitmapFactory.Options()
            }
            // 计算压缩倍率
            val inSampleSize = this.calculateInSampleSize()
            opts.inSampleSize = inSampleSize
        }
        return opts
    }

    fun load(): Bitmap? {
        // The lookup key comes from resolveKey(), so a non-empty keyFunction result takes
        // precedence over source.toString().
        var bitmap = memoryCache.get(resolveKey())
        if (bitmap == null) {
            val opts = config.prepareOptions()
            bitmap = decodeSource(config.source!!, config.fromAssets, opts)
            // Bitmap 后置处理
            config.postProcessor?.let { bitmap = it(config.source!!, bitmap) }
            if (bitmap != null) {
                // The cache ignores this put when an entry already exists under the key.
                memoryCache.put(config.source.toString(), bitmap!!)
            }
        }
        return bitmap
    }

    // Config

    fun withPath(path: Any): BitmapLoader {
        // Changes this loader's config and returns the same instance, so calls chain into load().
        config.source = path
        return this
    }

    private fun resolveKey(): String {
        val key = config.keyFunction?.invoke(config.source!!)
        // A null or empty key falls back to source.toString(); resource id 42 gives the key "42".
        return if (TextUtils.isEmpty(key)) config.source.toString() else key!!
    }
}
