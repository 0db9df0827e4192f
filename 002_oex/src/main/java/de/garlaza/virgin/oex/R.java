package de.garlaza.virgin.oex;

public final class R {
    public static final class xml {
        public static final int enginelist = 0x7f020000;
    }

    public static final class drawable {
        public static final int engine_icon = 0x7f010000;
    }
}
