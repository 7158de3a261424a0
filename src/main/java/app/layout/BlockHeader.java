/*
 * Holds one block's offset, length, indices, flags, width, height, count and source as public
 * final fields, set once by the constructor without checks.
 */
package app.layout;

import source.BlockSource;

public final class BlockHeader {
  public final int offset;
  public final int length;
  public final int[] indices;
  public final int flags;
  public final int width;
  public final int height;
  public final int count;
  public final BlockSource source;

  public BlockHeader(
      int offset,
      int length,
      int[] indices,
      int flags,
      int width,
      int height,
      int count,
      BlockSource source) {
    this.offset = offset;
    this.length = length;
    // Keeps the caller's array itself, so later writes to it show through here.
    this.indices = indices;
    this.flags = flags;
    this.width = width;
    this.height = height;
    this.count = count;
    this.source = source;
  }
}
