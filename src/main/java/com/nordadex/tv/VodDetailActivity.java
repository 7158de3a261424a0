/*
 * Shows the detail screen for a VodTitle passed in the launching intent: name, info line,
 * synopsis, backdrop and, for series, season tabs above a horizontal episode list. Saved playback
 * progress in VodRepository decides which episode the main button offers and whether a restart
 * button appears; both buttons start VodPlayerActivity with the title and an episode index.
 * Metadata from MetaRepository reaches the screen through applyMeta, first from the cache in
 * onCreate, and for series with a positive tmdbId it also starts per-season episode metadata
 * loading. onCreate must set title, repo and episodeAdapter before onResume and the helper methods
 * read them.
 */
package com.nordadex.tv;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrifen.pandap2p.R;
import com.cyrifen.pandap2p.VodPlayerActivity;
import com.nordadex.tv.model.EpisodeMeta;
import com.cyrifen.pandap2p.model.VodEpisode;
import com.nordadex.tv.model.VodMeta;
import com.cyrifen.pandap2p.model.VodTitle;

import data.LoadMetaCoroutine;
import data.MetaRepository;
import app.home.DialogHelper;
import app.home.EpisodeAdapter;
import app.repo.VodRepository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import tasks.LoadSeasonMetaCoroutine;

public final class VodDetailActivity extends AppCompatActivity {
    public VodTitle title;
    private VodRepository repo;
    /**
     * Created on the first getMetaRepo call, through MetaRepository.Companion.getInstance with
     * this activity.
     */
    private final Lazy<MetaRepository> metaRepo = LazyKt.lazy(() -> metaRepoDelegate(this));
    /**
     * Stays null until applyMeta receives a non-null value; loadSeasonMeta does nothing while it
     * is null.
     */
    private VodMeta meta;
    
    private static final MetaRepository metaRepoDelegate(final VodDetailActivity activity) {
        return MetaRepository.Companion.getInstance(activity);
    }
    
    public final MetaRepository getMetaRepo() {
        return metaRepo.getValue();
    }
    
    private TextView btnPlay;
    private TextView btnRestart;
    private LinearLayout layoutSeasons;
    private RecyclerView rvEpisodes;
    public EpisodeAdapter episodeAdapter;
    /**
     * Season number whose episodes the adapter shows; 0 when the title lists no seasons and no
     * last-watched episode.
     */
    public int season;
    /**
     * Latest season metadata job, kept so that a new request can cancel it first.
     */
    private Job seasonJob;
    @org.jetbrains.annotations.NotNull()
    public static final java.lang.String EXTRA_TITLE = "title";
    
    public VodDetailActivity() {
        super();
    }
    
