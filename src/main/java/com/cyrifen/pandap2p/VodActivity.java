/*
 * Shows a catalog browser for movies and series: a billboard at the top shows the focused title,
 * and below it is a vertical list of rows. buildRows creates those rows from three inputs: the
 * current kind filter, the repository's recent titles and the loaded groups. onCreate binds the
 * views, attaches the click listeners, resets the billboard and starts the catalog load with
 * loadGroups. Tag rows start with no cards and carry a VodTag payload, and loadRow later fills
 * them by launching a LoadVodRowJob. Clicking a card opens the detail screen or the grid screen,
 * and focusing a card moves it onto the billboard.
 */
package com.cyrifen.pandap2p;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.cyrifen.pandap2p.model.Card;
import com.cyrifen.pandap2p.model.Row;
import com.cyrifen.pandap2p.model.VodEpisode;
import com.cyrifen.pandap2p.model.VodGroup;
import com.cyrifen.pandap2p.model.VodTag;
import com.cyrifen.pandap2p.model.VodTitle;
import com.nordadex.tv.VodDetailActivity;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.actions.VodClickListener;
import app.actions.VodFunction;
import app.actions.VodRunnable;
import app.actions.LoadVodRowJob;
import app.actions.BackgroundTasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;


import kotlin.jvm.internal.Intrinsics;

import app.home.CardCallbacks;
import app.home.RowAdapter;
import app.home.DialogHelper;

import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import app.repo.VodRepository;

public final class VodActivity extends AppCompatActivity implements CardCallbacks {
    /**
     * Caps the recent row. For example, with 55 recent titles that pass the kind filter,
     * CollectionsKt.take keeps the first 40 in the order the repository returns them.
     */
    private static final int MAX_CARDS = 40;

    /**
     * Holds the same value as the literal "kind" that onCreate reads from the launching intent.
     */
    public static final String EXTRA_KIND = "kind";

    /**
     * Holds the same value as the literal "search" that onCreate reads as a boolean extra to open
     * the search dialog at start.
     */
    public static final String EXTRA_SEARCH = "search";

    /**
     * A null kind means both movies and series. Otherwise the value is "movie" or "series":
     * onCreate turns any other extra into null, and the chip handlers only ever pass these three
     * values.
     */
    private String kind;

    /**
     * Public, so code outside the class can read it. onCreate assigns it before anything else
     * reads it, and reading it earlier goes through throwUninitializedPropertyAccessException.
     */
    public VodRepository repo;

    public RecyclerView rvRows;

    private ImageView ivBillboard;

    private TextView tvLabel;

    private TextView tvTitle;

    private TextView tvMeta;

    private TextView tvDesc;

    public TextView btnPlay;

    private TextView btnInfo;

    public TextView tvStatus;

    public View layoutLoading;

    private TextView chipAll;

    private TextView chipMovies;

    private TextView chipSeries;

    /**
     * Holds the title the billboard currently shows. It is null while the catalog placeholder is
     * shown, and then the billboard detail and info handlers do nothing.
     */
    public VodTitle billboard;

    /**
     * buildRows empties and refills this adapter's rows list in place on every rebuild, and
     * onCreate attaches the adapter to rvRows.
     */
    public final RowAdapter rowsAdapter = new RowAdapter(this);

    /**
     * Starts as an empty list, so a rebuild before it is replaced can only produce the recent row.
     */
    public List<VodGroup> groups = CollectionsKt.emptyList();

    private static final void handleBackClick(VodActivity vodActivity, View view) {
        vodActivity.finish();
    }

    private static final void handleSearchClick(VodActivity vodActivity, View view) {
        vodActivity.askSearch();
    }

    private static final void handleAllChipClick(VodActivity vodActivity, View view) {
        vodActivity.setKind(null);
    }

    private static final void handleMovieChipClick(VodActivity vodActivity, View view) {
        vodActivity.setKind("movie");
    }

    private static final void handleSeriesChipClick(VodActivity vodActivity, View view) {
        vodActivity.setKind("series");
    }

    /**
     * Behaves exactly like handleInfoClick: both open the detail screen for the current billboard
     * title, and both do nothing when it is null.
     */
    private static final void handleBillboardDetailClick(VodActivity vodActivity, View view) {
        VodTitle vodTitle = vodActivity.billboard;
        if (vodTitle != null) {
            vodActivity.openDetail(vodTitle);
        }
    }

