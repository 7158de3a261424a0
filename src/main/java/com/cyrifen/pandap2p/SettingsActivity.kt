/*
 * Builds the settings screen in code by filling one LinearLayout container with rows, and redraws
 * the whole list whenever values may have changed. onCreate sets up the session, the settings
 * store and the container, applies optional provisioning extras, then calls build(). build()
 * clears the container and adds sections in order through section, row, action, choice, toggle and
 * editable; all of these except section and toggle go through rowView. Every build reads values
 * again from the Session, SettingsStore prefs and P2pController, so after a save a rebuild shows
 * what was stored. Seven taps on the version row set technicianMode, which reveals the technician
 * sections at the end of the list.
 */
package com.cyrifen.pandap2p

import app.data.DeviceInfo
import android.view.View
import app.actions.ActionClickListener
import app.actions.BackgroundTasks
import app.actions.SettingsActions
import app.data.AppLog
import app.data.SettingsStore
import app.home.DialogHelper
import app.hybrid.P2pController
import kotlin.jvm.internal.Ref
import player.TrackUtils
import result.ApiClient
import session.Session
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Configurações do app.
 *
 * Acesso técnico: 7 toques em "Versão do app".
 */
class SettingsActivity : AppCompatActivity() {

    /**
     * Public lateinit, assigned in onCreate; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var session: Session
    private lateinit var settings: SettingsStore
    private lateinit var container: LinearLayout

    /**
     * Kept only in memory and never reset to false; nothing saves it, so recreate() (as after a
     * scale change) hides the technician sections again.
     */
    private var technicianMode = false
    /**
     * Counts every tap on the version row and is never reset; once technicianMode is on, further
     * taps only raise the count.
     */
    private var versionTaps = 0
    /**
     * Day/month/year with a 24-hour clock, in the device locale; used for the expiry and
     * last-login rows.
     */
    private val dateFmt = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tela cheia: conteúdo atrás das barras do sistema, barras ocultas.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Hides both the status bar and the navigation bar.
        WindowInsetsControllerCompat(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
        setContentView(R.layout.activity_pitv_settings)

        session = Session.get(this)
        settings = SettingsStore(this)
        container = findViewById(R.id.settingsContainer)

        // Provisionamento via intent (opcional): server, client_id,
        // mdm_server, heartbeat, auto_start; once, not again when the activity is recreated.
        if (savedInstanceState == null) applyProvisioningExtras()

        findViewById<TextView>(R.id.btnSettingsBack).setOnClickListener { finish() }

        // onResume runs right after onCreate, so the first display builds twice; build clears the
        // container first, so the second pass replaces the rows instead of adding to them.
        build()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds on every return to the foreground, so values changed while another screen was
        // on top are shown.
        build()
    }

    /** Aplica extras de provisionamento da intent inicial (null-safe). */
    private fun applyProvisioningExtras() {
        // With no intent or no extras nothing is applied and no toast appears.
        val extras = intent?.extras ?: return
        var touched = false
        // A blank server or client_id is ignored, but mdm_server below is applied even when empty.
        extras.getString("server")?.takeIf { it.isNotBlank() }?.let {
            session.setServer(it); touched = true
        }
        extras.getString("mdm_server")?.let {
            session.setMdmServer(it); touched = true
        }
        extras.getString("client_id")?.takeIf { it.isNotBlank() }?.let {
            session.setClientId(it); touched = true
        }
        if (extras.containsKey("heartbeat_sec")) {
            // The default is the current saved value, so a heartbeat_sec extra of another type
            // leaves the setting unchanged.
            settings.setHeartbeatSec(extras.getInt("heartbeat_sec", settings.prefs.getInt("heartbeat_sec", 60)))
            touched = true
        }
        if (extras.containsKey("auto_start")) {
            val autoStart = extras.getBoolean("auto_start", settings.prefs.getBoolean("auto_start", false))
            // auto_start is written straight to prefs; the same key backs the technician toggle
            // further down.
            settings.prefs.edit().putBoolean("auto_start", autoStart).apply()
            touched = true
        }
        // The toast and log line appear only when at least one extra was applied.
        if (touched) {
            AppLog.debug("Settings", "Provisionamento via intent aplicado: server=${session.getServer()} mdm=${session.prefs.getString("mdm_server", "") ?: ""}")
            Toast.makeText(this, "Configuração aplicada", Toast.LENGTH_SHORT).show()
        }
    }

