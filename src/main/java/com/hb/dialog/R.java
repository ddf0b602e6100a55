package com.hb.dialog;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int keyboard_number_password = 2131492865;

        private xml() {
        }
    }

    public static final class styleable {
        public static final int DialogStyle_buttonBackgroundColorFocused = 0;
        public static final int DialogStyle_buttonBackgroundColorNormal = 1;
        public static final int DialogStyle_buttonBackgroundColorPressed = 2;
        public static final int DialogStyle_buttonSeparatorColor = 3;
        public static final int DialogStyle_buttonTextColor = 4;
        public static final int DialogStyle_dialogBackground = 5;
        public static final int DialogStyle_listItemColorFocused = 6;
        public static final int DialogStyle_listItemColorNormal = 7;
        public static final int DialogStyle_listItemColorPressed = 8;
        public static final int DialogStyle_listItemSeparatorColor = 9;
        public static final int DialogStyle_messageTextColor = 10;
        public static final int DialogStyle_titleSeparatorColor = 11;
        public static final int DialogStyle_titleTextColors = 12;
        public static final int PasswordKeyboardView_pkvDeleteBackgroundColor = 0;
        public static final int PasswordKeyboardView_pkvDeleteDrawable = 1;
        public static final int ProgressWheel_matProg_barColor = 0;
        public static final int ProgressWheel_matProg_barSpinCycleTime = 1;
        public static final int ProgressWheel_matProg_barWidth = 2;
        public static final int ProgressWheel_matProg_circleRadius = 3;
        public static final int ProgressWheel_matProg_fillRadius = 4;
        public static final int ProgressWheel_matProg_linearProgress = 5;
        public static final int ProgressWheel_matProg_progressIndeterminate = 6;
        public static final int ProgressWheel_matProg_rimColor = 7;
        public static final int ProgressWheel_matProg_rimWidth = 8;
        public static final int ProgressWheel_matProg_spinSpeed = 9;
        public static final int StyledDialogs_sdlDialogStyle = 0;
        public static final int StyledDialogs_sdlMessageTextStyle = 1;
        public static final int StyledDialogs_sdlTitleTextStyle = 2;
        public static final int[] DialogStyle = new int[]{
                R.attr.buttonBackgroundColorFocused,
                R.attr.buttonBackgroundColorNormal,
                R.attr.buttonBackgroundColorPressed,
                R.attr.buttonSeparatorColor,
                R.attr.buttonTextColor,
                R.attr.dialogBackground,
                R.attr.listItemColorFocused,
                R.attr.listItemColorNormal,
                R.attr.listItemColorPressed,
                R.attr.listItemSeparatorColor,
                R.attr.messageTextColor,
                R.attr.titleSeparatorColor,
                R.attr.titleTextColors
        };
        public static final int[] PasswordKeyboardView = new int[]{
                R.attr.pkvDeleteBackgroundColor,
                R.attr.pkvDeleteDrawable
        };
        public static final int[] ProgressWheel = new int[]{
                R.attr.matProg_barColor,
                R.attr.matProg_barSpinCycleTime,
                R.attr.matProg_barWidth,
                R.attr.matProg_circleRadius,
                R.attr.matProg_fillRadius,
                R.attr.matProg_linearProgress,
                R.attr.matProg_progressIndeterminate,
                R.attr.matProg_rimColor,
                R.attr.matProg_rimWidth,
                R.attr.matProg_spinSpeed
        };
        public static final int[] StyledDialogs = new int[]{
                R.attr.sdlDialogStyle,
                R.attr.sdlMessageTextStyle,
                R.attr.sdlTitleTextStyle
        };

        private styleable() {
        }
    }

    public static final class style {
        public static final int ActionColorSelectDialogStyle = 2131361792;
        public static final int ActionNoticeDialogAnimation = 2131361793;
        public static final int ActionNoticeDialogStyle = 2131361794;
        public static final int ActionSheetDialogAnimation = 2131361795;
        public static final int ActionSheetDialogStyle = 2131361796;
        public static final int AlertDialogStyle = 2131361797;
        public static final int CommonDialogStyle = 2131361801;
        public static final int CustomerDialogTheme = 2131361802;
        public static final int DialogStyleDark = 2131361803;
        public static final int DialogStyleLight = 2131361804;
        public static final int InputAndSelectDialogStyle = 2131361806;
        public static final int ListItemText = 2131361807;
        public static final int NoticeDialogStyle = 2131361809;
        public static final int SDL = 2131361810;
        public static final int SDL_Button = 2131361811;
        public static final int SDL_ButtonSeparator = 2131361812;
        public static final int SDL_DatePicker = 2131361813;
        public static final int SDL_Dialog = 2131361814;
        public static final int SDL_Group = 2131361815;
        public static final int SDL_Group_ButtonPanel = 2131361816;
        public static final int SDL_Group_Content = 2131361817;
        public static final int SDL_Group_Horizontal = 2131361818;
        public static final int SDL_Group_Horizontal_ButtonPanel = 2131361819;
        public static final int SDL_Group_Wrap = 2131361820;
        public static final int SDL_HorizontalSeparator = 2131361821;
        public static final int SDL_ListItem = 2131361822;
        public static final int SDL_ListView = 2131361823;
        public static final int SDL_Progress = 2131361824;
        public static final int SDL_TextView = 2131361825;
        public static final int SDL_TextView_Message = 2131361826;
        public static final int SDL_TextView_Title = 2131361827;
        public static final int SDL_TitleSeparator = 2131361828;
        public static final int dialog_common_button = 2131361831;
        public static final int line = 2131361833;
        public static final int vertical_line = 2131361839;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131296265;
        public static final int blue = 2131296269;
        public static final int cancel = 2131296277;
        public static final int confirm = 2131296280;
        public static final int contents = 2131296282;
        public static final int cyan = 2131296288;
        public static final int default_color = 2131296290;
        public static final int device_connecting = 2131296291;
        public static final int dialog_close = 2131296292;
        public static final int green = 2131296319;
        public static final int orange = 2131296333;
        public static final int pink = 2131296342;
        public static final int please_input_manager_password = 2131296344;
        public static final int prompt = 2131296347;
        public static final int purple = 2131296350;
        public static final int red = 2131296353;
        public static final int save = 2131296355;
        public static final int sure = 2131296414;
        public static final int title = 2131296415;
        public static final int update = 2131296458;
        public static final int yellow = 2131296465;

        private string() {
        }
    }

    public static final class mipmap {
        public static final int cb_selected = 2131230720;
        public static final int cb_unselected = 2131230721;
        public static final int close = 2131230722;
        public static final int connect_cancel = 2131230723;
        public static final int connecting_1 = 2131230724;
        public static final int connecting_2 = 2131230725;
        public static final int connecting_3 = 2131230726;
        public static final int connecting_4 = 2131230727;
        public static final int connecting_5 = 2131230728;
        public static final int connecting_6 = 2131230729;
        public static final int dialog_notice = 2131230730;
        public static final int error = 2131230731;
        public static final int keyboard_backspace = 2131230743;

        private mipmap() {
        }
    }

    public static final class layout {
        public static final int auto_load_footer = 2131165188;
        public static final int dialog_confirm_layout = 2131165189;
        public static final int dialog_connecting = 2131165190;
        public static final int dialog_input_password = 2131165191;
        public static final int dialog_loading_layout = 2131165192;
        public static final int dialog_multi_list_view = 2131165193;
        public static final int dialog_part_button = 2131165194;
        public static final int dialog_part_button_panel = 2131165195;
        public static final int dialog_part_button_separator = 2131165196;
        public static final int dialog_part_custom = 2131165197;
        public static final int dialog_part_datepicker = 2131165198;
        public static final int dialog_part_list = 2131165199;
        public static final int dialog_part_message = 2131165200;
        public static final int dialog_part_progress = 2131165201;
        public static final int dialog_part_timepicker = 2131165202;
        public static final int dialog_part_title = 2131165203;
        public static final int input_and_checkbox_dialog = 2131165204;
        public static final int notice_dialog = 2131165205;
        public static final int toast_network_connet_dialog = 2131165245;
        public static final int toast_view_actionsheet = 2131165246;
        public static final int toast_view_alertdialog = 2131165247;
        public static final int toast_view_image_msg_dialog = 2131165248;
        public static final int toast_view_input_dialog = 2131165249;
        public static final int toast_view_password_input = 2131165250;
        public static final int update_view_dialog = 2131165251;

        private layout() {
        }
    }

    public static final class id {
        public static final int btn_cancel = 2131099672;
        public static final int btn_neg = 2131099682;
        public static final int btn_ok = 2131099683;
        public static final int btn_pos = 2131099684;
        public static final int dialog_Group = 2131099702;
        public static final int dialog_button_panel = 2131099703;
        public static final int dialog_button_separator = 2131099704;
        public static final int dialog_horizontal_separator = 2131099705;
        public static final int dialog_marBottom = 2131099706;
        public static final int edittxt_result = 2131099708;
        public static final int et_content = 2131099713;
        public static final int image_logo = 2131099732;
        public static final int img_cancel = 2131099735;
        public static final int img_close = 2131099736;
        public static final int img_line = 2131099737;
        public static final int img_logo = 2131099739;
        public static final int input_manager_password = 2131099746;
        public static final int input_password = 2131099747;
        public static final int iv_anim = 2131099751;
        public static final int lLayout_bg = 2131099761;
        public static final int lLayout_content = 2131099762;
        public static final int list_view = 2131099763;
        public static final int ll_left = 2131099780;
        public static final int ll_manager_password = 2131099782;
        public static final int ll_right = 2131099787;
        public static final int ll_time_setting = 2131099789;
        public static final int password_key_board = 2131099804;
        public static final int rb_one = 2131099808;
        public static final int rb_two = 2131099809;
        public static final int sLayout_content = 2131099822;
        public static final int sdl__button_panel = 2131099823;
        public static final int sdl__content = 2131099824;
        public static final int sdl__contentPanel = 2131099825;
        public static final int sdl__custom = 2131099826;
        public static final int sdl__customPanel = 2131099827;
        public static final int sdl__datepicker = 2131099828;
        public static final int sdl__listview = 2131099829;
        public static final int sdl__message = 2131099830;
        public static final int sdl__negative_button = 2131099831;
        public static final int sdl__neutral_button = 2131099832;
        public static final int sdl__positive_button = 2131099833;
        public static final int sdl__progress = 2131099834;
        public static final int sdl__progressPanel = 2131099835;
        public static final int sdl__title = 2131099836;
        public static final int sdl__titleDivider = 2131099837;
        public static final int textView = 2131099896;
        public static final int tv_cancel = 2131099906;
        public static final int tv_msg = 2131099917;
        public static final int tv_name = 2131099919;
        public static final int tv_notice = 2131099920;
        public static final int tv_sure = 2131099929;
        public static final int tv_title = 2131099933;
        public static final int txt_cancel = 2131099938;
        public static final int txt_msg = 2131099951;
        public static final int txt_title = 2131099961;

        private id() {
        }
    }

    public static final class drawable {
        public static final int actionsheet_bottom_selector = 2131034112;
        public static final int actionsheet_middle_selector = 2131034113;
        public static final int actionsheet_single_selector = 2131034114;
        public static final int actionsheet_top_selector = 2131034115;
        public static final int anim_connecting = 2131034116;
        public static final int bg_rectangle_bg_grey = 2131034117;
        public static final int dialog_confirm_bg_shape = 2131034118;
        public static final int dialog_shape_btn = 2131034119;
        public static final int left_btn_confirm_shape = 2131034140;
        public static final int left_btn_confirm_shape_disabled = 2131034141;
        public static final int loading_dialog_bg_shape = 2131034142;
        public static final int right_btn_confirm_shape = 2131034143;
        public static final int right_btn_confirm_shape_disabled = 2131034144;
        public static final int sdl_background_dark = 2131034145;
        public static final int sdl_background_light = 2131034146;
        public static final int selector_btn_white = 2131034147;
        public static final int selector_checkbox = 2131034148;
        public static final int selector_left_btn_confirm = 2131034149;
        public static final int selector_right_btn_confirm = 2131034150;
        public static final int shape_add_content = 2131034151;
        public static final int shape_alertdialog = 2131034152;
        public static final int shape_blue_border = 2131034153;
        public static final int shape_cancel = 2131034154;
        public static final int shape_gray_border = 2131034155;
        public static final int shape_gray_border_no_radian = 2131034156;
        public static final int shape_notice = 2131034157;
        public static final int shape_toast_action_sheet_top = 2131034164;
        public static final int shape_toast_actionsheet_single_normal = 2131034165;
        public static final int shape_toast_actionsheet_single_pressed = 2131034166;
        public static final int shape_white_corner = 2131034167;
        public static final int shape_white_corner_20_alpha = 2131034168;
        public static final int toast_actionsheet_bottom_normal = 2131034233;
        public static final int toast_actionsheet_bottom_pressed = 2131034234;
        public static final int toast_actionsheet_middle_normal = 2131034235;
        public static final int toast_actionsheet_middle_pressed = 2131034236;
        public static final int toast_actionsheet_single_normal = 2131034237;
        public static final int toast_actionsheet_single_pressed = 2131034238;
        public static final int toast_actionsheet_top_normal = 2131034239;
        public static final int toast_actionsheet_top_pressed = 2131034240;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int action_height = 2130968576;
        public static final int action_title = 2130968577;
        public static final int activity_horizontal_margin = 2130968578;
        public static final int activity_vertical_margin = 2130968579;
        public static final int button_text_size = 2130968580;
        public static final int chatting_input_face_icon_height = 2130968581;
        public static final int chatting_input_face_icon_width = 2130968582;
        public static final int chatting_input_operation_icon_height = 2130968583;
        public static final int chatting_input_operation_icon_width = 2130968584;
        public static final int chatting_input_panel_height = 2130968585;
        public static final int chatting_input_panel_margin = 2130968586;
        public static final int chatting_item_avatar_height = 2130968587;
        public static final int chatting_item_avatar_marginRight = 2130968588;
        public static final int chatting_item_avatar_width = 2130968589;
        public static final int chatting_item_padding_bs = 2130968590;
        public static final int chatting_item_picture_makeup_height = 2130968591;
        public static final int chatting_item_time_divider_height = 2130968592;
        public static final int chatting_txt_avatar_radius = 2130968593;
        public static final int circle_comment_img = 2130968594;
        public static final int circle_header_img = 2130968595;
        public static final int comment_textSize = 2130968596;
        public static final int common_actionbar_height = 2130968597;
        public static final int common_navigator_divider_height = 2130968598;
        public static final int common_navigator_height = 2130968599;
        public static final int contact_item_avatar_height = 2130968600;
        public static final int contact_item_avatar_width = 2130968601;
        public static final int dialog_height = 2130968602;
        public static final int dialog_width = 2130968603;
        public static final int dp_1 = 2130968604;
        public static final int dp_10 = 2130968605;
        public static final int dp_100 = 2130968606;
        public static final int dp_110 = 2130968607;
        public static final int dp_12 = 2130968608;
        public static final int dp_120 = 2130968609;
        public static final int dp_140 = 2130968610;
        public static final int dp_15 = 2130968611;
        public static final int dp_150 = 2130968612;
        public static final int dp_160 = 2130968613;
        public static final int dp_165 = 2130968614;
        public static final int dp_170 = 2130968615;
        public static final int dp_18 = 2130968616;
        public static final int dp_180 = 2130968617;
        public static final int dp_2 = 2130968618;
        public static final int dp_20 = 2130968619;
        public static final int dp_200 = 2130968620;
        public static final int dp_22 = 2130968621;
        public static final int dp_23 = 2130968622;
        public static final int dp_24 = 2130968623;
        public static final int dp_25 = 2130968624;
        public static final int dp_250 = 2130968625;
        public static final int dp_3 = 2130968626;
        public static final int dp_30 = 2130968627;
        public static final int dp_35 = 2130968628;
        public static final int dp_40 = 2130968629;
        public static final int dp_5 = 2130968630;
        public static final int dp_50 = 2130968631;
        public static final int dp_60 = 2130968632;
        public static final int dp_70 = 2130968633;
        public static final int dp_75 = 2130968634;
        public static final int dp_8 = 2130968635;
        public static final int dp_80 = 2130968636;
        public static final int dp_85 = 2130968637;
        public static final int dp_90 = 2130968638;
        public static final int expand_tab_eara_height = 2130968639;
        public static final int expand_tab_item_height = 2130968640;
        public static final int grid_1 = 2130968641;
        public static final int grid_10 = 2130968642;
        public static final int grid_11 = 2130968643;
        public static final int grid_12 = 2130968644;
        public static final int grid_13 = 2130968645;
        public static final int grid_14 = 2130968646;
        public static final int grid_15 = 2130968647;
        public static final int grid_16 = 2130968648;
        public static final int grid_17 = 2130968649;
        public static final int grid_18 = 2130968650;
        public static final int grid_2 = 2130968651;
        public static final int grid_20 = 2130968652;
        public static final int grid_26 = 2130968653;
        public static final int grid_27 = 2130968654;
        public static final int grid_28 = 2130968655;
        public static final int grid_3 = 2130968656;
        public static final int grid_4 = 2130968657;
        public static final int grid_43 = 2130968658;
        public static final int grid_44 = 2130968659;
        public static final int grid_45 = 2130968660;
        public static final int grid_46 = 2130968661;
        public static final int grid_5 = 2130968662;
        public static final int grid_55 = 2130968663;
        public static final int grid_57 = 2130968664;
        public static final int grid_58 = 2130968665;
        public static final int grid_6 = 2130968666;
        public static final int grid_7 = 2130968667;
        public static final int grid_8 = 2130968668;
        public static final int grid_9 = 2130968669;
        public static final int grid_90 = 2130968670;
        public static final int head_bar_height = 2130968671;
        public static final int header_img = 2130968672;
        public static final int px_1 = 2130968675;
        public static final int text_size_10 = 2130968676;
        public static final int text_size_12 = 2130968677;
        public static final int text_size_13 = 2130968678;
        public static final int text_size_14 = 2130968679;
        public static final int text_size_15 = 2130968680;
        public static final int text_size_16 = 2130968681;
        public static final int text_size_17 = 2130968682;
        public static final int text_size_18 = 2130968683;
        public static final int text_size_20 = 2130968684;
        public static final int text_size_24 = 2130968685;
        public static final int text_size_28 = 2130968686;
        public static final int text_size_32 = 2130968687;
        public static final int text_size_40 = 2130968688;
        public static final int text_size_50 = 2130968689;
        public static final int text_size_8 = 2130968690;
        public static final int text_size_medium = 2130968691;
        public static final int text_size_small = 2130968692;
        public static final int text_size_small_avatar = 2130968693;
        public static final int text_size_xmedium = 2130968694;
        public static final int text_size_xsmall = 2130968695;

        private dimen() {
        }
    }

    public static final class color {
        public static final int actionsheet_blue = 2130903040;
        public static final int actionsheet_gray = 2130903041;
        public static final int actionsheet_red = 2130903042;
        public static final int alertdialog_line = 2130903043;
        public static final int bg_grey = 2130903045;
        public static final int btn_text_disable_color = 2130903047;
        public static final int dialog_action_color = 2130903061;
        public static final int dialog_black = 2130903062;
        public static final int dialog_black_20_alpha = 2130903063;
        public static final int dialog_cancel = 2130903064;
        public static final int dialog_confirm_btn_bg_color = 2130903065;
        public static final int dialog_confirm_btn_bg_pressed_color = 2130903066;
        public static final int dialog_gray = 2130903067;
        public static final int dialog_gray_bg = 2130903068;
        public static final int dialog_gray_text = 2130903069;
        public static final int dialog_press_normal = 2130903070;
        public static final int dialog_pressed = 2130903071;
        public static final int dialog_white = 2130903072;
        public static final int dialog_white_20_alpha = 2130903073;
        public static final int gray_d9d9d9 = 2130903077;
        public static final int hint_gray = 2130903078;
        public static final int line_grey = 2130903083;
        public static final int notice_back = 2130903084;
        public static final int pressed_while = 2130903085;
        public static final int sdl_bright_foreground_disabled_holo_dark = 2130903088;
        public static final int sdl_bright_foreground_disabled_holo_light = 2130903089;
        public static final int sdl_bright_foreground_holo_dark = 2130903090;
        public static final int sdl_bright_foreground_holo_light = 2130903091;
        public static final int sdl_button_focused_dark = 2130903092;
        public static final int sdl_button_focused_light = 2130903093;
        public static final int sdl_button_normal_dark = 2130903094;
        public static final int sdl_button_normal_light = 2130903095;
        public static final int sdl_button_pressed_dark = 2130903096;
        public static final int sdl_button_pressed_light = 2130903097;
        public static final int sdl_button_separator_dark = 2130903098;
        public static final int sdl_button_separator_light = 2130903099;
        public static final int sdl_button_text_dark = 2130903100;
        public static final int sdl_button_text_light = 2130903101;
        public static final int sdl_list_item_separator_dark = 2130903102;
        public static final int sdl_list_item_separator_light = 2130903103;
        public static final int sdl_message_text_dark = 2130903104;
        public static final int sdl_message_text_light = 2130903105;
        public static final int sdl_primary_text_holo_dark = 2130903106;
        public static final int sdl_primary_text_holo_light = 2130903107;
        public static final int sdl_title_separator_dark = 2130903108;
        public static final int sdl_title_separator_light = 2130903109;
        public static final int sdl_title_text_dark = 2130903110;
        public static final int sdl_title_text_light = 2130903111;
        public static final int text_blue = 2130903147;
        public static final int text_dark_grey = 2130903148;
        public static final int text_middle_grey = 2130903149;
        public static final int transparent = 2130903151;

        private color() {
        }
    }

    public static final class attr {
        public static final int buttonBackgroundColorFocused = 2130837506;
        public static final int buttonBackgroundColorNormal = 2130837507;
        public static final int buttonBackgroundColorPressed = 2130837508;
        public static final int buttonSeparatorColor = 2130837509;
        public static final int buttonTextColor = 2130837510;
        public static final int dialogBackground = 2130837514;
        public static final int listItemColorFocused = 2130837515;
        public static final int listItemColorNormal = 2130837516;
        public static final int listItemColorPressed = 2130837517;
        public static final int listItemSeparatorColor = 2130837518;
        public static final int matProg_barColor = 2130837520;
        public static final int matProg_barSpinCycleTime = 2130837521;
        public static final int matProg_barWidth = 2130837522;
        public static final int matProg_circleRadius = 2130837523;
        public static final int matProg_fillRadius = 2130837524;
        public static final int matProg_linearProgress = 2130837525;
        public static final int matProg_progressIndeterminate = 2130837526;
        public static final int matProg_rimColor = 2130837527;
        public static final int matProg_rimWidth = 2130837528;
        public static final int matProg_spinSpeed = 2130837529;
        public static final int messageTextColor = 2130837531;
        public static final int pkvDeleteBackgroundColor = 2130837532;
        public static final int pkvDeleteDrawable = 2130837533;
        public static final int sdlDialogStyle = 2130837534;
        public static final int sdlMessageTextStyle = 2130837535;
        public static final int sdlTitleTextStyle = 2130837536;
        public static final int titleSeparatorColor = 2130837541;
        public static final int titleTextColors = 2130837542;

        private attr() {
        }
    }

    public static final class anim {
        public static final int actionnotice_dialog_in = 2130771968;
        public static final int actionnotice_dialog_out = 2130771969;
        public static final int actionsheet_dialog_in = 2130771970;
        public static final int actionsheet_dialog_out = 2130771971;

        private anim() {
        }
    }
}
