/*
 * Wraps one untyped target object and implements many unrelated callback, factory and builder
 * interfaces on top of it, each method casting target to the single type it needs: a menu
 * presenter, a Toolbar, a CoordinatorLayout, a ContentProviderClient, a ContentInfo.Builder, a
 * model-initializer array, a cue list, a route set or a View. The constructors are what decide
 * that type. The int constructor picks target by code, the ClipData constructor starts a
 * ContentInfo builder, and the plain one leaves target null. For the builder, setLinkUri, setFlags
 * and setExtras write onto it, and build must come after them to produce the payload.
 */
package app.layout;

import android.content.ClipData;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.g1_2;
import androidx.appcompat.widget.n_2;
import androidx.appcompat.widget.q3;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.e0_2;
import androidx.leanback.widget.j0_2;
import androidx.lifecycle.m0_2;
import androidx.lifecycle.p0_2;
import androidx.lifecycle.s0;

import app.repo.ChannelRepository;

import assembly.Assembly;
import assembly.Module;

import captions.CueTimeline;

import checks.Checks;

import com.cyrifen.pandap2p.MainActivity;
import com.cyrifen.pandap2p.VodActivity;
import com.cyrifen.pandap2p.VodGridActivity;

import components.Component;

import factories.Defaults;

import fonts.FontQuery;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import menus.MenuCallback;
import menus.MenuTree;
import menus.PresenterCallback;
import menus.SubMenuTree;

import network.ConnectionRoute;

import platform.ContentInfoApi;

import pooling.RoutePool;

import strings.StringMatching;
import strings.StringNumbers;

import supply.ValueSource;

import support.Dependency;

import tasks.Runners;

import viewmodels.ModelExtras;
import viewmodels.ModelInitializer;

import views.ContentBuilder;
import views.ContentPayload;
import views.InsetsListener;
import views.MenuContributor;
import views.ViewSupport;
import views.WindowInsetsImpl;
import views.WindowInsetsWrapper;

import wrappers.Delegate;

/**
 * Library code that was merged into ObjectAdapter; nothing in the program calls it (out of the build).
 * The meaning of target depends on which constructor built this adapter. Each method casts target
 * to the one type it expects, so calling a method that doesn't match the stored object throws
 * ClassCastException.
 */
