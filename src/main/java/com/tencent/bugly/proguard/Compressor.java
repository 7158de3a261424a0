/*
 * Symmetric byte-array compress and decompress contract, implemented by gzip and zip variants.
 */
package com.tencent.bugly.proguard;

import java.io.IOException;

public interface Compressor {
    byte[] compress(byte[] data) throws IOException;

    byte[] decompress(byte[] data) throws IOException;
}
