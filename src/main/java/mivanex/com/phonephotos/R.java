package mivanex.com.phonephotos;

public final class R {
    public static final class attr {
        /**  特殊图片的url 
         */
        public static final int specific_photo_flag=0x7f010024;
        /**  特殊图片 
         */
        public static final int specific_photo_img=0x7f010023;
    }
    public static final class color {
        /**  背景颜色 
         */
        public static final int bg_color=0x7f0a0000;
        public static final int black=0x7f0a0001;
        public static final int black_half=0x7f0a0002;
        public static final int blue=0x7f0a0003;
        public static final int blue_more=0x7f0a0004;
        public static final int btn_blue_normal=0x7f0a0005;
        public static final int btn_blue_selected=0x7f0a0006;
        public static final int color_bg=0x7f0a000b;
        public static final int color_dec_text=0x7f0a000c;
        public static final int color_divide=0x7f0a000d;
        public static final int color_mytask_urgent_bg=0x7f0a000e;
        public static final int color_table_item_bg=0x7f0a000f;
        public static final int color_table_item_text=0x7f0a0010;
        public static final int color_text=0x7f0a0011;
        public static final int color_titlebar_bg=0x7f0a0012;
        public static final int color_titlebar_text=0x7f0a0013;
        public static final int color_window_bg=0x7f0a0014;
        public static final int color_window_out_bg=0x7f0a0015;
        public static final int contents_text=0x7f0a0016;
        public static final int defaultDarkGray=0x7f0a0018;
        public static final int defaultLightGray=0x7f0a0019;
        public static final int defaultOrange=0x7f0a001a;
        public static final int encode_view=0x7f0a001d;
        public static final int gray=0x7f0a001e;
        public static final int green=0x7f0a0021;
        public static final int grey=0x7f0a0022;
        /**  灰绿色 
         */
        public static final int grgray=0x7f0a0023;
        /**  标题栏颜色 
         */
        public static final int header=0x7f0a0024;
        public static final int help_button_view=0x7f0a0025;
        public static final int help_view=0x7f0a0026;
        public static final int moneykeyboard_bg1=0x7f0a0029;
        public static final int moneykeyboard_bg2=0x7f0a002a;
        public static final int possible_result_points=0x7f0a002c;
        public static final int red=0x7f0a002d;
        public static final int result_image_border=0x7f0a002e;
        public static final int result_minor_text=0x7f0a002f;
        public static final int result_points=0x7f0a0030;
        public static final int result_text=0x7f0a0031;
        public static final int result_view=0x7f0a0032;
        public static final int sbc_header_text=0x7f0a0033;
        public static final int sbc_header_view=0x7f0a0034;
        public static final int sbc_layout_view=0x7f0a0035;
        public static final int sbc_list_item=0x7f0a0036;
        public static final int sbc_page_number_text=0x7f0a0037;
        public static final int sbc_snippet_text=0x7f0a0038;
        public static final int share_text=0x7f0a0039;
        public static final int share_view=0x7f0a003a;
        public static final int status_text=0x7f0a003b;
        public static final int status_view=0x7f0a003c;
        public static final int text_color=0x7f0a003e;
        public static final int tmp=0x7f0a003f;
        public static final int transparent=0x7f0a0040;
        public static final int viewfinder_frame=0x7f0a004e;
        public static final int viewfinder_laser=0x7f0a004f;
        public static final int viewfinder_mask=0x7f0a0050;
        public static final int white=0x7f0a0051;
        public static final int yeelow=0x7f0a0052;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
    }
    public static final class drawable {
        /**  总背景图片 
         */
        public static final int show_photo_default_bg=0x7f020049;
    }
    public static final class id {
        public static final int album_gridview=0x7f0b0093;
        public static final int btn_sure=0x7f0b0092;
        public static final int gallery1=0x7f0b00a6;
        /**  底部按钮布局 
         */
        public static final int ll_bottom=0x7f0b0091;
        /**  父容器 
         */
        public static final int parentContenter=0x7f0b005b;
        public static final int photoContainerImgs=0x7f0b018b;
        public static final int photo_gridview=0x7f0b0090;
        public static final int photo_img_view=0x7f0b0184;
        public static final int photo_select=0x7f0b0185;
        public static final int photoalbum_item_image=0x7f0b0187;
        public static final int photoalbum_item_name=0x7f0b0188;
        public static final int rightRow=0x7f0b0186;
        /**  数据布局 
         */
        public static final int rl_shuju=0x7f0b008f;
        /**  照片选中状态控件 
         */
        public static final int select_flag=0x7f0b018a;
        public static final int select_img=0x7f0b0189;
        /**  选中照片显示栏 
         */
        public static final int selectedShowBar=0x7f0b005c;
        /**  删除按钮 
         */
        public static final int view_img_delete=0x7f0b00a7;
        /**  保存按钮 
         */
        public static final int view_img_save=0x7f0b00a8;
    }
    public static final class layout {
        /**  主界面 
         */
        public static final int activity_jie_photo_main=0x7f04000a;
        /**  选取图片主界面 
         */
        public static final int activity_select_photo=0x7f04001b;
        public static final int activity_select_photo_album=0x7f04001c;
        /**  展示图片界面 
         */
        public static final int activity_show_photo=0x7f040020;
        public static final int select_photo_grid_item=0x7f040074;
        public static final int select_photoalbum_item=0x7f040075;
        public static final int show_photo_item=0x7f040076;
        public static final int show_photo_item_container=0x7f040077;
    }
    public static final class mipmap {
        public static final int cb_normal=0x7f030003;
        public static final int cb_on=0x7f030004;
        public static final int folder_img_default=0x7f03000e;
        public static final int icon_addpic_unfocused=0x7f03002a;
        public static final int photo_delete=0x7f03003b;
        public static final int photo_save=0x7f03003c;
        public static final int right_row=0x7f030040;
        public static final int ssp_queding_btn=0x7f03004b;
    }
    public static final class string {
        public static final int action_settings=0x7f070027;
        public static final int app_name=0x7f07002a;
        public static final int hello_world=0x7f070031;
    }
    public static final class styleable {
        public static final int[] agent_specific_photos_item={
            0x7f010023, 0x7f010024
        };
        /**
          <p>This symbol is the offset where the {@link mivanex.com.phonephotos.R.attr#specific_photo_flag}
          attribute's value can be found in the {@link #agent_specific_photos_item} array.
        
          @attr name mivanex.com.phonephotos:specific_photo_flag
        */
        public static final int agent_specific_photos_item_specific_photo_flag=1;
        /**
          <p>This symbol is the offset where the {@link mivanex.com.phonephotos.R.attr#specific_photo_img}
          attribute's value can be found in the {@link #agent_specific_photos_item} array.
        
          @attr name mivanex.com.phonephotos:specific_photo_img
        */
        public static final int agent_specific_photos_item_specific_photo_img=0;
    }
}