    @java.lang.Override()
    public void onCreate(@org.jetbrains.annotations.Nullable()
    android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tela cheia: o conteúdo ocupa a janela inteira e as barras do sistema ficam ocultas.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView())
                .hide(WindowInsetsCompat.Type.systemBars());
        setContentView(R.layout.activity_nordadex_vod_detail);
        this.repo = VodRepository.get(this);
        // Anything that is missing or is not a VodTitle leaves title null, and the screen closes
        // at once.
        Serializable serializableExtra = getIntent().getSerializableExtra(EXTRA_TITLE);
        VodTitle title;
        if (serializableExtra instanceof VodTitle) {
            title = (VodTitle) serializableExtra;
        } else {
            title = null;
        }
        if (title == null) {
            // Finishing inside onCreate makes Android skip onStart and onResume, so the other
            // methods can rely on title, repo and the views being set.
            finish();
            return;
        }
        this.title = title;
        findViewById(R.id.btnDetailBack).setOnClickListener(v -> finish());
        TextView nameView = (TextView) findViewById(R.id.tvDetailName);
        nameView.setText(this.title.getName());
        TextView metaView = (TextView) findViewById(R.id.tvDetailMeta);
        metaView.setText(this.title.getMetaLabel().toUpperCase(Locale.ROOT));
        TextView descriptionView = (TextView) findViewById(R.id.tvDetailDescription);
        String description = this.title.getDescription();
        // The same blank check and "Sem sinopse." fallback is repeated in the click handler and in
        // applyMeta.
        descriptionView.setText(StringsKt.isBlank(description) ? "Sem sinopse." : description);
        descriptionView.setOnClickListener(v -> {
            String dialogText = this.title.getDescription();
            DialogHelper.showTextDialog(this, this.title.getName(), StringsKt.isBlank(dialogText) ? "Sem sinopse." : dialogText);
        });
        ImageView backdropView = (ImageView) findViewById(R.id.ivBackdrop);
        String backdrop = this.title.getBackdrop();
        // Falls back to the poster when there is no backdrop, and loads nothing if both are blank.
        if (StringsKt.isBlank(backdrop)) {
            backdrop = this.title.getPoster();
        }
        if (!StringsKt.isBlank(backdrop)) {
            Glide.with(this).load(backdrop).centerCrop().into(backdropView);
        }
        this.btnPlay = (TextView) findViewById(R.id.btnDetailPlay);
        this.btnRestart = (TextView) findViewById(R.id.btnDetailRestart);
        this.layoutSeasons = (LinearLayout) findViewById(R.id.layoutSeasons);
        this.rvEpisodes = (RecyclerView) findViewById(R.id.rvEpisodes);
        TextView episodeInfo = (TextView) findViewById(R.id.tvEpisodeInfo);
        // The adapter takes three callbacks: progress percent per episode, play with resume on
        // click, and writing an episode's metadata into tvEpisodeInfo.
        EpisodeAdapter adapter = this.episodeAdapter = new EpisodeAdapter(
                it -> episodeWatchedPercent(it),
                it -> {
                    play(it, true);
                    return Unit.INSTANCE;
                },
                ep -> bindEpisodeText(episodeInfo, ep));
        adapter.thumbnailUrl = this.title.getPoster();
        rvEpisodes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvEpisodes.setAdapter(episodeAdapter);
        // Episode tabs and the list are built only for series; films never call buildSeasons, so
        // the adapter stays empty.
        if (this.title.isSeries()) {
            findViewById(R.id.layoutEpisodes).setVisibility(View.VISIBLE);
            // Abre na temporada do último episódio assistido, senão na primeira.
            VodEpisode lastEpisode = null;
            for (VodEpisode episode : this.title.getEpisodes()) {
                // Matches the repository's last-watched id for this chid against the title's
                // episodes, so the screen opens on that episode's season.
                if (episode.getId() == repo.getLastEpisode(this.title.getChid())) {
                    lastEpisode = episode;
                    break;
                }
            }
            int startSeason = 0;
            if (lastEpisode != null) {
                startSeason = lastEpisode.getSeason();
            } else {
                Integer firstSeason = CollectionsKt.firstOrNull(this.title.getSeasons());
                if (firstSeason != null) {
                    startSeason = firstSeason;
                }
            }
            season = startSeason;
            // At this point meta is still null, so the loadSeasonMeta call inside buildSeasons
            // returns without starting a job.
            buildSeasons();
        }
        btnPlay.post(() -> btnPlay.requestFocus());
        // A null cache entry leaves applyMeta with nothing to do.
        applyMeta(getMetaRepo().getCachedMeta(this.title.getChid()));
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new LoadMetaCoroutine(this, null, 7));
    }
    
    @java.lang.Override()
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, for example after the player, so labels and progress
        // bars reflect positions saved meanwhile.
        refreshButtons();
        if (title.isSeries()) {
            // The adapter reads progress through the percent callback when it binds, so a full
            // rebind picks up the new values.
            episodeAdapter.notifyDataSetChanged();
        }
    }
    
    @android.annotation.SuppressLint(value = {"SetTextI18n"})
    public final void applyMeta(com.nordadex.tv.model.VodMeta m) {
        if (m != null) {
            // Stored before anything else so that the loadSeasonMeta call at the end can read the
            // tmdbId.
            this.meta = m;
            ImageView logoView = (ImageView) findViewById(R.id.ivDetailLogo);
            TextView nameView = (TextView) findViewById(R.id.tvDetailName);
            // With a logo the text name is hidden; without one the previous name or logo state is
            // left as it is.
            if (!StringsKt.isBlank(m.getLogo())) {
                logoView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.GONE);
                Glide.with(logoView).load(m.getLogo()).into(logoView);
            }
            TextView metaView = (TextView) findViewById(R.id.tvDetailMeta);
            metaView.setText(m.infoLine(true).toUpperCase(Locale.ROOT));
            TextView descriptionView = (TextView) findViewById(R.id.tvDetailDescription);
            // Synopsis fallback order: metadata overview, then the title's description, then "Sem
            // sinopse.".
            String overview = m.getOverview();
            if (StringsKt.isBlank(overview)) {
                overview = title.getDescription();
            }
            if (StringsKt.isBlank(overview)) {
                overview = "Sem sinopse.";
            }
            // O diálogo mostra a tagline entre aspas antes da sinopse.
            String fullText = !StringsKt.isBlank(m.getTagline())
                    ? "\u201c" + m.getTagline() + "\u201d\n\n" + overview
                    : overview;
            descriptionView.setText(overview);
            // Replaces the listener set in onCreate so that the dialog uses the metadata title, or
            // the title's name when that is blank, and the text with the tagline.
            descriptionView.setOnClickListener(v -> {
                String dialogTitle = m.getTitle();
                if (StringsKt.isBlank(dialogTitle)) {
                    dialogTitle = title.getName();
                }
                DialogHelper.showTextDialog(this, dialogTitle, fullText);
            });
            TextView castView = (TextView) findViewById(R.id.tvDetailCast);
            ArrayList<String> lines = new ArrayList<>();
            // At most one cast line and one director line; with both lists empty the view is
            // hidden.
            if (!m.getCast().isEmpty()) {
                lines.add("Elenco: " + m.castLine(5));
            }
            if (!m.getDirectors().isEmpty()) {
                // Series label the first two names as creators, films as directors.
                lines.add((m.isSeries() ? "Cria\u00e7\u00e3o: " : "Dire\u00e7\u00e3o: ")
                        + String.join(", ", CollectionsKt.take(m.getDirectors(), 2)));
            }
            castView.setText(String.join("\n", lines));
            castView.setVisibility(!lines.isEmpty() ? View.VISIBLE : View.GONE);
            if (!StringsKt.isBlank(m.getBackdrop())) {
                Glide.with(this).load(m.getBackdrop()).centerCrop().into((ImageView) findViewById(R.id.ivBackdrop));
            }
            if (title.isSeries()) {
                loadSeasonMeta();
            }
        }
    }
    
    private final void buildSeasons() {
        // Rebuilds every tab on each call so that only the tab for the current season is marked
        // selected.
        layoutSeasons.removeAllViews();
        for (int seasonNumber : title.getSeasons()) {
            TextView tab = new TextView(this);
            tab.setText(seasonNumber > 0 ? "Temporada " + seasonNumber : "Epis\u00f3dios");
            tab.setTextSize(4.2F);
            tab.setGravity(Gravity.CENTER);
            tab.setFocusable(true);
            tab.setClickable(true);
            tab.setPadding(dp(5.0F), dp(1.5F), dp(5.0F), dp(1.5F));
            // Each tab keeps its own seasonNumber; a click makes it current and rebuilds tabs,
            // episode list and season metadata.
            tab.setOnClickListener(v -> {
                season = seasonNumber;
                buildSeasons();
            });
            tab.setSelected(seasonNumber == season);
            tab.setTextColor(ContextCompat.getColorStateList(tab.getContext(), R.color.nf_text_on_focus));
            tab.setBackgroundResource(R.drawable.bg_nf_nav_item);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMarginEnd(dp(3.0F));
            layoutSeasons.addView(tab, params);
        }
        ArrayList<VodEpisode> seasonEpisodes = new ArrayList<>();
        for (VodEpisode episode : title.getEpisodes()) {
            if (episode.getSeason() == season) {
                seasonEpisodes.add(episode);
            }
        }
        // Episodes are filtered by exact season match; a season with no episodes gives an empty
        // list.
        episodeAdapter.episodes = seasonEpisodes;
        episodeAdapter.notifyDataSetChanged();
        // Clears the previous season's episode metadata, so bindEpisodeText writes empty text
        // until the new season's data arrives.
        episodeAdapter.episodeMetas = MapsKt.emptyMap();
        episodeAdapter.notifyDataSetChanged();
        loadSeasonMeta();
    }
    
    private final int dp(float v) {
        // Truncates toward zero: at density 1.5, dp(13.0F) is 19.5 and becomes 19 px.
        return (int) (v * getResources().getDisplayMetrics().density);
    }
    
    private final java.lang.String fmt(long millis) {
        // Integer division drops milliseconds: 3,725,000 ms is 3725 s, which gives "1:02:05";
        // 65,000 ms has no hours and gives "1:05".
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0L) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }
    
    private final void play(VodEpisode episode, boolean resume) {
        List<VodEpisode> episodes;
        // For series the index points into the full episode list across all seasons; for a film
        // the list holds only that episode, so the index is 0.
        if (title.isSeries()) {
            episodes = title.getEpisodes();
        } else {
            episodes = CollectionsKt.listOf(episode);
        }
        int foundIndex = -1;
        int position = 0;
        for (VodEpisode item : episodes) {
            if (item.getId() == episode.getId()) {
                foundIndex = position;
                break;
            }
            position++;
        }
        // An episode not found in the list falls back to index 0.
        int index = 0;
        if (foundIndex >= 0) {
            index = foundIndex;
        }
        // Restarting zeroes the saved position and keeps the stored duration (0 when nothing was
        // saved) before the player opens; resuming leaves the saved position untouched.
        if (!resume) {
            // Recomeçar: zera a posição salva, mantendo a duração.
            long id = episode.getId();
            Pair<Long, Long> saved = repo.getProgress(episode.getId());
            repo.saveProgress(id, 0L, saved != null ? saved.getSecond() : 0L);
        }
        Intent intent = new Intent(this, VodPlayerActivity.class);
        startActivity(intent.putExtra("title", title).putExtra("index", index));
    }
    
    @android.annotation.SuppressLint(value = {"SetTextI18n"})
    private final void refreshButtons() {
        VodEpisode episode = suggestedEpisode();
        // With no episodes the buttons keep their layout text and no click listeners are set.
        if (episode == null) {
            return;
        }
        int percent = repo.getProgressPercent(episode.getId());
        Pair<Long, Long> saved = repo.getProgress(episode.getId());
        long positionMs;
        if (saved != null) {
            positionMs = saved.getFirst();
        } else {
            positionMs = 0L;
        }
        // Só oferece "Continuar" entre 1% e 95% e com mais de 10 s assistidos.
        boolean canResume = 1 <= percent && percent < 95 && positionMs > 10000L;
        String label;
        if (canResume) {
            label = "\u25b6  Continuar " + (title.isSeries() ? episode.getShortLabel() + " " : "")
                    + '(' + fmt(positionMs) + ')';
        } else {
            label = title.isSeries() ? "\u25b6  Assistir " + episode.getShortLabel() : "\u25b6  Assistir";
        }
        btnPlay.setText(label);
        btnRestart.setVisibility(canResume ? View.VISIBLE : View.GONE);
        // The listeners are reset on each refresh because the suggested episode can change between
        // visits.
        btnPlay.setOnClickListener(v -> play(episode, true));
        btnRestart.setOnClickListener(v -> play(episode, false));
    }
    
    /**
     * Próximo episódio sugerido conforme vídeo em aberto.
     * - Sem progresso: EP1.
     * - Último em aberto: ele mesmo (se < 95%) ou próximo.
     * - Algum visto: primeiro não concluído.
     * - Tudo concluído: primeiro episódio.
     */
    private final VodEpisode suggestedEpisode() {
        List<VodEpisode> episodes = title.getEpisodes();
        // Films return their first entry; for series the progress rules below apply.
        if (episodes.isEmpty()) {
            return null;
        }
        if (!title.isSeries()) {
            return CollectionsKt.first(episodes);
        }
        long lastId = repo.getLastEpisode(title.getChid());
        int lastIndex = -1;
        int position = 0;
        for (VodEpisode item : episodes) {
            if (item.getId() == lastId) {
                lastIndex = position;
                break;
            }
            position++;
        }
        if (lastIndex >= 0) {
            int percent = repo.getProgressPercent(episodes.get(lastIndex).getId());
            // Example: if the last-watched episode is at index 2 with 97 percent, index 3 is
            // suggested, or index 2 again when it is the last episode.
            if (percent >= 0 && percent < 95) {
                return episodes.get(lastIndex);
            }
            VodEpisode next = CollectionsKt.getOrNull(episodes, lastIndex + 1);
            if (next == null) {
                return episodes.get(lastIndex);
            }
            return next;
        }
        // With no recorded last episode in this list, the first episode under 95 percent is
        // chosen; if all are at 95 or more, the first episode.
        for (VodEpisode episode : episodes) {
            if (repo.getProgressPercent(episode.getId()) < 95) {
                return episode;
            }
        }
        return CollectionsKt.first(episodes);
    }
    
    /**
     * Carrega os dados da temporada atual no TMDB quando o título é série.
     */
    private final void loadSeasonMeta() {
        VodMeta meta = this.meta;
        if (meta != null) {
            // Needs metadata with a positive tmdbId; otherwise the adapter keeps the empty map set
            // by buildSeasons.
            if (title.isSeries() && meta.getTmdbId() > 0) {
                // The season is read once here, so the job works on the season that was current
                // when it was launched.
                int season = this.season;
                Job seasonJob = this.seasonJob;
                if (seasonJob != null) {
                    // Asks the previous job to cancel, so fast tab switches leave only the latest
                    // season request running.
                    seasonJob.cancel((CancellationException) null);
                }
                this.seasonJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this),
                        EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        new LoadSeasonMetaCoroutine(this, meta, season, null, 2));
            }
        }
    }
    
    private final int episodeWatchedPercent(VodEpisode it) {
        // Supplies the adapter's per-episode progress straight from the repository.
        return repo.getProgressPercent(it.getId());
    }
    
    private final Unit bindEpisodeText(TextView view, VodEpisode ep) {
        // Season metadata is keyed by the episode number within the season, not by the episode id.
        EpisodeMeta episodeMeta = episodeAdapter.episodeMetas.get(ep.getEpisode());
        String text = "";
        if (episodeMeta != null) {
            StringBuilder builder = new StringBuilder().append(ep.getShortLabel());
            if (!StringsKt.isBlank(episodeMeta.getName())) {
                text = " \u00b7 " + episodeMeta.getName();
            }
            // Example: with name "Pilot" and a blank overview, the text is the short label
            // followed by " · Pilot"; with a blank name, the short label, then a line break and
            // the overview.
            List<String> parts = CollectionsKt.listOf(builder.append(text).toString(), episodeMeta.getOverview());
            ArrayList<String> nonBlank = new ArrayList<>();
            for (String part : parts) {
                if (!StringsKt.isBlank(part)) {
                    nonBlank.add(part);
                }
            }
            text = String.join("\n", nonBlank);
        }
        // Clears the text when no metadata has loaded for this episode.
        view.setText(text);
        return Unit.INSTANCE;
    }
}