public class ObjectAdapterLeftovers implements InsetsListener, PresenterCallback, g1_2, MenuCallback, j0_2, s0,
        com.google.android.material.button.a_2, CueTimeline, ValueSource, FontQuery, ContentBuilder {
    /**
     * Public and untyped. Only query, close and hideKeyboard check it for null before use.
     */
    public Object target;

    /**
     * Stores any object as target. The caller must then use only the methods whose cast matches
     * that object.
     */
    public ObjectAdapterLeftovers(Object target) {
        this.target = target;
    }

    /**
     * Code 12 gives a route pool on the shared runner, 20 the set removeRoute works on, and 27 the
     * object from Defaults.create().
     */
    public ObjectAdapterLeftovers(int i) {
        switch (i) {
            case 12:
                // TimeUnit.MINUTES is a constant, so this check cannot throw.
                Intrinsics.checkNotNullParameter(TimeUnit.MINUTES, "timeUnit");
                this.target = new RoutePool(Runners.shared);
                break;
            case 20:
                this.target = new LinkedHashSet();
                break;
            case 27:
                this.target = Defaults.create();
                break;
            default:
                // Any other code, 0 included, gets an empty CopyOnWriteArrayList.
                this.target = new CopyOnWriteArrayList();
                break;
        }
    }

    @Override
    public void onMenuClosed(MenuTree menu, boolean z) {
        // A closing submenu first closes its whole tree from the root, then the close is forwarded
        // to the presenter's callback in q when one is set.
        if (menu instanceof SubMenuTree) {
            ((SubMenuTree) menu).parentMenu.getRoot().close(false);
        }
        PresenterCallback callback = ((n_2) this.target).q;
        if (callback != null) {
            callback.onMenuClosed(menu, z);
        }
    }

    @Override
    public p0_2 b(Class cls) {
        // Always throws, because models here are only created by g, which receives the creation
        // extras.
        throw new UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.");
    }

    @Override
    public ContentPayload build() {
        // Finishes the builder prepared by the ClipData constructor and the three setters,
        // wrapping the platform ContentInfo in a Delegate inside a ContentPayload.
        return new ContentPayload(new Delegate(((ContentInfo.Builder) this.target).build()));
    }

    @Override
    public Cursor query(Uri uri, String[] strArr, String[] strArr2) {
        // Queries with the fixed selection "query = ?" whose argument comes from strArr2. A null
        // client or a RemoteException (also logged as a warning) yields null.
        ContentProviderClient contentProviderClient = (ContentProviderClient) this.target;
        if (contentProviderClient == null) {
            return null;
        }
        try {
            return contentProviderClient.query(uri, strArr, "query = ?", strArr2, null, null);
        } catch (RemoteException e) {
            Log.w("FontsProvider", "Unable to query the content provider", e);
            return null;
        }
    }

    @Override
    public void close() {
        // Releases target by the first match on its runtime type: AutoCloseable close, then an
        // ExecutorService handed to the x helper, else release(). Any throwable escapes unwrapped
        // through rethrow.
        try {
            ContentProviderClient contentProviderClient = (ContentProviderClient) this.target;
            if (contentProviderClient != null) {
                if (contentProviderClient instanceof AutoCloseable) {
                    ((AutoCloseable) contentProviderClient).close();
                    return;
                } else if (contentProviderClient instanceof ExecutorService) {
                    androidx.appcompat.app.c0_2.x((ExecutorService) contentProviderClient);
                    return;
                } else {
                    contentProviderClient.release();
                    return;
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public int nextEventIndex(long j) {
        // The timeline has a single event at time 0. nextEventIndex(-5) is 0, while
        // nextEventIndex(0) or any later time is -1.
        return j >= 0 ? -1 : 0;
    }

    @Override
    public void e(int i) {
    }

    @Override
    public WindowInsetsWrapper onApplyInsets(View view, WindowInsetsWrapper insets) {
        WindowInsetsImpl impl = insets.impl;
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.target;
        // Insets equal to the last stored ones skip all work, so repeated identical dispatches
        // cause no relayout.
        if (!Objects.equals(coordinatorLayout.z_3, insets)) {
            coordinatorLayout.z_3 = insets;
            // Example: a top inset of 24 with no background gives drawTop true and
            // setWillNotDraw(false). A top inset of 0 and no background turns drawing off.
            boolean drawTop = insets.systemWindowTop() > 0;
            coordinatorLayout.B = drawTop;
            coordinatorLayout.setWillNotDraw(!drawTop && coordinatorLayout.getBackground() == null);
            if (!impl.isConsumed()) {
                int childCount = coordinatorLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = coordinatorLayout.getChildAt(i);
                    WeakHashMap viewMap = ViewSupport.viewMap;
                    if (childAt.getFitsSystemWindows() && ((CoordinatorLayoutParams) childAt.getLayoutParams()).behavior != null && impl.isConsumed()) {
                        break;
                    }
                }
            }
            // Layout is requested only for changed insets. The incoming insets are returned
            // unchanged in every case.
            coordinatorLayout.requestLayout();
        }
        return insets;
    }

    @Override
    public p0_2 g(Class cls, ModelExtras extras) {
        m0_2 model = null;
        // Every initializer is scanned for a modelClass equal to cls. Any match yields a new
        // model, and none throws IllegalArgumentException naming the class.
        for (ModelInitializer initializer : (ModelInitializer[]) this.target) {
            if (initializer.modelClass.equals(cls)) {
                model = new m0_2();
            }
        }
        if (model == null) {
            throw new IllegalArgumentException("No initializer set for given class ".concat(cls.getName()));
        }
        return model;
    }

    @Override
    public long eventTimeAt(int i) {
        // Only index 0 exists, matching eventCount; any other index fails the argument check.
        Checks.checkArgument(i == 0);
        return 0L;
    }

    @Override
    public boolean onSubMenuOpened(MenuTree menu) {
        n_2 presenter = (n_2) this.target;
        // The presenter's own menu o is not forwarded and returns false. The getClass calls throw
        // NullPointerException if the submenu item or the presenter is null.
        if (menu == presenter.o) {
            return false;
        }
        ((SubMenuTree) menu).item.getClass();
        presenter.getClass();
        PresenterCallback callback = presenter.q;
        if (callback != null) {
            // Otherwise the presenter's callback decides, and with no callback the result is
            // false.
            return callback.onSubMenuOpened(menu);
        }
        return false;
    }

    @Override
    public Object j() {
        q3 holder = (q3) this.target;
        // The holder's seven fields map in order to four Components, two Modules and one
        // Dependency. A field of another type throws ClassCastException.
        return new Assembly((Component) holder.m, (Component) holder.n, (Component) holder.o, (Component) holder.p, (Module) holder.q, (Module) holder.r, (Dependency) holder.s);
    }

    @Override
    public void onModeChanged(MenuTree menu) {
        Toolbar toolbar = (Toolbar) this.target;
        n_2 presenter = toolbar.m.G;
        // Contributors are called only when there is no presenter or its g() returns false. The
        // mode change then still goes on to the toolbar's delegate when set.
        if (presenter == null || !presenter.g()) {
            // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added during the
            // loop do not disturb it.
            for (MenuContributor contributor : (CopyOnWriteArrayList<MenuContributor>) toolbar.T.b) {
                ((e0_2) contributor).a.s();
            }
        }
        Delegate delegate = toolbar.e0;
        if (delegate != null) {
            delegate.onModeChanged(menu);
        }
    }

    @Override
    public void l(int i) {
    }

    @Override
    public boolean onItemSelected(MenuTree menu, MenuItem menuItem) {
        // Never consumes a menu selection.
        return false;
    }

    @Override
    public void setLinkUri(Uri uri) {
        // Like setFlags and setExtras, this writes onto the builder, which takes effect only once
        // build() is called.
        ContentInfoApi.setLinkUri((ContentInfo.Builder) this.target, uri);
    }

    @Override
    public List cuesAt(long j) {
        // Times from 0 on return the whole stored list as the single event's cues, and earlier
        // times get none. With a null target the result is null for j >= 0.
        return j >= 0 ? (List) this.target : Collections.EMPTY_LIST;
    }

    @Override
    public void p(int i, float f) {
    }

    @Override
    public void setFlags(int i) {
        ContentInfoApi.setFlags((ContentInfo.Builder) this.target, i);
    }

    @Override
    public int eventCount() {
        return 1;
    }

    @Override
    public void setExtras(Bundle bundle) {
        ContentInfoApi.setExtras((ContentInfo.Builder) this.target, bundle);
    }

    /**
     * Leaves target null. Only query, close and hideKeyboard check for that.
     */
    public ObjectAdapterLeftovers() {
    }

    public ObjectAdapterLeftovers(ClipData clipData, int i) {
        // i is passed to the builder together with the clip as its second argument.
        this.target = ContentInfoApi.newBuilder(clipData, i);
    }

    /**
     * Synchronized on this adapter around the LinkedHashSet from code 20. route must be non-null,
     * and removing an absent route changes nothing.
     */
    public synchronized void removeRoute(ConnectionRoute route) {
        Intrinsics.checkNotNullParameter(route, "route");
        ((LinkedHashSet) this.target).remove(route);
    }

    public void hideKeyboard() {
        // Hides the soft keyboard for the window the view in target is attached to. A null target
        // does nothing.
        View view = (View) this.target;
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates as is. The
        // RuntimeException return type only lets callers write throw rethrow(th).
        throw (T) thrown;
    }
}
