/*
 * Builds a default SignInConfig from 0 and, when the class loads, constructs profile and email
 * Scope objects.
 */
package signin;

import com.google.android.gms.common.api.Scope;

public abstract class SignInScopes {

	public static final SignInConfig defaultConfig = new SignInConfig(0);

	static {
		new Scope(1, "profile");
		new Scope(1, "email");
	}
}
