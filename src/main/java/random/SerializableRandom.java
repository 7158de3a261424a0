package random;

import java.io.Serializable;

/**
 * Holds no generator of its own; nextInt draws from RandomSource.defaultSource.
 */
public final class SerializableRandom extends RandomSource implements Serializable {
    @Override
    public final int nextThousand() {
        throw null;
    }

    @Override
    public final int nextInt() {
        return RandomSource.defaultSource.nextInt();
    }
}
