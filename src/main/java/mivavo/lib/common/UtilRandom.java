package mivavo.lib.common;

public class UtilRandom {
    /**
     * Random between min and max
     */
    public static int random(int min, int max) {
        // Discards 0 to 99 values from Math.random, depending on the clock.
        long time = System.currentTimeMillis() % 100;
        for (int i = 0; i < time; i++) {
            Math.random();
        }
        // Inclusive on both ends; min 2 and max 5 gives one of 4 values. The clamps keep the
        // result within min and max.
        int rst = (int) (Math.random() * (max - min + 1) + min);
        if (rst > max) {
            rst = max;
        }
        if (rst < min) {
            rst = min;
        }
        return rst;
    }

    /**
     * The range s to max must hold a value other than exception, or this loop never ends.
     */
    public static int getRandomIndex(int exception, int s, int max) {
        int ran = random(s, max);
        while (ran == exception) {
            ran = random(s, max);
        }

        return ran;
    }

    /**
     * The range s to max must hold a value other than both exceptions, or this loop never ends.
     */
    public static int getRandomIndex(int exception1, int exception2, int s, int max) {
        int ran = random(s, max);
        while (ran == exception1 || ran == exception2) {
            ran = random(s, max);
        }

        return ran;
    }

    /**
     * The range s to max must hold a value other than the three exceptions, or this loop never ends.
     */
    public static int getRandomIndex(int exception1, int exception2, int exception3, int s, int max) {
        int ran = random(s, max);
        while (ran == exception1 || ran == exception2 || ran == exception3) {
            ran = random(s, max);
        }

        return ran;
    }
}
