/*
 * Decrypts named SecretsData entries on demand by XORing each one with an HMAC-SHA256 keystream,
 * then caches the resulting UTF-8 text. The keystream is keyed by the salt digest, which
 * keyProvider computes once through SaltDigestProvider on first use, and it is labelled with the
 * entry name. secret() is the entry point and deriveKey produces the keystream.
 */
package app.data;

import com.cyrifen.pandap2p.core.SecretsData;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

/**
 * Segredos de runtime: cada entrada de SecretsData é decifrada por XOR com um keystream
 * HMAC-SHA256 derivado do salt, e o resultado fica em cache.
 */
public final class SecretStore {
    public static final SecretStore INSTANCE = new SecretStore();

    public static final HashMap<String, String> secretCache = new HashMap<>();
    // chave do HMAC, calculada uma vez por SaltDigestProvider
    public static final Lazy keyProvider = LazyKt.lazy(new SaltDigestProvider());

    // keystream determinístico: blocos HMAC-SHA256(label + ":" + bloco) concatenados até len bytes
    public static byte[] deriveKey(int len, String label) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((byte[]) keyProvider.getValue(), "HmacSHA256"));
            byte[] out = new byte[len];
            int filled = 0;
            int block = 0;
            // Example: a len of 40 takes all 32 bytes of block 0 and the first 8 bytes of block 1.
            while (filled < len) {
                byte[] chunk = mac.doFinal((label + ":" + block).getBytes(Charsets.UTF_8));
                int take = Math.min(chunk.length, len - filled);
                System.arraycopy(chunk, 0, out, filled, take);
                filled += take;
                block++;
            }
            return out;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Synchronized because the shared HashMap cache is not thread-safe, so the lookup, decryption
     * and store happen as one step.
     */
    public final synchronized String secret(String name) {
        String cached = secretCache.get(name);
        if (cached != null) return cached;
        byte[] data = (byte[]) SecretsData.INSTANCE.getEntries().get(name);
        if (data == null) {
            // An unknown name returns "" and is not cached, and callers treat that value as blank.
            return "";
        }
        // Using the name as the label gives each entry its own keystream, exactly as long as its
        // data.
        byte[] key = deriveKey(data.length, name);
        byte[] plain = new byte[data.length];
        for (int i = 0; i < plain.length; i += 1) {
            plain[i] = (byte) (data[i] ^ key[i]);
        }
        String secret = new String(plain, Charsets.UTF_8);
        secretCache.put(name, secret);
        return secret;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
