/*
 * Gathers the view ids the screens pass to findViewById into int constants, each equal to the R.id
 * of the same name, so SplicingActivity, RegisterActivity, UserActivity and VipActivity look their
 * views up through ViewIds. Names are kept as the layouts spell them, so similar ids such as
 * top_bar and topbar, or bannerContainer and banner_container, stay separate views.
 */
package com.im.conver;

/**
 * The ids of the views the screens look up, each the R.id of that view in its layout.
 */
public final class ViewIds {
    public static final int ad_container = R.id.ad_container;
    public static final int bannerContainer = R.id.bannerContainer;
    /**
     * The frame SplicingActivity hands to showBanner.
     */
    public static final int banner_container = R.id.banner_container;
    public static final int banner_view = R.id.banner_view;
    public static final int brushButton = R.id.brushButton;
    public static final int compressButton = R.id.compressButton;
    public static final int cropButton = R.id.cropButton;
    public static final int crop_image = R.id.crop_image;
    public static final int doodle_container = R.id.doodle_container;
    public static final int empty_view = R.id.empty_view;
    public static final int fl_banner = R.id.fl_banner;
    public static final int fl_doodle = R.id.fl_doodle;
    public static final int fl_picture = R.id.fl_picture;
    public static final int iv_gif = R.id.iv_gif;
    public static final int iv_vip = R.id.iv_vip;
    public static final int mineButton = R.id.mineButton;
    public static final int mosaicButton = R.id.mosaicButton;
    public static final int pdfButton = R.id.pdfButton;
    public static final int photo_view = R.id.photo_view;
    public static final int qib_play = R.id.qib_play;
    public static final int qib_speed = R.id.qib_speed;
    public static final int rb_brush = R.id.rb_brush;
    public static final int rb_moasic = R.id.rb_moasic;
    public static final int rb_transform_jpg = R.id.rb_transform_jpg;
    public static final int rb_transform_png = R.id.rb_transform_png;
    public static final int rb_transform_webp = R.id.rb_transform_webp;
    public static final int recycler_color = R.id.recycler_color;
    public static final int recycler_crop = R.id.recycler_crop;
    public static final int recycler_gif = R.id.recycler_gif;
    public static final int recycler_mine = R.id.recycler_mine;
    public static final int recycler_pdf = R.id.recycler_pdf;
    public static final int recycler_picker_media = R.id.recycler_picker_media;
    public static final int recycler_turn = R.id.recycler_turn;
    public static final int rg_brush = R.id.rg_brush;
    public static final int rg_transform = R.id.rg_transform;
    public static final int rg_waterstyle = R.id.rg_waterstyle;
    public static final int rsb_compress = R.id.rsb_compress;
    public static final int rsb_speed = R.id.rsb_speed;
    public static final int sb_brush = R.id.sb_brush;
    public static final int sb_mosaic = R.id.sb_mosaic;
    public static final int sb_opacity = R.id.sb_opacity;
    public static final int splicingButton = R.id.splicingButton;
    public static final int texture_view = R.id.texture_view;
    public static final int toGifButton = R.id.toGifButton;
    public static final int toVideoButton = R.id.toVideoButton;
    /**
     * The title bar of the splicing, login, user and VIP screens.
     */
    public static final int top_bar = R.id.top_bar;
    public static final int topbar = R.id.topbar;
    public static final int transformButton = R.id.transformButton;
    public static final int tv_app_version = R.id.tv_app_version;
    public static final int tv_customer_service = R.id.tv_customer_service;
    public static final int tv_personal = R.id.tv_personal;
    public static final int tv_service_des = R.id.tv_service_des;
    public static final int tv_submit = R.id.tv_submit;
    public static final int tv_time = R.id.tv_time;
    public static final int web_view = R.id.web_view;
    /**
     * The vertical list SplicingActivity fills with one image view per picked picture.
     */
    public static final int ll_splicing = R.id.ll_splicing;
    /**
     * Read together with et_username when tv_login is clicked; the name is trimmed, the password
     * is not.
     */
    public static final int et_password = R.id.et_password;
    public static final int et_username = R.id.et_username;
    /**
     * The buy button of VipActivity; tv_notice on the same screen opens PrivacyActivity.
     */
    public static final int tv_buy = R.id.tv_buy;
    public static final int tv_login = R.id.tv_login;
    /**
     * UserActivity's logout button; tv_user_name and tv_vip_state on that screen show the current
     * user.
     */
    public static final int tv_logout = R.id.tv_logout;
    public static final int tv_notice = R.id.tv_notice;
    public static final int tv_user_name = R.id.tv_user_name;
    public static final int tv_vip_state = R.id.tv_vip_state;

    /**
     * The class holds constants only, so it is never instantiated.
     */
    private ViewIds() {
    }
}
