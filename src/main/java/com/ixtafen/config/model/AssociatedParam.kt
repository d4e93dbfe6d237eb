package com.ixtafen.config.model

import org.json.JSONObject

/**
 * @param array 类似于BitSet，是一个二进制型的数组，包含的是<param, value>的index。
 */
internal data class AssociatedParam(var array: LongArray, val json: JSONObject)
