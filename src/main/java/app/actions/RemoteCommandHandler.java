package app.actions;

import com.cyrifen.pandap2p.MainActivity;
import com.cyrifen.pandap2p.mdm.RemoteCommand;

/**
 * Forwards each emitted RemoteCommand to the activity's handleCommand and completes with unit. A
 * value of any other type fails the cast.
 */
public final class RemoteCommandHandler implements za.b_2 {
    public final MainActivity activity;
    @Override
    public final Object a(final Object value, final ha.c_2 continuation) {
        var command = (RemoteCommand) value;
        var target = activity;
        target.handleCommand(command);
        return ca.k_2.a;
    }
    public RemoteCommandHandler(final MainActivity activity) {
        super();
        this.activity = activity;
    }
}
