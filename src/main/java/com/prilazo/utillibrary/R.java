package com.prilazo.utillibrary;

public final class R {
    public static final class array {
        public static final int cpb_colors = 2131558400;
    }

    public static final class attr {
        public static final int cpbStyle = 2130771999;
        public static final int cpb_color = 2130772000;
        public static final int cpb_colors = 2130772001;
        public static final int cpb_max_sweep_angle = 2130772004;
        public static final int cpb_min_sweep_angle = 2130772003;
        public static final int cpb_rotation_speed = 2130772006;
        public static final int cpb_stroke_width = 2130772002;
        public static final int cpb_sweep_speed = 2130772005;
    }

    public static final class color {
        public static final int cpb_default_color = 2131165201;
        public static final int holo_blue_dark = 2131165202;
        public static final int holo_green_dark = 2131165204;
        public static final int holo_purple_dark = 2131165205;
        public static final int holo_red_dark = 2131165206;
        public static final int holo_yellow_dark = 2131165203;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361806;
        public static final int activity_vertical_margin = 2131361807;
        public static final int cpb_default_stroke_width = 2131361805;
    }

    public static final class id {
        public static final int action_settings = 2131100056;
        public static final int message = 2131099753;
        public static final int progressBar = 2131099752;
    }

    public static final class integer {
        public static final int cpb_default_max_sweep_angle = 2131296262;
        public static final int cpb_default_min_sweep_angle = 2131296261;
    }

    public static final class layout {
        public static final int layout_dialog = 2130903142;
    }

    public static final class menu {
        public static final int main = 2131623936;
    }

    public static final class string {
        public static final int action_settings = 2131492867;
        public static final int app_name = 2131492866;
        public static final int cpb_default_rotation_speed = 2131492865;
        public static final int cpb_default_sweep_speed = 2131492864;
        public static final int hello_world = 2131492868;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427333;
        public static final int AppTheme = 2131427334;
        public static final int CircularProgressBar = 2131427336;
        public static final int Theme_SmoothProgressBarDefaults = 2131427335;
        public static final int Theme_dialog = 2131427337;
    }

    public static final class styleable {
        public static final int CircularProgressBar_cpbStyle = 0;
        public static final int CircularProgressBar_cpb_color = 1;
        public static final int CircularProgressBar_cpb_colors = 2;
        public static final int CircularProgressBar_cpb_max_sweep_angle = 5;
        public static final int CircularProgressBar_cpb_min_sweep_angle = 4;
        public static final int CircularProgressBar_cpb_rotation_speed = 7;
        public static final int CircularProgressBar_cpb_stroke_width = 3;
        public static final int CircularProgressBar_cpb_sweep_speed = 6;
        public static final int[] CircularProgressBar = {2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006};
    }
}
