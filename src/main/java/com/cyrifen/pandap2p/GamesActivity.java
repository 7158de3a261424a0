package com.cyrifen.pandap2p;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import collections.Defaults;

import app.actions.GameBannerAdapter;
import app.actions.GameLoader;

import app.repo.BannerRepository;

import display.EdgeToEdge;

import insets.InsetsControllerApi23;
import insets.InsetsControllerApi26;
import insets.InsetsControllerApi30;
import insets.InsetsControllerApi35;
import insets.InsetsControllerBase;

import coroutines.CoroutineLauncher;

import views.WindowInsetsWrapper;

/**
 * Lista de Jogos.
 */
public final class GamesActivity extends AppCompatActivity {

    public RecyclerView rv;
    public TextView tvStatus;
    public BannerRepository repo;
    /**
     * Starts with an empty list, so the adapter never holds null before onCreate fills it.
     */
    public final GameBannerAdapter adapter;

    public GamesActivity() {
        GameBannerAdapter bannerAdapter = new GameBannerAdapter();
        bannerAdapter.banners = Defaults.EMPTY_LIST;
        adapter = bannerAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content draws behind the system bars. The insets controller below is picked to match the
        // running SDK level.
        EdgeToEdge.setDecorFitsSystemWindows(this.getWindow(), false);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsWrapper insetsWrapper = new WindowInsetsWrapper(decorView);
        int sdk = Build.VERSION.SDK_INT;
        // esconde as barras do sistema
        (sdk >= 35 ? new InsetsControllerApi35(window, insetsWrapper)
                : sdk >= 30 ? new InsetsControllerApi30(window, insetsWrapper)
                : sdk >= 26 ? new InsetsControllerApi26(window, insetsWrapper)
                : sdk >= 23 ? new InsetsControllerApi23(window, insetsWrapper)
                : new InsetsControllerBase(window, insetsWrapper)).hide(7);
        setContentView(R.layout.activity_nordadex_games);

        repo = BannerRepository.Companion.getRepository(this);
        rv = findViewById(R.id.rvGames);
        tvStatus = findViewById(R.id.tvGamesStatus);

        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);

        findViewById(R.id.btnGamesBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnGamesRefresh).setOnClickListener(v -> load(true));

        // mostra a lista salva e depois atualiza
        adapter.banners = repo.getBanners();
        // The saved banners appear at once. load(false) then refreshes without forcing, while the
        // refresh button forces it.
        adapter.notifyDataSetChanged();
        load(false);
    }

    private void load(boolean force) {
        // The status text is set before launching. The job runs in this activity's lifecycle
        // scope, so it is cancelled when the activity is destroyed.
        tvStatus.setText("Atualizando...");
        CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(this), null, new GameLoader(this, force, null, 0), 3);
    }
}
