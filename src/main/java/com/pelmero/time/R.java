package com.pelmero.time;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02007b;
        public static final int wheel_bg=0x7f02014a;
        public static final int wheel_val=0x7f02014b;
    }
    public static final class id {
        public static final int button1=0x7f0b00b3;
        public static final int buttoncancle=0x7f0b009d;
        public static final int buttonsure=0x7f0b009c;
        public static final int day=0x7f0b009b;
        public static final int month=0x7f0b009a;
        public static final int timePicker1=0x7f0b0098;
        public static final int year=0x7f0b0099;
    }
    public static final class layout {
        public static final int main=0x7f030028;
        public static final int orders_selecttimedialog=0x7f03003c;
    }
    public static final class string {
        public static final int app_cancel=0x7f060006;
        public static final int app_day=0x7f060004;
        public static final int app_month=0x7f060003;
        public static final int app_name=0x7f060001;
        public static final int app_ok=0x7f060005;
        public static final int app_year=0x7f060002;
        public static final int hello=0x7f060000;
    }
    public static final class style {
        public static final int Dialog=0x7f070001;
        public static final int MyDialog=0x7f070000;
    }
}
