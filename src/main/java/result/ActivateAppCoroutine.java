/*
 * Sends one activation request: posts the activation code to the activate endpoint through
 * ApiClient, tagged with the device id. invoke uses create to build a fresh copy bound to the
 * given continuation and runs invokeSuspend on it. invokeSuspend has no suspension point of its
 * own and returns whatever ApiClient.postForm returns.
 */
package result;

import kotlin.Unit;

import okhttp3.FormBody;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.util.Locale;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ActivateAppCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ApiClient api;
    public final String baseUrl;
    public final String code;
    public final String deviceId;

    public ActivateAppCoroutine(ApiClient api, String baseUrl, String code, String deviceId, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.api = api;
        this.baseUrl = baseUrl;
        this.code = code;
        this.deviceId = deviceId;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        CoroutineScope p = (CoroutineScope) p1;
        kotlin.coroutines.Continuation base = (kotlin.coroutines.Continuation) p2;
        return ((ActivateAppCoroutine) this.create(p, base)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object object, kotlin.coroutines.Continuation base) {
        String code = this.code;
        String devId = this.deviceId;
        return new ActivateAppCoroutine(api, baseUrl, code, devId, base);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        // Rethrows if the coroutine was resumed with a failed Result, before any request is built.
        kotlin.ResultKt.throwOnFailure(object);
        ApiClient api = this.api;
        String url = ApiClient.buildUrl(api, this.baseUrl, "/api/v1/app/activate");
        FormBody.Builder form = ApiClient.newForm(api);
        // Hyphens are dropped and letters are uppercased with the root locale, so the result does
        // not depend on the device language; "ab-12-cd" is sent as "AB12CD".
        String upperCase = this.code.replace("-", "").toUpperCase(Locale.ROOT);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        form.add("code", upperCase);
        FormBody body = form.build();
        return ApiClient.postForm(api, url, this.deviceId, body);
    }
}
