/*
 * Process-wide controller for the P2P engine that keeps its state in static volatile fields and
 * publishes resolver events and stats, each through a mutable flow plus a read-only view. play
 * trims an address, then emits Playing for HTTP(S) URLs, restarts the ready core on it, queues it
 * while the engine is starting, or emits SourceError. reset stops the stream and returns to
 * ServerReady or Idle; release also quits the core and clears ready.
 */
package app.hybrid;

import com.tvbus.engine.TVCore;

import com.tvbus.engine.TVListener;

import app.data.AppLog;
import app.player.P2pEngine;
import kotlin.text.StringsKt;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class P2pController {

    public static final P2pController INSTANCE = new P2pController();

    public static volatile TVCore core;
    public static volatile boolean ready;
    public static volatile Integer initResult;
    public static final MutableStateFlow<ResolverEvent> stateFlow = StateFlowKt.MutableStateFlow(Idle.INSTANCE);
    public static final StateFlow<ResolverEvent> stateChannel = FlowKt.asStateFlow(stateFlow);
    public static final MutableStateFlow<P2PStats> statsFlow = StateFlowKt.MutableStateFlow(new P2PStats());
    public static final StateFlow<P2PStats> statsChannel = FlowKt.asStateFlow(statsFlow);

    public static volatile String lastInited = "";
    public static volatile String lastError;

    /** Receives the TVCore callbacks (set on the core before init). */
    public static final TVListener tvListener = P2pEngine.instance = new P2pEngine(0);

    /**
     * Endereço P2P aguardando motor ficar pronto.
     * Setado em play() quando TVCore.start() ainda não pode ser chamado.
     */
    public static volatile String pendingAddress = null;
    public static volatile String currentAddress;
    public static volatile int infoCount;

    /**
     * Configuração do motor P2P.
     */
    public static volatile EngineConfig config = new EngineConfig("", "", "", "", "");

    /**
     * The key is the auth URL cut at its last '/', plus domainSuffix and
     * mkBroker. Username and password never enter the key.
     */
    public static String key(EngineConfig config) {
        String url = config.authUrl;
        int cut = url.lastIndexOf('/');
        if (cut != -1) {
            url = url.substring(0, cut);
        }
        return url + "|" + config.domainSuffix + "|" + config.mkBroker;
    }

    /**
     * Tries the cached core first, then TVCore.getInstance(); a null instance, a null version or
     * any Throwable yields "?".
     */
    public static String getCoreVersion() {
        try {
            TVCore tvCore = core;
            String str = tvCore != null ? tvCore.getVersion() : null;
            if (str != null) {
                return str;
            } else {
                tvCore = TVCore.getInstance();
                str = tvCore != null ? tvCore.getVersion() : null;
                if (str != null) {
                    return str;
                }
            }
        } catch (Throwable e) {
            // falls back to "?"
        }
        return "?";
    }

    public static void play(String sourceAddress) {
        String address = StringsKt.trim((CharSequence) sourceAddress).toString();
        // currentAddress is set before any branch, so HTTP addresses, queued addresses and
        // addresses that fail to start are all recorded.
        currentAddress = address;
        if (StringsKt.startsWith(address, "http://", true) || StringsKt.startsWith(address, "https://", true)) {
            // Endereços HTTP(S) tocam diretamente.
            stateFlow.setValue(new Playing(address, address));
            return;
        }
        TVCore c = core;
        // Starting the stream needs a core, the ready flag and a recorded init result together; if
        // any one is missing, control falls to the queue-or-fail branch.
        if (c != null && ready && initResult != null) {
            stateFlow.setValue(new Preparing(address));
            // infoCount restarts at zero for each address handed to the engine.
            infoCount = 0;

            try {
                // The previous stream is stopped first, so start() begins on an idle core; a throw
                // from either call becomes a SourceError for this address.
                c.stop();
                c.start(address);
                AppLog.INSTANCE.info("PiTV_P2P", "TVCore.start(" + address + ") chamado (init=" + initResult + ", ready=" + ready + ")");
                return;
            } catch (Throwable e) {
                AppLog.INSTANCE.error("PiTV_P2P", "Erro ao iniciar stream P2P", e);
                stateFlow.setValue(new SourceError("Falha ao iniciar canal P2P: " + e.getLocalizedMessage(), address));
                return;
            }
        } else {
            MutableStateFlow<ResolverEvent> state = stateFlow;

            // Queueing is allowed while the state is Starting or Idle, or while no init result
            // exists; otherwise the request errors at once.
            boolean queue = (state.getValue() instanceof Starting) || (state.getValue() instanceof Idle) || (initResult == null);
            if (!queue) {
                stateFlow.setValue(new SourceError("Motor P2P não inicializado", address));
                return;
            } else {
                AppLog.INSTANCE.info("PiTV_P2P", "Motor ainda não pronto; endereço enfileirado: ".concat(address));
                // Only the latest queued address is kept; a second call before the engine is ready
                // overwrites the first.
                pendingAddress = address;
                stateFlow.setValue(new Preparing(address));
                return;
            }
        }
    }

    public static void reset() {
        pendingAddress = null;
        try {
            TVCore c = core;
            if (c != null) {
                c.stop();
            }
        } catch (Exception e) {
            AppLog.INSTANCE.error("PiTV_P2P", "Erro ao parar stream", e);
        }
        currentAddress = null;
        statsFlow.setValue(new P2PStats());
        // If the engine is still ready the state becomes ServerReady, otherwise Idle; stats are
        // replaced by a fresh P2PStats either way.
        if (ready) {
            stateFlow.setValue(new ServerReady());
        } else {
            stateFlow.setValue(Idle.INSTANCE);
        }
    }
    
    public final synchronized void release() {
        reset();

        try {
            TVCore c = core;
            if (c != null) {
                c.quit();
            }
        } catch (Exception e) {
            AppLog.INSTANCE.error("PiTV_P2P", "Erro ao finalizar TVCore", e);
        }
        ready = false;
        // reset ran while ready was still true and so set ServerReady; this second write leaves
        // the state Idle after the quit.
        stateFlow.setValue(Idle.INSTANCE);
    }
}
