package app.data;

import android.util.Base64;

import eb.a0_2;
import eb.b0_2;
import eb.h_2;

import java.net.URI;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Fábrica dos clientes OkHttp: com assinatura e pinagem, ou simples. */
public abstract class HttpClientFactory {
    public static final SecureRandom random = new SecureRandom();
    // offset (em segundos) somado ao relógio do dispositivo no timestamp assinado
    public static volatile long serverTimeOffset;

    // pinagem de certificado (sha256/...) do host de AppUpdater.updateUrl
    public static volatile boolean pinningEnabled = true;
    // pins somados aos da chave PINS
    public static volatile Object pinList = da.r_2.m;

    public static final SigningInterceptor signingInterceptor = new SigningInterceptor();

    /** HMAC-SHA256 da mensagem com o segredo, em Base64. */
    public static String hmacSha256Base64(String secret, String message) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(va.a_2.a), "HmacSHA256"));
        byte[] out = mac.doFinal(message.getBytes(va.a_2.a));
        // Base64 sem padding/quebra (url-safe)
        return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static b0_2 createPlainClient(long connectSec, long readSec) {
        a0_2 builder = new a0_2();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.a(connectSec, unit);
        builder.b(readSec, unit);
        builder.f = true;
        return new b0_2(builder);
    }

    /** Cliente com assinatura das requisições e, se ligada, pinagem de certificado. */
    public static b0_2 createPinnedClient(long connectSec, long readSec) {
        a0_2 builder = new a0_2();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.a(connectSec, unit);
        builder.b(readSec, unit);
        builder.c.add(signingInterceptor);

        h_2 certificate = pinningEnabled ? buildPinnedHost() : null;
        if (certificate != null) {
            if (!certificate.equals(builder.u)) {
                builder.A = null;
            }
            builder.u = certificate;
        }
        return new b0_2(builder);
    }

    /** Pinning só no host de AppUpdater.updateUrl. Retorna null se a URL for inválida ou não houver pins. */
    @SuppressWarnings("unchecked")
    private static h_2 buildPinnedHost() {
        String host = null;
        String updateUrl = AppUpdater.updateUrl;
        if (updateUrl != null && !va.i_2.r0(updateUrl)) {
            try {
                host = new URI(updateUrl).getHost();
            } catch (Exception ignored) {}
        }
        if (host == null) return null;

        // pins da chave PINS (separados por vírgula) que começam com "sha256/", mais os de pinList
        List<String> panelPins = new ArrayList<>();
        for (String p : (Iterable<String>) va.i_2.x0(SecretStore.INSTANCE.secret("PINS"), new char[]{','})) {
            p = va.i_2.C0(p).toString();
            if (p.startsWith("sha256/")) panelPins.add(p);
        }
        panelPins.addAll((List<String>) pinList);

        String[] pins = new LinkedHashSet<String>(panelPins).toArray(new String[0]);
        if (pins.length == 0) return null;
        List<eb.f> pinEntries = new ArrayList<>();
        for (String pin : pins) {
            pinEntries.add(new eb.f(host, pin));
        }
        return new h_2(da.j_2.s0(pinEntries), null);
    }
}
