/*
 * Compresses a byte array into an in-memory zip archive holding one entry named "zip", and
 * extracts such archives back to bytes. Decompress reads the entries in order through a
 * ZipInputStream, buffering each one in 1024-byte chunks.
 */
package com.tencent.bugly.proguard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipCompressor implements Compressor {
    @Override // com.tencent.bugly.proguard.Compressor
    public final byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream);
        ZipEntry zipEntry = new ZipEntry("zip");
        // Records the uncompressed size on the entry before the entry is opened.
        zipEntry.setSize((long) data.length);
        zipOutputStream.putNextEntry(zipEntry);
        zipOutputStream.write(data);
        zipOutputStream.closeEntry();
        // Closing the zip stream writes the central directory; reading the buffer before this
        // would give an incomplete archive.
        zipOutputStream.close();
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return byteArray;
    }

    @Override // com.tencent.bugly.proguard.Compressor
    public final byte[] decompress(byte[] data) throws IOException {
        int read;
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        ZipInputStream zipInputStream = new ZipInputStream(byteArrayInputStream);
        // Stays null if the archive has no entries, so callers then receive null rather than an
        // empty array.
        byte[] result = null;
        // Only the content of the last entry is returned
        while (zipInputStream.getNextEntry() != null) {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                // Within an entry, read returns -1 at the end of that entry, not of the whole
                // archive, so the outer loop then moves on to the next entry.
                read = zipInputStream.read(buffer, 0, 1024);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            result = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
        }
        zipInputStream.close();
        byteArrayInputStream.close();
        return result;
    }
}
