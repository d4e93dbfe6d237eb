/*
 * An interface with no methods; register accepts any implementation of it.
 */
package com.ixtafen.nativead;

public interface AdSource {
}
