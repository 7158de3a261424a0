/*
 * Gives each thread its own Random, held in a ThreadLocalHolder, and the inherited nextInt draws
 * from whichever instance the calling thread gets.
 */
package random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

import threadlocal.ThreadLocalHolder;

public final class LocalRandom extends RandomGenerator {
    public final ThreadLocalHolder threadRandom = new ThreadLocalHolder(6);

    @Override
    public final Random random() {
        final Object value = this.threadRandom.get();
        // Fails at once with a message if the holder yields null.
        Intrinsics.checkNotNullExpressionValue(value, "get(...)");
        return (Random) value;
    }
}
