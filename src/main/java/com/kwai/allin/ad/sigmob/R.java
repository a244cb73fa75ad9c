package com.kwai.allin.ad.sigmob;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int sigmob_provider = 0x7f0e0002;

        private xml() {
        }
    }
}
