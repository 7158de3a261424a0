/*
 * Presents the index range fromIndex to toIndex (exclusive) of a shared int array as a
 * random-access List of Integer. Reads and set() go straight to the backing array, and subList
 * returns another view over the same array with shifted bounds. Callers pass indexes relative to
 * the view, and the code offsets them by fromIndex.
 */
package app.primitives;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

import primitives.IntArrays;

public final class IntArrayView extends AbstractList<Integer>
    implements RandomAccess, Serializable {
  public final int[] array;
  public final int fromIndex;
  public final int toIndex;

  public IntArrayView(int start, int end, int[] array) {
    this.array = array;
    this.fromIndex = start;
    this.toIndex = end;
  }

  @Override
  public boolean isEmpty() {
    // Always reports non-empty; subList hands back an empty list rather than a zero-length view.
    return false;
  }

  @Override
  public int size() {
    return this.toIndex - this.fromIndex;
  }

  @Override
  public Integer get(int index) {
    Preconditions.checkElementIndex(index, size());
    // Example: with fromIndex 2, get(1) reads array[3].
    return array[this.fromIndex + index];
  }

  @Override
  public boolean contains(Object target) {
    return target instanceof Integer
        && IntArrays.indexOf(array, (Integer) target, this.fromIndex, this.toIndex) != -1;
  }

  @Override
  public int indexOf(Object target) {
    if (target instanceof Integer) {
      int i = IntArrays.indexOf(array, (Integer) target, this.fromIndex, this.toIndex);
      if (i >= 0) {
        // Converts the array position back to a view index; for example, a match at 5 with
        // fromIndex 2 returns 3.
        return i - this.fromIndex;
      }
    }
    return -1;
  }

  @Override
  public int lastIndexOf(Object target) {
    if (target instanceof Integer) {
      for(int i = this.toIndex - 1; i >= fromIndex; --i) {
        if (array[i] == (int)target) {
            return i - this.fromIndex;
        }
      }
    }
    return -1;
  }

  @Override
  public List<Integer> subList(int fromIndex, int toIndex) {
    Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
    int newSize = toIndex - fromIndex;
    if (newSize == 0) {
      return Collections.emptyList();
    }
    // Example: a view starting at 2 with subList(1, 3) becomes a view over array positions 3 to 5.
    return new IntArrayView(this.fromIndex + fromIndex,this.fromIndex + toIndex, array);
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (object instanceof IntArrayView) {
      IntArrayView that = (IntArrayView) object;
      int size = size();
      if (that.size() != size) {
        return false;
      }
      for (int i = 0; i < size; i++) {
        if (array[this.fromIndex + i] != that.array[that.fromIndex + i]) {
          return false;
        }
      }
      return true;
    }
    // Other lists are compared element by element through AbstractList; hashCode below uses the
    // same 31-based formula as List.hashCode, so hashes stay consistent with such lists.
    return super.equals(object);
  }

  @Override
  public int hashCode() {
    int hash = 1;
    for (int i = this.fromIndex; i < this.toIndex; i++) {
      hash *= 31;
      hash += array[i];
    }
    return hash;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder(size() * 5);
    builder.append('[').append(array[this.fromIndex]);

    for (int i = this.fromIndex + 1; i < this.toIndex; i++) {
      builder.append(", ").append(array[i]);
    }
    builder.append(']');
    return builder.toString();
  }

  @Override
  public Integer set(int index, Integer element) {
    // Unboxing a null element throws before the array is written; the previous value is returned.
    Preconditions.checkElementIndex(index, size());
    int oldValue = array[this.fromIndex + index];
    array[this.fromIndex + index] = (int) element;
    return oldValue;
  }

}
