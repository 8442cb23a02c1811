package org.pelbelix.android.MIDletBasic20100721212223656;

public final class R {
    public static final class string {
        
        public final static int app_name=0x7f030000;
        public final static int class_name=0x7f030001;
        public final static int jad_name=0x7f030002;
    }
    public static final class drawable {
        public final static int app_icon=0x7f020000;

        public final static int key0one=0x7f020001;
        
        public final static int key0two=0x7f020002;
        
        public final static int key1one=0x7f020003;
        
        public final static int key1two=0x7f020004;
        
        public final static int key3one=0x7f020005;
        
        public final static int key3two=0x7f020006;
        
        public final static int key7one=0x7f020007;
        
        public final static int key7two=0x7f020008;
        
        public final static int key9one=0x7f020009;
        
        public final static int key9two=0x7f02000a;
        
        public final static int keydownone=0x7f02000b;
        
        public final static int keydowntwo=0x7f02000c;
        
        public final static int keyleftone=0x7f02000d;
        
        public final static int keylefttwo=0x7f02000e;
        
        public final static int keyrightone=0x7f02000f;
        
        public final static int keyrighttwo=0x7f020010;
        
        public final static int keystarone=0x7f020011;
        
        public final static int keystartwo=0x7f020012;
        
        public final static int keyuone=0x7f020013;
        
        public final static int keyupone=0x7f020014;
        
        public final static int keyuptwo=0x7f020015;
        
        public final static int keyutwo=0x7f020016;
        
        public final static int leftone=0x7f020017;
        
        public final static int lefttwo=0x7f020018;
        
        public final static int okone=0x7f020019;
        
        public final static int oktwo=0x7f02001a;
        
        public final static int rightone=0x7f02001b;
        
        public final static int righttwo=0x7f02001c;
    }
    public static final class attr {
    }
}
