package result;

import ca.k_2;

import eb.s_2;

import ha.j_2;

import java.util.ArrayList;
import java.util.Locale;

import na.p_2;

import wa.q_2;

public final class ActivateAppCoroutine extends j_2 implements p_2 {
    public final ApiClient api;
    public final String baseUrl;
    public final String code;
    public final String deviceId;

    public ActivateAppCoroutine(ApiClient api, String baseUrl, String code, String deviceId, fa.c_2 continuation) {
        super(2, continuation);
        this.api = api;
        this.baseUrl = baseUrl;
        this.code = code;
        this.deviceId = deviceId;
    }

    @Override
    public final Object a(Object p1, Object p2) {
        q_2 p = (q_2) p1;
        fa.c_2 base = (fa.c_2) p2;
        // Builds a copy bound to the given continuation and runs its body immediately.
        return ((ActivateAppCoroutine) this.c(base, p)).d(k_2.a);
    }

    @Override
    public final fa.c_2 c(fa.c_2 base, Object object) {
        String code = this.code;
        String devId = this.deviceId;
        // The copy carries every field, so each run posts the same code for the same device to the
        // same server.
        return new ActivateAppCoroutine(api, baseUrl, code, devId, base);
    }

    @Override
    public final Object d(Object object) {
        e4.a_2.T(object);
        ApiClient api = this.api;
        String url = ApiClient.buildUrl(api, this.baseUrl, "/api/v1/app/activate");
        a1.g_2 form = ApiClient.newForm(api);
        // Locale.ROOT keeps upper-casing independent of the device language, which matters for
        // letters such as i in Turkish.
        String upperCase = va.q_2.g0(this.code, "-", "").toUpperCase(Locale.ROOT);
        oa.h_2.e(upperCase, "toUpperCase(...)");
        form.j("code", upperCase);
        s_2 body = new s_2((ArrayList) form.n, (ArrayList) form.o);
        // The device id goes to postForm separately, not as a form field.
        return ApiClient.postForm(api, url, this.deviceId, body);
    }
}
