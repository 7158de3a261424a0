package random;

import java.util.Random;

/**
 * Every nextInt call asks random() afresh and takes the next int from it.
 */
public abstract class RandomGenerator extends RandomSource {
    public abstract Random random();

    @Override
    public final int nextInt() {
        return this.random().nextInt();
    }

    public RandomGenerator() {
        super(0);
    }
}
