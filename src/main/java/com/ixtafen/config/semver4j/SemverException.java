package com.ixtafen.config.semver4j;

/**
 * Thrown when a version string does not parse under the requested Semver type.
 */
public class SemverException extends RuntimeException {
    public SemverException(String msg) {
        super(msg);
    }
}
