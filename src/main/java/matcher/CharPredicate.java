/*
 * Lets char tests act as Predicates: apply unboxes a Character argument and passes it to
 * matchesChar.
 */
package matcher;

public abstract class CharPredicate implements Predicate {

	@Override
	public final boolean apply(Object character) {
	    return matchesChar((Character) character);
	}
	
	public abstract boolean matchesChar(char c);
}
