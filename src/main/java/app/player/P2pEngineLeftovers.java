/*
 * Gathers static byte and text helpers and one instance that answers several media, cache, loader
 * and scheduling interfaces, most of them with empty or fixed results. binarySearch looks up a
 * dotted name in a sorted, newline-separated byte list. decodeBase64, decodeHex, encodeUtf8 and
 * ofBytes build ImmutableBytes. handleDeleteSurroundingText deletes text around the caret so that
 * emoji spans go whole. On the instance side, get assembles a scheduling config with per-priority
 * backoff values, the DRM methods reject any format carrying q, getLocalStore lazily creates the
 * shared LocalStore, and now reads the clock chosen by clockType.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;

import com.tvbus.engine.TVListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import binary.ImmutableBytes;
import cache.CacheKey;
import datasource.SourceInputStream;
import decode.DecodeCallbacks;
import drm.DrmSessionError;
import drm.DrmSessionProvider;
import drm.SessionReference;
import drm.UnsupportedDrmError;
import hexutil.HexDigits;
import inject.ValueProvider;
import input.BatchEditConnection;
import keys.DigestHolder;
import keys.ObjectFactory;
import loader.Loader;
import loader.LoaderFactory;
import loader.LoaderRegistry;
import loader.RemoteUrl;
import loader.StreamLoader;
import app.data.AppLog;
import app.hybrid.Idle;
import app.hybrid.P2PStats;
import app.hybrid.P2pController;
import app.hybrid.Playing;
import app.hybrid.SourceError;
import parsing.StreamParser;
import playback.PlayerIdentity;
import playlist.MediaPlaylist;
import playlist.MultivariantPlaylist;
import playlist.PlaylistParser;
import playlist.PlaylistParserFactory;
import pool.BitmapPool;
import scheduling.BackoffConfig;
import scheduling.JobFlag;
import scheduling.SchedulingConfig;
import session.ErrorDrmSession;
import source.DataWriter;
import source.EventDispatcher;
import storage.LocalStore;
import text.TextCharsets;
import timing.Clock;
import transport.EventPriority;
import util.MediaUtil;

/** Library code that was merged into P2pEngine; nothing in the program calls it (out of the build). */
public final class P2pEngineLeftovers implements ObjectFactory, ValueProvider, Clock, StreamParser, LoaderFactory, DrmSessionProvider, DecodeCallbacks, PlaylistParserFactory {
    /**
     * Chooses the time source in now(). It is set once in the constructor.
     */
    public final int clockType;


