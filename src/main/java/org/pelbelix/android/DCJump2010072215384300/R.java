package org.pelbelix.android.DCJump2010072215384300;

public final class R {
	public static final class drawable {
				public static final int app_icon=2130837504;
				public static final int key0one=2130837505;
				public static final int key0two=2130837506;
				public static final int key1one=2130837507;
				public static final int key1two=2130837508;
				public static final int key3one=2130837509;
				public static final int key3two=2130837510;
				public static final int key7one=2130837511;
				public static final int key7two=2130837512;
				public static final int key9one=2130837513;
				public static final int key9two=2130837514;
				public static final int keydownone=2130837515;
				public static final int keydowntwo=2130837516;
				public static final int keyleftone=2130837517;				
				public static final int keylefttwo=2130837518;
				public static final int keyrightone=2130837519;				
				public static final int keyrighttwo=2130837520;
				public static final int keystarone=2130837521;
				public static final int keystartwo=2130837522;
				public static final int keyuone=2130837523;
				public static final int keyupone=2130837524;
				public static final int keyuptwo=2130837525;
				public static final int keyutwo=2130837526;	
				public static final int leftone=2130837527;
				public static final int lefttwo=2130837528;
				public static final int okone=2130837529;
				public static final int oktwo=2130837530;
				public static final int rightone=2130837531;
				public static final int righttwo=2130837532;
	}
	public static final class string {
			public static final int app_name=2130903040;
			public static final int class_name=2130903041;
			public static final int jad_name=2130903042;
	}
	public static final class attr {
    }        
};
