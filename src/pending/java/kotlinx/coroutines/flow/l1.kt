/*
 * Declares class l1 implementing interface b_2 with type argument Any?.
 */
package kotlinx.coroutines.flow

/**
 * With no body, l1 relies on b_2's default member implementations.
 */
class l1 : b_2<Any?>
