/*
 * Sorts items in one of several orderings, picked by the kind given at construction. Each kind
 * casts both arguments to its own type. These orderings cover view Z depth, view top, null-safe
 * case-insensitive strings, program start times, entry order and rank. Kind 6 always throws.
 */
package app.layout;

import android.view.View;

import app.repo.EpgProgram;

import java.util.Comparator;
import java.util.WeakHashMap;

import ordering.OrderedEntry;

import ranking.RankedItem;

import views.ViewDepth;
import views.ViewSupport;

public final class SortComparator implements Comparator {
    public final int kind;

    /**
     * kind chooses the ordering for the comparator's whole life; values other than 0 to 6 use the
     * rank ordering.
     */
    public SortComparator(int i) {
        this.kind = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                View view = (View) obj;
                View view2 = (View) obj2;
                WeakHashMap viewMap = ViewSupport.viewMap;
                float fH = ViewDepth.getZ(view);
                float fH2 = ViewDepth.getZ(view2);
                // Higher Z comes first; for example, Z 4 versus Z 2 returns -1, and equal Z
                // returns 0.
                if (fH > fH2) {
                    return -1;
                }
                return fH < fH2 ? 1 : 0;
            case 1:
                return ((androidx.viewpager.widget.d_2) obj).a - ((androidx.viewpager.widget.d_2) obj2).a;
            case 2:
                // Ascending by top edge, so views higher on screen come first.
                return ((View) obj).getTop() - ((View) obj2).getTop();
            case 3:
                String str = (String) obj;
                String str2 = (String) obj2;
                // The same reference, including both null, is equal; otherwise null sorts first;
                // for example, "abc" versus "ABD" is negative.
                return str == str2 ? 0 : str == null ? -1 : str2 == null ? 1 : String.CASE_INSENSITIVE_ORDER.compare(str, str2);
            case 4:
                // Long.compare gives ascending start times.
                return Long.compare(((EpgProgram) obj).startTime, ((EpgProgram) obj2).startTime);
            case 5:
                // Ascending by the entry's order value.
                return ((OrderedEntry) obj).order - ((OrderedEntry) obj2).order;
            case 6:
                if (obj == null) {
                    obj2.getClass();
                    throw new ClassCastException();
                }
                throw new ClassCastException();
            default:
                RankedItem first = (RankedItem) obj;
                RankedItem second = (RankedItem) obj2;
                // Descending rank, as second minus first; for example, ranks 3 and 7 give 4, so
                // the rank-7 item sorts first.
                return second.rank() - first.rank();
        }
    }
}
