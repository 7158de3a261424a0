/*
 * Hands out a new GzipCompressor on each call, so callers never share compressor state.
 */
package com.tencent.bugly.proguard;

public final class CompressorFactory {
    private static GzipCompressor gzipCompressor;
    private static ZipCompressor zipCompressor;

    public static Compressor createCompressor() {
        return new GzipCompressor();
    }
}
