/*
 * Sends the username and password as a form POST to the auth endpoint through ApiClient, tagged
 * with the device id. It follows the same create-then-invokeSuspend path as the activation
 * coroutine. The values are sent unchanged, unlike the activation code, and postForm's result is
 * returned directly.
 */
package result;

import kotlin.Unit;

import okhttp3.FormBody;

import kotlin.coroutines.jvm.internal.SuspendLambda;


import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class AuthCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ApiClient api;
    public final String baseUrl;
    public final String username;
    public final String password;
    public final String deviceId;

    public AuthCoroutine(ApiClient api, String baseUrl, String username, String password, String deviceId, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.api = api;
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
        this.deviceId = deviceId;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        CoroutineScope p = (CoroutineScope) p1;
        kotlin.coroutines.Continuation base = (kotlin.coroutines.Continuation) p2;
        return ((AuthCoroutine) this.create(p, base)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object object, kotlin.coroutines.Continuation base) {
        String password = this.password;
        String devId = this.deviceId;
        return new AuthCoroutine(api, baseUrl, username, password, devId, base);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        // Rethrows when the coroutine is resumed with a failed Result, before any request is
        // built.
        kotlin.ResultKt.throwOnFailure(object);
        ApiClient api = this.api;
        String url = ApiClient.buildUrl(api, this.baseUrl, "/api/v1/app/auth");
        FormBody.Builder form = ApiClient.newForm(api);
        form.add("username", this.username);
        form.add("password", this.password);
        FormBody body = form.build();
        return ApiClient.postForm(api, url, this.deviceId, body);
    }
}