    /**
     * Returns Unit because it is the body of a Kotlin-style function callback.
     * checkNotNullParameter throws at once for a null row, before loadRow is reached.
     */
    private static final Unit handleRowLoad(VodActivity vodActivity, Row row) {
        Intrinsics.checkNotNullParameter(row, "row");
        vodActivity.loadRow(row);
        return Unit.INSTANCE;
    }

    // Entry points used by the listener, callback and runnable classes created in onCreate and askSearch.
    public static void onMovieChipClick(VodActivity activity, View view) {
        handleMovieChipClick(activity, view);
    }

    public static void onBillboardDetailClick(VodActivity activity, View view) {
        handleBillboardDetailClick(activity, view);
    }

    public static void onSearchClick(VodActivity activity, View view) {
        handleSearchClick(activity, view);
    }

    public static void onAllChipClick(VodActivity activity, View view) {
        handleAllChipClick(activity, view);
    }

    public static Unit onRowLoad(VodActivity activity, Row row) {
        return handleRowLoad(activity, row);
    }

    public static void onBackClick(VodActivity activity, View view) {
        handleBackClick(activity, view);
    }

    public static void onSearchPosted(VodActivity activity) {
        handleSearchPosted(activity);
    }

    public static void onSeriesChipClick(VodActivity activity, View view) {
        handleSeriesChipClick(activity, view);
    }

    public static Unit onSearchQuery(VodActivity activity, String s) {
        return handleSearchQuery(activity, s);
    }

    public static void onInfoClick(VodActivity activity, View view) {
        handleInfoClick(activity, view);
    }

