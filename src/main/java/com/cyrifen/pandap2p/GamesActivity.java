/*
 * Shows the game banners in a full-screen vertical list. The list is filled at once with the
 * banners BannerRepository already holds, and then a refresh is started through GameLoader on the
 * activity's lifecycle scope. The back button closes the screen, and the refresh button runs the
 * same load with force set to true, while the first load passes false.
 */
package com.cyrifen.pandap2p;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;

import app.actions.GameBannerAdapter;
import app.actions.GameLoader;

import app.repo.BannerRepository;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Lista de Jogos.
 */
public final class GamesActivity extends AppCompatActivity {

    public RecyclerView rv;
    public TextView tvStatus;
    public BannerRepository repo;
    public final GameBannerAdapter adapter;

    /**
     * The adapter is built with an empty list so it already has data before onCreate attaches it
     * to the RecyclerView.
     */
    public GamesActivity() {
        GameBannerAdapter bannerAdapter = new GameBannerAdapter();
        bannerAdapter.banners = CollectionsKt.emptyList();
        adapter = bannerAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content draws behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        // esconde as barras do sistema
        new WindowInsetsControllerCompat(window, decorView).hide(WindowInsetsCompat.Type.systemBars());
        setContentView(R.layout.activity_nordadex_games);

        repo = BannerRepository.get(this);
        rv = findViewById(R.id.rvGames);
        tvStatus = findViewById(R.id.tvGamesStatus);

        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);

        findViewById(R.id.btnGamesBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnGamesRefresh).setOnClickListener(v -> load(true));

        // mostra a lista salva e depois atualiza
        adapter.banners = repo.getBanners();
        // The banners field is replaced directly, so the adapter is told that all rows changed.
        adapter.notifyDataSetChanged();
        load(false);
    }

    private void load(boolean force) {
        // The status is set before the launch, so it shows while the coroutine runs. The coroutine
        // belongs to the lifecycle scope and is cancelled when the activity is destroyed.
        tvStatus.setText("Atualizando...");
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, cont) -> GameLoader.INSTANCE.loadGames(this, force, cont));
    }
}
