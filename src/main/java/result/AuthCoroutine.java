package result;

import ca.k_2;

import eb.s_2;

import ha.j_2;

import java.util.ArrayList;

import na.p_2;

import wa.q_2;

public final class AuthCoroutine extends j_2 implements p_2 {
    public final ApiClient api;
    public final String baseUrl;
    public final String username;
    public final String password;
    public final String deviceId;

    public AuthCoroutine(ApiClient api, String baseUrl, String username, String password, String deviceId, fa.c_2 continuation) {
        super(2, continuation);
        this.api = api;
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
        this.deviceId = deviceId;
    }

    @Override
    public final Object a(Object p1, Object p2) {
        q_2 p = (q_2) p1;
        fa.c_2 base = (fa.c_2) p2;
        // Builds a copy bound to the given continuation and runs its body immediately.
        return ((AuthCoroutine) this.c(base, p)).d(k_2.a);
    }

    @Override
    public final fa.c_2 c(fa.c_2 base, Object object) {
        String password = this.password;
        String devId = this.deviceId;
        // The copy carries every field, so each run sends the same credentials for the same device
        // to the same server.
        return new AuthCoroutine(api, baseUrl, username, password, devId, base);
    }

    @Override
    public final Object d(Object object) {
        e4.a_2.T(object);
        ApiClient api = this.api;
        String url = ApiClient.buildUrl(api, this.baseUrl, "/api/v1/app/auth");
        a1.g_2 form = ApiClient.newForm(api);
        form.j("username", this.username);
        // The credentials travel as form fields in the POST body, not in the URL.
        form.j("password", this.password);
        s_2 body = new s_2((ArrayList) form.n, (ArrayList) form.o);
        // The device id goes to postForm separately, not as a form field.
        return ApiClient.postForm(api, url, this.deviceId, body);
    }
}
