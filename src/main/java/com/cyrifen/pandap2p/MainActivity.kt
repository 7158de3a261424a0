/*
 * Runs the live TV screen. It sends the user to Login when there is no saved auth or credentials,
 * then builds the views, the channel and EPG repositories, the hybrid source resolver, the player
 * and the MDM client, observes their flows and starts from the channel cache. Key presses, clicks
 * and remote commands lead to selectChannel, which records the channel and calls
 * playChannelStream; that resets the resolver and hands it the channel's candidate sources. State
 * shared across these paths includes activeChannel, isGuideVisible, the "blocked" preference and
 * the P2pController singleton engine. onPause stops playback and onResume starts it again for the
 * active channel.
 */
package com.cyrifen.pandap2p

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.data.DeviceInfo
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyrifen.pandap2p.api.model.AuthInfo
import com.cyrifen.pandap2p.mdm.RemoteCommand
import com.cyrifen.pandap2p.model.Category
import com.cyrifen.pandap2p.model.Channel
import com.nordadex.tv.VodActivity
import com.tvbus.engine.TVCore

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import session.Session
import app.actions.AsyncActionJob
import app.actions.AuthSyncJob
import app.actions.MainStartupJob
import app.actions.RemoteCommandJob
import app.data.AppLog
import app.data.AppUpdater
import app.data.SettingsStore
import app.repo.VodRepository
import app.repo.ChannelRepository
import app.repo.BannerRepository
import app.repo.EpgRepository
import app.repo.refresh
import app.tasks.BackgroundTask
import result.ApiClient
import result.Fail
import result.Ok
import app.hybrid.EngineConfig
import app.hybrid.ErrorState
import app.hybrid.HybridResolver
import app.hybrid.P2pController
import app.hybrid.ServerReady
import app.hybrid.SourceError
import app.hybrid.Starting
import playerstate.PlayerController
import app.mdm.MdmClient
import ui.CategoryAdapter
import ui.ChannelAdapter
import app.home.DialogHelper
import app.home.HomeController
import app.layout.ObjectAdapter

/**
 * Non-private members can be used by the startup, auth and command jobs, which all receive this
 * activity.
 */
class MainActivity : AppCompatActivity() {

    lateinit var session: Session
    lateinit var settings: SettingsStore
    private lateinit var api: ApiClient

    val TAG = "Main"

    /**
     * Time of the last Back press on the home screen; a second press within 2000 ms of it closes
     * the activity.
     */
    private var backPressedTime: Long = 0L

    lateinit var mdm: MdmClient
    /**
     * These are only set when onCreate gets past the auth gate, so lifecycle callbacks check
     * ::piTvPlayer.isInitialized before using the player, resolver or MDM client.
     */
    lateinit var piTvPlayer: PlayerController
    lateinit var hybridResolver: HybridResolver
    lateinit var repository: ChannelRepository
    lateinit var epg: EpgRepository
    lateinit var home: HomeController

    // XML UI Layers
    lateinit var layoutLoading: LinearLayout
    lateinit var tvLoadingStatus: TextView
    lateinit var layoutError: LinearLayout
    private lateinit var tvErrorMessage: TextView
    private lateinit var btnRetry: TextView
    private lateinit var layoutOsd: FrameLayout
    private lateinit var tvCurrentChannelHeader: TextView
    lateinit var tvP2PStats: TextView
    private lateinit var tvOsdEpgTitle: TextView
    private lateinit var tvOsdEpgNext: TextView
    private lateinit var pbEpgProgress: ProgressBar
    lateinit var btnAspectRatio: TextView
    private lateinit var btnToggleGuide: TextView
    private lateinit var layoutGuide: LinearLayout
    private lateinit var rvCategories: RecyclerView
    private lateinit var rvChannels: RecyclerView
    private lateinit var tvSelectedCategoryTitle: TextView
    private lateinit var tvNumberInput: TextView
    private lateinit var layoutBlocked: LinearLayout
    private lateinit var tvBlockedReason: TextView

    // Adapters
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var channelAdapter: ChannelAdapter

    private lateinit var playerView: PlayerView

    /**
     * The last selected channel. It is kept while home is shown or playback is paused, so retry,
     * unblock, onResume and hideHome(true) can replay it.
     */
    var activeChannel: Channel? = null
    /**
     * Tracks whether layoutGuide is shown. Only toggleGuide and showHome change it, and it decides
     * what clicks, D-pad keys and the OSD hide timer do.
     */
    private var isGuideVisible = false
    /**
     * Digits typed on the remote, at most 4, turned into a channel number by commitNumberInput.
     */
    private val numberBuffer = StringBuilder()
    /**
     * Main-thread handler for the OSD hide, the number commit and the 30 s EPG tick; onDestroy
     * clears every pending message.
     */
    val osdHandler = Handler(Looper.getMainLooper())
    /**
     * Does nothing while the guide is open, so the OSD is never hidden underneath it.
     */
    private val hideOsdRunnable = Runnable { if (!isGuideVisible) layoutOsd.visibility = View.GONE }
    private val numberRunnable = Runnable { commitNumberInput() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        session = Session.get(this)
        settings = SettingsStore(this)

        // Gate de autenticação: se não houver sessão autenticada nem credenciais do
        // dispositivo, manda para o Login e encerra esta instância.
        val savedAuth = session.auth.value
        // Continues only if the saved auth succeeded or the session still holds credentials to log
        // in again; otherwise Login replaces this screen.
        if ((savedAuth == null || !savedAuth.isSuccess) && !session.hasCredentials()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }

        // Recreated (e.g. at another interface size) while a channel played: that channel plays again.
        savedInstanceState?.takeIf { it.containsKey("play_chid") }?.let { intent.putExtra("play_chid", it.getInt("play_chid")) }
        // Hides the system bars before the layout is set, and again on focus and configuration
        // changes.
        applyImmersiveMode()
        setContentView(R.layout.activity_pitv_main)

        // Order matters: initViews must come first because initServices sets playerView and
        // btnAspectRatio, initAdapters reads repository, observeAll and bootstrap call
        // refreshGuide which needs both adapters, and bootstrap runs last.
        api = ApiClient(this)
        initViews()
        adjustResponsiveLayout()
        initServices()
        initAdapters()
        initHome()
        observeAll()
        bootstrap()
    }

