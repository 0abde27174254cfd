package com.example.rsdk_pligin_android_reyun;

public final class R {
	public static final class string {
        public static final int action_settings=0x7f040000;
        public static final int app_name=0x7f040001;
        public static final int hello_world=0x7f040002;
	}
	public static final class drawable {
        public static final int ic_launcher=0x7f020000;
	}
	public static final class dimen {
        public static final int activity_horizontal_margin=0x7f030000;
        public static final int activity_vertical_margin=0x7f030001;
	}
	  
	/** Custom attribute resources.*/
	public static final class attr {
	}


}
