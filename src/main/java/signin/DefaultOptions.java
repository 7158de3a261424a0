package signin;

import j6.k_2;

import java.util.Arrays;

public final class DefaultOptions implements g6.a_2 {

	public static final DefaultOptions INSTANCE = new DefaultOptions();

	public final boolean equals(Object object) {
		if (object == null)
			return false;
		if (object == this)
			return true;
		if (!(object instanceof DefaultOptions))
			return false;
		// Equality never depends on instance state, because every argument compared here is a
		// constant null.
		return (k_2.j(null, null) && k_2.j(null, null)
				&& k_2.j(null, null) && k_2.j(null, null) && k_2
				.j(null, null) );
	}

	/**
	 * The hash is built only from constant entries, so every instance returns the same value.
	 */
	public final int hashCode() {
		Object aobj[] = new Object[9];
		aobj[0] = Boolean.FALSE;
		aobj[1] = Boolean.FALSE;
		aobj[2] = null;
		aobj[3] = Boolean.FALSE;
		aobj[4] = Boolean.FALSE;
		aobj[5] = null;
		aobj[6] = null;
		aobj[7] = null;
		aobj[8] = null;
		return Arrays.hashCode(aobj);
	}
}
