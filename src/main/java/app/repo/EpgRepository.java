/*
 * Parses guide JSON into per-channel lists of EpgProgram and answers what is on now and next for a
 * channel. parseEpgJson streams the array with a lenient JsonReader and keeps only programs that
 * overlap a window around the current time. It sorts each channel's list by start, then replaces
 * the whole programsByChannel map under that map's lock. getNowAndNext reads one channel's list
 * under the same lock and scans it against the clock, relying on the start order set during
 * parsing.
 */
package app.repo;

import android.content.Context;

import com.google.gson.stream.JsonReader;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import result.ApiClient;

import kotlin.jvm.internal.Intrinsics;


/**
 * Mantém em memória a programação do epg.json indexada por canal.
 */
public final class EpgRepository {

    public final Context activity;
    public final ApiClient api;

    /**
     * Maps channel id to programs sorted by start time; every access in this class is synchronized
     * on this map.
     */
    public final HashMap<Integer, List<EpgProgram>> programsByChannel;
    public volatile long lastFetchTime = 0L;

    public EpgRepository(Context activity, ApiClient api) {
        this.activity = activity;
        this.api = api;
        this.programsByChannel = new HashMap<>();
    }

    /**
     * Returns (current, next): the program whose [start, end) contains now plus the one after it
     * in the list. If nothing is airing it returns (null, first program starting after now), and
     * for an unknown channel (null, null). With programs 10–20 and 20–30, now at 15 gives both
     * programs, and now at 5 gives (null, 10–20).
     */
    public static Pair<EpgProgram, EpgProgram> getNowAndNext(EpgRepository repository, int channelId) {
        long now = System.currentTimeMillis();
        List programs;
        synchronized (repository.programsByChannel) {
            programs = repository.programsByChannel.get(channelId);
        }
        if (programs == null) {
            return new Pair<>(null, null);
        }
        int currentIndex = -1;
        int index = 0;
        Iterator iterator = programs.iterator();
        while (iterator.hasNext()) {
            EpgProgram program = (EpgProgram) iterator.next();
            if (now >= program.startTime && now < program.endTime) {
                currentIndex = index;
                break;
            }
            index++;
        }
        if (currentIndex == -1) {
            // Nada no ar agora: devolve só o próximo programa, se houver
            Object next = null;
            for (Object program : programs) {
                if (((EpgProgram) program).startTime > now) {
                    next = program;
                    break;
                }
            }
            return new Pair<>(null, (EpgProgram) next);
        }
        Object current = programs.get(currentIndex);
        // getOrNull gives null when the current program is the last one in the list.
        Object next = CollectionsKt.getOrNull(programs, currentIndex + 1);
        return new Pair<>((EpgProgram) current, (EpgProgram) next);
    }

    public final File getCacheFile() {
        return new File(this.activity.getCacheDir(), "epg.json");
    }

    /**
     * Tries the pattern with milliseconds first, then the one without. Null, blank or unparsable
     * text gives 0.
     */
    public static final long parseTime(SimpleDateFormat sdf1, SimpleDateFormat sdf2, String text) {
        if (text == null || StringsKt.isBlank(text)) {
            return 0L;
        }
        try {
            Date parse = sdf1.parse(text);
            return parse != null ? parse.getTime() : 0L;
        } catch (Exception unused) {
            try {
                Date parse2 = sdf2.parse(text);
                return parse2 != null ? parse2.getTime() : 0L;
            } catch (Exception unused2) {
                return 0L;
            }
        }
    }

    public final void parseEpgJson(String json) throws IOException {
        // Both patterns read the trailing Z as a literal, so the zone has to be set to UTC
        // explicitly.
        SimpleDateFormat millisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        millisFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat secondsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        secondsFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        // The window runs from 12 hours back (43,200,000 ms) to 36 hours ahead (129,600,000 ms).
        long windowStart = now - 43200000;
        long windowEnd = now + 129600000;
        HashMap map = new HashMap();
        JsonReader jsonReader = new JsonReader(new StringReader(json));
        try {
            jsonReader.setLenient(true);
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                jsonReader.beginObject();
                List arrayList = null;
                fields: while (true) {
                    int channelId = -1;
                    while (jsonReader.hasNext()) {
                        String fieldName = jsonReader.nextName();
                        if (Intrinsics.areEqual(fieldName, "id")) {
                            try {
                                channelId = jsonReader.nextInt();
                                continue;
                            } catch (Exception unused) {
                                jsonReader.skipValue();
                                // id inválido: recomeça com id -1 e segue lendo os demais campos
                                continue fields;
                            }
                        }
                        if (Intrinsics.areEqual(fieldName, "epg")) {
                            // A second "epg" field in the same object replaces the list built from
                            // the first one.
                            arrayList = new ArrayList();
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                jsonReader.beginObject();
                                String programName = "";
                                long start = 0;
                                long end = 0;
                                while (jsonReader.hasNext()) {
                                    String key = jsonReader.nextName();
                                    if (key != null) {
                                        int keyHash = key.hashCode();
                                        // Each hash test is confirmed with equals, so only "time",
                                        // "name" and "endTime" are read; every other value is
                                        // skipped.
                                        if (keyHash != -1607243192) {
                                            if (keyHash != 3373707) {
                                                if (keyHash == 3560141 && key.equals("time")) {
                                                    start = parseTime(millisFormat, secondsFormat, jsonReader.nextString());
                                                    continue;
                                                }
                                            } else if (key.equals("name")) {
                                                programName = jsonReader.nextString();
                                                continue;
                                            }
                                        } else if (key.equals("endTime")) {
                                            end = parseTime(millisFormat, secondsFormat, jsonReader.nextString());
                                            continue;
                                        }
                                    }
                                    jsonReader.skipValue();
                                }
                                jsonReader.endObject();
                                // Keeps programs that overlap the window. A program running from
                                // 13 h ago to 11 h ago is kept, but one that ended 13 h ago is
                                // not. A missing time or endTime leaves 0 in that bound.
                                if (end >= windowStart && start <= windowEnd) {
                                    arrayList.add(new EpgProgram(start, end, programName));
                                }
                            }
                            jsonReader.endArray();
                            continue;
                        }
                        jsonReader.skipValue();
                    }
                    jsonReader.endObject();
                    if (channelId >= 0 && arrayList != null && !arrayList.isEmpty()) {
                        // Stores only objects with a non-negative id and at least one kept
                        // program. A repeated id replaces the earlier entry.
                        map.put(Integer.valueOf(channelId), CollectionsKt.sortedWith(arrayList, (a, b) -> Long.compare(((EpgProgram) a).startTime, ((EpgProgram) b).startTime)));
                    }
                    break;
                }
            }
            jsonReader.endArray();
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(jsonReader, th);
            }
        }
        jsonReader.close();
        // The new map is built privately and swapped in as one locked step, so readers see either
        // the old guide or the new one in full.
        synchronized (this.programsByChannel) {
            this.programsByChannel.clear();
            this.programsByChannel.putAll(map);
        }
    }
}