    // Binary search over newline-separated entries for the one matching the labels from labelIndex on.
    public static final String binarySearch(byte[] entries, byte[][] labels, int labelIndex) {
        // [low, high) is a byte range. entries must be sorted and every entry must end in a
        // newline (10), so the scans below find a terminator.
        int low = 0;
        int high = entries.length;
        while (low < high) {
            int mid;
            // Steps mid back to the newline ending the previous entry, or to -1 inside the first
            // entry, so start is an entry's first byte. Example: for "a.b\nc.d\n" with low 0 and
            // high 8, mid 4 steps to 3 and start is 4.
            for (mid = (low + high) / 2; mid > -1 && entries[mid] != 10; mid--) {}
            int start = mid + 1;
            int offset = 1;
            int end;
            // offset starts at 1, so the entry's first byte is never taken as its terminator. end
            // ends on the entry's newline.
            while (true) {
                end = start + offset;
                if (entries[end] == 10) {
                    break;
                }
                offset++;
            }
            int entryLength = end - start;
            int currentLabel = labelIndex;
            boolean expectDot = false;
            int labelByte = 0;
            int matched = 0;
            int compareResult;
            // Compares the name labels[labelIndex], '.', labels[labelIndex+1] and so on byte by
            // byte against the entry as unsigned values, inserting a 46 ('.') between labels.
            while (true) {
                int domainByte;
                if (expectDot) {
                    domainByte = 46;
                    expectDot = false;
                } else {
                    domainByte = labels[currentLabel][labelByte] & 0xff;
                }
                compareResult = domainByte - (entries[start + matched] & 0xff);
                if (compareResult != 0) {
                    break;
                }
                matched++;
                labelByte++;
                if (matched == entryLength) {
                    break;
                }
                if (labels[currentLabel].length != labelByte) {
                    continue;
                }
                if (currentLabel == labels.length - 1) {
                    break;
                }
                currentLabel++;
                expectDot = true;
                // Set to -1 because it is incremented right after the dot matches, landing on 0
                // for the next label's first byte.
                labelByte = -1;
            }
            // A positive difference means the name sorts after this entry, so the search resumes
            // past its newline.
            if (compareResult >= 0) {
                if (compareResult > 0) {
                    low = end + 1;
                    continue;
                }
                // After a prefix match, lengths decide: the bytes left in the current label plus
                // all later labels' lengths against the entry's unmatched bytes. Example: labels
                // {"a","b"} from 0 and entry "a.b" match 3 bytes, both remainders are 0, and "a.b"
                // is returned.
                int entryBytesLeft = entryLength - matched;
                int labelBytesLeft = labels[currentLabel].length - labelByte;
                currentLabel++;
                int labelCount = labels.length;
                for (; currentLabel < labelCount; currentLabel++) {
                    labelBytesLeft += labels[currentLabel].length;
                }
                if (labelBytesLeft >= entryBytesLeft) {
                    if (labelBytesLeft <= entryBytesLeft) {
                        Charset charset = StandardCharsets.UTF_8;
                        return new String(entries, start, entryLength, charset);
                    }
                    // More name bytes than entry bytes means the name sorts after this entry.
                    low = end + 1;
                    continue;
                }
            }
            // Reached on a negative difference or when the entry outlasts the name. mid is the
            // newline before the entry, so the entry leaves the range.
            high = mid;
        }
        // The range emptied without an exact entry.
        return null;
    }

    public static ImmutableBytes decodeBase64(String str) {
        int limit;
        // Drops trailing '=' padding and whitespace. Input made only of these gives limit 0 and an
        // empty result.
        for (limit = str.length(); limit > 0; limit--) {
            char charAt = str.charAt(limit - 1);
            if (charAt != '=' && charAt != '\n' && charAt != '\r' && charAt != ' ' && charAt != '\t') {
                break;
            }
        }
        // Upper bound of output bytes at 6 bits per kept character, e.g. limit 8 gives 6. Long
        // arithmetic avoids int overflow for huge strings.
        int outLength = (int) (limit * 6L / 8L);
        byte[] out = new byte[outLength];
        int inCount = 0;
        int word = 0;
        int outCount = 0;
        for (int pos = 0; pos < limit; pos++) {
            int charAt = str.charAt(pos);
            int bits;
            // Accepts both the standard and the URL-safe alphabet: A–Z 0–25, a–z 26–51, digits
            // 52–61, '+' or '-' 62, '/' or '_' 63. Inner whitespace is skipped, and any other
            // character, an inner '=' included, returns null.
            if (65 <= charAt && charAt < 91) {
                bits = charAt - 65;
            } else if (97 <= charAt && charAt < 123) {
                bits = charAt - 71;
            } else if (48 <= charAt && charAt < 58) {
                bits = charAt + 4;
            } else if (charAt == 43 || charAt == 45) {
                bits = 62;
            } else if (charAt == 47 || charAt == 95) {
                bits = 63;
            } else if (charAt == 10 || charAt == 13 || charAt == 32 || charAt == 9) {
                continue;
            } else {
                return null;
            }
            // word is never reset. Each shift pushes older bits out, and only its low 24 bits are
            // read.
            word = word << 6 | bits;
            inCount++;
            // Each fourth character completes 24 bits, written as three bytes, most significant
            // first.
            if (inCount % 4 == 0) {
                out[outCount] = (byte) (word >> 16);
                out[outCount + 1] = (byte) (word >> 8);
                out[outCount + 2] = (byte) word;
                outCount += 3;
            }
        }
        // One leftover character cannot form a byte and fails. Two give one byte: "TQ" makes word
        // 19<<6|16 = 1232, and 1232<<12>>16 = 77, 'M'. Three give two bytes.
        int tail = inCount % 4;
        if (tail == 1) {
            return null;
        }
        if (tail == 2) {
            out[outCount] = (byte) (word << 12 >> 16);
            outCount++;
        } else if (tail == 3) {
            int shifted = word << 6;
            out[outCount] = (byte) (shifted >> 16);
            out[outCount + 1] = (byte) (shifted >> 8);
            outCount += 2;
        }
        // Shrinks the array when skipped inner whitespace made the estimate too large.
        if (outCount != outLength) {
            out = Arrays.copyOf(out, outCount);
        }
        return new ImmutableBytes(out);
    }

