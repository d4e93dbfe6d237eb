package com.ixtafen.easy.info

/**
 * A value sent through SDKEasyMessage, handed to each callback as it was sent.
 */
class AnyValue(val value: Any)
