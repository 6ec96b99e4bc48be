package zhan.rippleview;

public final class R {

    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int duration = 0x7f0400a5;

        public static final int max_more_radius_times = 0x7f040136;

        public static final int radius = 0x7f040155;

        public static final int repeat_count = 0x7f040160;

        public static final int stroke_width = 0x7f04017d;

        public static final int three_ripple_times = 0x7f0401a7;

        public static final int two_ripple_times = 0x7f0401c4;

    }

    public static final class color {
        private color() {
        }

        public static final int white10 = 0x7f0600a6;

        public static final int white50 = 0x7f0600a7;

    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0e0032;

    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] RippleView = {0x7f0400a5, 0x7f040136, 0x7f040155, 0x7f040160, 0x7f04017d, 0x7f0401a7, 0x7f0401c4};

        public static final int RippleView_duration = 0;

        public static final int RippleView_max_more_radius_times = 1;

        public static final int RippleView_radius = 2;

        public static final int RippleView_repeat_count = 3;

        public static final int RippleView_stroke_width = 4;

        public static final int RippleView_three_ripple_times = 5;

        public static final int RippleView_two_ripple_times = 6;

    }
}