    // --- Construção da lista ------------------------------------------------

    fun build() {
        // Each build starts from an empty container; rows appear in the same order as the calls
        // below.
        container.removeAllViews()
        // auth may be null, so each account row has its own fallback.
        val auth = session.auth.value

        // Conta
        section("Conta")
        row("Usuário", auth?.user?.userName ?: session.username().ifBlank { "—" })
        // A missing user or expiry of 0 shows "—"; any positive value shows the formatted date
        // plus the daysLeft suffix.
        val endTimeMillis = auth?.user?.endTimeMillis ?: 0L
        row("Validade", if (endTimeMillis > 0L)
            dateFmt.format(Date(endTimeMillis)) + daysLeft() else "—")
        // Any login mode other than "code" is shown as user and password.
        row("Modo de acesso", if (session.loginMode() == "code")
            "Código de ativação" else "Usuário e senha")
        row(
            "Último login",
            if (session.prefs.getLong("auth_at", 0L) > 0L)
                dateFmt.format(Date(session.prefs.getLong("auth_at", 0L))) else "—"
        )
        row("Código do dispositivo", DeviceInfo.formattedActivationCode(this))
        // Versão do app — 7 toques habilita o acesso técnico
        rowView("Versão do app", "${DeviceInfo.versionName(this)} (${DeviceInfo.versionCode(this)})", true)
            .setOnClickListener { onVersionTapped() }
        action("Reautenticar agora") { reauth() }
        action("Sair da conta") { confirmLogout() }

        // Aparência (escala da interface)
        section("Aparência")
        val app = PiTvApplication.instance()
        val scaleLabels = listOf(
            "Automático (${app.autoScaleLabel()})",
            "Pequeno (celular)",
            "Médio (tablet)",
            "Grande (TV)",
            "Muito grande",
        )
        // The stored index is clamped to 0..4, so a saved 7 shows "Muito grande"; index 0 is
        // automatic.
        action("Tamanho da interface: ${scaleLabels[settings.prefs.getInt("ui_scale", 0).coerceIn(0, scaleLabels.size - 1)]}") {
            DialogHelper.showChoice(this, "Tamanho da interface", scaleLabels, settings.prefs.getInt("ui_scale", 0).coerceIn(0, scaleLabels.size - 1)) { idx ->
                settings.prefs.edit().putInt("ui_scale", idx.coerceIn(0, scaleLabels.size - 1)).apply()
                // Reconfigures sizing and then recreates the activity so the new scale applies to
                // every view; recreate also turns technician mode off.
                app.configureAutoSize()
                recreate()
            }
        }

        // Áudio e legendas: idioma de áudio preferido e modo de legendas.
        section("Áudio e legendas")
        // Each entry pairs a stored code (first) with a label (second).
        val langLabels = TrackUtils.AUDIO_LANGUAGES.map { it.second }
        // A saved code not in the list gives -1, which is clamped to 0, so the first language
        // appears selected.
        val curAudio = TrackUtils.AUDIO_LANGUAGES
            .indexOfFirst { it.first == (settings.prefs.getString("pref_audio_lang", "") ?: "") }
            .coerceAtLeast(0)
        choice("Idioma de áudio preferido", langLabels, curAudio) { idx ->
            val v = TrackUtils.AUDIO_LANGUAGES[idx].first
            settings.prefs.edit().putString("pref_audio_lang", v.trim().lowercase()).apply()
            build()
        }
        val modeLabels = TrackUtils.SUBTITLE_MODES
        // subtitle_mode is saved clamped to 0..2; an out-of-range stored value shows "—" through
        // choice.
        choice("Legendas", modeLabels, settings.prefs.getInt("subtitle_mode", 0)) { idx ->
            settings.prefs.edit().putInt("subtitle_mode", idx.coerceIn(0, 2)).apply()
            build()
        }
        row("Durante a reprodução", "Botão 🔊 no OSD (ou tecla de legenda do controle)")

        // Suporte: atendimento e reporte de canal (com o nome do último canal, se houver).
        section("Suporte")
        action("💬 Falar com o suporte / fazer um pedido") { startActivity(Intent(this, SupportActivity::class.java)) }
        // A blank name becomes null, so no suffix is added to the report label.
        val lastChannel = (settings.prefs.getString("last_channel_name", "") ?: "")
            .takeIf { it.isNotBlank() }
        // The channel name only changes the label; the intent carries only report=true.
        action("⚠ Reportar canal com problema" + (lastChannel?.let { " ($it)" } ?: "")) {
            startActivity(
                Intent(this, SupportActivity::class.java)
                    .putExtra("report", true)
            )
        }

        // Atualizações
        section("Atualizações")
        // Each lookup is wrapped in runCatching, so a failure shows "1.0" and 1 instead of
        // crashing.
        row("Versão instalada", "${runCatching { packageManager.getPackageInfo(packageName, 0).versionName }.getOrNull() ?: "1.0"} (${runCatching { packageManager.getPackageInfo(packageName, 0).versionCode }.getOrDefault(1)})")
        action("⬇ Verificar atualizações agora") { checkUpdates() }
        toggle("Avisar sobre novas versões ao abrir o app", settings.prefs.getBoolean("notify_updates", true)) {
            settings.prefs.edit().putBoolean("notify_updates", it).apply()
        }

        // Sobre — atribuição TMDB + ESPN
        section("Sobre")
        row("Filmes e séries", "Informações e imagens do TMDB. Este produto usa a API do TMDB, mas não é endossado nem certificado pelo TMDB.")
        row("Jogos", "Horários, placares e estádios: ESPN. Canais: programação do serviço.")

        // Everything below is built only in technician mode.
        if (!technicianMode) return

        // --- Técnico (só com o modo técnico ativado) --------------------------
        section("Servidor (técnico)")
        // Saves and then rebuilds so the row shows the new server.
        editable("Servidor (API)", session.getServer()) { session.setServer(it); build() }
        editable("Client ID (X-Client-Id)", session.clientId()) { session.setClientId(it); build() }
        val mdmServer = session.prefs.getString("mdm_server", "") ?: ""
        editable("Servidor de gerenciamento (vazio = painel ORBITA)",
            mdmServer.ifBlank { "" }) { session.setMdmServer(it); build() }
        row("URL de canais", auth?.service?.chUrl ?: "—")

        section("Motor P2P (técnico)")
        row("Versão", P2pController.getCoreVersion())
        // Shows the class name of the current engine state object.
        val engState = P2pController.stateFlow.value.javaClass.simpleName
        // The tvcore result is appended only when initResult is non-null.
        row("Estado", engState + (P2pController.initResult?.let { " · tvcore=$it" } ?: ""))
        row("Último onInited", P2pController.lastInited.ifBlank { "—" })
        // Rebuilds right after release so the state row reflects the released engine.
        action("Reiniciar motor P2P") { P2pController.INSTANCE.release(); build() }

        section("Sistema (técnico)")
        row("Device ID", DeviceInfo.installId(this))
        row("Android ID", DeviceInfo.androidId(this))
        row("Modelo", "${Build.MANUFACTURER} ${Build.MODEL} · Android ${Build.VERSION.RELEASE} · ${DeviceInfo.primaryAbi()}")
        editable("Heartbeat (s, 0 desliga)", settings.prefs.getInt("heartbeat_sec", 60).toString(), InputType.TYPE_CLASS_NUMBER) {
            // Input that is not an integer is dropped by toIntOrNull, but the list is still
            // rebuilt.
            it.toIntOrNull()?.let { sec -> settings.setHeartbeatSec(sec) }
            build()
        }
        toggle("Iniciar com o sistema", settings.prefs.getBoolean("auto_start", false)) {
            settings.prefs.edit().putBoolean("auto_start", it).apply()
        }

        // --- Diagnóstico ------------------------------------------------------
        section("Diagnóstico (técnico)")
        action("Ver log do app") { showLog() }
        action("Testar conexão com o servidor") { testConnection() }
        // Deletes only the files directly in cacheDir; a non-empty subdirectory is not removed.
        // The toast appears in every case.
        action("Limpar cache de canais") { cacheDir.listFiles()?.forEach { it.delete() }; Toast.makeText(this, "Cache limpo", Toast.LENGTH_SHORT).show() }
    }

