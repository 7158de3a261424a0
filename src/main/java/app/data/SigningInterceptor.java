/*
 * Adds HMAC signature headers to requests for the mdmServer host. Requests to other hosts pass
 * through unchanged, as do all requests when APP_SECRET is blank. The method, encoded path,
 * timestamp, random nonce and the hex SHA-256 of the body are joined by newlines and signed with
 * the secret, and the result is sent as X-Ts, X-Nonce and X-Sig.
 */
package app.data;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.net.URI;
import java.security.MessageDigest;

import okhttp3.Response;

public final class SigningInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) {
        try {
            Request original = chain.request();
            String secret = SecretStore.INSTANCE.secret("APP_SECRET");
            if (kotlin.text.StringsKt.isBlank(secret)) {
                return chain.proceed(original);
            }

            String host = original.url().host();
            // só assina requisições ao host de AppUpdater.mdmServer
            String mdmHost = null;
            String mdmServer = AppUpdater.mdmServer;
            if (mdmServer != null && !kotlin.text.StringsKt.isBlank(mdmServer)) {
                try {
                    mdmHost = new URI(mdmServer).getHost();
                } catch (Exception ignored) {}
            }
            // A blank or unparsable mdmServer leaves mdmHost null, so nothing is signed; the host
            // comparison ignores case.
            if (mdmHost == null || !host.equalsIgnoreCase(mdmHost)) {
                return chain.proceed(original);
            }

            // cabeçalhos anti-replay: timestamp (com o offset do servidor) + nonce aleatório
            String ts = String.valueOf(System.currentTimeMillis() / 1000 + HttpClientFactory.serverTimeOffset);
            // 12 random bytes give a 24-character hex nonce.
            byte[] nonceBytes = new byte[12];
            HttpClientFactory.random.nextBytes(nonceBytes);
            StringBuilder nonce = new StringBuilder();
            for (byte b : nonceBytes) nonce.append(String.format("%02x", b));

            // Without a body, the hash covers zero bytes, so bodiless requests still carry a body
            // hash.
            byte[] bodyBytes = new byte[0];
            RequestBody body = original.body();
            if (body != null) {
                okio.Buffer buffer = new okio.Buffer();
                // The body is copied into a buffer only to hash it; the original request body is
                // what is sent.
                body.writeTo(buffer);
                bodyBytes = buffer.readByteArray(buffer.size());
            }

            String method = original.method();
            // encodedPath excludes the query string, so only the path enters the canonical string.
            String path = original.url().encodedPath();

            // METODO + LF + PATH + LF + ts + LF + nonce + LF + sha256(corpo) em hex
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(bodyBytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            String bodyHash = hex.toString();

            String canonical = method + '\n' + path + '\n' + ts + '\n' + nonce + '\n' + bodyHash;
            String sig = HttpClientFactory.hmacSha256Base64(secret, canonical);
            Request.Builder builder = original.newBuilder();
            // header() replaces any existing value with the same name.
            builder.header("X-Ts", ts);
            builder.header("X-Nonce", nonce.toString());
            builder.header("X-Sig", sig);
            return chain.proceed(builder.build());
        } catch (Throwable throwable) {
            // Rethrows IOException and other failures unchecked, because this intercept declares
            // no throws clause.
            throw sneakyThrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