    /**
     * Sets the guide panel width to 24% of the screen width, kept between 220 dp and 300 dp.
     * Example: 1920 px at density 2 gives 460 px, inside 440..600, so 460 is used; 1280 px at
     * density 1 gives 307 px, which is clamped to 300.
     */
    private fun adjustResponsiveLayout() {
        val displayMetrics = resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val density = displayMetrics.density

        // 24% da largura da tela, limitado entre 220dp e 300dp
        val idealWidth = (screenWidth * 0.24f).toInt()

        val minWidth = (220 * density).toInt()
        val maxWidth = (300 * density).toInt()
        val finalWidth = idealWidth.coerceIn(minWidth, maxWidth)

        val params = layoutGuide.layoutParams
        // Without layout params there is nothing to resize, and the panel keeps its XML width.
        if (params != null) {
            params.width = finalWidth
            layoutGuide.layoutParams = params
        }
    }

    /**
     * Re-hides the bars and recomputes the guide width for the new screen size without recreating
     * the activity.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyImmersiveMode()
        adjustResponsiveLayout()
    }

    /**
     * Lets content draw behind the system bars and hides them; a swipe shows them only for a
     * moment.
     */
    private fun applyImmersiveMode() {
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    private fun initViews() {
        playerView = findViewById(R.id.playerView)
        layoutLoading = findViewById(R.id.layoutLoading)
        tvLoadingStatus = findViewById(R.id.tvLoadingStatus)
        layoutError = findViewById(R.id.layoutError)
        tvErrorMessage = findViewById(R.id.tvErrorMessage)
        btnRetry = findViewById(R.id.btnRetry)
        layoutOsd = findViewById(R.id.layoutOsd)
        tvCurrentChannelHeader = findViewById(R.id.tvCurrentChannelHeader)
        tvP2PStats = findViewById(R.id.tvP2PStats)
        tvOsdEpgTitle = findViewById(R.id.tvOsdEpgTitle)
        tvOsdEpgNext = findViewById(R.id.tvOsdEpgNext)
        pbEpgProgress = findViewById(R.id.pbEpgProgress)
        btnAspectRatio = findViewById(R.id.btnAspectRatio)
        btnToggleGuide = findViewById(R.id.btnToggleGuide)
        layoutGuide = findViewById(R.id.layoutGuide)
        rvCategories = findViewById(R.id.rvCategories)
        rvChannels = findViewById(R.id.rvChannels)
        tvSelectedCategoryTitle = findViewById(R.id.tvSelectedCategoryTitle)
        tvNumberInput = findViewById(R.id.tvNumberInput)
        layoutBlocked = findViewById(R.id.layoutBlocked)
        tvBlockedReason = findViewById(R.id.tvBlockedReason)

        // Listeners para alternância de UI OSD
        findViewById<View>(R.id.rootView).setOnClickListener {
            // A tap closes the guide if it is open, otherwise it shows the OSD for its timeout.
            if (isGuideVisible) toggleGuide(false) else showOsdTemporarily()
        }
        playerView.setOnClickListener {
            if (isGuideVisible) toggleGuide(false) else showOsdTemporarily()
        }

        btnAspectRatio.setOnClickListener {
            // Cycles through the resize modes and wraps around: with 4 modes, index 3 goes to 0.
            // The index is saved under "aspect_mode", which initServices, onResume and SET_SETTING
            // read again.
            val nextIndex = (piTvPlayer.selectedIndex + 1) % piTvPlayer.resizeModes.size
            val modeName = piTvPlayer.applyResizeMode(nextIndex, playerView)
            settings.prefs.edit().putInt("aspect_mode", nextIndex).apply()
            btnAspectRatio.text = "📐 $modeName"
            showOsdTemporarily()
        }

        btnToggleGuide.setOnClickListener { toggleGuide(!isGuideVisible) }

        btnRetry.setOnClickListener {
            // Retry replays the active channel; with no channel it only hides the error.
            layoutError.visibility = View.GONE
            activeChannel?.let { playChannelStream(it) }
        }

        findViewById<View>(R.id.btnOpenSettings).setOnClickListener { openSettings() }
        findViewById<View>(R.id.btnOpenVod).setOnClickListener { openVod() }
        findViewById<View>(R.id.btnOsdVod).setOnClickListener { openVod() }
        findViewById<View>(R.id.btnOsdHome).setOnClickListener { showHome() }
        findViewById<View>(R.id.btnGuideHome).setOnClickListener { showHome() }
    }

    private fun initServices() {
        // Inicializa os serviços
        repository = ChannelRepository(
            this,
            api,
            { session.credentials() }
        )
        epg = EpgRepository(this, api)

        // Resolvedor híbrido de fontes
        val timeoutMs = settings.prefs.getInt("p2p_timeout_sec", 20) * 1000L
        hybridResolver = HybridResolver(timeoutMs)

        // Controlador do Player Media3
        val bufferSec = settings.prefs.getInt("player_buffer_sec", 15)
        piTvPlayer = PlayerController(this, bufferSec)

        playerView.player = piTvPlayer.player
        playerView.useController = false // Usamos OSD personalizado
        // The player view first takes the controller's current mode; the next line then applies
        // the saved index (default 0) and shows the returned name on the button.
        playerView.resizeMode = piTvPlayer.resizeModes[piTvPlayer.selectedIndex].first

        val modeName = piTvPlayer.applyResizeMode(settings.prefs.getInt("aspect_mode", 0), playerView)
        btnAspectRatio.text = "📐 $modeName"

        // Inicializa cliente MDM
        mdm = MdmClient(this, session, settings)
        // The updater calls this before a download starts so that playback stops; onDestroy clears
        // it so no destroyed activity is called.
        AppUpdater.beforeDownloadCallback = { stopPlaybackForUpdate() }
    }

    private fun initAdapters() {
        // Categorias
        categoryAdapter = CategoryAdapter(repository.categoriesState.value) { onCategorySelected(it) }
        rvCategories.layoutManager = LinearLayoutManager(this)
        rvCategories.adapter = categoryAdapter

        // Canais
        channelAdapter = ChannelAdapter(
            onChannelSelected = { onChannelSelected(it) },
            onFavoriteToggled = { onChannelFavoriteToggled(it) },
            programmeNow = { EpgRepository.getNowAndNext(epg, it.chid).first?.name ?: it.epgTitle }
        )
        rvChannels.layoutManager = LinearLayoutManager(this)
        rvChannels.adapter = channelAdapter
    }

    private fun initHome() {
        home = HomeController(
            this,
            findViewById<View>(R.id.layoutHome),
            repository,
            epg,
            VodRepository.get(this),
            BannerRepository.get(this),
            session,
            ObjectAdapter(this)
        )
    }

    private fun observeAll() {
        // Each collection lasts as long as lifecycleScope, and every category or channel emission
        // rebuilds the guide.
        lifecycleScope.launch { repository.categoriesState.collect { refreshGuide() } }
        lifecycleScope.launch { repository.channelsFlow.collect { refreshGuide() } }
        // A channel asked for by "play_chid" plays once this screen is resumed and the list has it.
        lifecycleScope.launch { repeatOnLifecycle(Lifecycle.State.RESUMED) { repository.channelsFlow.collect { playRequestedChannel() } } }
        // Every non-null auth value starts the P2P engine; startEngineFrom returns early when the
        // same endpoint is already running, and a null value is ignored.
        lifecycleScope.launch { session.auth.collect { info -> if (info != null) startEngineFrom(info) } }
        // resolver, engine, P2P stats, player state, video quality, MDM commands, support replies
        for (job in 3..9) lifecycleScope.launch { MainStartupJob(job, this@MainActivity).run() }
    }

    /**
     * Returns false before initHome runs, so early callers treat the screen as live TV.
     */
    fun isHomeVisible(): Boolean = ::home.isInitialized && home.root.visibility == View.VISIBLE

    /**
     * Hides the home screen. With playLast it replays activeChannel or, if there is none,
     * resumeLastChannel picks one. The root is hidden first because resumeLastChannel does nothing
     * while home is visible.
     */
    fun hideHome(playLast: Boolean) {
        if (!isHomeVisible()) return
        home.root.visibility = View.GONE
        // Stops the home screen's pending load so it does not update a hidden view.
        home.loadJob?.cancel()
        if (playLast) {
            activeChannel?.let {
                // A blocked device stays on the block screen, as in selectChannel.
                if (settings.prefs.getBoolean("blocked", false)) return showBlocked(settings.prefs.getString("blocked_reason", "") ?: "")
                playChannelStream(it)
                showOsdTemporarily()
            } ?: resumeLastChannel()
        }
    }

    /**
     * Shows home over live TV. It stops the player and the resolver but keeps activeChannel, so
     * leaving home can replay it; the P2P engine is not reset here.
     */
    private fun showHome() {
        if (!::home.isInitialized) return

        // Para o player e o resolvedor ao entrar na home
        if (::piTvPlayer.isInitialized) {
            piTvPlayer.reset()
            hybridResolver.stop()
        }
        // Reported state for the MDM client while the home screen is shown.
        if (::mdm.isInitialized) mdm.playerState = "home"
        osdHandler.removeCallbacks(hideOsdRunnable)
        layoutOsd.visibility = View.GONE
        layoutGuide.visibility = View.GONE
        isGuideVisible = false
        layoutLoading.visibility = View.GONE
        layoutError.visibility = View.GONE

        // Reloads the home content each time it is shown.
        home.refresh()
    }

    /**
     * Carrega os canais do cache em disco (se houver), monta a UI e autentica
     * no servidor em background.
     */
    private fun bootstrap() {
        // May launch the forced update job first; the cache and home screen still load after it.
        checkBootstrapPolicy()
        var channelsShown = false
        try {
            // A cache that fails to parse is logged and treated as missing, which leaves
            // channelsShown false so the loading overlay appears during the sync.
            if (repository.cacheFile.exists()) {
                repository.loadFromCache(repository.cacheFile.readText())
                AppLog.info("Channels", "Canais carregados do cache: ${repository.channelsState.value.size}")
                channelsShown = true
            }
        } catch (e: Exception) {
            AppLog.warn("Channels", "Cache de canais inválido: ${e.message}")
        }

        // Old update downloads are removed on the IO dispatcher so disk work stays off the main
        // thread.
        lifecycleScope.launch(Dispatchers.IO) {
            AppUpdater.cleanupDownloads(this@MainActivity)
        }

        refreshGuide()
        // The app always opens on the home screen, even when cached channels exist.
        showHome()

        // Tick a cada 30s que atualiza o progresso do EPG no OSD.
        osdHandler.postDelayed(epgTickRunnable, 30_000)

        // The block state is stored in preferences, so a blocked device is blocked again after a
        // restart.
        if (settings.prefs.getBoolean("blocked", false)) showBlocked(settings.prefs.getString("blocked_reason", "") ?: "")

        lifecycleScope.launch {
            // The overlay covers the wait only when there was no cache to show; it is hidden once
            // the sync job's run returns.
            if (!channelsShown) layoutLoading.visibility = View.VISIBLE
            AuthSyncJob(this@MainActivity, false).run(this)
            layoutLoading.visibility = View.GONE
        }
    }

    /**
     * Updates the OSD's EPG progress for the active channel and re-posts itself every 30 s until
     * onDestroy clears the handler. Property initializers run during construction, before
     * onCreate, so this exists when bootstrap posts it.
     */
    private val epgTickRunnable = object : Runnable {
        override fun run() {
            activeChannel?.let { updateEpgOsd(it) }
            osdHandler.postDelayed(this, 30_000)
        }
    }

    /**
     * Compares the installed version with the updater's minimum. Example: minimum 12 with version
     * 10 launches the forced update job and skips the message. If the package lookup throws, the
     * version counts as 1, so any minimum above 1 forces the job.
     */
    private fun checkBootstrapPolicy() {
        val minVersion = AppUpdater.minVersionCode
        val currentVersion = try {
            packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (_: Exception) {
            1
        }
        if (minVersion > currentVersion) {
            // Versão abaixo da mínima exigida: força a atualização
            lifecycleScope.launch { MainStartupJob(1, this@MainActivity).run() }
            return
        }
        // A non-blank bootstrap message is shown once as a long toast.
        if (!AppUpdater.bootstrapMessage.isBlank()) {
            Toast.makeText(this, AppUpdater.bootstrapMessage, Toast.LENGTH_LONG).show()
        }
    }

    /** Faz o fluxo de autenticação. */
    suspend fun authenticate(): AuthInfo? {
        // In "code" mode the device's activation code is sent on the IO dispatcher; any other mode
        // logs in with the saved username and password.
        val authMode = session.loginMode()
        val res = if (authMode == "code") {
            val baseUrl = session.getServer()
            val clientId = session.clientId()
            val deviceId = DeviceInfo.activationCode(this)
            withContext(Dispatchers.IO) { api.activateCode(baseUrl, deviceId, clientId) }
        } else {
            api.login(session.getServer(), session.clientId(), session.username(), session.password())
        }
        // On success the auth is saved to the session and returned. On failure null is returned,
        // so callers such as SET_SERVER skip starting the engine.
        return when (res) {
            is Ok -> {
                session.saveAuth(res.value)
                res.value
            }
            is Fail -> {
                AppLog.warn(TAG, "Auth falhou: ${res.message} (http=${res.httpStatus}, code=${res.code})")
                // A server answer, for example HTTP 401 with any code other than -1, counts as
                // rejected credentials: the saved auth is cleared and Login replaces this screen.
                // A status outside 200..499 or a code of -1 keeps the saved data and only shows a
                // toast.
                if (res.httpStatus in 200..499 && res.code != -1) {
                    // Credenciais recusadas pelo servidor: limpa a autenticação salva
                    session.prefs.edit().remove("auth_json").remove("auth_at").apply()
                    // Setting null reaches the auth collector in observeAll, which ignores null
                    // values.
                    session.auth.value = null
                    startActivity(Intent(this@MainActivity, LoginActivity::class.java).putExtra("message", res.message))
                    finish()
                } else {
                    // Falha de rede: mantém os dados salvos
                    Toast.makeText(this@MainActivity, "Sem conexão com o servidor; usando dados salvos", Toast.LENGTH_LONG).show()
                }
                null
            }
        }
    }

    /**
     * Runs one MDM command by its type. Most branches report the outcome through mdm.report;
     * REAUTH, RELOAD_CHANNELS and CLEAR_CACHE hand the command to a RemoteCommandJob and do not
     * report here; unknown types are reported as "unsupported".
     */
    fun handleCommand(command: RemoteCommand) {
        AppLog.info(TAG, "Executando comando ${command.type}")
        when (command.type) {
            "LOGOUT" -> {
                // The report is made before session.logout clears the session; the new task flags
                // leave nothing of this task to return to.
                mdm.report(command)
                session.logout()
                P2pController.INSTANCE.release()
                startActivity(
                    Intent(this, LoginActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                finish()
            }
            "REAUTH" -> lifecycleScope.launch { RemoteCommandJob(1, this@MainActivity, command).run() }
            "RESTART_ENGINE" -> {
                // Releases the engine, starts it again from the current auth if there is one, and
                // replays the active channel unless the device is blocked.
                P2pController.INSTANCE.release()
                session.auth.value?.let { startEngineFrom(it) }
                activeChannel?.let { if (!settings.prefs.getBoolean("blocked", false)) playChannelStream(it) }
                mdm.report(command)
            }
            "SET_SETTING", "SET_SETTINGS" -> {
                // applyRemoteSettings returns the keys it changed. Only the P2P timeout and aspect
                // mode are applied here at once; other keys take effect where they are next read.
                // The report lists the changed keys joined by commas.
                val changed = settings.applyRemoteSettings(command.payload)
                if ("p2p_timeout_sec" in changed) {
                    hybridResolver.timeoutMillis = settings.prefs.getInt("p2p_timeout_sec", 20) * 1000L
                }
                if ("aspect_mode" in changed) {
                    btnAspectRatio.text = "📐 " + piTvPlayer.applyResizeMode(settings.prefs.getInt("aspect_mode", 0), playerView)
                }
                mdm.report(command, "ok", changed.joinToString(","))
            }
            "LOGS" -> {
                // Takes the log entries now; the BackgroundTask runs on the MDM client's scope,
                // and the report does not wait for it.
                val logs = AppLog.getEntries()
                mdm.scope.launch { BackgroundTask(mdm, logs, 5)(null) }
                mdm.report(command)
            }
            "PING" -> mdm.report(command, "ok", "pong")
            "BLOCK" -> {
                // The flag and reason are stored, so bootstrap blocks the device again after a
                // restart; showBlocked reads the reason back from preferences.
                settings.prefs.edit().putBoolean("blocked", true).apply()
                settings.setBlockedReason(command.str("reason") ?: "")
                showBlocked(settings.prefs.getString("blocked_reason", "") ?: "")
                mdm.report(command)
            }
            "UPDATE_APK" -> {
                // Either value may be null; both go to the update job unchanged, and the command
                // is reported without waiting for the job.
                val url = command.str("url")
                val text = command.str("text")
                lifecycleScope.launch { AsyncActionJob(2, this@MainActivity, url, text)() }
                mdm.report(command)
            }
            "PLAY_CHANNEL" -> {
                // Looks the channel up by "channel_id" first, then by "number", then by "chid";
                // the first non-null result is used. Example: a payload with only number 12 plays
                // channel 12.
                val channel = command.str("channel_id")?.let { repository.findChannelById(it) }
                    ?: command.int("number")?.let { repository.findChannelByNumber(it) }
                    ?: command.int("chid")?.let { repository.findChannelByNumber(it) }
                if (channel != null) {
                    selectChannel(channel)
                    mdm.report(command)
                } else {
                    mdm.report(command, "error", "canal não encontrado")
                }
            }
            "RELOAD_CHANNELS" -> lifecycleScope.launch { RemoteCommandJob(0, this@MainActivity, command).run() }
            "UNBLOCK" -> {
                // Clears the stored flag and reason, hides the block screen and replays the active
                // channel.
                settings.prefs.edit().putBoolean("blocked", false).apply()
                settings.setBlockedReason("")
                layoutBlocked.visibility = View.GONE
                activeChannel?.let { playChannelStream(it) }
                mdm.report(command)
            }
            "CLEAR_LOG" -> {
                // The entries are cleared under a lock on the AppLog class.
                synchronized(AppLog::class.java) {
                    AppLog.entries.clear()
                }
                mdm.report(command)
            }
            "MESSAGE" -> {
                // Title and style have defaults; the text comes from "text", else "message", else
                // empty. Only the style "toast" gives a toast, any other value shows a dialog.
                val title = command.str("title") ?: "Mensagem do operador"
                val text = command.str("text") ?: command.str("message") ?: ""
                val style = command.str("style") ?: "dialog"
                if (style == "toast") {
                    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
                } else {
                    DialogHelper.showMessageDialog(this, title, text, "OK", null)
                }
                mdm.report(command)
            }
            "CLEAR_CACHE" -> lifecycleScope.launch { RemoteCommandJob(2, this@MainActivity, command).run() }
            "RESTART" -> {
                // The report must come first because exit(0) ends the process at once; the launch
                // intent is started just before that so the app opens again.
                mdm.report(command)
                val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
                launchIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                if (launchIntent != null) startActivity(launchIntent)
                Runtime.getRuntime().exit(0)
            }
            "SET_SERVER" -> {
                // Server and client_id change only when given and non-blank; mdm_server is written
                // whenever its key is present, as an empty string if its value is null.
                val changed = ArrayList<String>()
                command.str("server")?.takeIf { !it.isBlank() }?.let {
                    session.setServer(it)
                    changed.add("server")
                }
                if (command.payload.containsKey("mdm_server")) {
                    session.setMdmServer(command.str("mdm_server") ?: "")
                    changed.add("mdm_server")
                }
                command.str("client_id")?.takeIf { !it.isBlank() }?.let {
                    session.setClientId(it)
                    changed.add("client_id")
                }
                mdm.report(command, "ok", changed.joinToString(","))
                // Only a new server or client_id leads to a new login, engine start and channel
                // refresh; the MDM connection is restarted in every case.
                if ("server" in changed || "client_id" in changed) {
                    lifecycleScope.launch {
                        authenticate()?.let { startEngineFrom(it) }
                        repository.refresh()
                    }
                }
                mdm.scope.launch { mdm.reconnect() }
            }
            else -> mdm.report(command, "unsupported")
        }
    }

    /**
     * Rebuilds the guide from the repository: VOD buttons follow the account's VOD access, and the
     * category comes from the saved id (default "all"), else the first category. With no
     * categories the title reads "CANAIS" and the channels for "all" are shown.
     */
    fun refreshGuide() {
        // Recupera os acessos da conta
        val vodEnabled = VodRepository.get(this).isVodEnabled()
        findViewById<View>(R.id.btnOpenVod).visibility = if (vodEnabled) View.VISIBLE else View.GONE
        findViewById<View>(R.id.btnOsdVod).visibility = if (vodEnabled) View.VISIBLE else View.GONE

        categoryAdapter.categories = repository.categoriesState.value
        categoryAdapter.notifyDataSetChanged()

        val lastCategoryId = repository.prefs.getString("last_category_id", "all") ?: "all"
        val selectedCategory = repository.categoriesState.value.find { it.id == lastCategoryId } ?: repository.categoriesState.value.firstOrNull()

        tvSelectedCategoryTitle.text = (selectedCategory?.name ?: "Canais").uppercase()
        // The focused row's position is taken before the data is replaced and focused again after
        // a post, once the rows are bound.
        val focusedRow = rvChannels.focusedChild?.let { rvChannels.getChildAdapterPosition(it) }
        channelAdapter.channels = repository.getChannelsByCategory(selectedCategory?.id ?: "all")
        activeChannel?.id?.let { channelAdapter.selectedId = it }
        channelAdapter.notifyDataSetChanged()
        // A row that had the focus (e.g. its ★ just toggled) keeps it once the rows are bound again.
        focusedRow?.let { pos -> rvChannels.post { (rvChannels.findViewHolderForAdapterPosition(pos)?.itemView ?: rvChannels).requestFocus() } }
    }

    /**
     * Does nothing while a channel is active or home is visible. Otherwise it plays the saved last
     * channel when "resume_last" (default true) is on and that channel still exists, else the
     * first channel; an empty list plays nothing.
     */
    fun resumeLastChannel() {
        if (activeChannel != null || isHomeVisible()) return
        val channels = repository.channelsFlow.value
        if (channels.isNotEmpty()) {
            val resume = settings.prefs.getBoolean("resume_last", true)
            val lastId = if (resume) repository.prefs.getString("last_channel_id", null) else null
            val lastChannel = lastId?.let { repository.findChannelById(it) }

            selectChannel(lastChannel ?: channels.first())
        }
    }

    // --- Interação ---
    private fun onCategorySelected(cat: Category) {
        // The category is saved so refreshGuide selects it again on the next rebuild.
        repository.prefs.edit().putString("last_category_id", cat.id).apply()
        tvSelectedCategoryTitle.text = cat.name.uppercase()

        channelAdapter.channels = repository.getChannelsByCategory(cat.id)
        activeChannel?.id?.let { channelAdapter.selectedId = it }
        channelAdapter.notifyDataSetChanged()
        // Each new category starts its list at the top.
        rvChannels.scrollToPosition(0)
    }

    private fun onChannelSelected(ch: Channel) {
        selectChannel(ch)
        // Closing the guide also shows the OSD with the new channel's details.
        toggleGuide(false)
    }

    private fun onChannelFavoriteToggled(ch: Channel) {
        val favorite = !ch.isFavorite
        val prefs = repository.prefs
        // The stored set is copied before it is changed; a set returned by SharedPreferences must
        // not be modified.
        val favorites = prefs.getStringSet("favorites", emptySet())?.let { LinkedHashSet(it) } ?: LinkedHashSet()
        if (favorite) favorites.add(ch.id) else favorites.remove(ch.id)
        prefs.edit().putStringSet("favorites", favorites).apply()
        // Reemite a lista com uma cópia do canal alterado: uma lista igual não notificaria os observadores
        repository.channelsState.value = repository.channelsState.value.map { if (it.id == ch.id) it.copy(isFavorite = favorite) else it }
    }

    /**
     * Makes ch the active channel: it leaves home without replaying, saves the channel as the last
     * one, marks its row, updates the header and EPG OSD, and tells the MDM client. Example
     * header: number 7 named "News" shows "007 · News". A blocked device records the channel but
     * shows the block screen instead of playing.
     */
    fun selectChannel(ch: Channel) {
        if (isHomeVisible()) hideHome(false)
        activeChannel = ch
        repository.prefs.edit().putString("last_channel_id", ch.id).apply()

        channelAdapter.selectedId = ch.id
        channelAdapter.notifyDataSetChanged()

        tvCurrentChannelHeader.text = String.format("%03d · %s", ch.number, ch.name)
        updateEpgOsd(ch)

        mdm.currentChannelId = ch.id
        mdm.currentChannelName = ch.name
        settings.prefs.edit().putString("last_channel_name", ch.name).apply()
        settings.prefs.edit().putInt("last_channel_chid", ch.chid).apply()

        if (settings.prefs.getBoolean("blocked", false)) {
            showBlocked(settings.prefs.getString("blocked_reason", "") ?: "")
            return
        }

        playChannelStream(ch)
        showOsdTemporarily()
    }

    /** Dispara o fluxo híbrido de resolução e reprodução para um canal. */
    private fun playChannelStream(ch: Channel) {
        layoutError.visibility = View.GONE

        // The timeout is read again on each play, so a changed setting applies to the next
        // channel.
        hybridResolver.timeoutMillis = settings.prefs.getInt("p2p_timeout_sec", 20) * 1000L

        val resolver = hybridResolver
        // Clears the resolver's state from the previous channel: jobs cancelled, generation
        // incremented, new candidate list, index, retry count and last error reset. Only then does
        // tryNextSource start.
        resolver.cancelJobs()
        resolver.generation++
        resolver.sources = ch.getCandidateAddresses()
        resolver.sourceIndex = -1
        resolver.retryCount = 0
        resolver.lastError = null
        AppLog.info(
            "HybridResolver",
            "Canal ${ch.name}: ${resolver.sources.size} candidata(s) -> ${resolver.sources.map { it.first }}"
        )
        // A channel with no candidate sources emits an error event and nothing is tried.
        if (resolver.sources.isEmpty()) {
            resolver.events.tryEmit(ErrorState("Canal sem fontes configuradas"))
            return
        }
        resolver.tryNextSource("início")
    }

    /**
     * Example: keys 1 then 2 show "12", which is committed 1800 ms after the last digit, because
     * each digit restarts the timer. A fifth digit clears the buffer first, so 1,2,3,4,5 leaves
     * "5".
     */
    private fun onDigit(digit: Int) {
        if (numberBuffer.length >= 4) numberBuffer.setLength(0)
        numberBuffer.append(digit)
        tvNumberInput.text = numberBuffer.toString()
        tvNumberInput.visibility = View.VISIBLE

        osdHandler.removeCallbacks(numberRunnable)
        osdHandler.postDelayed(numberRunnable, 1800)
    }

    private fun commitNumberInput() {
        // Leading zeros drop out, so "0007" finds channel 7; an empty buffer gives null and
        // nothing happens.
        val chNum = numberBuffer.toString().toIntOrNull()
        numberBuffer.setLength(0)
        tvNumberInput.visibility = View.GONE

        if (chNum != null) {
            val ch = repository.findChannelByNumber(chNum)
            if (ch != null) selectChannel(ch) else Toast.makeText(this, "Canal $chNum não existe", Toast.LENGTH_SHORT).show()
        }
    }

    // --- UI e OSD ---
    fun toggleGuide(show: Boolean) {
        isGuideVisible = show
        layoutGuide.visibility = if (show) View.VISIBLE else View.GONE

        if (show) {
            channelAdapter.notifyDataSetChanged()
            layoutOsd.visibility = View.GONE
            osdHandler.removeCallbacks(hideOsdRunnable)
            // after the rows are bound again, or the focus falls on the categories
            rvChannels.post { rvChannels.requestFocus() }
        } else {
            showOsdTemporarily()
        }
    }

    /**
     * Does nothing on the home screen. Each call restarts the hide timer; "osd_timeout_sec"
     * defaults to 5, giving 5000 ms.
     */
    private fun showOsdTemporarily() {
        if (isHomeVisible()) return
        layoutOsd.visibility = View.VISIBLE
        osdHandler.removeCallbacks(hideOsdRunnable)
        val timeoutSec = settings.prefs.getInt("osd_timeout_sec", 5).toLong()
        osdHandler.postDelayed(hideOsdRunnable, timeoutSec * 1000)
    }

    /**
     * Fills the OSD's EPG lines. Example: a programme from 20:00 to 21:00 seen at 20:15 gives 15
     * min × 100 / 60 min = 25%. The duration is at least 1 ms, so an end at or before the start
     * cannot divide by zero, and the result is clamped to 0..100.
     */
    fun updateEpgOsd(ch: Channel) {
        val (now, next) = EpgRepository.getNowAndNext(epg, ch.chid)

        if (now != null) {
            val startMs = now.startTime
            val titleText = hourFmt.format(Date(startMs)) + " · " + now.name
            tvOsdEpgTitle.text = titleText

            val duration = (now.endTime - startMs).coerceAtLeast(1L)
            val percent = (((System.currentTimeMillis() - startMs) * 100) / duration).toInt()
            pbEpgProgress.progress = percent.coerceIn(0, 100)
        } else {
            tvOsdEpgTitle.text = ch.epgTitle // Fallback estático
            pbEpgProgress.progress = 0
        }

        tvOsdEpgNext.text = if (next != null) {
            val nextText = hourFmt.format(Date(next.startTime)) + ": " + next.name
            "A seguir $nextText"
        } else {
            // Without a next programme the line shows the source count and their protocol labels
            // joined by "/".
            ch.sources.size.toString() + " fonte(s) · " + ch.sources.joinToString("/") { it.protocolLabel }
        }
    }

    /**
     * Stops the player, the resolver and P2P playback, then shows the reason, or a default text
     * when the reason is blank, followed by the device's activation code. It does not change
     * activeChannel or the stored flag.
     */
    private fun showBlocked(reason: String) {
        // Trava player, resolvedor e reprodução P2P
        piTvPlayer.reset()
        hybridResolver.stop()
        P2pController.reset()

        layoutBlocked.visibility = View.VISIBLE
        tvBlockedReason.text = if (reason.isBlank()) "Entre em contato com o seu fornecedor." else reason
        tvBlockedReason.append("\nCódigo do dispositivo: " + DeviceInfo.formattedActivationCode(this))
    }

    fun showError(msg: String) {
        layoutLoading.visibility = View.GONE
        layoutError.visibility = View.VISIBLE
        tvErrorMessage.text = msg
    }

    /**
     * Starts the P2P engine from the auth's service data while holding the controller's lock. If
     * the engine is ready with the same key, only a changed, non-blank auth URL is passed on. A
     * different key releases the engine and starts it again. A missing service gives blank values,
     * and blank values are not passed to the core.
     */
    fun startEngineFrom(info: AuthInfo) {
        val service = info.service
        val authUrl = service?.effectiveP2PAuthUrl ?: ""
        val domainSuffix = service?.domainSuffix ?: ""
        val broker = service?.mkBroker ?: ""
        val username = session.username()
        val password = session.password()
        val config = EngineConfig(authUrl, domainSuffix, broker, username, password)
        if (authUrl.isBlank()) {
            AppLog.warn(TAG, "AuthInfo sem auth_url para o motor P2P; canais tvbus:// podem falhar")
        }
        synchronized(P2pController.INSTANCE) {
            if (P2pController.ready) {
                if (P2pController.key(config) == P2pController.key(P2pController.config)) {
                    // Mesmo endpoint: só atualiza a URL de autenticação se mudou
                    if (authUrl != P2pController.config.authUrl && !authUrl.isBlank()) {
                        try {
                            P2pController.core?.setAuthUrl(authUrl)
                        } catch (_: Throwable) {
                        }
                        P2pController.config = config
                    }
                    return
                }
                AppLog.info("PiTV_P2P", "Endpoint do motor mudou, reinicializando")
                P2pController.INSTANCE.release()
            }
            P2pController.config = config
            val state = P2pController.stateFlow
            state.value = Starting.INSTANCE
            P2pController.lastError = null
            try {
                val core = TVCore.getInstance()
                if (core != null) {
                    P2pController.core = core
                    if (!authUrl.isBlank()) core.setAuthUrl(authUrl)
                    if (!domainSuffix.isBlank()) core.setDomainSuffix(domainSuffix)
                    if (!broker.isBlank()) core.setMKBroker(broker)
                    if (!username.isBlank()) core.setUsername(username)
                    if (!password.isBlank()) core.setPassword(password)
                    AppLog.info("PiTV_P2P", "TVCore config: auth=$authUrl suffix=$domainSuffix broker=$broker")
                    core.setPlayPort(8902)
                    core.setServPort(0)
                    core.setRunningMode(1)
                    core.setTVListener(P2pController.tvListener)
                    // Only an init result of 0 counts as success: the core then runs on a daemon
                    // thread, which does not keep the process alive, and the state becomes ready.
                    // Any other result, a missing native instance or a thrown error sets a
                    // SourceError state.
                    val init = core.init(applicationContext)
                    AppLog.info("PiTV_P2P", "TVCore.init() = $init, versão=${P2pController.getCoreVersion()}")
                    if (init == 0) {
                        val thread = Thread({ core.run() }, "PiTV_TVBusServer")
                        thread.isDaemon = true
                        thread.start()
                        P2pController.ready = true
                        state.value = ServerReady()
                        return
                    }
                    state.value = SourceError("Falha na inicialização do TVCore (código $init)")
                    return
                }
                state.value = SourceError("Biblioteca nativa do TVCore não carregou (libtvcore.so)", "")
                AppLog.error("PiTV_P2P", "TVCore.getInstance() == null", null)
            } catch (e: Throwable) {
                AppLog.error("PiTV_P2P", "Erro crítico na inicialização do motor P2P", e)
                P2pController.stateFlow.value = SourceError("Erro P2P: " + e.localizedMessage)
            }
        }
    }

    /**
     * Called by the updater before a download starts; does nothing before the player exists, and
     * any failure is only logged.
     */
    private fun stopPlaybackForUpdate() {
        if (!::piTvPlayer.isInitialized) return
        try {
            piTvPlayer.reset()
            hybridResolver.stop()
            P2pController.reset()
            mdm.playerState = "paused"
            layoutLoading.visibility = View.GONE
            Toast.makeText(this, "Reprodução pausada para baixar a atualização", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            AppLog.warn(TAG, "stopPlaybackForUpdate: ${e.message}")
        }
    }

    fun openSettings() {
        startActivity(Intent(this, SettingsActivity::class.java))
    }

    private fun openVod() {
        // Checks VOD access again, since the buttons may be reached before refreshGuide hides
        // them.
        if (!VodRepository.get(this).isVodEnabled()) {
            Toast.makeText(this, "Filmes e séries não liberados para esta conta", Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(Intent(this, VodActivity::class.java))
    }

    /**
     * Handles remote keys in layers. The block screen swallows every key except Back and Menu.
     * Home handles Back, Menu or Settings, and Guide. Digits go to number entry. Any other key
     * shows the OSD first. D-pad keys that don't match the guide state go to super so the lists
     * can move focus.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (layoutBlocked.visibility == View.VISIBLE) {
            if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU) {
                return true
            }
        }

        if (isHomeVisible()) {
            return when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // A second Back within 2000 ms of the first closes the activity; otherwise the
                    // time is stored and a hint is shown.
                    if (System.currentTimeMillis() - backPressedTime < 2000) {
                        finish()
                    } else {
                        backPressedTime = System.currentTimeMillis()
                        Toast.makeText(this, "Pressione Voltar novamente para sair do VELORA", Toast.LENGTH_SHORT).show()
                    }
                    true
                }
                KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_SETTINGS -> {
                    openSettings()
                    true
                }
                // Botão Guia: abre a TV ao vivo já com o guia de canais aberto
                KeyEvent.KEYCODE_GUIDE -> {
                    // Leaves home and replays the last channel before the guide opens over it.
                    hideHome(true)
                    toggleGuide(true)
                    true
                }
                else -> super.onKeyDown(keyCode, event)
            }
        }

        if (keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9) {
            onDigit(keyCode - KeyEvent.KEYCODE_0)
            return true
        }
        showOsdTemporarily()
        when (keyCode) {
            KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_MOVE_HOME -> { showHome(); return true }
            KeyEvent.KEYCODE_DPAD_LEFT -> { if (!isGuideVisible) { toggleGuide(true); return true } }
            KeyEvent.KEYCODE_DPAD_RIGHT -> { if (isGuideVisible) { toggleGuide(false); return true } }
            // Up and Channel Up go to the previous channel in the list, Down goes to the next.
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP -> { if (!isGuideVisible) { switchChannelRelative(-1); return true } }
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> { if (!isGuideVisible) { switchChannelRelative(1); return true } }
            // tracked, so holding OK reaches onKeyLongPress
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> { event?.startTracking(); if (!isGuideVisible) { toggleGuide(true); return true } }
            KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_SETTINGS -> { openSettings(); return true }
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY -> {
                // Recarrega o canal atual
                activeChannel?.let { playChannelStream(it) }
                return true
            }
            KeyEvent.KEYCODE_GUIDE, KeyEvent.KEYCODE_INFO -> {
                // Exibe/Oculta o Guia de Canais
                toggleGuide(!isGuideVisible)
                return true
            }
            KeyEvent.KEYCODE_BACK -> {
                // Back closes the guide first; with no guide open it goes to the home screen.
                if (isGuideVisible) {
                    toggleGuide(false)
                    return true
                } else {
                    showHome()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Pressão longa no OK -> abre as configurações.
     */
    private fun onLongPress(keyCode: Int): Boolean {
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) return false
        openSettings()
        return true
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        if (onLongPress(keyCode)) return true
        return super.onKeyLongPress(keyCode, event)
    }

    /**
     * Steps through the guide's current category, or all channels if that is empty, and wraps
     * around. Example: 10 channels at index 0 with delta -1 gives (0 - 1 + 10) % 10 = 9. If the
     * active channel is not in the list, the first one is picked.
     */
    private fun switchChannelRelative(delta: Int) {
        val currentList = channelAdapter.channels.ifEmpty { repository.channelsFlow.value }
        if (currentList.isEmpty()) return

        val currentIndex = currentList.indexOfFirst { it.id == activeChannel?.id }
        val nextIndex = if (currentIndex == -1) 0 else (currentIndex + delta + currentList.size) % currentList.size
        selectChannel(currentList[nextIndex])
    }

    /**
     * Formats EPG start times as 24-hour time in the device's default time zone.
     */
    private val hourFmt = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * Reapplies settings changed in the settings screen and makes sure the engine runs. It replays
     * the active channel that onPause stopped, or refreshes home. It is skipped when the auth gate
     * ended onCreate early.
     */
    override fun onResume() {
        super.onResume()
        AppUpdater.resumePendingInstall(this)
        // Reaplica as configurações (podem ter mudado na tela de Configurações).
        if (::piTvPlayer.isInitialized) {
            hybridResolver.timeoutMillis = settings.prefs.getInt("p2p_timeout_sec", 20) * 1000L
            val modeName = piTvPlayer.applyResizeMode(settings.prefs.getInt("aspect_mode", 0), playerView)
            btnAspectRatio.text = "📐 $modeName"
            // Garante que o motor P2P esteja ativo.
            if (!P2pController.ready || P2pController.core == null) {
                val auth = session.auth.value
                if (auth != null) startEngineFrom(auth)
            }
            if (isHomeVisible()) home.refresh() else activeChannel?.let { if (!settings.prefs.getBoolean("blocked", false)) playChannelStream(it) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The channel is saved only while live TV is showing; onCreate copies it into the intent
        // so it plays again after recreation.
        if (!isHomeVisible()) activeChannel?.let { outState.putInt("play_chid", it.chid) }
    }

    /** The Games screen brings this screen to the front with "play_chid". */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent replaces the old one so playRequestedChannel reads its extras; the
        // RESUMED collector then runs again with the current list.
        setIntent(intent)
    }

    /**
     * Plays the channel whose chid came in the extra "play_chid" (Games' "Onde assistir"), once
     * the channel list has it. The extra is used once.
     */
    private fun playRequestedChannel() {
        if (!intent.hasExtra("play_chid")) return
        val chid = intent.getIntExtra("play_chid", 0)
        // If the list does not have the channel yet, the extra stays for a later emission.
        val ch = repository.channelsFlow.value.firstOrNull { it.chid == chid } ?: return
        intent.removeExtra("play_chid")
        selectChannel(ch)
    }

    override fun onPause() {
        super.onPause()
        // Stops player, resolver and P2P playback but keeps activeChannel, so onResume can replay
        // it.
        if (::piTvPlayer.isInitialized) { piTvPlayer.reset(); hybridResolver.stop(); P2pController.reset(); mdm.playerState = "paused" }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hides the system bars again, since they may reappear when focus returns.
        if (hasFocus) applyImmersiveMode()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The update callback is cleared first; the rest runs only if onCreate got past the auth
        // gate.
        AppUpdater.beforeDownloadCallback = null
        if (::piTvPlayer.isInitialized) {
            // Removing every message also ends the self-posting EPG tick.
            osdHandler.removeCallbacksAndMessages(null)
            piTvPlayer.player?.release()
            piTvPlayer.player = null
            hybridResolver.stop()
            mdm.job?.cancel()
            mdm.job = null
            P2pController.INSTANCE.release()
        }
    }
}
