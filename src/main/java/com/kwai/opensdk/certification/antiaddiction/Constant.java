/*
 * Derives anti-addiction durations in milliseconds from the mutable UNIT scale.
 */
package com.kwai.opensdk.certification.antiaddiction;

public class Constant {
    public static int UNIT = 60;

    /**
     * 小时的单位
     */
    public static int getUNIT() {
        return UNIT;
    }

    /**
     * With UNIT 60 this is 3,600,000 ms; with UNIT 1 it is 60,000 ms.
     */
    public static int getOneHour() {
        return 60 * 1000 * getUNIT();
    }

    public static int getRestTime() {
        return 15 * 1000 * getUNIT();
    }

    public static int getStoreInterval() {
        return 5 * 1000 * getUNIT();
    }


}
