/*
 * Computes the SecretStore HMAC key as the SHA-256 of a fixed UTF-8 prefix followed by the
 * SecretsData salt bytes, returning the 32-byte digest.
 */
package app.data;

import com.cyrifen.pandap2p.core.SecretsData;

import java.security.MessageDigest;

/** Chave do SecretStore: SHA-256 do prefixo fixo seguido do salt de SecretsData. */
public final class SaltDigestProvider implements kotlin.jvm.functions.Function0 {
    @Override
    public final Object invoke() {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            String prefix = "nordadex:com.cyrifen.pandap2p:";
            sha.update(prefix.getBytes(kotlin.text.Charsets.UTF_8));
            sha.update(SecretsData.INSTANCE.getSalt());
            return sha.digest();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Rethrows any Throwable as unchecked: the cast to T is erased, so the original exception
     * propagates unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
