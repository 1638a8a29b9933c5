package com.ralnonex.data.lib.indooroutdoor;

public final class R {
    public static final class attr {
        public static final int ambientEnabled = 0x7f010104;
        public static final int buttonSize = 0x7f01012b;
        public static final int cameraBearing = 0x7f0100f5;
        public static final int cameraTargetLat = 0x7f0100f6;
        public static final int cameraTargetLng = 0x7f0100f7;
        public static final int cameraTilt = 0x7f0100f8;
        public static final int cameraZoom = 0x7f0100f9;
        public static final int circleCrop = 0x7f0100f3;
        public static final int colorScheme = 0x7f01012c;
        public static final int imageAspectRatio = 0x7f0100f2;
        public static final int imageAspectRatioAdjust = 0x7f0100f1;
        public static final int liteMode = 0x7f0100fa;
        public static final int mapType = 0x7f0100f4;
        public static final int scopeUris = 0x7f01012d;
        public static final int uiCompass = 0x7f0100fb;
        public static final int uiMapToolbar = 0x7f010103;
        public static final int uiRotateGestures = 0x7f0100fc;
        public static final int uiScrollGestures = 0x7f0100fd;
        public static final int uiTiltGestures = 0x7f0100fe;
        public static final int uiZoomControls = 0x7f0100ff;
        public static final int uiZoomGestures = 0x7f010100;
        public static final int useViewLifecycle = 0x7f010101;
        public static final int zOrderOnTop = 0x7f010102;
    }
    public static final class bool {
        public static final int config_data_mint_enabled = 0x7f0a0010;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f0e0100;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0e009b;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0e009c;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0e009d;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0e009e;
        public static final int common_google_signin_btn_text_light = 0x7f0e0101;
        public static final int common_google_signin_btn_text_light_default = 0x7f0e009f;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0e00a0;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0e00a1;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0e00a2;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f0200c6;
        public static final int common_google_signin_btn_icon_dark = 0x7f0200c7;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f0200c8;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f0200c9;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f0200ca;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f0200cb;
        public static final int common_google_signin_btn_icon_light = 0x7f0200cc;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f0200cd;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f0200ce;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f0200cf;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f0200d0;
        public static final int common_google_signin_btn_text_dark = 0x7f0200d1;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0200d2;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0200d3;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f0200d4;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0200d5;
        public static final int common_google_signin_btn_text_light = 0x7f0200d6;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0200d7;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0200d8;
        public static final int common_google_signin_btn_text_light_normal = 0x7f0200d9;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0200da;
    }
    public static final class id {
        public static final int adjust_height = 0x7f100033;
        public static final int adjust_width = 0x7f100034;
        public static final int auto = 0x7f100040;
        public static final int dark = 0x7f100041;
        public static final int hybrid = 0x7f100035;
        public static final int icon_only = 0x7f10003d;
        public static final int light = 0x7f100042;
        public static final int none = 0x7f100010;
        public static final int normal = 0x7f10000c;
        public static final int satellite = 0x7f100036;
        public static final int standard = 0x7f10003e;
        public static final int terrain = 0x7f100037;
        public static final int wide = 0x7f10003f;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0d0013;
    }
    public static final class string {
        public static final int common_google_play_services_enable_button = 0x7f080024;
        public static final int common_google_play_services_enable_text = 0x7f080025;
        public static final int common_google_play_services_enable_title = 0x7f080026;
        public static final int common_google_play_services_install_button = 0x7f080027;
        public static final int common_google_play_services_install_title = 0x7f080029;
        public static final int common_google_play_services_notification_ticker = 0x7f08002a;
        public static final int common_google_play_services_unknown_issue = 0x7f08002b;
        public static final int common_google_play_services_unsupported_text = 0x7f08002c;
        public static final int common_google_play_services_update_button = 0x7f08002d;
        public static final int common_google_play_services_update_text = 0x7f08002e;
        public static final int common_google_play_services_update_title = 0x7f08002f;
        public static final int common_google_play_services_updating_text = 0x7f080030;
        public static final int common_google_play_services_wear_update_text = 0x7f080031;
        public static final int common_open_on_phone = 0x7f080032;
        public static final int common_signin_button_text = 0x7f080033;
        public static final int common_signin_button_text_long = 0x7f080034;
        public static final int config_data_mint_key = 0x7f08016c;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = {
                    0x7f0100f1, 0x7f0100f2, 0x7f0100f3
            };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs = {
                    0x7f0100f4, 0x7f0100f5, 0x7f0100f6, 0x7f0100f7, 0x7f0100f8,
                    0x7f0100f9, 0x7f0100fa, 0x7f0100fb, 0x7f0100fc, 0x7f0100fd,
                    0x7f0100fe, 0x7f0100ff, 0x7f010100, 0x7f010101, 0x7f010102,
                    0x7f010103, 0x7f010104, 0x7f010105, 0x7f010106, 0x7f010107,
                    0x7f010108, 0x7f010109, 0x7f01010a
            };
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int[] SignInButton = {
                    0x7f01012b, 0x7f01012c, 0x7f01012d
            };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
