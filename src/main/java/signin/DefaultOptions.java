/*
 * Options value with no state, shared through INSTANCE. equals accepts another DefaultOptions only
 * when all five k_2.j(null, null) checks return true, and hashCode is fixed.
 */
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
		return (k_2.j(null, null) && k_2.j(null, null)
				&& k_2.j(null, null) && k_2.j(null, null) && k_2
				.j(null, null) );
	}

	public final int hashCode() {
		// The array holds the same constants on every call, so every instance yields the same
		// Arrays.hashCode result.
		Object fields[] = new Object[9];
		fields[0] = Boolean.FALSE;
		fields[1] = Boolean.FALSE;
		fields[2] = null;
		fields[3] = Boolean.FALSE;
		fields[4] = Boolean.FALSE;
		fields[5] = null;
		fields[6] = null;
		fields[7] = null;
		fields[8] = null;
		return Arrays.hashCode(fields);
	}
}
