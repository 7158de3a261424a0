/*
 * Drives a TV home screen made of a billboard area at the top and a vertical list of card rows.
 * refresh fills the account box and calls buildRows, which builds rows from the channel, VOD and
 * banner repositories and hands them to RowAdapter. It also records the full planned order in
 * rowOrder and restarts one background load job. Rows that have no cards yet keep a slot in
 * rowOrder, so upsertRow can later insert them in their planned place. Card focus and click
 * callbacks come back through the CardCallbacks methods: focus redraws the billboard, and a click
 * opens a channel, a title, the games screen or a category.
 */
package app.home;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.layout.ObjectAdapter;
import app.repo.BannerRepository;
import app.repo.ChannelRepository;
import app.repo.EpgProgram;
import app.repo.EpgRepository;
import app.repo.VodRepository;
import session.Session;

import com.bumptech.glide.Glide;
import com.nordadex.tv.GamesActivity;
import com.cyrifen.pandap2p.MainActivity;
import com.cyrifen.pandap2p.R;
import com.nordadex.tv.VodDetailActivity;
import com.cyrifen.pandap2p.model.Card;
import com.cyrifen.pandap2p.model.Category;
import com.cyrifen.pandap2p.model.Channel;
import com.cyrifen.pandap2p.model.GameBanner;
import com.cyrifen.pandap2p.model.Row;
import com.cyrifen.pandap2p.model.VodEpisode;
import com.cyrifen.pandap2p.model.VodTitle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.RandomAccess;
import java.util.Set;
import java.util.concurrent.CancellationException;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class HomeController implements CardCallbacks {
    public final MainActivity activity;
    public final View root;
    public final ChannelRepository channelRepo;
    public final EpgRepository epgRepo;
    public final VodRepository vodRepo;
    public final BannerRepository gamesRepo;
    public final Session session;
    /**
     * Its target is cast to MainActivity in onCardClick, and its openCategory and openVodKind
     * methods handle the action cards.
     */
    public final ObjectAdapter navigator;

    public final ImageView billboardImage;
    public final TextView  billboardLabel;
    public final TextView  billboardTitle;
    public final TextView  billboardMeta;
    public final TextView  billboardDesc;
    public final TextView  playButton;
    public final TextView  infoButton;
    public final TextView  accountText;
    public final RecyclerView rowsView;

    /**
     * Owns the rows list that both buildRows and upsertRow change in place, followed each time by
     * the matching notify call.
     */
    public final RowAdapter rowAdapter;
    /**
     * Cards for each VOD tab, keyed by the numeric tab id from VOD_TABS. buildRows shows a tab
     * only when its key is present here; an absent key only reserves the id "vod_<id>" in
     * rowOrder.
     */
    public final HashMap<Integer, List<Card>> vodRowsById = new HashMap<>();
    /**
     * Ids of every row in planned order, including rows reserved but not yet shown; upsertRow uses
     * it to find where a late row belongs.
     */
    public List<String> rowOrder = CollectionsKt.emptyList();
    /**
     * The card currently on the billboard; null until showBillboard first runs with a card, and
     * buildRows only picks a default billboard while it is null.
     */
    public Card focusedCard;
    /**
     * The single load coroutine started by buildRows; any earlier one is cancelled before a new
     * one is launched.
     */
    public Job loadJob;

    public final SimpleDateFormat timeFormat =
            new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Tab id and label pairs, 14 in all; buildRows places the first two before the live TV rows
     * and the other 12 after the category rows.
     */
    public static final List<Pair<Integer, String>> VOD_TABS = CollectionsKt.listOf(
            new Pair<>(101,  "Lançamentos · Filmes"),
            new Pair<>(102,  "Lançamentos · Séries"),
            new Pair<>(1301, "Netflix · Filmes"),
            new Pair<>(1302, "Netflix · Séries"),
            new Pair<>(1501, "Prime Video · Filmes"),
            new Pair<>(1502, "Prime Video · Séries"),
            new Pair<>(1601, "Disney+ · Filmes"),
            new Pair<>(1602, "Disney+ · Séries"),
            new Pair<>(1701, "HBO Max · Filmes"),
            new Pair<>(1702, "HBO Max · Séries"),
            new Pair<>(901,  "Kids · Filmes"),
            new Pair<>(902,  "Kids · Séries"),
            new Pair<>(201,  "Legendados · Filmes"),
            new Pair<>(1201, "Filmes em 4K"));

    public HomeController(MainActivity activity, View root,
                          ChannelRepository channelRepo, EpgRepository epgRepo,
                          VodRepository vodRepo, BannerRepository gamesRepo,
                          Session session, ObjectAdapter navigator) {
        this.activity  = activity;
        this.root      = root;
        this.channelRepo = channelRepo;
        this.epgRepo   = epgRepo;
        this.vodRepo   = vodRepo;
        this.gamesRepo = gamesRepo;
        this.session   = session;
        this.navigator = navigator;

        this.billboardImage = (ImageView) root.findViewById(R.id.ivHomeBillboard);
        this.billboardLabel = (TextView)  root.findViewById(R.id.tvBillLabel);
        this.billboardTitle = (TextView)  root.findViewById(R.id.tvBillTitle);
        this.billboardMeta  = (TextView)  root.findViewById(R.id.tvBillMeta);
        this.billboardDesc  = (TextView)  root.findViewById(R.id.tvBillDesc);
        this.playButton     = (TextView)  root.findViewById(R.id.btnBillPlay);
        this.infoButton     = (TextView)  root.findViewById(R.id.btnBillInfo);
        this.accountText    = (TextView)  root.findViewById(R.id.tvHomeAccount);
        this.rowsView       = (RecyclerView) root.findViewById(R.id.rvHomeRows);

        TextView navHome = (TextView) root.findViewById(R.id.navHome);
        RowAdapter adapter = new RowAdapter(this);
        this.rowAdapter = adapter;

        // Vertical, not reversed, so row index 0 is the top row, which upsertRow scrolls back to.
        rowsView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        rowsView.setAdapter(adapter);
        // With no item animator, notifyItemChanged and notifyItemInserted update rows at once,
        // without the default change animations.
        rowsView.setItemAnimator(null);
        rowsView.setItemViewCacheSize(6);

        // Every nav entry and both billboard buttons share one listener class, told apart by the
        // integer argument.
        root.findViewById(R.id.navSearch).setOnClickListener(new CardClickListener(this, 0));
        navHome.setOnClickListener(new CardClickListener(this, 1));
        root.findViewById(R.id.navTv).setOnClickListener(new CardClickListener(this, 2));
        root.findViewById(R.id.navMovies).setOnClickListener(new CardClickListener(this, 3));
        root.findViewById(R.id.navSeries).setOnClickListener(new CardClickListener(this, 4));
        root.findViewById(R.id.navGames).setOnClickListener(new CardClickListener(this, 5));
        root.findViewById(R.id.navSettings).setOnClickListener(new CardClickListener(this, 6));
        // Marks Home as the selected nav entry when the screen is built.
        navHome.setSelected(true);
        playButton.setOnClickListener(new CardClickListener(this, 7));
        infoButton.setOnClickListener(new CardClickListener(this, 8));
    }

    public final void refresh() {
        this.root.setVisibility(View.VISIBLE);

        Session session = this.session;
        // A null day count leaves the label empty, so only the code is shown. Examples: -3 gives
        // "expirado", 0 gives "vence hoje", 5 gives "5 dias".
        Long daysData = session.getDaysLeft();
        String daysLabel = "";
        if (daysData != null) {
            daysLabel = daysData.longValue() < 0L
                    ? "expirado"
                    : daysData.longValue() == 0L ? "vence hoje" : daysData + " dias";
        }

        String accountText = session.getCode();
        // A blank code is replaced by the placeholder "Código", so the first line is never empty.
        if (StringsKt.isBlank(accountText)) accountText = "Código";

        List<String> accountParts = CollectionsKt.listOf(accountText, daysLabel);
        // Blank parts are dropped before joining with a newline. Code "ABC" with 5 days shows
        // "ABC" then "5 dias" on two lines; with no day count it shows only "ABC".
        ArrayList<String> shownParts = new ArrayList<>();
        for (String part : accountParts) {
            if (!StringsKt.isBlank(part)) shownParts.add(part);
        }
        this.accountText.setText(
                CollectionsKt.joinToString(shownParts, "\n", "", "", -1, "...", null));

        // Rows are rebuilt on every refresh, which also restarts the load job.
        this.buildRows();
        // Posted to the root view's queue, so the task runs after this refresh returns and not
        // inside it.
        this.root.post(new DeferredTask(27, this));
    }

    public final void buildRows() {
        HomeController home = this;
        ArrayList<Row> rowsList  = new ArrayList<>();
        ArrayList<String> rowIdList = new ArrayList<>();
        ChannelRepository channelRepo = this.channelRepo;
        VodRepository vodRepo = this.vodRepo;
        BannerRepository gamesRepo = this.gamesRepo;

        // Adult filter: ids of categories whose name marks adult content
        List<Category> categories = channelRepo.categoriesFlow.getValue();
        ArrayList<Category> adultCategories = new ArrayList<>();
        for (Category category : categories) {
            // Lowercased with Locale.ROOT, so the match does not change with the device language;
            // "Adultos" becomes "adultos" and matches "adult".
            String lowerName = category.getName().toLowerCase(Locale.ROOT);
            if (StringsKt.contains(lowerName, "adult", false)
                    || StringsKt.contains(lowerName, "xxx", false)
                    || StringsKt.contains(lowerName, "+18", false)
                    || StringsKt.contains(lowerName, "18+", false)) {
                adultCategories.add(category);
            }
        }
        ArrayList<String> adultIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(adultCategories, 10));
        for (Category category : adultCategories) {
            adultIds.add(category.getId());
        }
        // Built as a set for the lookups below; it is applied to the last channel, the full
        // channel row and the category rows.
        Set<String> blockedCategoryIds = CollectionsKt.toSet(adultIds);

        // Continuar assistindo
        ArrayList<Card> recentCards = new ArrayList<>();
        String lastChanId = channelRepo.prefs.getString("last_channel_id", null);
        if (lastChanId != null) {
            Channel lastChan = channelRepo.findChannelById(lastChanId);
            // A last channel in a blocked category is dropped, just as if no last channel were
            // stored.
            if (lastChan != null && blockedCategoryIds.contains(lastChan.getCategory())) {
                lastChan = null;
            }
            if (lastChan != null) {
                recentCards.add(new Card.Chan(lastChan));
            }
        }
        // At most 20 recent titles are added after the optional last channel, so this row holds up
        // to 21 cards.
        Iterable<VodTitle> recentTitles =
                CollectionsKt.take(vodRepo.getRecentTitles(), 20);
        for (VodTitle vodTitle : recentTitles) {
            recentCards.add(new Card.Vod(vodTitle));
        }
        if (!recentCards.isEmpty()) {
            addRow(rowsList, rowIdList, new Row("continue", "Continuar assistindo", recentCards, null, false));
        }

        // Jogos de hoje
        List<GameBanner> banners = gamesRepo.getBanners();
        if (!banners.isEmpty()) {
            Iterable<GameBanner> gameBanners = banners;
            ArrayList<Card> gameCards = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(gameBanners, 10));
            for (GameBanner gb : gameBanners) {
                gameCards.add(new Card.Game(gb));
            }
            addRow(rowsList, rowIdList, new Row("games", "⚽ Jogos de hoje", gameCards, null, false));
        } else if (gamesRepo.hasEventUrl()) {
            rowIdList.add("games");
        }

        // VOD rows
        List<Pair<Integer, String>> activeTabs = vodRepo.isVodEnabled()
                ? VOD_TABS
                : CollectionsKt.<Pair<Integer, String>>emptyList();
        // Only the first two tabs go here, ahead of the live TV rows; the rest follow the
        // categories further down.
        for (Pair<Integer, String> tab : CollectionsKt.take(activeTabs, 2)) {
            int tabInt = tab.getFirst().intValue();
            String tabLabel = tab.getSecond();
            List<Card> vodCards = home.vodRowsById.get(tabInt);
            if (vodCards != null) {
                addRow(rowsList, rowIdList, new Row("vod_" + tabInt, tabLabel, vodCards, null, false));
            } else {
                // A tab with no cards yet still gets its id in rowOrder, keeping its planned place
                // for upsertRow.
                rowIdList.add("vod_" + tabInt);
            }
        }

        // TV Ao Vivo · Favoritos
        List<Channel> channels = channelRepo.getChannelsByCategory("fav");
        if (!channels.isEmpty()) {
            // Favourites are capped at 40 cards, and this row has no "see all" card.
            Iterable<Channel> top40 = CollectionsKt.take(channels, 40);
            ArrayList<Card> favCards = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(top40, 10));
            for (Channel channelTop40 : top40) {
                favCards.add(new Card.Chan(channelTop40));
            }
            addRow(rowsList, rowIdList, new Row("fav", "⭐ TV ao Vivo · Favoritos", favCards, null, false));
        }

        // TV Ao Vivo · Todos os canais — adult filtered
        List<Channel> allChannels = channelRepo.channelsFlow.getValue();
        ArrayList<Channel> filteredDirect = new ArrayList<>();
        for (Channel channel : allChannels) {
            if (!blockedCategoryIds.contains(channel.getCategory())) {
                filteredDirect.add(channel);
            }
        }
        if (!filteredDirect.isEmpty()) {
            Iterable<Channel> top40All = CollectionsKt.take(filteredDirect, 40);
            ArrayList<Card> allCards = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(top40All, 10));
            for (Channel cAll : top40All) {
                allCards.add(new Card.Chan(cAll));
            }
            // The first 40 allowed channels plus a "guide" action card, so this row holds up to 41
            // cards; clicking that card opens the guide with no category.
            List<Card> allowAll = CollectionsKt.plus(allCards, (Card) new Card.Action("guide", "Guia completo", "📋"));
            addRow(rowsList, rowIdList, new Row("tv_all", "📺 TV ao Vivo · Todos os canais", allowAll, null, false));
        }

        // Category rows — adult filtered
        List<Category> allCategories = channelRepo.categoriesFlow.getValue();
        ArrayList<Category> realCategories = new ArrayList<>();
        for (Category cat : allCategories) {
            // The "all" and "fav" pseudo-categories are skipped because they already have their
            // own rows above, and blocked adult ids are skipped too.
            if (!Intrinsics.areEqual(cat.getId(), "all")
                    && !Intrinsics.areEqual(cat.getId(), "fav")
                    && !blockedCategoryIds.contains(cat.getId())) {
                realCategories.add(cat);
            }
        }
        for (Category category : realCategories) {
            List<Channel> categoryChannels = channelRepo.getChannelsByCategory(category.getId());
            if (!categoryChannels.isEmpty()) {
                Iterable<Channel> top40Cat = CollectionsKt.take(categoryChannels, 40);
                ArrayList<Card> cat40 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(top40Cat, 10));
                for (Channel catChan : top40Cat) {
                    cat40.add(new Card.Chan(catChan));
                }
                List<Card> tailCards = categoryChannels.size() > 40
                        ? CollectionsKt.<Card>listOf(new Card.Action("all_" + category.getId(), "Ver todos (" + categoryChannels.size() + ")", "📋"))
                        : CollectionsKt.<Card>emptyList();
                List<Card> rowCards = CollectionsKt.plus(cat40, tailCards);
                addRow(rowsList, rowIdList, new Row("cat_" + category.getId(), category.getIconEmoji() + " " + category.getName(), rowCards, null, false));
            }
        }

        // VOD rows after categories: every tab past the first two
        List<Pair<Integer, String>> laterTabs = CollectionsKt.emptyList();
        // With all 14 tabs, remaining is 12 and the tabs at index 2 to 13 are copied. With 3 tabs,
        // only the last one is taken. With 2 or fewer, the list stays empty.
        int remaining = activeTabs.size() - 2;
        if (remaining > 0) {
            if (remaining == 1) {
                laterTabs = CollectionsKt.listOf(CollectionsKt.last(activeTabs));
            } else {
                ArrayList<Pair<Integer, String>> restTabs = new ArrayList<>(remaining);
                laterTabs = restTabs;
                // The indexed loop and the list iterator both copy the same elements from index 2
                // on; the check only picks the cheaper way to walk the list.
                if (activeTabs instanceof RandomAccess) {
                    int size = activeTabs.size();
                    for (int i = 2; i < size; i++) {
                        restTabs.add(activeTabs.get(i));
                    }
                } else {
                    Iterator<Pair<Integer, String>> tabIterator = activeTabs.listIterator(2);
                    while (tabIterator.hasNext()) {
                        restTabs.add(tabIterator.next());
                    }
                }
            }
        }
        for (Pair<Integer, String> tab : laterTabs) {
            int tagInt = tab.getFirst().intValue();
            String tagLabel = tab.getSecond();
            List<Card> vodCards = home.vodRowsById.get(tagInt);
            if (vodCards != null) {
                addRow(rowsList, rowIdList, new Row("vod_" + tagInt, tagLabel, vodCards, null, false));
            } else {
                rowIdList.add("vod_" + tagInt);
            }
        }

        // rowOrder includes the reserved ids, so it can be longer than the rows handed to the
        // adapter.
        home.rowOrder = rowIdList;
        RowAdapter rowAdapter = this.rowAdapter;
        ArrayList<Row> adapterRows = rowAdapter.rows;
        // The adapter list is emptied and refilled in place instead of being replaced, so
        // RowAdapter keeps the same list object.
        adapterRows.clear();
        adapterRows.addAll(rowsList);
        rowAdapter.notifyDataSetChanged();

        // The billboard is set only while nothing has been focused, so a rebuild does not move the
        // billboard away from the card the user is on. With no rows it shows the welcome content.
        if (this.focusedCard == null) {
            Row firstRow = CollectionsKt.firstOrNull(rowsList);
            List<Card> firstCards;
            Card firstCard;
            if (firstRow != null && (firstCards = firstRow.getCards()) != null) {
                firstCard = CollectionsKt.firstOrNull(firstCards);
            } else {
                firstCard = null;
            }
            Card targetCard = firstCard;
            if (targetCard != null) {
                this.showBillboard(targetCard);
            } else {
                this.showBillboard(null);
            }
        }

        HomeController homeFinal = home;
        Job existingJob = homeFinal.loadJob;
        if (existingJob != null) {
            // Cancelling the old job first keeps only one load coroutine running when buildRows
            // runs again.
            existingJob.cancel((CancellationException) null);
        }
        // Launched in the activity's lifecycle scope, so the job is also cancelled when that
        // lifecycle is destroyed.
        homeFinal.loadJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(homeFinal.activity),
                EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new HomeLoadCoroutine(homeFinal));
    }

    public final void showBillboard(Card card) {
        String groupName;
        this.focusedCard = card;
        if (card instanceof Card.Chan) {
            Channel channel = ((Card.Chan) card).getChannel();
            List<Category> categoryList = this.channelRepo.categoriesFlow.getValue();
            Category category = null;
            Iterator<Category> iterator = categoryList.iterator();
            while (iterator.hasNext()) {
                Category next = iterator.next();
                if (Intrinsics.areEqual(next.getId(), channel.getCategory())) {
                    category = next;
                    break;
                }
            }
            // A channel whose category id matches no loaded category gets an empty group name,
            // which the blank filter below then drops.
            groupName = (category == null || (groupName = category.getName()) == null) ? "" : groupName;

            this.billboardLabel.setText("TV AO VIVO");
            this.billboardTitle.setText(channel.getName());
            // Channel number 7 is shown as "Canal 007". Blank parts are removed before joining, so
            // with group "Esportes" and resolution "HD" the meta line reads "Canal 007 · Esportes
            // · HD".
            List<String> metaParts = CollectionsKt.listOf(
                    String.format("Canal %03d", Arrays.copyOf(new Object[]{channel.getNumber()}, 1)),
                    groupName,
                    channel.getResolution());
            ArrayList<String> shownMetaParts = new ArrayList<>();
            for (String part : metaParts) {
                if (!StringsKt.isBlank(part)) shownMetaParts.add(part);
            }
            this.billboardMeta.setText(CollectionsKt.joinToString(shownMetaParts, " · ", "", "", -1, "...", null));

            final Pair<EpgProgram, EpgProgram> now = EpgRepository.getNowAndNext(this.epgRepo, channel.getChid());
            EpgProgram nowProg = now.getFirst();
            EpgProgram nextProg = now.getSecond();
            StringBuilder sb = new StringBuilder();
            // Without a current programme, the channel's own EPG title is shown. A next programme
            // adds a line with its start time, such as "A seguir 21:30: ...", formatted as HH:mm
            // in the device's default locale and time zone.
            sb.append(nowProg != null ? "Agora: " + nowProg.name : channel.getEpgTitle());
            if (nextProg != null) {
                sb.append("\nA seguir " + this.timeFormat.format(new Date(nextProg.startTime)) + ": " + nextProg.name);
            }
            this.billboardDesc.setText(sb.toString());
            this.playButton.setText("▶  Assistir");
            this.infoButton.setText("📋  Ver canais");
            // Channel logos are loaded in logo mode, which pads them and fits them whole instead
            // of cropping them.
            this.loadBillboardImage(channel.getLogoUrl(), true);
            return;
        }
        if (card instanceof Card.Vod) {
            VodTitle title = ((Card.Vod) card).getTitle();
            this.billboardLabel.setText(title.isSeries() ? "SÉRIE" : "FILME");
            this.billboardTitle.setText(title.getName());
            this.billboardMeta.setText(title.getMetaLabel());
            String desc = title.getDescription();
            // A blank description is replaced by a single space, not left empty.
            this.billboardDesc.setText(StringsKt.isBlank(desc) ? " " : desc);
            this.playButton.setText("▶  Assistir");
            this.infoButton.setText("ⓘ  Mais informações");
            String backdrop = title.getBackdrop();
            // The backdrop is preferred, and the poster is used when the backdrop is blank.
            this.loadBillboardImage(StringsKt.isBlank(backdrop) ? title.getPoster() : backdrop, false);
            return;
        }
        if (card instanceof Card.Game) {
            this.billboardLabel.setText("JOGOS DE HOJE");
            Card.Game game = (Card.Game) card;
            this.billboardTitle.setText(game.getBanner().getTitle());
            this.billboardMeta.setText("Tabela com horários e canais");
            this.billboardDesc.setText("Veja os jogos do dia, a competição, o horário e onde assistir.");
            this.playButton.setText("⚽  Ver jogos");
            this.infoButton.setText("ⓘ  Abrir");
            this.loadBillboardImage(game.getBanner().getImage(), false);
            return;
        }
        if (card instanceof Card.Action) {
            this.billboardLabel.setText("");
            Card.Action action = (Card.Action) card;
            this.billboardTitle.setText(action.getLabel());
            this.billboardMeta.setText("");
            this.billboardDesc.setText("");
            this.playButton.setText(action.getIcon() + "  Abrir");
            this.infoButton.setText("📋  Ver canais");
            this.loadBillboardImage(null, false);
            return;
        }
        if (card == null) {
            this.billboardLabel.setText("LUMIRA");
            this.billboardTitle.setText("Bem-vindo");
            this.billboardMeta.setText("");
            this.billboardDesc.setText("Carregando canais e catálogo...");
            this.playButton.setText("▶  TV ao Vivo");
            this.infoButton.setText("📋  Ver canais");
            this.loadBillboardImage(null, false);
            return;
        }
        // Reached only by a card that is not null and is none of the four types handled above.
        throw new NoWhenBranchMatchedException();
    }

    public final void loadBillboardImage(String url, boolean isLogo) {
        ImageView imageView = this.billboardImage;
        if (url != null && !StringsKt.isBlank(url)) {
            // 40 dp converted to pixels: at density 2.0 the padding is 80 px on every side.
            // Non-logo images get zero padding and are cropped to fill the view.
            int padding = isLogo ? (int) (40 * imageView.getResources().getDisplayMetrics().density) : 0;
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(isLogo
                    ? ImageView.ScaleType.FIT_CENTER
                    : ImageView.ScaleType.CENTER_CROP);
            Glide.with(imageView).load(url).into(imageView);
        } else {
            // For a null or blank URL, Glide's pending request for the view is cleared and the
            // drawable removed, so an earlier load cannot fill the billboard afterwards.
            Glide.with(imageView).clear(imageView);
            imageView.setImageDrawable(null);
        }
    }

    @Override
    public final String channelSubtitle(Card.Chan chanCard) {
        // Returns the name of the programme airing now, or an empty string when the EPG has no
        // current programme or it has no name.
        Pair<EpgProgram, EpgProgram> nowNext = EpgRepository.getNowAndNext(this.epgRepo, chanCard.getChannel().getChid());
        EpgProgram nowProg = nowNext.getFirst();
        String epgName = nowProg != null ? nowProg.name : null;
        return epgName == null ? "" : epgName;
    }

    @Override
    public final int watchedPercent(Card.Vod vod) {
        VodTitle title = vod.getTitle();
        // For a series, the episode id comes from the repository's last-episode record for the
        // title. For a film, it is the id of the first episode, or 0 when there are no episodes.
        long episodeId = title.isSeries()
                ? this.vodRepo.getLastEpisode(title.getChid())
                : (CollectionsKt.firstOrNull(title.getEpisodes()) != null
                        ? ((VodEpisode) CollectionsKt.firstOrNull(title.getEpisodes())).getId() : 0L);
        // -1 means there is no episode to report progress for; any other result comes straight
        // from getProgressPercent.
        if (episodeId == 0L) return -1;
        return this.vodRepo.getProgressPercent(episodeId);
    }

    @Override
    public final void onCardFocus(Card card) {
        this.showBillboard(card);
    }

    @Override
    public final void onCardClick(Card card) {
        ObjectAdapter navigator = this.navigator;
        // The activity used here is the navigator's target, not the activity field, so navigation
        // goes through whatever the navigator points at.
        MainActivity activity = (MainActivity) navigator.target;
        if (card instanceof Card.Chan) {
            Channel channel = ((Card.Chan) card).getChannel();
            activity.selectChannel(channel);
            return;
        }
        if (card instanceof Card.Vod) {
            VodTitle title = ((Card.Vod) card).getTitle();
            // The whole VodTitle is passed in the "title" extra for the detail screen to read.
            activity.startActivity(new Intent(activity, VodDetailActivity.class).putExtra("title", title));
            return;
        }
        if (card instanceof Card.Game) {
            activity.startActivity(new Intent(activity, GamesActivity.class));
            return;
        }
        if (card instanceof Card.Action) {
            Card.Action action = (Card.Action) card;
            // "guide" opens the category view with no category. "all_12" opens category "12". Ids
            // starting with "vodtag_" are passed through whole. Any other action id does nothing.
            if (Intrinsics.areEqual(action.getId(), "guide")) {
                navigator.openCategory(null);
            } else if (StringsKt.startsWith(action.getId(), "all_", false)) {
                navigator.openCategory(StringsKt.removePrefix(action.getId(), "all_"));
            } else if (StringsKt.startsWith(action.getId(), "vodtag_", false)) {
                navigator.openVodKind(action.getId());
            }
            return;
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Replaces [row] if it is already shown; otherwise inserts it at the position
     * given by the saved [rowOrder], or appends it when it has no saved position.
     */
    public static final void upsertRow(HomeController homeController, Row row) {
        RecyclerView recyclerView = homeController.rowsView;
        RowAdapter rowAdapter = homeController.rowAdapter;
        // A negative index means the row is not shown yet.
        int indexOfRow = rowAdapter.indexOfRow(row.getId());
        ArrayList<Row> rows = rowAdapter.rows;
        if (indexOfRow >= 0) {
            int rowIndex = rowAdapter.indexOfRow(row.getId());
            if (rowIndex >= 0) {
                // An existing row is replaced in place, so its position does not change.
                rows.set(rowIndex, row);
                rowAdapter.notifyItemChanged(rowIndex);
                return;
            }
            return;
        }
        int orderIndex = homeController.rowOrder.indexOf(row.getId());
        // An id missing from rowOrder has no planned place, so the row is put at the end of the
        // list.
        if (orderIndex < 0) {
            int position = RangesKt.coerceIn(rows.size(), 0, rows.size());
            rows.add(position, row);
            rowAdapter.notifyItemInserted(position);
            return;
        }

        // Ids of the rows shown right now; only these count when working out the insert position.
        List<Row> currentRows = CollectionsKt.toList(rows);
        ArrayList<String> shownIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(currentRows, 10));
        Iterator<Row> it = currentRows.iterator();
        while (it.hasNext()) {
            shownIds.add(it.next().getId());
        }
        Set<String> shownIdSet = CollectionsKt.toSet(shownIds);

        // The position is the number of rows in the planned order that come before this one and
        // are already shown. Example: order [continue, games, vod_101, vod_102] with continue and
        // vod_102 shown; inserting vod_101 counts continue but not games, so it goes at position
        // 1.
        int count = 0;
        for (int i = 0; i < orderIndex; i++) {
            if (shownIdSet.contains(homeController.rowOrder.get(i))) {
                count++;
            }
        }

        int position = RangesKt.coerceIn(count, 0, rows.size());
        rows.add(position, row);
        rowAdapter.notifyItemInserted(position);
        // The list is scrolled back to the top only when it does not hold focus, so a user
        // browsing the rows is not moved.
        if (!recyclerView.hasFocus()) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Appends [row] to [rows] and its id to [rowIds].
     */
    public static final void addRow(ArrayList<Row> rows, ArrayList<String> rowIds, Row row) {
        // Rows and ids are added together, keeping rowOrder's order the same as the built rows.
        rows.add(row);
        rowIds.add(row.getId());
    }
}
