/*
 * Holds the suspended state of authenticate so that the call can resume: d stores the result, sets
 * the top bit of label as the resume flag, and calls authenticate again with this object.
 */
package app.actions;

import com.cyrifen.pandap2p.MainActivity;

// Continuation state of MainActivity.authenticate.
public final class MainAuthContinuation extends ha.c_2 {

	public MainAuthContinuation(MainActivity mainActivity, kotlin.coroutines.Continuation completion) {
		super(completion);
		outer = mainActivity;
	}

	@Override
	public final Object d(Object result) {
		this.result = result;
		label |= Integer.MIN_VALUE;
		return outer.authenticate(this);
	}

	// Fields

	public MainActivity savedActivity;
	public Object result;
	public int label;
	public final MainActivity outer;
}
