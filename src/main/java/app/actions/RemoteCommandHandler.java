/*
 * Forwards each value emitted by a flow to the activity's command handler, casting it to
 * RemoteCommand first, so a value of any other type fails with ClassCastException.
 */
package app.actions;

import com.cyrifen.pandap2p.MainActivity;
import com.cyrifen.pandap2p.mdm.RemoteCommand;

public final class RemoteCommandHandler implements kotlinx.coroutines.flow.FlowCollector {
    public final MainActivity activity;
    @Override
    public final Object emit(final Object value, final kotlin.coroutines.Continuation continuation) {
        var command = (RemoteCommand) value;
        activity.handleCommand(command);
        return kotlin.Unit.INSTANCE;
    }
    public RemoteCommandHandler(final MainActivity activity) {
        super();
        this.activity = activity;
    }
}
