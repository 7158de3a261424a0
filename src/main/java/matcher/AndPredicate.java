/*
 * Combines a list of predicates into one that holds only when every one of them holds. Equality,
 * the hash and the text form all come from that same list, which is kept by reference, so later
 * changes to the caller's list show through.
 */
package matcher;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public final class AndPredicate implements Predicate, Serializable {

	public AndPredicate(List list) {
		predicates = list;
	}

	@SuppressWarnings("rawtypes")
	public final boolean apply(Object object) {
		// Stops at the first false, so later predicates are not run. An empty list gives true, and
		// an element that is not a Predicate throws ClassCastException.
		for (int i = 0; i < predicates.size(); i++)
			if (!((Predicate) predicates.get(i)).apply(object))
				return false;
		return true;
	}

	public final boolean equals(Object obj) {
		if (obj instanceof AndPredicate) {
			AndPredicate andPredicate = (AndPredicate) obj;
			return predicates.equals(andPredicate.predicates);
		} else {
			return false;
		}
	}

	public final int hashCode() {
		return 0x12472c2c + predicates.hashCode();
	}

	public final String toString() {
		StringBuilder description = new StringBuilder("Predicates.and(");
		boolean first = true;
		for (Iterator predicate = predicates.iterator(); predicate.hasNext();) {
			Object p = predicate.next();
			if (!first) {
				description.append(',');
			}
			description.append(p);
			first = false;
		}
		description.append(')');
		return description.toString();
	}

	public final List predicates;
}