    public static ImmutableBytes decodeHex(String str) {
        // Each character pair becomes one byte with the high digit first, e.g. "1f" gives 31. An
        // odd length throws IllegalArgumentException quoting the input.
        if (str.length() % 2 == 0) {
            int length = str.length() / 2;
            byte[] bArr = new byte[length];
            for (int i = 0; i < length; i++) {
                int index = i * 2;
                int high = HexDigits.decodeDigit(str.charAt(index)) << 4;
                bArr[i] = (byte) (HexDigits.decodeDigit(str.charAt(index + 1)) + high);
            }
            return new ImmutableBytes(bArr);
        }
        throw new IllegalArgumentException("Unexpected hex string: ".concat(str).toString());
    }

    public static ImmutableBytes encodeUtf8(String str) {
        // Keeps the source string in utf8 next to its encoded bytes.
        byte[] data = str.getBytes(TextCharsets.UTF_8);
        ImmutableBytes result = new ImmutableBytes(data);
        result.utf8 = str;
        return result;
    }

    /**
     * Deletes only when the caret is collapsed, both lengths are non-negative and the range
     * touches an androidx.emoji2.text.EmojiSpan span; otherwise the text is untouched and false is
     * returned.
     */
    public static boolean handleDeleteSurroundingText(BatchEditConnection connection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
        if (editable != null && beforeLength >= 0 && afterLength >= 0) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            // Only a collapsed caret is handled; a real selection returns false.
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                int end;
                // Here the lengths count code points, so a surrogate pair counts as one. The scans
                // turn them into char offsets.
                if (inCodePoints) {
                    int remainingBefore = Math.max(beforeLength, 0);
                    int textLength = editable.length();
                    findStart: {
                        if (selectionStart >= 0 && textLength >= selectionStart && remainingBefore >= 0) {
                            // Walks back from the caret, accepting a low surrogate only with a
                            // high one before it. An unpaired surrogate, or hitting 0 mid-pair,
                            // sets start to -1. Running out of text just clamps start to 0.
                            // Example: "a😀" with the caret at 3 and beforeLength 1 gives start 1.
                            scanBack: while (true) {
                                boolean pendingLowSurrogate = false;
                                while (true) {
                                    if (remainingBefore == 0) {
                                        break findStart;
                                    }
                                    if (--selectionStart < 0) {
                                        if (pendingLowSurrogate) {
                                            break scanBack;
                                        }
                                        selectionStart = 0;
                                        break findStart;
                                    }
                                    char charAt = editable.charAt(selectionStart);
                                    if (pendingLowSurrogate) {
                                        if (!Character.isHighSurrogate(charAt)) {
                                            break scanBack;
                                        }
                                        remainingBefore--;
                                        break;
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remainingBefore--;
                                        continue;
                                    }
                                    if (Character.isHighSurrogate(charAt)) {
                                        break scanBack;
                                    }
                                    pendingLowSurrogate = true;
                                }
                            }
                        }
                        selectionStart = -1;
                    }
                    int remainingAfter = Math.max(afterLength, 0);
                    end = editable.length();
                    findEnd: {
                        if (selectionEnd >= 0 && end >= selectionEnd && remainingAfter >= 0) {
                            // Mirrors the backward scan: a high surrogate must be followed by a
                            // low one. Running out of text leaves end at the text length, and a
                            // broken pair sets end to -1.
                            scanForward: while (true) {
                                boolean pendingHighSurrogate = false;
                                while (true) {
                                    if (remainingAfter == 0) {
                                        end = selectionEnd;
                                        break findEnd;
                                    }
                                    if (selectionEnd >= end) {
                                        if (pendingHighSurrogate) {
                                            break scanForward;
                                        }
                                        break findEnd;
                                    }
                                    char charAt = editable.charAt(selectionEnd);
                                    if (pendingHighSurrogate) {
                                        if (!Character.isLowSurrogate(charAt)) {
                                            break scanForward;
                                        }
                                        remainingAfter--;
                                        selectionEnd++;
                                        break;
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remainingAfter--;
                                        selectionEnd++;
                                        continue;
                                    }
                                    if (Character.isLowSurrogate(charAt)) {
                                        break scanForward;
                                    }
                                    selectionEnd++;
                                    pendingHighSurrogate = true;
                                }
                            }
                        }
                        end = -1;
                    }
                    // A malformed surrogate on either side aborts with nothing deleted.
                    if (selectionStart == -1 || end == -1) {
                        return false;
                    }
                } else {
                    // Char mode only clamps the range to the text: caret 5 with beforeLength 10
                    // gives start 0.
                    selectionStart = Math.max(selectionStart - beforeLength, 0);
                    end = Math.min(selectionEnd + afterLength, editable.length());
                }
                androidx.emoji2.text.EmojiSpan[] spans = editable.getSpans(selectionStart, end,
                        androidx.emoji2.text.EmojiSpan.class);
                // The range is widened to cover every EmojiSpan it touches, so each such span is
                // deleted in full. Without one, false is returned and the caller handles the
                // delete.
                if (spans != null && spans.length > 0) {
                    for (androidx.emoji2.text.EmojiSpan span : spans) {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);
                        selectionStart = Math.min(spanStart, selectionStart);
                        end = Math.max(spanEnd, end);
                    }
                    int deleteStart = Math.max(selectionStart, 0);
                    int deleteEnd = Math.min(end, editable.length());
                    // The delete is enclosed in one beginBatchEdit/endBatchEdit pair on the
                    // connection.
                    connection.beginBatchEdit();
                    editable.delete(deleteStart, deleteEnd);
                    connection.endBatchEdit();
                    return true;
                }
            }
        }
        return false;
    }

    public static ImmutableBytes ofBytes(byte[] data) {
        int length = data.length;
        com.bumptech.glide.d_2.k(data.length, 0, length);
        com.bumptech.glide.d_2.m(length, data.length);
        // Copies the whole array, so later writes to data do not reach the result. The two d_2
        // calls are given the array length and the range 0..length.
        byte[] copyOfRange = Arrays.copyOfRange(data, 0, length);
        return new ImmutableBytes(copyOfRange);
    }

    /**
     * prepare, setPlayer, put, clear, onDecodeComplete and release do nothing here, and
     * getCachedFile always answers null.
     */
    @Override
    public void prepare() {
    }

    @Override
    public void setPlayer(Looper looper, PlayerIdentity playerIdentity) {
    }

    @Override
    public File getCachedFile(CacheKey key) {
        return null;
    }

    @Override
    public Object parse(Uri uri, SourceInputStream inputStream) throws IOException {
        // Reads only the first line, decoded with the platform default charset, and parses it as
        // an xs:dateTime value.
        return MediaUtil.parseXsDateTime(new BufferedReader(new InputStreamReader(inputStream)).readLine());
    }

    @Override
    public void put(CacheKey key, DataWriter writer) {
    }

    @Override
    public void clear() {
    }

    @Override
    public Loader build(LoaderRegistry registry) {
        // Builds on the registry's loader from RemoteUrl to InputStream, passing 1 as the
        // StreamLoader's second argument.
        return new StreamLoader(registry.createLoader(RemoteUrl.class, InputStream.class), 1);
    }

    @Override
    public Object get() {
        // 21 selects the wall clock in now()
        P2pEngine clock = new P2pEngine(21);
        // DEFAULT gets 30,000 and 86,400,000 ms and HIGHEST gets 1,000 and 86,400,000 ms, both
        // with no job flags.
        HashMap map = new HashMap<>();
        Set flags = Collections.EMPTY_SET;
        if (flags == null) {
            throw new NullPointerException("Null flags");
        }
        BackoffConfig defaultConfig = new BackoffConfig(30000L, 86400000L, flags);
        map.put(EventPriority.DEFAULT, defaultConfig);
        if (flags == null) {
            throw new NullPointerException("Null flags");
        }
        BackoffConfig highestConfig = new BackoffConfig(1000L, 86400000L, flags);
        map.put(EventPriority.HIGHEST, highestConfig);
        if (flags == null) {
            throw new NullPointerException("Null flags");
        }
        JobFlag[] jobFlags = {JobFlag.NETWORK_UNMETERED, JobFlag.DEVICE_IDLE};
        // VERY_LOW gets 86,400,000 ms for both values and needs NETWORK_UNMETERED and DEVICE_IDLE.
        // The flag set is unmodifiable once stored.
        Set veryLowFlags = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(jobFlags)));
        if (veryLowFlags == null) {
            throw new NullPointerException("Null flags");
        }
        BackoffConfig veryLowConfig = new BackoffConfig(86400000L, 86400000L, veryLowFlags);
        map.put(EventPriority.VERY_LOW, veryLowConfig);
        // Every EventPriority value needs an entry: adding an enum value without a config here
        // makes get throw IllegalStateException.
        if (map.keySet().size() < EventPriority.values().length) {
            throw new IllegalStateException("Not all priorities have been configured");
        }
        new HashMap<>();
        return new SchedulingConfig(clock, map);
    }

    @Override
    public ErrorDrmSession acquireSession(EventDispatcher dispatcher, androidx.media3.common.b_2 format) {
        // A format whose q is null gets no session. Any other format gets an error session built
        // from UnsupportedDrmError with code 6001.
        if (format.q == null) {
            return null;
        }
        return new ErrorDrmSession(9, new DrmSessionError(new UnsupportedDrmError(), 6001));
    }

    @Override
    public int getCryptoType(androidx.media3.common.b_2 format) {
        // Agrees with acquireSession: 1 exactly when q is set, else 0.
        return format.q != null ? 1 : 0;
    }

    @Override
    public Object create() {
        try {
            // Each call wraps a new SHA-256 MessageDigest. Every Java platform must provide that
            // algorithm.
            return new DigestHolder(MessageDigest.getInstance("SHA-256"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDecodeComplete(Bitmap bitmap, BitmapPool bitmapPool) {
    }

    @Override
    public StreamParser createPlaylistParser(MultivariantPlaylist multivariantPlaylist, MediaPlaylist previousPlaylist) {
        // Parses media playlists against the given multivariant playlist and the previous media
        // playlist.
        return new PlaylistParser(multivariantPlaylist, previousPlaylist);
    }

    @Override
    public SessionReference preacquireSession(EventDispatcher dispatcher, androidx.media3.common.b_2 format) {
        // Nothing is pre-acquired; the shared EMPTY reference comes back for every format.
        return SessionReference.EMPTY;
    }

    @Override
    public StreamParser createPlaylistParser() {
        // With nothing given, parsing starts from the EMPTY multivariant playlist and no previous
        // one.
        return new PlaylistParser(MultivariantPlaylist.EMPTY, null);
    }


    @Override
    public void release() {
    }

    public LocalStore getLocalStore(Context context) {
        // Double-checked creation of the shared LocalStore. The unlocked read serves the common
        // case, and the second read under the lock on this object keeps two racing callers from
        // both creating one.
        LocalStore store = LocalStore.instance;
        if (store == null) {
            LocalStore created;
            synchronized (this) {
                created = LocalStore.instance;
                if (created == null) {
                    // Built on the application context, so the store does not keep the caller's
                    // activity.
                    Context applicationContext = context.getApplicationContext();
                    created = new LocalStore(applicationContext);
                    LocalStore.instance = created;
                }
            }
            return created;
        }
        return store;
    }

    public long now() {
        switch (this.clockType) {
            case 20:
                // Code 20 reads time since boot, which wall-clock changes do not move. Every other
                // value reads the wall clock.
                return SystemClock.elapsedRealtime();
            default:
                return System.currentTimeMillis();
        }
    }

    public P2pEngineLeftovers(androidx.appcompat.app.o_2 activity) {
        // Fixes clockType at 0, so now() reads System.currentTimeMillis() for objects built here.
        this.clockType = 0;
        activity.getApplicationContext();
    }
}
