/*
 * Runs a support chat screen: the user types chat messages, reports the last watched channel or
 * files a request, and each of these goes through send, which runs SendSupportMessageJob and then
 * refresh. Messages are held in the public messages list, and render rebuilds every bubble from
 * that list on each call instead of appending. The poll runnable is posted on the main-thread
 * handler in onResume and removed in onPause, so it only runs while the activity is resumed.
 * Launching with the boolean extra "report" opens the channel-report dialog shortly after
 * creation.
 */
package com.cyrifen.pandap2p

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope

import app.actions.BackgroundTasks
import app.actions.EditorActionListener
import app.actions.RefreshRunnable
import app.actions.SendSupportMessageJob
import app.data.SettingsStore
import app.home.DialogHelper
import app.mdm.MdmClient

import com.cyrifen.pandap2p.mdm.SupportMessage

import kotlinx.coroutines.launch

import session.Session

import java.text.SimpleDateFormat
import java.util.Locale

class SupportActivity : AppCompatActivity() {

    private lateinit var session: Session
    lateinit var mdm: MdmClient
    private lateinit var settings: SettingsStore

    private lateinit var list: LinearLayout
    private lateinit var scroll: ScrollView
    private lateinit var input: EditText
    lateinit var tvEmpty: TextView

    /**
     * Drawn in list order, so the last element becomes the bottom bubble that render scrolls to.
     */
    val messages = ArrayList<SupportMessage>()
    var lastId = 0L
    @JvmField val handler = Handler(Looper.getMainLooper())
    private val poll = RefreshRunnable(this)
    /**
     * Formats day/month and 24-hour time in the device locale for each bubble's footer line.
     */
    private val timeFmt = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Hide the system bars
        WindowInsetsControllerCompat(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())

        setContentView(R.layout.activity_pitv_support)

        session = Session.get(this)
        settings = SettingsStore(this)
        mdm      = MdmClient(this, session, settings)

        list    = findViewById(R.id.supportMessages)
        scroll  = findViewById(R.id.supportScroll)
        input   = findViewById(R.id.etSupportInput)
        tvEmpty = findViewById(R.id.tvSupportEmpty)

        findViewById<TextView>(R.id.btnSupportBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btnSupportSend).setOnClickListener { sendTyped() }
        findViewById<TextView>(R.id.btnReportChannel).setOnClickListener { reportCurrentChannel() }
        findViewById<TextView>(R.id.btnRequest).setOnClickListener { makeRequest() }

        input.setOnEditorActionListener(EditorActionListener(this, 1))

        // The same preference key drives this label and the report dialog; a missing or blank name
        // falls back to the generic wording.
        val lastChan = settings.prefs.getString("last_channel_name", "") ?: ""
        findViewById<TextView>(R.id.btnReportChannel).text = if (lastChan.isBlank())
            "⚠ Reportar canal com problema" else "⚠ Reportar \"$lastChan\" com problema"