    // --- Acesso técnico -----------------------------------------------------

    private fun onVersionTapped() {
        versionTaps++
        if (versionTaps >= 7 && !technicianMode) {
            technicianMode = true
            Toast.makeText(this, "Modo técnico ativado", Toast.LENGTH_SHORT).show()
            build()
        }
    }

    // --- Ações --------------------------------------------------------------

    private fun testConnection() {
        val api = ApiClient(this)
        Toast.makeText(this, "Testando ${session.getServer()}...", Toast.LENGTH_SHORT).show()
        // Runs in lifecycleScope, so the test is cancelled if the activity is destroyed.
        lifecycleScope.launch { SettingsActions.testConnection(api, this@SettingsActivity) }
    }

    private fun reauth() {
        // Without saved credentials no request is made.
        if (!session.hasCredentials()) {
            Toast.makeText(this, "Sem credenciais salvas", Toast.LENGTH_SHORT).show()
            return
        }
        val api = ApiClient(this)
        lifecycleScope.launch { SettingsActions.activateSession(this@SettingsActivity, api) }
    }

    private fun checkUpdates() {
        Toast.makeText(this, "Verificando...", Toast.LENGTH_SHORT).show()
        lifecycleScope.launch { BackgroundTasks.checkForUpdates(this@SettingsActivity) }
    }

