package com.zaldelia.utils.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Only source is writable from outside; every other property has a private setter.
 */
class LoadConfig {

    /** 要加载的文件路径或资源ID */
    var source: Any? = null

    /** 是否从 assets 加载 */
    var fromAssets: Boolean = false
        private set

    /** 目标宽度 */
    var width: Int? = null
        private set

    /** 目标高度 */
    var height: Int? = null
        private set

    /** 图片解码规格配置 */
    var options: BitmapFactory.Options? = null
        private set

    /** 生成缓存 key */
    var keyFunction: ((path: Any) -> String)? = null
        private set

    /**
     * Bitmap 后置处理回调：拿到本次加载的 [source] 与解码后的 Bitmap，
     * 返回处理后的 Bitmap（可以是同一个引用、也可以是新的）。
     * 命中内存缓存时跳过，未命中时在解码之后执行。
     */
    var postProcessor: ((source: Any, src: Bitmap?) -> Bitmap?)? = null
        /**
         * Its result replaces the decoded bitmap, so a null result is neither cached nor returned.
         */
        private set

}