        if (intent.getBooleanExtra("report", false)) {
            // Delayed 400 ms on the main handler so the dialog opens after onCreate has returned
            // and the layout is set.
            handler.postDelayed({ reportCurrentChannel() }, 400)
        }
    }

    /** Fetches the new messages and marks them read (BackgroundTasks.pollSupport). */
    fun refresh() {
        lifecycleScope.launch { BackgroundTasks.pollSupport(this@SupportActivity) }
    }

    fun render() {
        // Clears all bubbles first, so calling render twice never duplicates messages.
        list.removeAllViews()
        tvEmpty.visibility = if (messages.isEmpty()) View.VISIBLE else View.GONE

        val d = resources.displayMetrics.density
        messages.forEach { m ->
            val mine = m.direction == "in"

            val bubble = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundResource(if (mine) R.drawable.bg_pitv_badge else R.drawable.bg_pitv_panel)
                setPadding((6 * d).toInt(), (3 * d).toInt(), (6 * d).toInt(), (3 * d).toInt())
            }

            // A report with channelName "X" gets the header "⚠ Canal com problema: X"; with a null
            // name the colon part is dropped, and plain chat falls back to who sent it.
            val tagMark = when (m.kind) {
                "report"  -> "⚠ Canal com problema" + (m.channelName?.let { ": $it" } ?: "")
                "request" -> "📝 Pedido"
                else      -> if (mine) "Você" else "Suporte"
            }
            bubble.addView(TextView(this).apply {
                text = tagMark; textSize = 3.8f
                setTextColor(if (mine) 0xFFFFFFFF.toInt() else 0xFFFFC107.toInt())
            })
            bubble.addView(TextView(this).apply {
                text = m.text; textSize = 4.8f
                setTextColor(0xFFFFFFFF.toInt())
            })
            bubble.addView(TextView(this).apply {
                // The footer reads "name · time" when an admin name is present, otherwise only the
                // formatted time.
                text = (m.adminName?.let { "$it · " } ?: "") + timeFmt.format(m.createdAt)
                textSize = 3.3f
                setTextColor(0x80FFFFFF.toInt())
            })

            // Each bubble is a fixed 200 dp wide, e.g. 400 px at density 2.0, and only its height
            // wraps the text.
            list.addView(bubble, LinearLayout.LayoutParams(
                (200 * d).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = if (mine) Gravity.END else Gravity.START
                topMargin = (3 * d).toInt()
            })
        }
        // Posted so the scroll happens after the new children are laid out and the full content
        // height is known.
        scroll.post { scroll.fullScroll(View.FOCUS_DOWN) }
    }

    private fun reportCurrentChannel() {
        val chanName = settings.prefs.getString("last_channel_name", "") ?: ""
        DialogHelper.showInputDialog(this,
            if (chanName.isBlank()) "Qual canal está com problema?" else "Problema em \"$chanName\"", "", 0,
            "Descreva (ex.: travando, sem áudio, fora do ar)",
        { desc ->
            val detail = if ((desc as String).isBlank()) "Canal não está funcionando" else desc
            // The channel id defaults to 0 when none was saved, and chanName may then be an empty
            // string.
            val chid = settings.prefs.getInt("last_channel_chid", 0)
            send(detail, "report", chid, chanName)
        }, 8)
    }

    private fun sendTyped() {
        // Trimmed so whitespace-only input counts as empty and is not sent.
        val text = input.text.toString().trim().toString()
        if (text.isEmpty()) return
        send(text, "chat")
        // Clearing here does not affect the send, which already holds the captured text.
        input.setText("")
    }

    private fun makeRequest() {
        DialogHelper.showInputDialog(this,
            "Fazer um pedido", "", 0, "Ex.: adicionar canal X, filme Y, renovar plano",
            { s -> if (!(s as String).isBlank()) send(s, "request") }, 8)
    }

    /**
     * SendSupportMessageJob shows the sent message or the failure; refresh then fetches any reply.
     */
    private fun send(text: String, kind: String, channelChid: Int = 0, channelName: String? = null) {
        lifecycleScope.launch {
            // A null channel name is passed as an empty string, and refresh runs only after the
            // job's invoke call returns.
            SendSupportMessageJob(this@SupportActivity, text, kind, channelChid, channelName ?: "")()
            refresh()
        }
    }

    /**
     * Removing the callback on pause means no poll is left queued while the activity is paused.
     */
    override fun onResume()  { super.onResume();  handler.post(poll) }
    override fun onPause()   { super.onPause();   handler.removeCallbacks(poll) }

    companion object {
        /** IME Send or Done on the input sends the typed message. */
        @JvmStatic
        fun onEditorAction(activity: SupportActivity, view: TextView?, id: Int, event: KeyEvent?): Boolean =
            if (id == android.view.inputmethod.EditorInfo.IME_ACTION_SEND ||
                id == android.view.inputmethod.EditorInfo.IME_ACTION_DONE) { activity.sendTyped(); true } else false
    }
}
