/*
 * Splits a character sequence lazily on a single separator char, trims each part with a
 * CharPredicate and stops early once a part limit is reached. hasNext computes the next part and
 * caches it in nextValue. next hands that part out and resets state to 2, so the following hasNext
 * computes again. searchPosition carries the scan point between calls.
 */
package matcher;

import a2.m1_2;

import com.google.common.base.Preconditions;

import app.layout.ObjectAdapter;

import java.util.Iterator;
import java.util.NoSuchElementException;

@SuppressWarnings("rawtypes")
public final class SplittingIterator implements Iterator {

	/**
	 * The separator must be a CharEquals held in the adapter's target. The trimmer and the limit
	 * come from the second argument's fields, and scanning starts at index 0.
	 */
	public SplittingIterator(ObjectAdapter splittingStrategy, m1_2 strategy,
			CharSequence charSequence) {
		this.splitter = splittingStrategy;
		state = 2;
		searchPosition = 0;
		this.trimmer = (CharPredicate) strategy.o;
		this.remainingLimit = strategy.n;
		this.toSplit = charSequence;
	}

	public final boolean hasNext() {
		if (state == 4) {
			throw new IllegalStateException();
		}
		// An ordinal of 0 answers true at once and 2 answers false; any other value computes a new
		// part below. Because state is 4 during that work, a re-entrant call throws.
		int ordinal = s.e_2.b(state);
		if (ordinal == 0) {
			return true;
		}
		if (ordinal == 2) {
			return false;
		}
		state = 4;
		int startPosition = searchPosition;
		String s1;
		do {
			int separatorPosition = searchPosition;
			if (separatorPosition == -1) {
				state = 3;
				s1 = null;
				break;
			}

			CharEquals separator = (CharEquals) splitter.target;
			CharSequence sequence = toSplit;
			int length = sequence.length();
			Preconditions.checkPositionIndex(separatorPosition, length);
			// find the next separator at or after the search position, -1 if there is none
			while (true) {
				if (separatorPosition >= length) {
					separatorPosition = -1;
					break;
				}
				if (separator.matchesChar(sequence.charAt(separatorPosition))) {
					break;
				}
				separatorPosition++;
			}

			// When no separator is left, the part runs to the end and searchPosition becomes -1.
			// So a trailing separator, or empty input, still yields one final empty part.
			if (separatorPosition == -1) {
				separatorPosition = toSplit.length();
				searchPosition = -1;
			} else {
				searchPosition = separatorPosition + 1;
			}
			if (searchPosition == startPosition) {
				// empty separator match: move on by one character
				searchPosition++;
				if (searchPosition > toSplit.length()) {
					searchPosition = -1;
				}
			} else {
				CharPredicate charmatcher = trimmer;
				CharSequence charseq = toSplit;

				while (startPosition < separatorPosition
						&& charmatcher.matchesChar(charseq.charAt(startPosition)))
					startPosition++;

				while (separatorPosition > startPosition
						&& charmatcher.matchesChar(charseq.charAt(separatorPosition - 1)))
					separatorPosition--;

				// Example with a trimmer that matches spaces and a limit of 2 on "a, b ,c": the
				// first part is "a", the second reaches the limit and becomes "b ,c", and the next
				// hasNext returns false.
				if (remainingLimit == 1) {
					// last allowed part takes the rest of the input
					separatorPosition = toSplit.length();
					searchPosition = -1;
					while (separatorPosition > startPosition
							&& charmatcher.matchesChar(charseq.charAt(separatorPosition - 1)))
						separatorPosition--;
				} else {
					remainingLimit--;
				}
				s1 = toSplit.subSequence(startPosition, separatorPosition)
						.toString();
				break;
			}
		} while (true);

		nextValue = s1;
		if (state != 3) {
			state = 1;
			return true;
		}
		return false;
	}

	public final Object next() {
		if (!hasNext())
			throw new NoSuchElementException();
		state = 2;
		String result = nextValue;
		nextValue = null;
		return result;
	}

	public final void remove() {
		throw new UnsupportedOperationException();
	}

	public final ObjectAdapter splitter;
	public final CharSequence toSplit;
	public final CharPredicate trimmer;

	// 1: value ready, 2: next value must be computed, 3: done, 4: computing
	public int state;
	// -1 once the whole input has been consumed
	public int searchPosition;
	public int remainingLimit;
	public String nextValue;
}
