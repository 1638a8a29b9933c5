package com.ralnonex.data.lib;

public final class R {
    public static final class attr {
        public static final int buttonSize = 0x7f01012b;
        /**  Negative bearing rotates the map clockwise. 
         <p>Must be a floating point value, such as "<code>1.2</code>".
        */
        public static final int cameraBearing = 0x7f0100f5;
        /**  Latitude of the target of the camera. 
         <p>Must be a floating point value, such as "<code>1.2</code>".
        */
        public static final int cameraTargetLat = 0x7f0100f6;
        /**  Longitude of the target of the camera. 
         <p>Must be a floating point value, such as "<code>1.2</code>".
        */
        public static final int cameraTargetLng = 0x7f0100f7;
        /**  Limit of 0 makes the camera always point downward, and a limit of 90 makes it point into
         the horizon. 
         <p>Must be a floating point value, such as "<code>1.2</code>".
        */
        public static final int cameraTilt = 0x7f0100f8;
        /**  Zoom level near the center of the screen. See
         documentation for GoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdate)
         for the definition of zoom. 
         <p>Must be a floating point value, such as "<code>1.2</code>".
        */
        public static final int cameraZoom = 0x7f0100f9;
        /**  Whether to use the circle crop effect. When this is true, the loaded bitmap will be converted to 
 a circular bitmap before it's displayed in the view. No other drawings, such as stroke and shadow 
 are supported by this attribute. An external library (e.g., CircularImageView) must be used instead
 if other drawing options are needed. 
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        */
        public static final int circleCrop = 0x7f0100f3;
        /**  The color scheme to use to color the sign in button. If missing the wide button will default to dark and the icon button to light. 
        */
        public static final int colorScheme = 0x7f01012c;
        /**  Enables ambient mode as specified on the API. 
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        */
        public static final int ambientEnabled = 0x7f010104;
        /**  Lite mode is enabled, and controls map loading. 
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        */
        public static final int liteMode = 0x7f0100fa;
        /**  Whether the compass should be enabled or disabled. 
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        */
        public static final int uiCompass = 0x7f0100fb;
        /**  Turns Camera Rotation on or off on the map. 
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        */
        public static final int uiRotateGestures = 0x7f0100fc;
        /**  Turns on scroll in the map. 
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        */
        public static final int uiScrollGestures = 0x7f0100fd;
        /**  Turns on tilt gestures in the map. 
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        */
        public static final int uiTiltGestures = 0x7f0100fe;
        /**  Whether the zoom controls should be enabled or disabled. 
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        */
        public static final int uiZoomControls = 0x7f0100ff;
        /**  Turns on zooms gestures on the map. 
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        */
        public static final int uiZoomGestures = 0x7f010100;
        /**  Controls map loading. 
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        */
        public static final int useViewLifecycle = 0x7f010101;
        /**  Puts the Map UI on top of the Surface View. 
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        */
        public static final int zOrderOnTop = 0x7f010102;
        /**  Turns the Map Toolbar on or off. 
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        */
        public static final int uiMapToolbar = 0x7f010103;
        /**  A higher value indicates that the view's image should be larger compared to the other axis. 
         <p>Must be a floating point value, such as "<code>1.2</code>".
        */
        public static final int imageAspectRatio = 0x7f0100f2;
        /**  Which axis to adjust to maintain the aspect ratio. If none is specified, default is height. 
        */
        public static final int imageAspectRatioAdjust = 0x7f0100f1;
        /**  Specifies what scopes are requested when signing in 
         <p>This is may be a reference to an array resource that should be populated with 
<code>&lt;string></code> elements, each referring to a value for this attribute.
        */
        public static final int scopeUris = 0x7f01012d;
        /**  Type of the map. 
         <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<thead>
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
</thead>
<tr><td><code>none</code></td><td>0</td><td>No base map tiles</td></tr>
<tr><td><code>normal</code></td><td>1</td><td>Basic maps</td></tr>
<tr><td><code>satellite</code></td><td>2</td><td>Satellite maps with no labels</td></tr>
<tr><td><code>terrain</code></td><td>3</td><td>Terrain maps</td></tr>
<tr><td><code>hybrid</code></td><td>4</td><td>Satellite maps with a transparent layer of major streets</td></tr>
</table>
        */
        public static final int mapType = 0x7f0100f4;
    }

    public static final class array {
        /**  Seven groups [LOW,...,GREAT] signal strength boundaries packed into two int arrays with pairs holding the boundaries for each group. 
 0: GPRS, 1: EDGE, 2: UMTS, 3: CDMA, 4: EVDO, 5: HSDPA, 6: LTE 
         */
        public static final int config_data_signal_strength_groups;

