package com.lanvelor.chat.ui.lib;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int fnchat_default_image=0x7f020000;
        public static final int fnchat_ic_light_shade=0x7f020001;
        public static final int fnchat_ic_stroke_bg=0x7f020002;
    }
    public static final class id {
        public static final int fnchat_lib_ui_demo_btn_clear=0x7f040004;
        public static final int fnchat_lib_ui_demo_layout_content=0x7f040002;
        public static final int fnchat_lib_ui_demo_list=0x7f040005;
        public static final int fnchat_lib_ui_demo_tv_msg=0x7f040003;
        public static final int fnchat_lib_ui_demo_tv_title=0x7f040000;
        public static final int fnchat_lib_ui_demo_tv_title2=0x7f040001;
        public static final int load_more_layout=0x7f040006;
    }
    public static final class layout {
        public static final int fnchat__lib_ui_demo_activity_main=0x7f030000;
        public static final int fnchat_listview_loadmore_footer=0x7f030001;
    }
}
