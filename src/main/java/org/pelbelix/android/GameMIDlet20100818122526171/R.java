package org.pelbelix.android.GameMIDlet20100818122526171;

public final class R {
    public static final class attr {
    }
    public static final class drawable {

        public static final int app_icon=0x7F020000;
        public static final int key0one=0x7F020001;
        public static final int key0two=0x7F020002;
        public static final int key1one=0x7F020003;
        public static final int key1two=0x7F020004;
        public static final int key3one=0x7F020005;
        public static final int key3two=0x7F020006;
        public static final int key7one=0x7F020007;
        public static final int key7two=0x7F020008;
        public static final int key9one=0x7F020009;
        public static final int key9two=0x7F02000A;
        public static final int keydownone=0x7F02000B;
        public static final int keydowntwo=0x7F02000C;
        public static final int keyleftone=0x7F02000D;
        public static final int keylefttwo=0x7F02000E;
        public static final int keyrightone=0x7F02000F;
        public static final int keyrighttwo=0x7F020010;
        public static final int keystarone=0x7F020011;
        public static final int keystartwo=0x7F020012;
        public static final int keyuone=0x7F020013;
        public static final int keyupone=0x7F020014;
        public static final int keyuptwo=0x7F020015;
        public static final int keyutwo=0x7F020016;
        public static final int leftone=0x7F020017;
        public static final int lefttwo=0x7F020018;
        public static final int okone=0x7F020019;
        public static final int oktwo=0x7F02001A;
        public static final int rightone=0x7F02001B;
        public static final int righttwo=0x7F02001C;
    }
    public static final class string {
        public static final int app_name=0x7F030000;
        public static final int class_name=0x7F030001;
        public static final int jad_name=0x7F030002;
    }
}