        static {
            config_data_signal_strength_groups = 0x7f0f0003;
        }
    }

    public static final class bool {
        /**  set to true for triggering data collection on call event (application wide) 
         */
        public static final int config_data_enable_call_receiver;
        /**  set to true for triggering data collection on connectivity events (application wide) 
         */
        public static final int config_data_enable_connection_receiver;
        /**  set to true to enable data collection of collecting data scoring (application wide) 
         */
        public static final int config_data_enable_data_troughput_receiver;
        /**  set to true for triggering data collection on docking events (application wide) 
         */
        public static final int config_data_enable_dock_receiver;
        /**  set to true for triggering data collection on users periodical intervals (application wide) 
         */
        public static final int config_data_enable_periodically_receiver;
        /**  set to true for triggering data collection on plugged in/out events (application wide) 
         */
        public static final int config_data_enable_power_receiver;
        /**  set to true for triggering data collection on remote configuration detections (application wide) 
         */
        public static final int config_data_enable_remote_config_receiver = 0x7f0a000e;
        public static final int config_data_limit_enabled = 0x7f0a000f;
        /**  set to true for enabling automatic snapshots submission to mint server (application wide) 
         */
        public static final int config_data_mint_enabled = 0x7f0a0010;
        /**  set to true to trigger gatheting snapshots upon cell info change (application wide) 
         */
        public static final int config_data_trigger_on_cell_info_change;
        /**  set to true to trigger gatheting snapshots upon connection uri change (application wide) 
         */
        public static final int config_data_trigger_on_connection_change;
        /**  set to true to trigger gatheting snapshots upon data connection state change changes (application wide) 
         */
        public static final int config_data_trigger_on_data_connection_state_change;
        /**  set to true to trigger gatheting snapshots upon service state changes (application wide) 
         */
        public static final int config_data_trigger_on_service_state_change;
        /**  set to true to trigger gatheting snapshots upon signal strength category changes (application wide) 
         */
        public static final int config_data_trigger_on_signal_strengh_category_change;
        /**  set to true to trigger gatheting snapshots according to preset intervals (application wide) 
         */
        public static final int config_data_trigger_timely;
        /**  set to true to determine locations and to attach location information in snapshots (application wide) 
         */
        public static final int config_data_use_gps;
        /**  set whether the SDK shall be enabled or disabled (application wide) 
         */
        public static final int config_sdk_enabled;

        static {
            config_data_enable_call_receiver = 0x7f0a0008;
            config_data_enable_connection_receiver = 0x7f0a0009;
            config_data_enable_data_troughput_receiver = 0x7f0a000a;
            config_data_enable_dock_receiver = 0x7f0a000b;
            config_data_enable_periodically_receiver = 0x7f0a000c;
            config_data_enable_power_receiver = 0x7f0a000d;
            config_data_trigger_on_cell_info_change = 0x7f0a0011;
            config_data_trigger_on_connection_change = 0x7f0a0012;
            config_data_trigger_on_data_connection_state_change = 0x7f0a0013;
            config_data_trigger_on_service_state_change = 0x7f0a0014;
            config_data_trigger_on_signal_strengh_category_change = 0x7f0a0015;
            config_data_trigger_timely = 0x7f0a0016;
            config_data_use_gps = 0x7f0a0017;
            config_sdk_enabled = 0x7f0a0018;
        }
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
        public static final int ic_notif_sc;
        public static final int ic_stat_cs;
        public static final int ic_stat_dt;

