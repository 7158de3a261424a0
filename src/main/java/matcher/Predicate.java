package matcher;

/**
 * A yes-or-no test on a single object. AndPredicate combines several of these.
 */
public interface Predicate {

	/**
	 * Returns the result of applying this predicate to {@code input}.
	 */
	boolean apply(Object input);
}
