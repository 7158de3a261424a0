package app.data;

import android.util.Base64;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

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

    // pinagem de certificado (sha256/...) do host de AppUpdater.mdmServer
    public static volatile boolean pinningEnabled = true;
    // pins somados aos da chave PINS
    public static volatile Object pinList = kotlin.collections.CollectionsKt.emptyList();

    public static final SigningInterceptor signingInterceptor = new SigningInterceptor();

    /** HMAC-SHA256 da mensagem com o segredo, em Base64. */
    public static String hmacSha256Base64(String secret, String message) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(kotlin.text.Charsets.UTF_8), "HmacSHA256"));
        byte[] out = mac.doFinal(message.getBytes(kotlin.text.Charsets.UTF_8));
        // Base64 sem padding/quebra (url-safe)
        return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static OkHttpClient createPlainClient(long connectSec, long readSec) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(connectSec, unit);
        builder.readTimeout(readSec, unit);
        builder.retryOnConnectionFailure(true);
        return new OkHttpClient(builder);
    }

    /** Cliente com assinatura das requisições e, se ligada, pinagem de certificado. */
    public static OkHttpClient createPinnedClient(long connectSec, long readSec) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(connectSec, unit);
        builder.readTimeout(readSec, unit);
        builder.addInterceptor(signingInterceptor);

        CertificatePinner certificate = pinningEnabled ? buildPinnedHost() : null;
        if (certificate != null) {
            builder.certificatePinner(certificate);
        }
        return new OkHttpClient(builder);
    }

    /** Pinning só no host de AppUpdater.mdmServer. Retorna null se a URL for inválida ou não houver pins. */
    @SuppressWarnings("unchecked")
    private static CertificatePinner buildPinnedHost() {
        String host = null;
        String mdmServer = AppUpdater.mdmServer;
        if (mdmServer != null && !kotlin.text.StringsKt.isBlank(mdmServer)) {
            try {
                host = new URI(mdmServer).getHost();
            } catch (Exception ignored) {}
        }
        if (host == null) return null;

        // pins da chave PINS (separados por vírgula) que começam com "sha256/", mais os de pinList
        List<String> panelPins = new ArrayList<>();
        for (String p : kotlin.text.StringsKt.split(SecretStore.INSTANCE.secret("PINS"), new char[]{','}, false, 0)) {
            p = kotlin.text.StringsKt.trim((CharSequence) p).toString();
            if (p.startsWith("sha256/")) panelPins.add(p);
        }
        panelPins.addAll((List<String>) pinList);

        String[] pins = new LinkedHashSet<String>(panelPins).toArray(new String[0]);
        if (pins.length == 0) return null;
        List<CertificatePinner.Pin> pinEntries = new ArrayList<>();
        for (String pin : pins) {
            pinEntries.add(new CertificatePinner.Pin(host, pin));
        }
        return new CertificatePinner(kotlin.collections.CollectionsKt.toSet(pinEntries), null);
    }
}
