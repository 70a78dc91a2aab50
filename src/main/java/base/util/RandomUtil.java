package base.util;

import java.util.Random;

public final class RandomUtil {
    private static final Random random = new Random();

    /**
     * Returns an int in [min, max): the upper bound is exclusive.
     */
    public static int randomInt(int min, int max) {
        // max must exceed min or nextInt throws; randomInt(3, 6) yields 3, 4 or 5.
        return min + random.nextInt(max - min);
    }
}
