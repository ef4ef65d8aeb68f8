package com.umeng.socialize.core;

public final class R {
	private R() {
	}

	public static final class layout {
		private layout() {
		}
		
		public static final int socialize_share_menu_item = 0x7f0d0103;
		public static final int umeng_socialize_oauth_dialog = 0x7f0d0129;
		public static final int umeng_socialize_share = 0x7f0d012a;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int umeng_socialize_back_icon = 0x7f080199;
		public static final int umeng_socialize_btn_bg = 0x7f08019a;
		public static final int umeng_socialize_copy = 0x7f08019b;
		public static final int umeng_socialize_copyurl = 0x7f08019c;
		public static final int umeng_socialize_delete = 0x7f08019d;
		public static final int umeng_socialize_edit_bg = 0x7f08019e;
		public static final int umeng_socialize_menu_default = 0x7f0801a0;
		public static final int umeng_socialize_more = 0x7f0801a1;
		public static final int umeng_socialize_share_music = 0x7f0801a4;
		public static final int umeng_socialize_share_video = 0x7f0801a5;
		public static final int umeng_socialize_share_web = 0x7f0801a6;
	}

	public static final class id {
		private id() {
		}

		public static final int progress_bar_parent = 0x7f0a02b3;
		public static final int root = 0x7f0a02c7;

		public static final int umeng_back = 0x7f0a039b;
		public static final int umeng_del = 0x7f0a039c;
		public static final int umeng_image_edge = 0x7f0a039d;
		public static final int umeng_share_btn = 0x7f0a039e;
		public static final int umeng_share_icon = 0x7f0a039f;
		public static final int umeng_socialize_follow = 0x7f0a03a0;
		public static final int umeng_socialize_follow_check = 0x7f0a03a1;
		public static final int umeng_socialize_share_bottom_area = 0x7f0a03a2;
		public static final int umeng_socialize_share_edittext = 0x7f0a03a3;
		public static final int umeng_socialize_share_titlebar = 0x7f0a03a4;
		public static final int umeng_socialize_share_word_num = 0x7f0a03a5;
		public static final int umeng_socialize_titlebar = 0x7f0a03a6;
		public static final int umeng_title = 0x7f0a03a7;
		public static final int umeng_web_title = 0x7f0a03a8;
		public static final int webView = 0x7f0a03b8;

		public static final int socialize_image_view = 0x7f0a02fb;
		public static final int socialize_text_view = 0x7f0a02fc;
	}

	public static final class style {
		private style() {
		}

		public static final int Theme_UMDefault = 0x7f140220;

		public static final int umeng_socialize_popup_dialog = 0x7f14034a;
	}
	
	public static final class string{
		private string() {
		}

        public static final int umeng_socialize_sharetodouban = 0x7F130148;
        public static final int umeng_socialize_sharetolinkin = 0x7F130149;
        public static final int umeng_socialize_sharetorenren = 0x7F13014A;
        public static final int umeng_socialize_sharetosina = 0x7F13014B;
        public static final int umeng_socialize_sharetotencent = 0x7F13014C;
        public static final int umeng_socialize_sharetotwitter = 0x7F13014D;
	}
}