        static {
            ic_notif_sc = 0x7f0201b3;
            ic_stat_cs = 0x7f0201d0;
            ic_stat_dt = 0x7f0201d1;
        }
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
        public static final int conf_requests_time_window;
        /**  duration of time in minutes in which at most the number of {@link #config_data_cap_size_bytes} byte transmissions and 'requests' may take place
         */
        public static final int config_data_cap_duration_minutes;
        /**  data volume (bytes) to be transmitted during the time span of {@link #config_data_cap_duration_minutes}[ms] time (>0 bytes)
         */
        public static final int config_data_cap_size_bytes;
        /**  time interval in minutes for data submission initiation 
         */
        public static final int config_data_data_throughput_time_interval;
        /**  interval during successive attempts to connect to network upon network unavailability 
         */
        public static final int config_data_internal_time_interval_drivetest = 0x7f0d000b;
        /**  number of snapshots, including discarded ones, delivered to Mint Server service, 0 means remote configuration limit is not enabled 
         */
        public static final int config_data_limit_sent_snapshots = 0x7f0d000c;
        /**  maximum number of scans to hold in memory (delay impact) 
         */
        public static final int config_data_max_scans;
        /**  maximum number of snapshots to hold in local storage (for occasional failure) 
         */
        public static final int config_data_max_snapshots;
        /**  minimum time interval for emitting data collection messages on given circumstances 
         */
        public static final int config_data_periodically_time_interval;
        /**  how long after receiving the intent service should wait for Mint Server startup 
         */
        public static final int config_data_server_service_delay;
        /**  hourly time intervals for preset data submission times 
         */
        public static final int config_data_timely_interval;
        /**  google play services version needed by this library 
         */
        public static final int google_play_services_version = 0x7f0d0013;
        /**  SDK minimum battery level ([0..100])
         */
        public static final int min_battery_level;
        /**  timeout in milliseconds for data collection/submission procedure after receiving call status change events 
         */
        public static final int timeout_call_alarm;
        /**  timeout in milliseconds for data collection/submission procedure after entering car SDK receiving docking state change events 
         */
        public static final int timeout_cardock_alarm;
        /**  timeout in milliseconds for data collection/submission procedure after receiving connectivity events 
         */
        public static final int timeout_connectivity_alarm;
        /**  timeout in milliseconds for data collection/submission procedure after receiving data service state change events 
         */
        public static final int timeout_data_throughput_alarm;
        /**  timeout in milliseconds for data collection/submission procedure after receiving periodically timer events 
         */
        public static final int timeout_periodically_alarm;
        /**  timeout in milliseconds for data collection/submission procedure after receiving plugged state change events 
         */
        public static final int timeout_pluggedin_alarm;

        static {
            conf_requests_time_window = 0x7f0d0007;
            config_data_cap_duration_minutes = 0x7f0d0008;
            config_data_cap_size_bytes = 0x7f0d0009;
            config_data_data_throughput_time_interval = 0x7f0d000a;
            config_data_max_scans = 0x7f0d000d;
            config_data_max_snapshots = 0x7f0d000e;
            config_data_periodically_time_interval = 0x7f0d000f;
            config_data_server_service_delay = 0x7f0d0010;
            config_data_timely_interval = 0x7f0d0011;
            min_battery_level = 0x7f0d0014;
            timeout_call_alarm = 0x7f0d0016;
            timeout_cardock_alarm = 0x7f0d0017;
            timeout_connectivity_alarm = 0x7f0d0018;
            timeout_data_throughput_alarm = 0x7f0d0019;
            timeout_periodically_alarm = 0x7f0d001a;
            timeout_pluggedin_alarm = 0x7f0d001b;
        }
    }

    public static final class string {
        public static final int config_data_format_version;
        public static final int config_data_mint_key = 0x7f08016c;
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

        static {
            config_data_format_version = 0x7f08016b;
        }
    }

    public static final class styleable {
        /**  Attributes that can be used with a LoadingImageView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #LoadingImageView_circleCrop com.ralnonex.data.lib:circleCrop}</code></td><td> Whether to use the circle crop effect. </td></tr>
         <tr><td><code>{@link #LoadingImageView_imageAspectRatio com.ralnonex.data.lib:imageAspectRatio}</code></td><td> A higher value indicates that the view's image should be larger compared to the other axis. </td></tr>
         <tr><td><code>{@link #LoadingImageView_imageAspectRatioAdjust com.ralnonex.data.lib:imageAspectRatioAdjust}</code></td><td> Which axis to adjust to maintain the aspect ratio. </td></tr>
         </table>
         @see #LoadingImageView_circleCrop
         @see #LoadingImageView_imageAspectRatio
         @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int[] LoadingImageView = {
            0x7f0100f1, 0x7f0100f2, 0x7f0100f3
        };
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#circleCrop}
          attribute's value can be found in the {@link #LoadingImageView} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.ralnonex.data.lib:circleCrop
        */
        public static final int LoadingImageView_circleCrop = 2;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#imageAspectRatio}
          attribute's value can be found in the {@link #LoadingImageView} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name com.ralnonex.data.lib:imageAspectRatio
        */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#imageAspectRatioAdjust}
          attribute's value can be found in the {@link #LoadingImageView} array.