    private fun confirmLogout() {
        // The block runs only if the user confirms.
        DialogHelper.showConfirmDialog(this, "Sair da conta", "O app voltará para a tela de login.", "Sair", "Cancelar") {
            session.logout()
            P2pController.INSTANCE.release()
            // CLEAR_TASK with NEW_TASK removes this screen from the back stack, so Back cannot
            // return to it after logout.
            startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
            finish()
        }
    }

    // --- Linhas -------------------------------------------------------------

    /** Dias até a validade da conta. */
    private fun daysLeft(): String {
        // No known day count gives an empty suffix; -1 gives " (expirada)", 0 gives " (0 dias)".
        val d = session.getDaysLeft() ?: return ""
        return if (d < 0) " (expirada)" else " ($d dias)"
    }

    /**
     * Converts dp to pixels and truncates; at density 2.0, dp(6) is 12 px, and at 1.5, dp(3) is 4
     * px.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    private fun row(label: String, value: String) {
        // Plain rows pass the activity, label and value to ActionClickListener with a trailing 0,
        // where toggle rows pass 1.
        rowView(label, value, true).setOnClickListener(ActionClickListener(this, label, value, 0))
    }

    private fun toggle(label: String, initial: Boolean, onChange: (Boolean) -> Unit) {
        // Built by hand instead of with rowView because the right side is a state badge, not a
        // value text.
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(dp(6), dp(3), dp(6), dp(3))
            isFocusable = true
            isClickable = true
            setBackgroundResource(R.drawable.bg_pitv_item_selector)
        }
        val title = TextView(this).apply {
            text = label; setTextColor(0xFFFFFFFF.toInt()); textSize = 4.5f
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        }
        // The current state lives in a shared ref, so each tap flips the latest value and not the
        // initial one.
        val state = Ref.BooleanRef().apply { element = initial }
        val badge = TextView(this).apply {
            textSize = 4.2f
            setPadding(dp(4), dp(1), dp(4), dp(1))
        }
        render(badge, state.element)
        row.addView(title)
        row.addView(badge)
        row.setOnClickListener(ActionClickListener(state, onChange, badge, 1))
        container.addView(row)
    }

    /** Selecionar 1 de N opções. */
    private fun choice(label: String, options: List<String>, current: Int, pick: (Int) -> Unit) {
        // An out-of-range current index shows "—".
        val row = rowView(label, options.getOrElse(current) { "—" }, true)
        row.setOnClickListener {
            // current is captured at build time; each pick handler calls build, so the next dialog
            // opens on the new value.
            DialogHelper.showChoice(this, label, options, current) { pick(it) }
        }
    }

