/*
 * Carries out one blocking network or file task on the calling thread and returns its result to
 * the coroutine machinery. invoke goes through create, which makes a new instance with the same
 * arguments and the given continuation, then runs invokeSuspend on it; the job field picks the
 * branch in both. Job 0 returns an Ok with the body text or a Fail, job 1 a File or null, and the
 * JSON post a JsonObject or null. The JSON post also clears the MdmClient's device token and sets
 * forceRegister when the server answers 401.
 */
package result;

import android.app.Activity;
import app.data.DeviceInfo;

import app.data.AppLog;
import app.data.AppUpdater;
import app.data.DownloadProgressListener;
import app.data.HttpClientFactory;
import app.data.Release;
import app.data.SecretStore;

import app.mdm.MdmClient;

import app.ui.ProgressViews;

import kotlin.Unit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function2;

import okhttp3.Response;

import kotlinx.coroutines.CoroutineScope;

/**
 * One coroutine body for three jobs, chosen by job: 0 sends a GET through an ApiClient, 1
 * downloads an update APK, and any other value posts JSON to the MDM server. The meaning of the
 * three argument fields changes with the job.
 */
public final class ApiCallCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Selects the branch in invoke, create and invokeSuspend. The JSON constructor sets it to 2,
     * and any value other than 0 and 1 takes the JSON path.
     */
    public final int job;
    /**
     * Per job, this field holds the URL, the Activity or the path; argument2 holds the ApiClient,
     * the Release or the MdmClient; argument3 holds the header Map, the ProgressViews or the
     * JsonObject.
     */
    public final Object argument1;
    public final Object argument2;
    public final Object argument3;

    /**
     * Used by create() for jobs 0 and 1. The argument order must match the casts in invokeSuspend().
     */
    public ApiCallCoroutine(Object arg1, Object arg2, Object arg3, kotlin.coroutines.Continuation base, int job) {
        super(2, base);
        this.job = job;
        this.argument1 = arg1;
        this.argument2 = arg2;
        this.argument3 = arg3;
    }

    /**
     * For the JSON post, the path goes into argument1 and the client into argument2. This is the
     * layout that both create() and invokeSuspend() read back.
     */
    public ApiCallCoroutine(MdmClient client, String path, JsonObject body, kotlin.coroutines.Continuation base) {
        super(2, base);
        this.job = 2;
        this.argument2 = client;
        this.argument1 = path;
        this.argument3 = body;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // All three cases run the same steps: they create a copy bound to base and call
        // invokeSuspend on it with Unit.
        int job = this.job;
        CoroutineScope scope = (CoroutineScope) p1;
        kotlin.coroutines.Continuation base = (kotlin.coroutines.Continuation) p2;
        switch (job) {
            case 0:
                return ((ApiCallCoroutine) this.create(scope, base)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((ApiCallCoroutine) this.create(scope, base)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((ApiCallCoroutine) this.create(scope, base)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public kotlin.coroutines.Continuation create(Object object, kotlin.coroutines.Continuation base) {
        // The scope object is not used. The casts throw ClassCastException when the arguments do
        // not fit the job. The default case rebuilds through the JSON constructor, so a job of 5
        // becomes 2 in the copy.
        switch (job) {
            case 0:
                return new ApiCallCoroutine((String) argument1, (ApiClient) argument2, (Map) argument3, base, 0);
            case 1:
                return new ApiCallCoroutine((Activity) argument1, (Release) argument2, (ProgressViews) argument3, base, 1);
            default:
                return new ApiCallCoroutine((MdmClient) argument2, (String) argument1, (JsonObject) argument3, base);
        }
    }

    @Override
    public Object invokeSuspend(Object object) {
        int job = this.job;
        // Every branch first rethrows if the coroutine was resumed with a failed Result.
        switch (job) {
            case 0: {
                // GET request, answered as an ApiResult
                kotlin.ResultKt.throwOnFailure(object);
                String url = (String) argument1;
                ApiClient client = (ApiClient) argument2;

                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.header("User-Agent", DeviceInfo.userAgent(client.context));
                builder.header("Accept", "application/json");
                builder.get();
                // Caller headers are applied last and header() replaces earlier values, so a map
                // entry for Accept or User-Agent wins. Keys and values must be Strings, or the
                // cast fails.
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) argument3).entrySet()) {
                    builder.header((String) entry.getKey(), (String) entry.getValue());
                }
                try {
                    OkHttpClient myRequestClient = client.httpClient;
                    Request myRequest = builder.build();
                    // execute blocks the calling thread until the server answers or the call
                    // fails.
                    Response response = myRequestClient.newCall(myRequest).execute();
                    int code = response.code();
                    ApiResult result;
                    try {
                        String body = null;
                        ResponseBody newBody = response.body();
                        if (newBody != null) {
                            // string() reads the whole body into memory and can throw IOException.
                            // The outer catch turns that into a Fail after the response is closed.
                            body = newBody.string();
                        }
                        String text;
                        if (body != null) {
                            text = body;
                        } else {
                            text = "";
                        }
                        boolean success = response.isSuccessful();
                        if (!success) {
                            AppLog.INSTANCE.warn("BridgeApi", "GET " + url + " -> HTTP " + code);
                            // A 404 gives Fail with message "HTTP 404", code -1 and httpStatus
                            // 404, since defaults 2 leaves bit 4 clear.
                            result = new Fail(code, "HTTP " + code, 2, 0);
                        } else {
                            AppLog.INSTANCE.debug("BridgeApi", "GET " + url + " -> " + text.length() + " bytes");
                            result = new Ok(text);
                        }
                    } catch (Throwable t) {
                        // close the response without hiding the original failure
                        kotlin.io.CloseableKt.closeFinally(response, t);
                        throw t;
                    }
                    // The response is closed here only on the normal path; the catch above closes
                    // it when reading the body throws.
                    response.close();
                    return result;
                } catch (IOException e) {
                    // Network failures become a Fail with httpStatus 0 and the exception message.
                    // Other exceptions are not caught here and reach the caller.
                    AppLog.INSTANCE.error("BridgeApi", "Falha de rede em GET " + url, e);
                    return new Fail(0, "Sem conexão: " + e.getMessage(), 6, 0);
                }
            }
            case 1: {
                // download the APK update
                kotlin.ResultKt.throwOnFailure(object);
                File downloadedAPK;
                try {
                    downloadedAPK = AppUpdater
                            .downloadApk(
                                    (Activity) argument1,
                                    (Release) argument2,
                                    new DownloadProgressListener(
                                            (Activity) argument1,
                                            (ProgressViews) argument3));
                } catch (Exception e) {
                    // Any Exception from the download is logged under AppUpdater and turned into a
                    // null result, so callers must check for null; Errors still propagate.
                    String string = "download falhou: " + e.getMessage();
                    downloadedAPK = null;
                    AppLog.INSTANCE.error("AppUpdater", string, null);
                }
                return downloadedAPK;
            }
            default: {
                // POST a JSON body to the MDM server
                kotlin.ResultKt.throwOnFailure(object);
                StringBuilder rx = new StringBuilder();

                MdmClient client2 = (MdmClient) argument2;
                String savedServer = client2.session.prefs.getString("mdm_server", "");
                // A null preference is treated as empty. The server address is taken, in order,
                // from mdm_server, AppUpdater.mdmServer, and the MDM_SERVER secret.
                if (savedServer == null) {
                    savedServer = "";
                }
                String server = savedServer;
                if (kotlin.text.StringsKt.isBlank(server)) {
                    server = AppUpdater.mdmServer;
                    if (kotlin.text.StringsKt.isBlank(server)) {
                        server = SecretStore.INSTANCE.secret("MDM_SERVER");
                    }
                }
                // All trailing slashes are removed because the path is appended directly and must
                // carry its own leading slash: "host//" plus "/status" gives "host/status".
                server = kotlin.text.StringsKt.trimEnd(server, new char[]{'/'});

                String path = (String) argument1;
                rx.append(server);
                rx.append(path);
                String url = rx.toString();
                // Everything up to build() sits outside the try, so an exception here, such as
                // OkHttp rejecting a malformed URL, reaches the caller instead of giving null.
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.header("User-Agent", DeviceInfo.userAgent(client2.context));
                builder.header("Accept", "application/json");
                builder.header("X-Client-Id", client2.session.clientId());
                MdmClient client3 = (MdmClient) argument2;
                // The token header is sent only when a non-blank token is stored, so after a 401
                // clears it, requests go out without it.
                if (!kotlin.text.StringsKt.isBlank(client3.settings.getDeviceToken())) {
                    builder.header("X-Device-Token", client3.settings.getDeviceToken());
                }
                JsonObject myRequestJson = (JsonObject) argument3;
                String json = ((MdmClient) argument2).gson.toJson(myRequestJson);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(json, "toJson(...)");
                MediaType jsonMediaType = MdmClient.JSON_MEDIA;
                Charset charset = kotlin.text.Charsets.UTF_8;
                Charset requestBodyCharset = charset;
                // When the media type names no charset, "; charset=utf-8" is appended and the body
                // is encoded as UTF-8; if that string does not parse, the body goes out with no
                // media type. A declared charset is used to encode the body instead.
                if (jsonMediaType != null) {
                    Charset mediaTypeCharset = jsonMediaType.charset(null);
                    if (mediaTypeCharset == null) {
                        String withCharset = jsonMediaType + "; charset=utf-8";
                        try {
                            jsonMediaType = MediaType.get(withCharset);
                        } catch (IllegalArgumentException e) {
                            jsonMediaType = null;
                        }
                    } else {
                        requestBodyCharset = mediaTypeCharset;
                    }
                }
                byte[] bytes = json.getBytes(requestBodyCharset);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
                int length = bytes.length;
                int position = bytes.length;
                // Offset 0 and count length always fit an array of that same length, so this check
                // passes.
                okhttp3.internal.Util.checkOffsetAndCount(position, 0, length);
                RequestBody myRequestBody = RequestBody.create(bytes, jsonMediaType, 0, length);
                builder.method("POST", myRequestBody);
                Request myRequest = builder.build();
                try {
                    // Each call makes its own client from HttpClientFactory.
                    OkHttpClient myRequestClient = HttpClientFactory.createPinnedClient(8L, 12L);
                    Response response = myRequestClient.newCall(myRequest).execute();
                    client3 = (MdmClient) argument2;
                    path = (String) argument1;

                    JsonObject myBodyObject;
                    try {
                        String body = null;
                        ResponseBody newBody = response.body();
                        if (newBody != null) {
                            body = newBody.string();
                        }
                        String text;
                        if (body != null) {
                            text = body;
                        } else {
                            text = "";
                        }
                        boolean success = response.isSuccessful();
                        if (!success) {
                            if (response.code() == 401) {
                                // token rejected: clear it so the device registers again
                                client3.settings.setDeviceToken("");
                                client3.forceRegister = true;
                                AppLog.INSTANCE.warn("MDM", "token recusado; vai registrar de novo");
                            }
                            // Every failed status except 404 is logged with at most the first 200
                            // characters of the body, and every failure returns null.
                            if (response.code() != 404) {
                                AppLog.INSTANCE.warn("MDM", path + " -> HTTP " + response.code() + ": " + kotlin.text.StringsKt.take(text, 200));
                            }
                            myBodyObject = null;
                        } else {
                            // A body that is valid JSON but not an object, such as an array, gives
                            // null. Malformed JSON throws; the inner catch closes the response and
                            // the outer catch returns null.
                            JsonElement element = JsonParser.parseString(text);
                            myBodyObject = element.isJsonObject() ? element.getAsJsonObject() : null;
                        }
                    } catch (Throwable t) {
                        // close the response without hiding the original failure
                        kotlin.io.CloseableKt.closeFinally(response, t);
                        throw t;
                    }
                    response.close();
                    return myBodyObject;
                } catch (Exception exception) {
                    // Network and parse failures are only logged at debug level and yield null, so
                    // callers cannot tell them apart from an HTTP error.
                    AppLog.INSTANCE.debug("MDM", path + " falhou: " + exception.getMessage());
                    return null;
                }
            }
        }
    }
}
