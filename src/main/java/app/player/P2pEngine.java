/*
 * Receives the engine's callbacks as JSON text and writes what they report into P2pController's
 * shared static fields: statsFlow for peers, rates, buffer and totals, and stateFlow for Idle,
 * Playing or SourceError, plus lastInited, initResult and pendingAddress. onInited starts an
 * address that was queued in pendingAddress before the engine was ready, so a play request can
 * come before initialization finishes. onPrepared picks a stream URL from several possible keys
 * and either publishes Playing or a SourceError carrying the engine's message or code. Parse
 * failures in onInfo, onStart and onInited are swallowed, leaving earlier values in place.
 */
package app.player;

import com.tvbus.engine.TVListener;

import org.json.JSONObject;

import app.data.AppLog;
import app.hybrid.Idle;
import app.hybrid.P2PStats;
import app.hybrid.P2pController;
import app.hybrid.Playing;
import app.hybrid.SourceError;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlin.text.StringsKt;

/**
 * The P2P engine's listener: turns the TVCore callbacks into P2pController state and stats.
 */
public final class P2pEngine implements TVListener {
    public static P2pEngine instance;
    public final int clockType;

    public P2pEngine(int clockType) {
        this.clockType = clockType;
    }

    @Override
    public void onInfo(String str) {
        // infoCount grows on every call; only the first 5 calls and then every 20th are logged,
        // with the text cut to 300 characters.
        P2pController.infoCount++;
        if (P2pController.infoCount <= 5 || P2pController.infoCount % 20 == 0) {
            AppLog.INSTANCE.debug("PiTV_P2P",
                    new StringBuilder("onInfo#").append(P2pController.infoCount).append(": ")
                    .append(str != null ? StringsKt.take(str, 300) : null).toString());
        }
        // Null or empty input stops after the log line, so statsFlow keeps its previous value.
        if (str == null || str.length() == 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject(str);
            // Each rate tries the *_rate key, then the *_speed key, then "0"; text that is not a
            // whole number becomes 0.
            String downloadRateText = json.optString("download_rate", json.optString("download_speed", "0"));
            Long downloadRate = StringsKt.toLongOrNull(downloadRateText);
            long downloadBytes = downloadRate != null ? downloadRate.longValue() : 0L;
            String uploadRateText = json.optString("upload_rate", json.optString("upload_speed", "0"));
            Long uploadRate = StringsKt.toLongOrNull(uploadRateText);
            long uploadBytes = uploadRate != null ? uploadRate.longValue() : 0L;
            MutableStateFlow statsFlow = P2pController.statsFlow;
            P2PStats stats = (P2PStats) statsFlow.getValue();
            String peersText = json.optString("peers", "");
            Integer peers = StringsKt.toIntOrNull(peersText);
            // A missing or non-numeric peers value keeps the previous peer count, whereas the
            // other fields fall back to 0.
            int peerCount = peers != null ? peers.intValue() : stats.peers;
            String bufferText = json.optString("buffer", "0");
            Integer buffer = StringsKt.toIntOrNull(bufferText);
            int bufferValue = buffer != null ? buffer.intValue() : 0;
            String downloadTotalText = json.optString("download_total", "0");
            Long downloadTotal = StringsKt.toLongOrNull(downloadTotalText);
            long downloadTotalValue = downloadTotal != null ? downloadTotal.longValue() : 0L;
            String uploadTotalText = json.optString("upload_total", "0");
            Long uploadTotal = StringsKt.toLongOrNull(uploadTotalText);
            long uploadTotalValue = uploadTotal != null ? uploadTotal.longValue() : 0L;
            // Rates are turned into kbps as value*8/1000 and narrowed to int, e.g. a download_rate
            // of 250000 gives 250000*8/1000 = 2000; any exception while parsing discards the whole
            // update.
            statsFlow.setValue(new P2PStats(peerCount, (int) ((downloadBytes * 8) / 1000), (int) ((uploadBytes * 8) / 1000), bufferValue, downloadTotalValue, uploadTotalValue));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onInited(String str) {
        AppLog appLog = AppLog.INSTANCE;
        appLog.info("PiTV_P2P", "onInited: " + str);
        // Null is stored as an empty string; parsing that throws and is ignored, so initResult
        // keeps its earlier value.
        if (str == null) {
            str = "";
        }
        // lastInited is set before parsing, so it holds the raw text even when the JSON is
        // invalid.
        P2pController.lastInited = str;
        try {
            JSONObject json = new JSONObject(str == null ? "" : str);
            String tvcoreText = json.optString("tvcore", "0");
            Integer tvcore = StringsKt.toIntOrNull(tvcoreText);
            int intValue = tvcore != null ? tvcore.intValue() : 0;
            P2pController.initResult = intValue;
            // A nonzero tvcore code is only logged together with the auth and mkcache fields; it
            // does not stop the pending play below.
            if (intValue != 0) {
                appLog.warn("PiTV_P2P", "tvcore reportou c\u00f3digo " + intValue + " no onInited (auth=" + json.optString("auth") + ", mkcache=" + json.optString("mkcache") + ")");
            }
        } catch (Exception ignored) {
        }
        // Runs whether or not parsing succeeded; pendingAddress is cleared before play so the
        // queued address is started once.
        String pendingAddress = P2pController.pendingAddress;
        if (pendingAddress != null) {
            P2pController.pendingAddress = null;
            AppLog.INSTANCE.info("PiTV_P2P", "Motor pronto; iniciando endere\u00e7o pendente ".concat(pendingAddress));
            P2pController.play(pendingAddress);
        }
    }

    @Override
    public void onPrepared(String str) {
        AppLog appLog = AppLog.INSTANCE;
        appLog.info("PiTV_P2P", "onPrepared: " + str);
        // The current address is attached to every state published below, as an empty string when
        // none is set.
        String address = P2pController.currentAddress;
        if (address == null) {
            address = "";
        }
        if (str == null || StringsKt.isBlank(str)) {
            P2pController.stateFlow.setValue(new SourceError("Resposta P2P vazia", address));
            return;
        }
        try {
            JSONObject json = new JSONObject(str);
            // Keys are tried in this order and the first value that is non-blank and not the text
            // "null" wins, e.g. an empty hls with a non-empty url yields the url value; if none
            // qualifies, streamUrl stays empty.
            String[] keys = {"hls", "url", "hlsUrl", "playUrl", "videoPath", "http", "address", "src"};
            int i = 0;
            String streamUrl;
            while (true) {
                if (i >= 8) {
                    streamUrl = "";
                    break;
                }
                streamUrl = json.optString(keys[i], "");
                if (!StringsKt.isBlank(streamUrl) && !streamUrl.equals("null")) {
                    break;
                } else {
                    i++;
                }
            }
            // The code comes from errno, else err, else code, else 0; the message likewise falls
            // back from error to msg to message.
            int optInt = json.optInt("errno", json.optInt("err", json.optInt("code", 0)));
            String errorMessage = json.optString("error", json.optString("msg", json.optString("message", "")));
            // A URL is accepted when no error code was given, or when it starts with lowercase
            // "http" even with a code, e.g. errno 5 with an http URL still publishes Playing.
            if (streamUrl.length() > 0 && (optInt == 0 || StringsKt.startsWith(streamUrl, "http", false))) {
                P2pController.stateFlow.setValue(new Playing(streamUrl, address));
                return;
            }
            // The reported reason prefers the engine's message and falls back to the numeric code.
            String reason = StringsKt.isBlank(errorMessage) ? "c\u00f3digo " + optInt : errorMessage;
            P2pController.stateFlow.setValue(new SourceError("Motor P2P n\u00e3o preparou o canal (" + reason + ")", address));
        } catch (Exception e) {
            appLog.error("PiTV_P2P", "Falha ao decodificar JSON do onPrepared", e);
            P2pController.stateFlow.setValue(new SourceError("Falha ao preparar stream P2P", address));
        }
    }

    @Override
    public void onQuit(String str) {
        AppLog.INSTANCE.info("PiTV_P2P", "onQuit: " + str);
        // Quitting resets playback state to Idle; statsFlow is left unchanged.
        P2pController.stateFlow.setValue(Idle.INSTANCE);
    }

    @Override
    public void onStart(String str) {
        AppLog.INSTANCE.info("PiTV_P2P", "onStart: " + str);
        if (str == null || str.length() == 0) {
            return;
        }
        try {
            // Only peers is read; if it parses, the other stat fields are copied from the current
            // value unchanged, otherwise statsFlow is untouched.
            String peersText = new JSONObject(str).optString("peers", "");
            Integer peers = StringsKt.toIntOrNull(peersText);
            if (peers != null) {
                int intValue = peers.intValue();
                MutableStateFlow statsFlow = P2pController.statsFlow;
                P2PStats stats = (P2PStats) statsFlow.getValue();
                statsFlow.setValue(new P2PStats(intValue, stats.downloadKbps, stats.uploadKbps, stats.bufferPercent, stats.downloadTotal, stats.uploadTotal));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop(String str) {
        // Stopping is only logged; no state or stats change here.
        AppLog.INSTANCE.info("PiTV_P2P", "onStop: " + str);
    }
}