    /** Ação (linha clicável) — reautenticar, sair, logs etc. */
    private fun action(label: String, onClick: () -> Unit) {
        // "›" stands in the value column to mark the row as an action.
        rowView(label, "›", true).setOnClickListener { onClick() }
    }

    /** Linha que abre um diálogo de edição ao ser clicada. */
    private fun editable(label: String, value: String, inputType: Int = InputType.TYPE_CLASS_TEXT, onSave: (String) -> Unit) {
        rowView(label, value.ifBlank { "—" }, true).setOnClickListener {
            // The dialog gets the raw value, not the "—" shown in the row.
            DialogHelper.showInputDialog(this, label, value, inputType, "", { onSave(it as String) }, 16)
        }
    }

    /**
     * focusable also sets clickable; every caller passes true.
     */
    private fun rowView(label: String, value: String, focusable: Boolean): LinearLayout {
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(dp(6), dp(3), dp(6), dp(3))
            isFocusable = focusable
            isClickable = focusable
            setBackgroundResource(R.drawable.bg_pitv_item_selector)
        }
        TextView(this).apply {
            text = label; setTextColor(0xFFFFFFFF.toInt()); textSize = 4.5f
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            row.addView(this)
        }
        TextView(this).apply {
            text = value; setTextColor(0xB3FFFFFF.toInt()); textSize = 4.5f
            maxLines = 2
            // With weights 1 and 1.4, the value column gets about 58% of the row width (1.4 /
            // 2.4).
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.4f)
            gravity = android.view.Gravity.END
            row.addView(this)
        }
        container.addView(row)
        return row
    }

    private fun section(title: String) {
        TextView(this).apply {
            // Section titles are shown in upper case.
            text = title.uppercase()
            setTextColor(0xFFFFFFFF.toInt()); textSize = 5f
            setPadding(dp(6), dp(8), dp(6), dp(2))
            container.addView(this)
        }
    }

    private fun showLog() {
        val lines = AppLog.getEntries()
        // Shows at most the last 200 entries, or all of them if there are fewer.
        val text = lines.takeLast(200).joinToString("\n")
        DialogHelper.showTextDialog(this, "Log do app", text)
    }

    companion object {
        /** A plain row shows its label and value in a toast. */
        @JvmStatic
        fun onEntryClick(activity: SettingsActivity, label: String, value: String, view: View?) {
            // Shows "label: value" in a long toast.
            Toast.makeText(activity, "$label: $value", Toast.LENGTH_LONG).show()
        }

        /** A toggle row flips its state, redraws its badge and reports the new state. */
        @JvmStatic
        fun onOptionClick(state: Ref.BooleanRef, onChange: (Boolean) -> Unit, badge: TextView, view: View?) {
            // The state is flipped before render and onChange, so both see the new value.
            state.element = !state.element
            render(badge, state.element)
            onChange(state.element)
        }

        private fun render(badge: TextView, state: Boolean) {
            badge.text = if (state) "●  Ligado" else "○  Desligado"
            badge.setTextColor(if (state) 0xFFFFFFFF.toInt() else 0xFFB3B3B3.toInt())
            // In the off state the badge has a transparent background.
            badge.setBackgroundResource(if (state) R.drawable.bg_nf_badge else android.R.color.transparent)
        }
    }
}
