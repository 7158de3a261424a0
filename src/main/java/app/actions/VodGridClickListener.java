/*
 * Click listener that routes a tapped view to one of two static handlers on the grid activity,
 * picked by kind.
 */
package app.actions;

import android.view.View;

import com.cyrifen.pandap2p.VodGridActivity;

public final class VodGridClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final VodGridActivity activity;
    public VodGridClickListener(final VodGridActivity activity, final int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
    }
    @Override
    public final void onClick(final View row) {
        // Only 0 selects the primary handler; every other kind falls to the secondary one.
        switch (kind) {
            case 0 -> { VodGridActivity.onPrimaryClick(activity, row); }
            default -> { VodGridActivity.onSecondaryClick(activity, row); }
        }
    }
}
