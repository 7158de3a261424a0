/*
 * Shows the detail screen for a video-on-demand title passed in the launching intent, with
 * backdrop, synopsis, a play button, a restart button and, for series, a row of season chips above
 * a horizontal episode list. onCreate reads the title, picks the starting season from the episode
 * the repository last recorded for this title, and builds the chips and list. onResume rebinds
 * both buttons to a suggested episode, using its saved progress. Playback opens VodPlayerActivity
 * with the title and a start index; a restart first zeroes the stored position.
 */
package com.cyrifen.pandap2p;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.cyrifen.pandap2p.model.VodEpisode;
import com.cyrifen.pandap2p.model.VodTitle;


import app.repo.VodRepository;

import app.home.EpisodeAdapter;
import app.home.DialogHelper;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class VodDetailActivity extends AppCompatActivity {

    public static final String EXTRA_TITLE = "title";

    private VodRepository repo;
    private VodTitle title;
    private int season;

    private TextView btnPlay;
    private TextView btnRestart;
    private LinearLayout layoutSeasons;
    private RecyclerView rvEpisodes;
    private EpisodeAdapter episodeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws edge to edge and hides the status and navigation bars, so the layout runs under
        // the system bar areas.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView()).hide(WindowInsetsCompat.Type.systemBars());
        setContentView(R.layout.activity_nordadex_vod_detail);

        repo = VodRepository.get(this);

        // The key literal matches EXTRA_TITLE; a missing extra or one of another type closes the
        // screen at once, so later code can assume title is set.
        Object intentTitle = getIntent().getSerializableExtra("title");
        VodTitle foundTitle = intentTitle instanceof VodTitle ? (VodTitle) intentTitle : null;
        if (foundTitle == null) {
            finish();
            return;
        }
        title = foundTitle;

        findViewById(R.id.btnDetailBack).setOnClickListener(v -> finishScreen(this, v));

        ((TextView) findViewById(R.id.tvDetailName)).setText(title.getName());
        TextView tvDetailMeta = (TextView) findViewById(R.id.tvDetailMeta);
        String upperCase = title.getMetaLabel()
                .toUpperCase(Locale.ROOT);
        tvDetailMeta.setText(upperCase);
        TextView tvDesc = (TextView) findViewById(R.id.tvDetailDescription);
        String description = title.getDescription();
        tvDesc.setText(StringsKt.isBlank(description) ? "Sem sinopse." : description);
        tvDesc.setOnClickListener(v -> showSynopsis(this, v));

        ImageView ivBackdrop = (ImageView) findViewById(R.id.ivBackdrop);
        String backdrop = title.getBackdrop();
        // Falls back to the poster when the backdrop is blank; if both are blank, nothing is
        // loaded and the ImageView keeps its layout default.
        if (StringsKt.isBlank(backdrop)) backdrop = title.getPoster();
        if (!StringsKt.isBlank(backdrop)) {
            Glide.with(this).load(backdrop).centerCrop().into(ivBackdrop);
        }

        btnPlay = (TextView) findViewById(R.id.btnDetailPlay);
        TextView btnRestartLocal = (TextView) findViewById(R.id.btnDetailRestart);
        btnRestart = btnRestartLocal;
        layoutSeasons = (LinearLayout) findViewById(R.id.layoutSeasons);
        rvEpisodes = (RecyclerView) findViewById(R.id.rvEpisodes);

        // The first callback supplies each item's progress percent from the repository; the second
        // plays the clicked episode, resuming from its saved position.
        episodeAdapter = new EpisodeAdapter(episode -> episodeProgress(this, episode),
                episode -> playFromDetail(this, episode));

        EpisodeAdapter adapter = episodeAdapter;
        String str = title.getPoster();
        // Every episode item uses the title's poster as its thumbnail.
        adapter.thumbnailUrl = str;
        rvEpisodes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        RecyclerView recyclerView = rvEpisodes;
        EpisodeAdapter adapter2 = episodeAdapter;
        recyclerView.setAdapter(adapter2);
        if (title.isSeries()) {
            findViewById(R.id.layoutEpisodes).setVisibility(View.VISIBLE);
            List<VodEpisode> eps = title.getEpisodes();
            VodEpisode current = null;
            boolean found = false;
            Iterator<VodEpisode> iter = eps.iterator();
            // Finds the first episode whose id equals the last-watched id; the repository is
            // queried again on each pass.
            while (true) {
                if (iter.hasNext()) {
                    current = iter.next();
                    if (current.getId() == repo.getLastEpisode(title.getChid())) {
                        found = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            // The found flag is needed because current still holds the last visited episode when
            // nothing matched.
            VodEpisode e = found ? current : null;
            if (e != null) {
                season = e.getSeason();
            } else {
                Integer firstSeason = CollectionsKt.firstOrNull(title.getSeasons());
                // With no seasons, season becomes 0, so the list shows only episodes whose season
                // is 0.
                season = firstSeason != null ? firstSeason : 0;
            }
            buildSeasons();
        }

        // Posting defers the focus request until the view is attached and laid out.
        btnPlay.post(() -> focusPlay(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshButtons();
        // Redraws episode progress, which may have changed while the player was open.
        if (title.isSeries()) episodeAdapter.notifyDataSetChanged();
    }

    private void buildSeasons() {
        // Clears the old chips so a rebuild after a season change doesn't add a second set.
        layoutSeasons.removeAllViews();
        Iterator<Integer> iter = title.getSeasons()
                .iterator();
        while (iter.hasNext()) {
            int element = iter.next();
            final int s = element;
            TextView chip = new TextView(this);
            // Season 0 is labelled as a plain episode list rather than a numbered season.
            chip.setText(s > 0 ? "Temporada " + s : "Episódios");
            chip.setTextSize(4.2f);
            chip.setGravity(Gravity.CENTER);
            chip.setFocusable(true);
            chip.setClickable(true);
            chip.setPadding(dp(5.0f), dp(1.5f), dp(5.0f), dp(1.5f));
            chip.setOnClickListener(v -> setSeason(this, s, v));
            // The selected state marks the chip of the current season for the background and
            // text-color selectors.
            chip.setSelected(s == season);
            chip.setTextColor(ContextCompat.getColorStateList(chip.getContext(), R.color.nf_text_on_focus));
            chip.setBackgroundResource(R.drawable.bg_nf_nav_item);
            // The height is fixed at 13dp.
            LinearLayout.MarginLayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(13.0f));
            lp.setMarginEnd(dp(3.0f));
            layoutSeasons.addView(chip, lp);
        }
        EpisodeAdapter episodeAdapter2 = episodeAdapter;
        List<VodEpisode> episodes = title.getEpisodes();
        ArrayList<VodEpisode> filtered = new ArrayList<>();
        for (VodEpisode episode : episodes) {
            if (episode.getSeason() == season) filtered.add(episode);
        }
        // Replaces the adapter's list with only the current season's episodes, in the title's
        // order.
        episodeAdapter2.episodes = filtered;
        episodeAdapter2.notifyDataSetChanged();
    }

    private static final void setSeason(VodDetailActivity activity, int s, View it) {
        // Rebuilds every chip so the selected state moves, and re-filters the episode list.
        activity.season = s;
        activity.buildSeasons();
    }

    private final int dp(float dp) {
        // Truncates toward zero: 5dp at density 1.5 gives 7.5, which becomes 7px; 13dp at density
        // 2.0 gives 26px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    private void refreshButtons() {
        VodEpisode ep = suggestedEpisode();
        // Null only when the title has no episodes; the buttons then keep their layout text and
        // get no click listeners.
        if (ep == null) return;
        int pct = repo.getProgressPercent(ep.getId());
        Pair<?, ?> saved = repo.getProgress(ep.getId());
        // The pair's first value is the stored position in milliseconds, and its second is the
        // known duration.
        long posStored = saved != null ? ((Number) saved.getFirst())
                .longValue() : 0L;
        // only offer "continue" for a started, unfinished episode past the first 10 seconds
        boolean hasProgress = pct >= 1 && pct < 95 && posStored > 10000;
        // For example, a series episode at 40% with 125000 ms stored reads "Continuar", its short
        // label and "(2:05)".
        btnPlay.setText(hasProgress
                ? "▶  Continuar " + (title.isSeries() ? ep.getShortLabel() + " " : "") + "(" + fmt(posStored) + ")"
                : title.isSeries() ? "▶  Assistir " + ep.getShortLabel() : "▶  Assistir");
        btnRestart.setVisibility(hasProgress ? View.VISIBLE : View.GONE);
        // Listeners are rebound on each resume, so they target the episode suggested now, not the
        // one from when the screen opened.
        btnPlay.setOnClickListener(v -> resumePlayback(this, ep, v));
        btnRestart.setOnClickListener(v -> restartPlayback(this, ep, v));
    }

    private static final void resumePlayback(VodDetailActivity activity, VodEpisode ep, View it) {
        activity.play(ep, true);
    }

    private static final void restartPlayback(VodDetailActivity activity, VodEpisode ep, View it) {
        activity.play(ep, false);
    }

    private final void play(VodEpisode clicked, boolean resume) {
        // For a series the whole episode list across all seasons is used, so the index sent to the
        // player counts over every season, not just the visible one.
        List<VodEpisode> list = title.isSeries() ? title.getEpisodes() : CollectionsKt.listOf(clicked);
        int startIndexRaw = -1;
        int index = 0;
        Iterator<VodEpisode> iterator = list.iterator();
        while (true) {
            if (iterator.hasNext()) {
                if (iterator.next()
                        .getId() == clicked.getId()) {
                    startIndexRaw = index;
                    break;
                }
                index++;
            } else {
                break;
            }
        }
        // If the clicked episode isn't in the list, playback starts at index 0.
        int startIndex = startIndexRaw >= 0 ? startIndexRaw : 0;
        if (!resume) {
            // reset the stored position, keeping the known duration
            Pair<?, ?> saved = repo.getProgress(clicked.getId());
            // Restart writes position 0 but keeps the stored duration, or 0 if nothing was saved.
            repo.saveProgress(clicked.getId(), 0L, saved != null ? ((Number) saved.getSecond()).longValue() : 0L);
        }
        // Only the title and the start index go to the player.
        startActivity(new Intent(this, VodPlayerActivity.class)
                .putExtra("title", title)
                .putExtra("index", startIndex));
    }

    /**
     * Picks the episode the play button offers: the only entry for a movie, otherwise the
     * last-watched episode if under 95%, else the one after it. For example, with the last-watched
     * episode at index 2 and 97% watched, index 3 is returned; if index 2 is the final episode,
     * index 2 is returned again. Without a last-watched match, it returns the first episode under
     * 95%, or the first episode.
     */
    private final VodEpisode suggestedEpisode() {
        List<VodEpisode> episodes = title.getEpisodes();
        if (episodes.isEmpty()) return null;
        if (!title.isSeries()) return CollectionsKt.first(episodes);
        long lastId = repo.getLastEpisode(title.getChid());
        int lastIndex = 0;
        Iterator<VodEpisode> iterator = episodes.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                // -1 marks that the last-watched id matched no episode.
                lastIndex = -1;
                break;
            }
            VodEpisode e = iterator.next();
            if (e.getId() == lastId) {
                break;
            }
            lastIndex++;
        }
        if (lastIndex >= 0) {
            int pct = repo.getProgressPercent(episodes.get(lastIndex)
                    .getId());
            // A negative percent fails this test and moves on to the next episode.
            if (pct >= 0 && pct < 95) return episodes.get(lastIndex);
            VodEpisode vodEpisode = CollectionsKt.getOrNull(episodes, lastIndex + 1);
            return vodEpisode != null ? vodEpisode : episodes.get(lastIndex);
        }
        VodEpisode vodEpisode2 = null;
        Iterator<VodEpisode> iterator2 = episodes.iterator();
        while (true) {
            if (iterator2.hasNext()) {
                VodEpisode e2 = iterator2.next();
                if (repo.getProgressPercent(e2.getId()) < 95) {
                    vodEpisode2 = e2;
                    break;
                }
            } else {
                break;
            }
        }
        return vodEpisode2 != null ? vodEpisode2 : CollectionsKt.first(episodes);
    }

    /**
     * Returns Unit because the adapter takes the click callback as a Kotlin function type.
     */
    private static final Unit playFromDetail(VodDetailActivity activity, VodEpisode ep) {
        activity.play(ep, true);
        return Unit.INSTANCE;
    }

    private static final int episodeProgress(VodDetailActivity activity, VodEpisode it) {
        return activity.repo.getProgressPercent(it.getId());
    }

    private static final void showSynopsis(VodDetailActivity activity, View it) {
        String name = activity.title.getName();
        String description = activity.title.getDescription();
        // Uses the same fallback text as the description view when the synopsis is blank.
        DialogHelper.showTextDialog(activity, name, StringsKt.isBlank(description) ? "Sem sinopse." : description);
    }

    private static final void finishScreen(VodDetailActivity activity, View it) {
        activity.finish();
    }

    private static final void focusPlay(VodDetailActivity activity) {
        activity.btnPlay.requestFocus();
    }

    /**
     * Splits milliseconds into hours, minutes and seconds: 3725000 gives "1:02:05", while 125000
     * has no hours and gives "2:05".
     */
    private final String fmt(long ms) {
        long s = ms / 1000;
        long h = s / 3600;
        long s2 = s % 3600;
        long m = s2 / 60;
        long sec = s2 % 60;
        // Uses the default locale, and the hour field has no padding.
        return h > 0 ? String.format("%d:%02d:%02d", Arrays.copyOf(new Object[] {Long.valueOf(h), Long.valueOf(m), Long.valueOf(sec)}, 3)) : String.format("%d:%02d", Arrays.copyOf(new Object[] {Long.valueOf(m), Long.valueOf(sec)}, 2));
    }
}
