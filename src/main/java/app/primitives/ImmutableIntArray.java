/*
 * Value wrapper around an int array that compares, hashes and prints by element contents. The
 * constructor keeps the caller's array reference and records its length once.
 */
package app.primitives;

import com.google.common.base.Preconditions;

import java.io.Serializable;

public final class ImmutableIntArray implements Serializable {

  public static final int EMPTY_SIZE;
  public final int[] values;
  public final int length;

  static {
    EMPTY_SIZE = 0;
    new ImmutableIntArray(new int[0]);
  }

  public ImmutableIntArray(int[] values) {
    this.values = values;
    this.length = values.length;
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    // Lengths are compared first, then the elements pairwise; the first mismatch returns false.
    if (object instanceof ImmutableIntArray) {
      ImmutableIntArray that = (ImmutableIntArray) object;
      if (this.length != that.length) {
        return false;
      }
      for (int i = 0; i < this.length; i++) {
        Preconditions.checkElementIndex(i, this.length);
        int value = values[i];
        Preconditions.checkElementIndex(i, that.length);
        if (value != that.values[i]) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Example: [1, 2] gives ((1*31)+1)*31+2 = 994; an empty array hashes to 1.
    int hash = 1;
    for (int i = 0; i < this.length; i++) {
      hash *= 31;
      hash += values[i];
    }
    return hash;
  }

  @Override
  public String toString() {
    if (length == 0) {
      return "[]";
    }
    // Five characters per element is only a starting capacity; the builder grows as needed.
    StringBuilder builder = new StringBuilder(length * 5);
    builder.append('[').append(values[0]);

    for (int i = 1; i < length; i++) {
      builder.append(", ").append(values[i]);
    }
    builder.append(']');
    return builder.toString();
  }

}
