/*
 * Holds an output byte array and a count of the bytes written to it, both as public fields.
 */
package com.taldedex.mobile.foundation.util;

abstract class CoderBase {
    public int outputLength;
    public byte[] buffer;

    CoderBase() {
        super();
    }
}
