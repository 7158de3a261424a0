package random;

import java.io.Serializable;

/**
 * Holds no generator of its own; nextInt2 draws from RandomSource.defaultSource.
 */
public final class SerializableRandom extends RandomSource implements Serializable {
    @Override
    public final int nextThousand() {
        throw null;
    }

    @Override
    public final int nextInt2() {
        return RandomSource.defaultSource.nextInt2();
    }
}