          @attr name com.ralnonex.data.lib:imageAspectRatioAdjust
        */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        /**  Attributes that can be used with a MapFragment or MapView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #MapAttrs_ambientEnabled com.ralnonex.data.lib:ambientEnabled}</code></td><td> Enables ambient mode as specified on the API. </td></tr>
         <tr><td><code>{@link #MapAttrs_cameraBearing com.ralnonex.data.lib:cameraBearing}</code></td><td> Negative bearing rotates the map clockwise. </td></tr>
         <tr><td><code>{@link #MapAttrs_cameraTargetLat com.ralnonex.data.lib:cameraTargetLat}</code></td><td> Latitude of the target of the camera. </td></tr>
         <tr><td><code>{@link #MapAttrs_cameraTargetLng com.ralnonex.data.lib:cameraTargetLng}</code></td><td> Longitude of the target of the camera. </td></tr>
         <tr><td><code>{@link #MapAttrs_cameraTilt com.ralnonex.data.lib:cameraTilt}</code></td><td> Limit of 0 makes the camera always point downward, and a limit of 90 makes it point into
 the horizon. </td></tr>
         <tr><td><code>{@link #MapAttrs_cameraZoom com.ralnonex.data.lib:cameraZoom}</code></td><td> Zoom level near the center of the screen. </td></tr>
         <tr><td><code>{@link #MapAttrs_liteMode com.ralnonex.data.lib:liteMode}</code></td><td> Lite mode is enabled, and controls map loading. </td></tr>
         <tr><td><code>{@link #MapAttrs_mapType com.ralnonex.data.lib:mapType}</code></td><td> Type of the map. </td></tr>
         <tr><td><code>{@link #MapAttrs_uiCompass com.ralnonex.data.lib:uiCompass}</code></td><td> Whether the compass should be enabled or disabled. </td></tr>
         <tr><td><code>{@link #MapAttrs_uiMapToolbar com.ralnonex.data.lib:uiMapToolbar}</code></td><td> Turns the Map Toolbar on or off. </td></tr>
         <tr><td><code>{@link #MapAttrs_uiRotateGestures com.ralnonex.data.lib:uiRotateGestures}</code></td><td> Turns Camera Rotation on or off on the map. </td></tr>
         <tr><td><code>{@link #MapAttrs_uiScrollGestures com.ralnonex.data.lib:uiScrollGestures}</code></td><td> Turns on scroll in the map. </td></tr>
         <tr><td><code>{@link #MapAttrs_uiTiltGestures com.ralnonex.data.lib:uiTiltGestures}</code></td><td> Turns on tilt gestures in the map. </td></tr>
         <tr><td><code>{@link #MapAttrs_uiZoomControls com.ralnonex.data.lib:uiZoomControls}</code></td><td> Whether the zoom controls should be enabled or disabled. </td></tr>
         <tr><td><code>{@link #MapAttrs_uiZoomGestures com.ralnonex.data.lib:uiZoomGestures}</code></td><td> Turns on zooms gestures on the map. </td></tr>
         <tr><td><code>{@link #MapAttrs_useViewLifecycle com.ralnonex.data.lib:useViewLifecycle}</code></td><td> Controls map loading. </td></tr>
         <tr><td><code>{@link #MapAttrs_zOrderOnTop com.ralnonex.data.lib:zOrderOnTop}</code></td><td> Puts the Map UI on top of the Surface View. </td></tr>
         </table>
         @see #MapAttrs_ambientEnabled
         @see #MapAttrs_cameraBearing
         @see #MapAttrs_cameraTargetLat
         @see #MapAttrs_cameraTargetLng
         @see #MapAttrs_cameraTilt
         @see #MapAttrs_cameraZoom
         @see #MapAttrs_liteMode
         @see #MapAttrs_mapType
         @see #MapAttrs_uiCompass
         @see #MapAttrs_uiMapToolbar
         @see #MapAttrs_uiRotateGestures
         @see #MapAttrs_uiScrollGestures
         @see #MapAttrs_uiTiltGestures
         @see #MapAttrs_uiZoomControls
         @see #MapAttrs_uiZoomGestures
         @see #MapAttrs_useViewLifecycle
         @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = {
            0x7f0100f4, 0x7f0100f5, 0x7f0100f6, 0x7f0100f7,
            0x7f0100f8, 0x7f0100f9, 0x7f0100fa, 0x7f0100fb,
            0x7f0100fc, 0x7f0100fd, 0x7f0100fe, 0x7f0100ff,
            0x7f010100, 0x7f010101, 0x7f010102, 0x7f010103,
            0x7f010104, 0x7f010105, 0x7f010106, 0x7f010107,
            0x7f010108, 0x7f010109, 0x7f01010a
        };
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#ambientEnabled}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.ralnonex.data.lib:ambientEnabled
        */
        public static final int MapAttrs_ambientEnabled = 16;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name com.ralnonex.data.lib:cameraBearing
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name com.ralnonex.data.lib:cameraTargetLat
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name com.ralnonex.data.lib:cameraTargetLng
        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name com.ralnonex.data.lib:cameraTilt
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name com.ralnonex.data.lib:cameraZoom
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#liteMode}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.ralnonex.data.lib:liteMode
        */
        public static final int MapAttrs_liteMode = 6;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<thead>
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
</thead>
<tr><td><code>none</code></td><td>0</td><td>No base map tiles</td></tr>
<tr><td><code>normal</code></td><td>1</td><td>Basic maps</td></tr>
<tr><td><code>satellite</code></td><td>2</td><td>Satellite maps with no labels</td></tr>
<tr><td><code>terrain</code></td><td>3</td><td>Terrain maps</td></tr>
<tr><td><code>hybrid</code></td><td>4</td><td>Satellite maps with a transparent layer of major streets</td></tr>
</table>
          @attr name com.ralnonex.data.lib:mapType
        */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.ralnonex.data.lib:uiCompass
        */
        public static final int MapAttrs_uiCompass = 7;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#uiMapToolbar}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.ralnonex.data.lib:uiMapToolbar
        */
        public static final int MapAttrs_uiMapToolbar = 15;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.ralnonex.data.lib:uiRotateGestures
        */
        public static final int MapAttrs_uiRotateGestures = 8;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.ralnonex.data.lib:uiScrollGestures
        */
        public static final int MapAttrs_uiScrollGestures = 9;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.ralnonex.data.lib:uiTiltGestures
        */
        public static final int MapAttrs_uiTiltGestures = 10;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.ralnonex.data.lib:uiZoomControls
        */
        public static final int MapAttrs_uiZoomControls = 11;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.ralnonex.data.lib:uiZoomGestures
        */
        public static final int MapAttrs_uiZoomGestures = 12;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.ralnonex.data.lib:useViewLifecycle
        */
        public static final int MapAttrs_useViewLifecycle = 13;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.ralnonex.data.lib:zOrderOnTop
        */
        public static final int MapAttrs_zOrderOnTop = 14;
        /**  Attributes that can be used with a SignInButton.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #SignInButton_buttonSize com.ralnonex.data.lib:buttonSize}</code></td><td> specify the size of the sign-in button. </td></tr>
         <tr><td><code>{@link #SignInButton_colorScheme com.ralnonex.data.lib:colorScheme}</code></td><td> The color scheme to use to color the sign in button. </td></tr>
         <tr><td><code>{@link #SignInButton_scopeUris com.ralnonex.data.lib:scopeUris}</code></td><td> Specifies what scopes are requested when signing in </td></tr>
         </table>
         @see #SignInButton_buttonSize
         @see #SignInButton_colorScheme
         @see #SignInButton_scopeUris
         */
        public static final int[] SignInButton = {
            0x7f01012b, 0x7f01012c, 0x7f01012d
        };
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#buttonSize}
          attribute's value can be found in the {@link #SignInButton} array.

          
          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<thead>
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
</thead>
<tr><td><code>standard</code></td><td>0</td><td>Standard size sign in button. The default.</td></tr>
<tr><td><code>wide</code></td><td>1</td><td></td></tr>
<tr><td><code>icon_only</code></td><td>2</td><td></td></tr>
</table>
          @attr name com.ralnonex.data.lib:buttonSize
        */
        public static final int SignInButton_buttonSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#colorScheme}
          attribute's value can be found in the {@link #SignInButton} array.

          
          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<thead>
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
</thead>
<tr><td><code>auto</code></td><td>0</td><td>The default. Determine the color scheme automatically based on the current theme that is active on the device.</td></tr>
<tr><td><code>dark</code></td><td>1</td><td>Always use the Android-Wear provided color scheme.</td></tr>
<tr><td><code>light</code></td><td>2</td><td>Always use the iOs-like color scheme.</td></tr>
</table>
          @attr name com.ralnonex.data.lib:colorScheme
        */
        public static final int SignInButton_colorScheme = 1;
        /**
          <p>This symbol is the offset where the {@link com.ralnonex.data.lib.R.attr#scopeUris}
          attribute's value can be found in the {@link #SignInButton} array.


          <p>This may be a reference to an array resource that should be populated with 
<code>&lt;string></code> elements, each referring to a value for this attribute.
          @attr name com.ralnonex.data.lib:scopeUris
        */
        public static final int SignInButton_scopeUris = 2;
    }
}