    /**
     * With a null title, shows the placeholder: the label "CATÁLOGO", a heading that depends on
     * kind (for example kind "series" gives "Séries", kind null gives "Filmes e Séries"), empty
     * meta text, a hint text and no image. A non-null title fills the same four views from the
     * title instead.
     */
    public final void setBillboard(VodTitle t) {
        this.billboard = t;
        String str = null;
        if (t == null) {
            TextView textView = null;
            if (Intrinsics.areEqual(this.kind, "movie")) {
                str = "Filmes";
            } else if (Intrinsics.areEqual(this.kind, "series")) {
                str = "Séries";
            } else {
                str = "Filmes e Séries";
            }
            TextView textView2 = this.tvLabel;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvLabel");
            } else {
                textView = textView2;
            }
            textView.setText("CATÁLOGO");
            TextView textView3 = this.tvTitle;
            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvTitle");
                textView3 = null;
            }
            textView3.setText(str);
            TextView textView4 = this.tvMeta;
            if (textView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvMeta");
                textView4 = null;
            }
            textView4.setText("");
            TextView textView5 = this.tvDesc;
            if (textView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvDesc");
                textView5 = null;
            }
            textView5.setText("Navegue pelas listas abaixo. Use Buscar para encontrar um título.");
            ImageView imageView = this.ivBillboard;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ivBillboard");
                imageView = null;
            }
            // Glide's clear cancels any pending load into the view before the drawable is set to
            // null, so an earlier billboard image cannot arrive later and replace the empty image.
            RequestManager requestManagerWith = Glide.with(imageView);
            ImageView imageView2 = this.ivBillboard;
            if (imageView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ivBillboard");
                imageView2 = null;
            }
            requestManagerWith.clear(imageView2);
            ImageView imageView3 = this.ivBillboard;
            if (imageView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ivBillboard");
                imageView3 = null;
            }
            imageView3.setImageDrawable(null);
            return;
        }
        TextView textView6 = this.tvLabel;
        if (textView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvLabel");
            textView6 = null;
        }
        textView6.setText(t.isSeries() ? "SÉRIE" : "FILME");
        TextView textView7 = this.tvTitle;
        if (textView7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTitle");
            textView7 = null;
        }
        textView7.setText(t.getName());
        TextView textView8 = this.tvMeta;
        if (textView8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvMeta");
            textView8 = null;
        }
        textView8.setText(t.getMetaLabel());
        TextView textView9 = this.tvDesc;
        if (textView9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvDesc");
            textView9 = null;
        }
        String description = t.getDescription();
        // A blank description is shown as a single space rather than as empty text.
        if (StringsKt.isBlank(description)) {
            description = " ";
        }
        textView9.setText(description);
        // Uses the backdrop and falls back to the poster when the backdrop is blank. If both are
        // blank, the image is cleared in the same way as in the placeholder branch.
        String str2 = t.getBackdrop();
        if (StringsKt.isBlank(str2)) {
            str2 = t.getPoster();
        }
        if (!StringsKt.isBlank(str2)) {
            ImageView imageView4 = this.ivBillboard;
            if (imageView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ivBillboard");
                imageView4 = null;
            }
            RequestBuilder requestBuilderLoad = Glide.with(imageView4).load(str2).centerCrop();
            ImageView imageView5 = this.ivBillboard;
            if (imageView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ivBillboard");
                imageView5 = null;
            }
            requestBuilderLoad.into(imageView5);
            return;
        }
        ImageView imageView6 = this.ivBillboard;
        if (imageView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivBillboard");
            imageView6 = null;
        }
        RequestManager requestManagerWith2 = Glide.with(imageView6);
        ImageView imageView7 = this.ivBillboard;
        if (imageView7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivBillboard");
            imageView7 = null;
        }
        requestManagerWith2.clear(imageView7);
        ImageView imageView8 = this.ivBillboard;
        if (imageView8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivBillboard");
            imageView8 = null;
        }
        imageView8.setImageDrawable(null);
    }

    /**
     * Only rebuilds the rows from the groups already loaded, with no new catalog load, and
     * buildRows also updates the chips and header for the new kind.
     */
    private final void setKind(String k) {
        this.kind = k;
        buildRows();
    }

    /**
     * A blank query such as "   " is ignored. Any other query opens VodGridActivity with the raw
     * text under the extra "query".
     */
    private static final Unit handleSearchQuery(VodActivity vodActivity, String q) {
        Intrinsics.checkNotNullParameter(q, "q");
        if (!StringsKt.isBlank(q)) {
            vodActivity.startActivity(new Intent(vodActivity, VodGridActivity.class).putExtra("query", q));
        }
        return Unit.INSTANCE;
    }

    private static final void handleSearchPosted(VodActivity vodActivity) {
        vodActivity.askSearch();
    }

    private static final void handleInfoClick(VodActivity vodActivity, View view) {
        VodTitle vodTitle = vodActivity.billboard;
        if (vodTitle != null) {
            vodActivity.openDetail(vodTitle);
        }
    }

    private final void openDetail(VodTitle t) {
        startActivity(new Intent(this, VodDetailActivity.class).putExtra("title", t));
    }

    /**
     * Opens a text input dialog whose result callback is a VodFunction bound to this activity. The
     * string arguments are the title, the initial text and the hint.
     */
    private final void askSearch() {
        DialogHelper.showInputDialog(this, "Buscar filme ou série", "", 0, "Nome do filme ou série", new VodFunction(this, 0), 8);
    }

    /**
     * Builds the rows in a fixed order: first an optional recent row, then the tag rows of each
     * group in list order. It then swaps them into the adapter and updates the scroll position,
     * chips, status count and header title.
     */
    public final void buildRows() {
        List<VodTag> list;
        String titleText;
        String str;
        ArrayList arrayList = new ArrayList();
        VodRepository vodRepository = this.repo;
        if (vodRepository == null) {
            Intrinsics.throwUninitializedPropertyAccessException("repo");
            vodRepository = null;
        }
        Iterable<VodTitle> recentTitles = vodRepository.getRecentTitles();
        Collection arrayList2 = new ArrayList();
        for (Object obj : recentTitles) {
            VodTitle vodTitle = (VodTitle) obj;
            // With no kind, every recent title is kept. Otherwise a title is kept when isSeries
            // matches whether kind is "series": kind "movie" keeps the non-series titles and kind
            // "series" keeps the series.
            if (!(this.kind != null)) {
                arrayList2.add(obj);
            } else if (Intrinsics.areEqual(this.kind, "series") == vodTitle.isSeries()) {
                arrayList2.add(obj);
            }
        }
        Iterable listTake = CollectionsKt.take((List) arrayList2, MAX_CARDS);
        // The recent row is added only when at least one title survives the filter, so an empty
        // history adds no row.
        if (!((List) listTake).isEmpty()) {
            Iterable iterable = listTake;
            ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            Iterator it = iterable.iterator();
            while (it.hasNext()) {
                arrayList3.add(new Card.Vod((VodTitle) it.next()));
            }
            // Gets the id "recent", ready-made Vod cards and a null payload, so loadRow returns at
            // once for this row.
            arrayList.add(new Row("recent", "Continuar assistindo", arrayList3, null, false));
        }
        for (VodGroup vodGroup : this.groups) {
            Iterable tags = vodGroup.getTags();
            Collection arrayList4 = new ArrayList();
            for (Object obj2 : tags) {
                VodTag vodTag = (VodTag) obj2;
                // Keeps only the tags whose kind is "movie" or "series". Tags of kind "all" are
                // used only by the fallback below.
                if (Intrinsics.areEqual(vodTag.getKind(), "movie") || Intrinsics.areEqual(vodTag.getKind(), "series")) {
                    arrayList4.add(obj2);
                }
            }
            List list2 = (List) arrayList4;
            // The active kind narrows the tags further. When a filter is set and a group has no
            // matching tags, that group contributes no row.
            if (Intrinsics.areEqual(this.kind, "movie")) {
                Iterable iterable2 = list2;
                Collection arrayList5 = new ArrayList();
                for (Object obj3 : iterable2) {
                    if (Intrinsics.areEqual(((VodTag) obj3).getKind(), "movie")) {
                        arrayList5.add(obj3);
                    }
                }
                list = (List) arrayList5;
            } else if (Intrinsics.areEqual(this.kind, "series")) {
                Iterable iterable3 = list2;
                Collection arrayList6 = new ArrayList();
                for (Object obj4 : iterable3) {
                    if (Intrinsics.areEqual(((VodTag) obj4).getKind(), "series")) {
                        arrayList6.add(obj4);
                    }
                }
                list = (List) arrayList6;
            } else {
                list = list2;
                // With no filter, a group that has no movie or series tags falls back to its first
                // "all" tag, at most one. A group with neither kind of tag adds nothing.
                if (list2.isEmpty()) {
                    Iterable tags2 = vodGroup.getTags();
                    Collection arrayList7 = new ArrayList();
                    for (Object obj5 : tags2) {
                        if (Intrinsics.areEqual(((VodTag) obj5).getKind(), "all")) {
                            arrayList7.add(obj5);
                        }
                    }
                    list = CollectionsKt.take((List) arrayList7, 1);
                }
            }
            // Builds the row title with case-sensitive matches. For a group "Ação": a movie tag
            // named "Ação Filmes" gives "Ação · Filmes", an "all" tag named "Ação" gives "Ação",
            // and a tag named "Top" gives "Ação · Top". The series branch looks for the unaccented
            // "Series" in the tag name.
            for (VodTag vodTag2 : list) {
                if (Intrinsics.areEqual(vodTag2.getKind(), "movie") && StringsKt.contains(vodTag2.getName(), "Filmes", false)) {
                    str = vodGroup.getName() + " · Filmes";
                } else if (Intrinsics.areEqual(vodTag2.getKind(), "series") && StringsKt.contains(vodTag2.getName(), "Series", false)) {
                    str = vodGroup.getName() + " · Séries";
                } else if (StringsKt.contains(vodTag2.getName(), vodGroup.getName(), false)) {
                    str = vodGroup.getName();
                } else {
                    str = vodGroup.getName() + " · " + vodTag2.getName();
                }
                String str3 = str;
                // Each tag row starts with no cards and carries the tag as its payload, which
                // loadRow later uses to fill it. Its id is "tag_" plus the tag id.
                Row row = new Row("tag_" + vodTag2.getId(), str3, CollectionsKt.emptyList(), vodTag2, false);
                arrayList.add(row);
            }
        }
        // Replaces the contents of the adapter's own list rather than the list object itself, then
        // notifies the adapter of the full change.
        ArrayList rows = this.rowsAdapter.rows;
        rows.clear();
        rows.addAll(arrayList);
        this.rowsAdapter.notifyDataSetChanged();
        RecyclerView recyclerView = this.rvRows;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rvRows");
            recyclerView = null;
        }
        // Scrolls back to the top, so after a filter change the list starts at the first row.
        recyclerView.scrollToPosition(0);
        TextView textView2 = this.chipAll;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chipAll");
            textView2 = null;
        }
        // Marks exactly one chip as selected, the one matching kind, with "All" meaning a null
        // kind.
        textView2.setSelected(this.kind == null);
        TextView textView3 = this.chipMovies;
        if (textView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chipMovies");
            textView3 = null;
        }
        textView3.setSelected(Intrinsics.areEqual(this.kind, "movie"));
        TextView textView4 = this.chipSeries;
        if (textView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chipSeries");
            textView4 = null;
        }
        textView4.setSelected(Intrinsics.areEqual(this.kind, "series"));
        TextView textView5 = this.tvStatus;
        if (textView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvStatus");
            textView5 = null;
        }
        // Counts every row, the recent row included. For example, a recent row plus five tag rows
        // shows "6 listas".
        textView5.setText(arrayList.size() + " listas");
        // Sets the header above the rows with the same kind-to-title mapping as the billboard
        // placeholder. The view is looked up again on each rebuild.
        TextView textView6 = (TextView) findViewById(R.id.tvVodTitle);
        if (Intrinsics.areEqual(this.kind, "movie")) {
            titleText = "Filmes";
        } else {
            titleText = Intrinsics.areEqual(this.kind, "series") ? "Séries" : "Filmes e Séries";
        }
        textView6.setText(titleText);
    }

    /**
     * Shows the loading layout and then launches the catalog load in the activity's lifecycle
     * scope, so the load is cancelled when the activity is destroyed.
     */
    private final void loadGroups() {
        View view = this.layoutLoading;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layoutLoading");
            view = null;
        }
        view.setVisibility(View.VISIBLE);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, cont) -> BackgroundTasks.INSTANCE.loadCatalog(this, cont));
    }

    private final void loadRow(Row row) {
        Object payload = row.getPayload();
        // Only rows whose payload is a VodTag are loaded. Other rows, such as the recent row with
        // its null payload, are left as they are.
        VodTag vodTag = payload instanceof VodTag ? (VodTag) payload : null;
        if (vodTag == null) {
            return;
        }
        // Runs in the lifecycle scope like loadGroups, so it stops with the activity. It is
        // dispatched, not run at once: this is called while the rows are laid out, and a row found
        // in the cache would be changed in the middle of that layout.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), kotlinx.coroutines.Dispatchers.getMain(), CoroutineStart.DEFAULT,
                (scope, cont) -> new LoadVodRowJob(this, vodTag, row).invoke(cont));
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Draws edge to edge and hides the system bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        new WindowInsetsControllerCompat(window, decorView).hide(WindowInsetsCompat.Type.systemBars());
        setContentView(R.layout.activity_nordadex_vod);
        this.repo = VodRepository.get(this);
        String stringExtra = getIntent().getStringExtra("kind");
        // Any kind extra other than "movie" or "series", or a missing one, becomes null and so
        // shows both movies and series.
        this.kind = stringExtra == null || !stringExtra.equals("movie") && !stringExtra.equals("series") ? null : stringExtra;
        this.rvRows = (RecyclerView) findViewById(R.id.rvVodRows);
        this.ivBillboard = (ImageView) findViewById(R.id.ivVodBillboard);
        this.tvLabel = (TextView) findViewById(R.id.tvVodBillLabel);
        this.tvTitle = (TextView) findViewById(R.id.tvVodBillTitle);
        this.tvMeta = (TextView) findViewById(R.id.tvVodBillMeta);
        this.tvDesc = (TextView) findViewById(R.id.tvVodBillDesc);
        this.btnPlay = (TextView) findViewById(R.id.btnVodBillPlay);
        this.btnInfo = (TextView) findViewById(R.id.btnVodBillInfo);
        this.tvStatus = (TextView) findViewById(R.id.tvVodStatus);
        this.layoutLoading = findViewById(R.id.layoutVodLoading);
        this.chipAll = (TextView) findViewById(R.id.chipAll);
        this.chipMovies = (TextView) findViewById(R.id.chipMovies);
        this.chipSeries = (TextView) findViewById(R.id.chipSeries);
        RecyclerView recyclerView = this.rvRows;
        TextView textView = null;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rvRows");
            recyclerView = null;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        RecyclerView recyclerView2 = this.rvRows;
        if (recyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rvRows");
            recyclerView2 = null;
        }
        recyclerView2.setAdapter(this.rowsAdapter);
        RecyclerView recyclerView3 = this.rvRows;
        if (recyclerView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rvRows");
            recyclerView3 = null;
        }
        // Turning off the item animator makes the full rebinds from buildRows and onResume take
        // effect without animated transitions.
        recyclerView3.setItemAnimator(null);
        // Sets the hook that the adapter uses to ask for a row's cards, a VodFunction bound to
        // this activity.
        this.rowsAdapter.onLoadRow = new VodFunction(this, 1);
        findViewById(R.id.btnVodBack).setOnClickListener(new VodClickListener(this, 0));
        findViewById(R.id.btnVodSearch).setOnClickListener(new VodClickListener(this, 1));
        TextView textView2 = this.chipAll;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chipAll");
            textView2 = null;
        }
        textView2.setOnClickListener(new VodClickListener(this, 2));
        TextView textView3 = this.chipMovies;
        if (textView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chipMovies");
            textView3 = null;
        }
        textView3.setOnClickListener(new VodClickListener(this, 3));
        TextView textView4 = this.chipSeries;
        if (textView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chipSeries");
            textView4 = null;
        }
        textView4.setOnClickListener(new VodClickListener(this, 4));
        TextView textView5 = this.btnPlay;
        if (textView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnPlay");
            textView5 = null;
        }
        textView5.setOnClickListener(new VodClickListener(this, 5));
        TextView textView6 = this.btnInfo;
        if (textView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnInfo");
        } else {
            textView = textView6;
        }
        textView.setOnClickListener(new VodClickListener(this, 6));
        // Must come after kind is set and the views are bound, because the placeholder reads both.
        // It shows the placeholder until a card gets focus.
        setBillboard(null);
        loadGroups();
        if (getIntent().getBooleanExtra("search", false)) {
            RecyclerView recyclerView4 = this.rvRows;
            if (recyclerView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rvRows");
                recyclerView4 = null;
            }
            // Posting puts the search dialog on the UI thread's queue, so it opens after onCreate
            // has returned rather than while the activity is still being created.
            recyclerView4.post(new VodRunnable(this, 0));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on return to the screen, so values read while binding are read again.
        this.rowsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCardClick(Card card) {
        Intrinsics.checkNotNullParameter(card, "card");
        int only = 0;
        if (card instanceof Card.Vod) {
            openDetail(((Card.Vod) card).getTitle());
        } else if ((card instanceof Card.Action) && StringsKt.startsWith(((Card.Action) card).getId(), "grid_", false)) {
            Intent intentPutExtra = new Intent(this, VodGridActivity.class);
            Integer intOrNull = StringsKt.toIntOrNull(StringsKt.substringAfter(((Card.Action) card).getId(), "grid_", ((Card.Action) card).getId()));
            if (intOrNull != null) {
                only = intOrNull.intValue();
            }
            startActivity(intentPutExtra.putExtra("tag_id", only));
        }
    }

    @Override
    public void onCardFocus(Card card) {
        Intrinsics.checkNotNullParameter(card, "card");
        if (card instanceof Card.Vod) {
            setBillboard(((Card.Vod) card).getTitle());
        }
    }

    @Override
    public String channelSubtitle(Card.Chan card) {
        Intrinsics.checkNotNullParameter(card, "card");
        return "";
    }

    @Override
    public int watchedPercent(Card.Vod card) {
        long always;
        Intrinsics.checkNotNullParameter(card, "card");
        VodTitle title = card.getTitle();
        if (title.isSeries()) {
            VodRepository vodRepository = this.repo;
            if (vodRepository == null) {
                Intrinsics.throwUninitializedPropertyAccessException("repo");
                vodRepository = null;
            }
            always = vodRepository.getLastEpisode(title.getChid());
        } else {
            VodEpisode only = (VodEpisode) CollectionsKt.firstOrNull(title.getEpisodes());
            always = only != null ? only.getId() : 0L;
        }
        if (always == 0) {
            return -1;
        }
        VodRepository vodRepository2 = this.repo;
        if (vodRepository2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("repo");
            vodRepository2 = null;
        }
        return vodRepository2.getProgressPercent(always);
    }
}
