package app.data;

import eb.f0_2;
import eb.g0_2;
import eb.y_2;

import java.net.URI;
import java.security.MessageDigest;

import okhttp3.Response;

public final class SigningInterceptor implements y_2 {
    @Override
    public final Response a(jb.f chain) {
        try {
            g0_2 original = chain.e;
            String secret = SecretStore.INSTANCE.secret("APP_SECRET");
            if (va.i_2.r0(secret)) {
                return chain.b(original);
            }

            String host = original.a.d;
            // só assina requisições ao host de AppUpdater.updateUrl
            String updateHost = null;
            String updateUrl = AppUpdater.updateUrl;
            if (updateUrl != null && !va.i_2.r0(updateUrl)) {
                try {
                    updateHost = new URI(updateUrl).getHost();
                } catch (Exception ignored) {}
            }
            if (updateHost == null || !host.equalsIgnoreCase(updateHost)) {
                return chain.b(original);
            }

            // cabeçalhos anti-replay: timestamp (com o offset do servidor) + nonce aleatório
            String ts = String.valueOf(System.currentTimeMillis() / 1000 + HttpClientFactory.serverTimeOffset);
            byte[] nonceBytes = new byte[12];
            HttpClientFactory.random.nextBytes(nonceBytes);
            StringBuilder nonce = new StringBuilder();
            for (byte b : nonceBytes) nonce.append(String.format("%02x", b));

            byte[] bodyBytes = new byte[0];
            a.a_2 body = original.d;
            if (body != null) {
                sb.f buffer = new sb.f();
                body.c0(buffer);
                bodyBytes = buffer.k(buffer.n);
            }

            String method = original.b;
            String path = original.a.b();

            // METODO + LF + PATH + LF + ts + LF + nonce + LF + sha256(corpo) em hex
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(bodyBytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            String bodyHash = hex.toString();

            String canonical = method + '\n' + path + '\n' + ts + '\n' + nonce + '\n' + bodyHash;
            String sig = HttpClientFactory.hmacSha256Base64(secret, canonical);
            f0_2 builder = original.a();
            builder.c("X-Ts", ts);
            builder.c("X-Nonce", nonce.toString());
            builder.c("X-Sig", sig);
            return chain.b(builder.a());
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
