package random;

import java.util.Random;

/**
 * Every nextInt2 call asks random() afresh and takes the next int from it.
 */
public abstract class RandomGenerator extends RandomSource {
    public abstract Random random();

    @Override
    public final int nextInt2() {
        return this.random().nextInt();
    }

    public RandomGenerator() {
        super(0);
    }
}
