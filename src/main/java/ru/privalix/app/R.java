package ru.privalix.app;

public final class R {
  private R() {}

  public static final class array {
    public static final int month_array = 2130903041;

    public static final int year_array = 2130903042;

    private array() {}
  }

  public static final class attr {
    public static final int fadeEnabled = 2130969137;

    public static final int outlineColor = 2130969553;

    public static final int outlineEnabled = 2130969554;

    public static final int style = 2130969847;

    public static final int uiCheckedButton = 2130970051;

    private attr() {}
  }

  public static final class color {
    public static final int active = 2131099675;

    public static final int area = 2131099678;

    public static final int background = 2131099679;

    public static final int black = 2131099684;

    public static final int call = 2131099697;

    public static final int chat_message = 2131099704;

    public static final int colorAccent = 2131099705;

    public static final int colorPrimary = 2131099706;

    public static final int colorPrimaryDark = 2131099707;

    public static final int contrast_background = 2131099732;

    public static final int contrast_foreground = 2131099733;

    public static final int date = 2131099734;

    public static final int delimiter = 2131099735;

    public static final int facebook = 2131099788;

    public static final int form = 2131099791;

    public static final int google = 2131099792;

    public static final int green = 2131099793;

    public static final int header = 2131099794;

    public static final int highlight = 2131099795;

    public static final int hint = 2131099798;

    public static final int ic_launcher_background = 2131099799;

    public static final int indicator = 2131099800;

    public static final int input_background = 2131099801;

    public static final int input_foreground = 2131099802;

    public static final int label = 2131099803;

    public static final int link = 2131099804;

    public static final int list = 2131099805;

    public static final int main = 2131100218;

    public static final int menu = 2131100375;

    public static final int navigation = 2131100431;

    public static final int navigation_divider = 2131100432;

    public static final int navigation_scrim = 2131100433;

    public static final int offline = 2131100437;

    public static final int online = 2131100438;

    public static final int radio = 2131100448;

    public static final int radio_active = 2131100449;

    public static final int radio_active_text = 2131100450;

    public static final int radio_inactive = 2131100451;

    public static final int radio_inactive_text = 2131100452;

    public static final int selected_background = 2131100459;

    public static final int selected_foreground = 2131100460;

    public static final int statusbar = 2131100462;

    public static final int tab_active = 2131100469;

    public static final int tab_inactive = 2131100470;

    public static final int text = 2131100471;

    public static final int title = 2131100472;

    public static final int transparent = 2131100475;

    public static final int videochat_button = 2131100476;

    public static final int videochat_button_background = 2131100477;

    public static final int white = 2131100478;

    private color() {}
  }

  public static final class dimen {
    public static final int activity_horizontal_margin = 2131165265;

    public static final int activity_vertical_margin = 2131165266;

    public static final int app_bar_height = 2131165267;

    public static final int base_margin = 2131165269;

    public static final int button_corner_radius = 2131165272;

    public static final int button_font_size = 2131165273;

    public static final int button_hpadding = 2131165274;

    public static final int button_min_width = 2131165275;

    public static final int button_primary_hmargin = 2131165276;

    public static final int button_primary_vmargin = 2131165277;

    public static final int button_vpadding = 2131165278;

    public static final int card_content_padding = 2131165279;

    public static final int card_corner_radius = 2131165280;

    public static final int card_list_padding = 2131165281;

    public static final int card_vmargin = 2131165282;

    public static final int chat_corner_radius = 2131165286;

    public static final int check_all_margin = 2131165287;

    public static final int content_horizontal_margin = 2131165312;

    public static final int content_horizontal_margin2 = 2131165313;

    public static final int content_horizontal_nmargin = 2131165314;

    public static final int content_vertical_margin = 2131165315;

    public static final int content_vertical_margin2 = 2131165316;

    public static final int content_vertical_nmargin = 2131165317;

    public static final int divider = 2131165369;

    public static final int fab_margin = 2131165405;

    public static final int fading_length = 2131165406;

    public static final int field_vmargin = 2131165410;

    public static final int form_group = 2131165411;

    public static final int form_vmargin = 2131165412;

    public static final int h1_font_size = 2131165413;

    public static final int h2_font_size = 2131165414;

    public static final int headline_corner_radius = 2131165415;

    public static final int input_font_size = 2131165423;

    public static final int input_hpadding = 2131165424;

    public static final int input_vpadding = 2131165425;

    public static final int item_width = 2131165429;

    public static final int label = 2131165430;

    public static final int list_group_bmargin = 2131165431;

    public static final int list_group_hpadding = 2131165432;

    public static final int list_group_min_height = 2131165433;

    public static final int list_group_vpadding = 2131165434;

    public static final int list_group_vpadding_5dp = 2131165435;

    public static final int main_font_size = 2131165798;

    public static final int media_rmargin = 2131165836;

    public static final int nav_header_height = 2131166033;

    public static final int nav_header_vertical_spacing = 2131166034;

    public static final int online_margin = 2131166050;

    public static final int pad_10dp = 2131166051;

    public static final int pad_125dp = 2131166052;

    public static final int pad_15dp = 2131166053;

    public static final int pad_1dp = 2131166054;

    public static final int pad_200dp = 2131166055;

    public static final int pad_20dp = 2131166056;

    public static final int pad_300dp = 2131166057;

    public static final int pad_30dp = 2131166058;

    public static final int pad_310dp = 2131166059;

    public static final int pad_315dp = 2131166060;

    public static final int pad_320dp = 2131166061;

    public static final int pad_350dp = 2131166062;

    public static final int pad_3dp = 2131166063;

    public static final int pad_40dp = 2131166064;

    public static final int pad_5dp = 2131166065;

    public static final int pad_8dp = 2131166066;

    public static final int search_btn_font_size = 2131166074;

    public static final int section_vmargin = 2131166075;

    public static final int small_font_size = 2131166076;

    public static final int status_radius = 2131166077;

    public static final int text_margin = 2131166078;

    public static final int text_vmargin = 2131166079;

    public static final int txt_12sp = 2131166092;

    public static final int txt_13sp = 2131166093;

    public static final int txt_14sp = 2131166094;

    public static final int txt_15sp = 2131166095;

    public static final int txt_16sp = 2131166096;

    public static final int txt_18sp = 2131166097;

    public static final int txt_20sp = 2131166098;

    public static final int txt_25sp = 2131166099;

    public static final int txt_7sp = 2131166100;

    private dimen() {}
  }

  public static final class drawable {
    public static final int appbar_shadow = 2131230842;

    public static final int audio_bg = 2131230843;

    public static final int button_light_rounded = 2131230854;

    public static final int chat_bg_input = 2131230855;

    public static final int chat_bg_output = 2131230856;

    public static final int chatbox_chatbox_index_module = 2131230857;

    public static final int chatbox_day = 2131230858;

    public static final int circle_main = 2131230859;

    public static final int disconnect = 2131230903;

    public static final int dotted = 2131230905;

    public static final int error_404 = 2131230906;

    public static final int error_503 = 2131230907;

    public static final int facebook = 2131230987;

    public static final int gift_bg_rounded = 2131230988;

    public static final int google = 2131230989;

    public static final int gradation_black = 2131230992;

    public static final int ic_arrow = 2131230993;

    public static final int ic_arrow_down = 2131230995;

    public static final int ic_arrow_right = 2131230997;

    public static final int ic_attach = 2131230998;

    public static final int ic_back = 2131230999;

    public static final int ic_call = 2131231000;

    public static final int ic_camera = 2131231007;

    public static final int ic_cancel = 2131231008;

    public static final int ic_chat = 2131231009;

    public static final int ic_close = 2131231012;

    public static final int ic_delete = 2131231013;

    public static final int ic_done = 2131231014;

    public static final int ic_edit = 2131231015;

    public static final int ic_email = 2131231016;

    public static final int ic_filters = 2131231017;

    public static final int ic_gallery = 2131231019;

    public static final int ic_gift = 2131231020;

    public static final int ic_heart = 2131231021;

    public static final int ic_heart_fill = 2131231022;

    public static final int ic_heart_o = 2131231023;

    public static final int ic_image_add = 2131231024;

    public static final int ic_last_registered = 2131231026;

    public static final int ic_launcher_foreground = 2131231027;

    public static final int ic_like = 2131231028;

    public static final int ic_list = 2131231029;

    public static final int ic_loading = 2131231030;

    public static final int ic_location = 2131231031;

    public static final int ic_lock = 2131231032;

    public static final int ic_map = 2131231036;

    public static final int ic_menu_like_me_active = 2131231037;

    public static final int ic_menu_like_me_inactive = 2131231038;

    public static final int ic_menu_like_me_selector = 2131231039;

    public static final int ic_menu_messages_active = 2131231040;

    public static final int ic_menu_messages_inactive = 2131231041;

    public static final int ic_menu_messages_selector = 2131231042;

    public static final int ic_menu_profile_active = 2131231043;

    public static final int ic_menu_profile_inactive = 2131231044;

    public static final int ic_menu_profile_selector = 2131231045;

    public static final int ic_menu_search = 2131231046;

    public static final int ic_menu_search_active = 2131231047;

    public static final int ic_menu_search_inactive = 2131231048;

    public static final int ic_menu_search_selector = 2131231049;

    public static final int ic_microphone = 2131231050;

    public static final int ic_microphone_off = 2131231051;

    public static final int ic_minus = 2131231052;

    public static final int ic_pause = 2131231057;

    public static final int ic_play = 2131231058;

    public static final int ic_plus = 2131231059;

    public static final int ic_record = 2131231060;

    public static final int ic_rotate_left = 2131231061;

    public static final int ic_rotate_right = 2131231063;

    public static final int ic_search = 2131231065;

    public static final int ic_send = 2131231067;

    public static final int ic_settings = 2131231068;

    public static final int ic_skip = 2131231069;

    public static final int ic_spam_marked = 2131231070;

    public static final int ic_spam_unmarked = 2131231071;

    public static final int ic_star = 2131231072;

    public static final int ic_stop = 2131231073;

    public static final int ic_trash = 2131231074;

    public static final int ic_user_edit = 2131231075;

    public static final int ic_videocam = 2131231076;

    public static final int ic_videocam_black = 2131231077;

    public static final int ic_videocam_off = 2131231078;

    public static final int ic_volume_down = 2131231079;

    public static final int ic_volume_mute = 2131231080;

    public static final int ic_volume_up = 2131231081;

    public static final int inapp_active = 2131231082;

    public static final int inapp_inactive = 2131231083;

    public static final int like_me_like_me_index_module = 2131231084;

    public static final int like_me_like_me_like_me_profiles_module = 2131231085;

    public static final int likes = 2131231086;

    public static final int logo = 2131231087;

    public static final int media_default_video = 2131231109;

    public static final int media_dummy = 2131231110;

    public static final int nearest_users_nearest_users_index_module = 2131231149;

    public static final int offline = 2131231162;

    public static final int online = 2131231163;

    public static final int overlay_like = 2131231164;

    public static final int overlay_skip = 2131231165;

    public static final int perfect_match_perfect_match_index_module = 2131231166;

    public static final int private_big = 2131231168;

    public static final int promo = 2131231169;

    public static final int radio = 2131231170;

    public static final int radio_divider = 2131231171;

    public static final int tab = 2131231183;

    public static final int tabs_selector = 2131231184;

    public static final int twilio_chat_twilio_chat_get_room_module = 2131231188;

    public static final int upgrade = 2131231189;

    public static final int user_big = 2131231190;

    public static final int user_vgreat = 2131231191;

    public static final int users_users_my_guests_module = 2131231192;

    public static final int users_users_view_module = 2131231193;

    public static final int video_bg = 2131231194;

    public static final int video_big = 2131231195;

    public static final int videochat_bg_rounded = 2131231196;

    public static final int view_menu = 2131231197;

    public static final int virtual_gifts_virtual_gifts_ajax_get_gifts_form_module = 2131231198;

    public static final int winks_winks_index_module = 2131231199;

    private drawable() {}
  }

  public static final class font {
    public static final int roboto = 2131296256;

    public static final int roboto_black = 2131296257;

    public static final int roboto_blackitalic = 2131296258;

    public static final int roboto_bold = 2131296259;

    public static final int roboto_bolditalic = 2131296260;

    public static final int roboto_italic = 2131296261;

    public static final int roboto_light = 2131296262;

    public static final int roboto_lightitalic = 2131296263;

    public static final int roboto_medium = 2131296264;

    public static final int roboto_mediumitalic = 2131296266;

    public static final int roboto_regular = 2131296267;

    public static final int roboto_thin = 2131296268;

    public static final int roboto_thinitalic = 2131296269;

    private font() {}
  }

  public static final class id {
    public static final int accept = 2131361830;

    public static final int acceptFriendDialogContainer = 2131361831;

    public static final int accordion = 2131361865;

    public static final int account = 2131361866;

    public static final int account_button = 2131361867;

    public static final int account_title = 2131361868;

    public static final int account_value = 2131361869;

    public static final int action_add_to_blacklist = 2131361871;

    public static final int action_blacklist_cancel = 2131361879;

    public static final int action_blacklist_done = 2131361880;

    public static final int action_blacklist_edit = 2131361881;

    public static final int action_chatbox = 2131361882;

    public static final int action_favourite_add = 2131361886;

    public static final int action_favourite_delete = 2131361887;

    public static final int action_favourites_cancel = 2131361888;

    public static final int action_favourites_done = 2131361889;

    public static final int action_favourites_edit = 2131361890;

    public static final int action_friend_accept = 2131361891;

    public static final int action_friend_decline = 2131361892;

    public static final int action_friend_delete = 2131361893;

    public static final int action_friend_request = 2131361894;

    public static final int action_friends_cancel = 2131361895;

    public static final int action_friends_done = 2131361896;

    public static final int action_friends_edit = 2131361897;

    public static final int action_history = 2131361898;

    public static final int action_like_me_likedme = 2131361900;

    public static final int action_like_me_my_matches = 2131361901;

    public static final int action_photo_delete = 2131361907;

    public static final int action_photo_edit = 2131361908;

    public static final int action_photo_upload = 2131361909;

    public static final int action_remove_from_blacklist = 2131361910;

    public static final int action_request_delete = 2131361911;

    public static final int action_save = 2131361912;

    public static final int action_search_nearest = 2131361913;

    public static final int action_search_refine = 2131361914;

    public static final int action_select = 2131361915;

    public static final int action_send_gift = 2131361916;

    public static final int action_send_kiss = 2131361917;

    public static final int action_send_ticket = 2131361918;

    public static final int action_send_wink = 2131361919;

    public static final int action_settings = 2131361920;

    public static final int action_skip = 2131361921;

    public static final int action_spam_mark = 2131361922;

    public static final int action_spam_unmark = 2131361923;

    public static final int action_video_call = 2131361925;

    public static final int action_video_chat = 2131361926;

    public static final int action_view_profile = 2131361927;

    public static final int actions = 2131361928;

    public static final int activate_immediately = 2131361929;

    public static final int activate_layout = 2131361930;

    public static final int activate_user = 2131361931;

    public static final int addon_date = 2131361934;

    public static final int advanced = 2131361937;

    public static final int advanced_box = 2131361938;

    public static final int advanced_headline = 2131361939;

    public static final int advanced_title = 2131361940;

    public static final int age = 2131361941;

    public static final int amount = 2131361946;

    public static final int app_bar = 2131361950;

    public static final int approve = 2131361951;

    public static final int attach = 2131361956;

    public static final int audio_duration = 2131361957;

    public static final int avatar = 2131361963;

    public static final int avatar_label = 2131361964;

    public static final int avatar_layout = 2131361965;

    public static final int back = 2131361966;

    public static final int bottomBar = 2131361974;

    public static final int bottomNavigationView = 2131361975;

    public static final int bottom_layout = 2131361976;

    public static final int bottom_overlay = 2131361977;

    public static final int box = 2131361979;

    public static final int btBack = 2131361986;

    public static final int btConnect = 2131361987;

    public static final int btMore = 2131361988;

    public static final int btPause = 2131361989;

    public static final int btPlay = 2131361990;

    public static final int btSearch = 2131361991;

    public static final int bt_edit = 2131361992;

    public static final int bt_save = 2131361993;

    public static final int bt_upload = 2131361994;

    public static final int btnAccept = 2131361995;

    public static final int btnCancel = 2131361996;

    public static final int btnConversation = 2131361997;

    public static final int btnSurf = 2131361998;

    public static final int btn_send = 2131361999;

    public static final int btn_send_gift = 2131362000;

    public static final int button_call_disconnect = 2131362003;

    public static final int button_call_switch_camera = 2131362004;

    public static final int button_call_toggle_camera = 2131362005;

    public static final int button_call_toggle_mic = 2131362006;

    public static final int button_call_toggle_volume = 2131362007;

    public static final int button_search = 2131362008;

    public static final int buttons_call_container = 2131362009;

    public static final int buyBlock = 2131362010;

    public static final int call_fragment_container = 2131362011;

    public static final int camera = 2131362012;

    public static final int cancel = 2131362013;

    public static final int cancel_button = 2131362015;

    public static final int card = 2131362016;

    public static final int card_stack_view = 2131362017;

    public static final int center = 2131362018;

    public static final int change = 2131362025;

    public static final int change_email_button = 2131362026;

    public static final int change_password_button = 2131362027;

    public static final int chat = 2131362028;

    public static final int checkbox = 2131362029;

    public static final int chkPrivate = 2131362031;

    public static final int code = 2131362039;

    public static final int comment = 2131362053;

    public static final int comment_kiss = 2131362054;

    public static final int confirm = 2131362057;

    public static final int confirm_button = 2131362058;

    public static final int confirmation = 2131362059;

    public static final int contacts = 2131362062;

    public static final int container = 2131362063;

    public static final int content = 2131362064;

    public static final int content_image = 2131362066;

    public static final int content_view = 2131362067;

    public static final int cubein = 2131362076;

    public static final int cubeout = 2131362077;

    public static final int currency = 2131362078;

    public static final int data = 2131362083;

    public static final int date = 2131362084;

    public static final int day = 2131362086;

    public static final int dayLayout = 2131362087;

    public static final int decline = 2131362090;

    public static final int delete = 2131362093;

    public static final int description = 2131362097;

    public static final int description503 = 2131362098;

    public static final int description_404 = 2131362099;

    public static final int distance_block = 2131362113;

    public static final int distance_label = 2131362114;

    public static final int distance_slider = 2131362115;

    public static final int divider = 2131362116;

    public static final int dots_indicator = 2131362118;

    public static final int duration = 2131362126;

    public static final int email = 2131362133;

    public static final int email_form = 2131362134;

    public static final int email_sign_in_button = 2131362135;

    public static final int empty = 2131362137;

    public static final int error = 2131362143;

    public static final int error_404 = 2131362144;

    public static final int error_block = 2131362145;

    public static final int error_message = 2131362146;

    public static final int etAgeFrom = 2131362147;

    public static final int etAgeTo = 2131362148;

    public static final int etAmount = 2131362149;

    public static final int etInfo = 2131362150;

    public static final int expire = 2131362203;

    public static final int fabAvatarAdd = 2131362204;

    public static final int fabCall = 2131362205;

    public static final int fabContainer = 2131362206;

    public static final int fabGift = 2131362207;

    public static final int fabInfoEdit = 2131362208;

    public static final int fabMessage = 2131362209;

    public static final int fabRotateLeft = 2131362210;

    public static final int fabRotateRight = 2131362211;

    public static final int fabSaveImage = 2131362212;

    public static final int facebook_sign_in = 2131362213;

    public static final int favourites = 2131362215;

    public static final int features = 2131362216;

    public static final int features_layout = 2131362217;

    public static final int fields = 2131362218;

    public static final int filter = 2131362226;

    public static final int first_name = 2131362227;

    public static final int first_name_label = 2131362228;

    public static final int fliphorizontal = 2131362241;

    public static final int flipvertical = 2131362242;

    public static final int fname = 2131362244;

    public static final int form = 2131362246;

    public static final int frame = 2131362248;

    public static final int friends = 2131362249;

    public static final int fullscreen_video_view = 2131362251;

    public static final int gallery_view = 2131362252;

    public static final int general = 2131362253;

    public static final int gifts_box = 2131362256;

    public static final int gifts_container = 2131362257;

    public static final int gifts_error = 2131362258;

    public static final int gifts_error_layout = 2131362259;

    public static final int gifts_list = 2131362260;

    public static final int go = 2131362263;

    public static final int google_sign_in = 2131362265;

    public static final int guests_list_rv = 2131362270;

    public static final int guideline = 2131362271;

    public static final int header = 2131362272;

    public static final int hint = 2131362275;

    public static final int history = 2131362276;

    public static final int ignore = 2131362293;

    public static final int image = 2131362295;

    public static final int incoming = 2131362296;

    public static final int incoming_logo = 2131362297;

    public static final int info = 2131362300;

    public static final int item_city = 2131362312;

    public static final int item_description = 2131362313;

    public static final int item_image = 2131362314;

    public static final int item_name = 2131362315;

    public static final int join_stream = 2131362317;

    public static final int kisses_box = 2131362320;

    public static final int kisses_container = 2131362321;

    public static final int kisses_error = 2131362322;

    public static final int kisses_error_layout = 2131362323;

    public static final int kisses_list = 2131362324;

    public static final int language = 2131362326;

    public static final int language_active = 2131362327;

    public static final int language_item = 2131362328;

    public static final int language_name = 2131362329;

    public static final int languages_list = 2131362330;

    public static final int last_name = 2131362333;

    public static final int last_name_label = 2131362334;

    public static final int layout = 2131362335;

    public static final int lbMessage = 2131362336;

    public static final int lbReason = 2131362337;

    public static final int lb_currency = 2131362338;

    public static final int left_overlay = 2131362341;

    public static final int like = 2131362344;

    public static final int likedme = 2131362345;

    public static final int likesBox = 2131362346;

    public static final int likesCount = 2131362347;

    public static final int likes_icon = 2131362348;

    public static final int likes_layout = 2131362349;

    public static final int likes_text = 2131362350;

    public static final int linearLayout = 2131362354;

    public static final int list = 2131362355;

    public static final int list_rv = 2131362358;

    public static final int list_view = 2131362359;

    public static final int llCheckBox = 2131362360;

    public static final int llPrice = 2131362361;

    public static final int llUserText = 2131362362;

    public static final int loading = 2131362363;

    public static final int location = 2131362365;

    public static final int location_box = 2131362366;

    public static final int login = 2131362367;

    public static final int login_box = 2131362368;

    public static final int logo = 2131362369;

    public static final int logo_container = 2131362370;

    public static final int logo_moderation_container = 2131362371;

    public static final int looking_for = 2131362372;

    public static final int looking_for_box = 2131362373;

    public static final int ltSection = 2131362374;

    public static final int lvPlay = 2131362376;

    public static final int main_content_box = 2131362378;

    public static final int map = 2131362379;

    public static final int matchText = 2131362382;

    public static final int matchTitle = 2131362383;

    public static final int matches = 2131362386;

    public static final int matches_title = 2131362387;

    public static final int membership = 2131362411;

    public static final int membership_box = 2131362412;

    public static final int membership_description = 2131362413;

    public static final int membership_name = 2131362414;

    public static final int membership_title = 2131362415;

    public static final int message = 2131362416;

    public static final int messageText = 2131362417;

    public static final int message_box = 2131362418;

    public static final int minAge = 2131362420;

    public static final int month = 2131362423;

    public static final int multiselect = 2131362455;

    public static final int name = 2131362456;

    public static final int nav_featured = 2131362457;

    public static final int nav_home = 2131362458;

    public static final int nav_last_registered = 2131362459;

    public static final int nav_like_me = 2131362460;

    public static final int nav_messages = 2131362461;

    public static final int nav_profile = 2131362462;

    public static final int navigation_menu_space = 2131362470;

    public static final int newCount = 2131362473;

    public static final int new_matches_box = 2131362474;

    public static final int no_contacts_layout = 2131362476;

    public static final int no_favourites = 2131362477;

    public static final int no_favourites_layout = 2131362478;

    public static final int no_friends = 2131362479;

    public static final int no_friends_layout = 2131362480;

    public static final int no_gifts = 2131362481;

    public static final int no_gifts_layout = 2131362482;

    public static final int no_guests_layout = 2131362483;

    public static final int no_kisses = 2131362484;

    public static final int no_kisses_layout = 2131362485;

    public static final int no_likedme = 2131362486;

    public static final int no_likedme_layout = 2131362487;

    public static final int no_matches = 2131362488;

    public static final int no_matches_layout = 2131362489;

    public static final int no_messages = 2131362490;

    public static final int no_users = 2131362491;

    public static final int no_users_layout = 2131362492;

    public static final int no_winks = 2131362493;

    public static final int online_all = 2131362506;

    public static final int online_box = 2131362507;

    public static final int online_now = 2131362508;

    public static final int online_status = 2131362509;

    public static final int options = 2131362511;

    public static final int or = 2131362512;

    public static final int pack_title = 2131362516;

    public static final int packs = 2131362518;

    public static final int page_box = 2131362520;

    public static final int pager = 2131362521;

    public static final int partner_age_box = 2131362528;

    public static final int password = 2131362529;

    public static final int password_box = 2131362530;

    public static final int password_form = 2131362531;

    public static final int pay = 2131362535;

    public static final int payment_form = 2131362536;

    public static final int pbAudio = 2131362537;

    public static final int periods = 2131362541;

    public static final int photo = 2131362542;

    public static final int photoImageView = 2131362543;

    public static final int photos = 2131362544;

    public static final int photos_title = 2131362545;

    public static final int pic503 = 2131362546;

    public static final int pip_video_container = 2131362548;

    public static final int pip_video_view = 2131362549;

    public static final int previewView = 2131362558;

    public static final int price = 2131362559;

    public static final int privacy = 2131362560;

    public static final int profile_card = 2131362561;

    public static final int profile_card_layout = 2131362562;

    public static final int profile_field_layout = 2131362563;

    public static final int profile_info = 2131362564;

    public static final int profile_slider_layout = 2131362565;

    public static final int progress = 2131362566;

    public static final int promo_text = 2131362570;

    public static final int promptAmount = 2131362571;

    public static final int purchase = 2131362572;

    public static final int purchase_name = 2131362573;

    public static final int purchase_price = 2131362574;

    public static final int query = 2131362575;

    public static final int range = 2131362577;

    public static final int reason = 2131362579;

    public static final int record_button = 2131362580;

    public static final int record_view = 2131362581;

    public static final int refreshLayout = 2131362588;

    public static final int reloadBtn = 2131362589;

    public static final int repassword = 2131362590;

    public static final int reply = 2131362592;

    public static final int request_form = 2131362593;

    public static final int requests = 2131362594;

    public static final int restore = 2131362595;

    public static final int right_overlay = 2131362601;

    public static final int rotatedown = 2131362603;

    public static final int rotateup = 2131362604;

    public static final int save = 2131362611;

    public static final int scroll = 2131362617;

    public static final int search = 2131362622;

    public static final int section = 2131362647;

    public static final int section_layout = 2131362648;

    public static final int sections = 2131362649;

    public static final int select = 2131362652;

    public static final int select1 = 2131362653;

    public static final int select_birthday_box = 2131362654;

    public static final int select_country_box = 2131362655;

    public static final int select_layout = 2131362657;

    public static final int select_value = 2131362658;

    public static final int selected_checkbox = 2131362660;

    public static final int selected_view = 2131362661;

    public static final int send = 2131362663;

    public static final int send_button = 2131362664;

    public static final int send_msg_btn = 2131362665;

    public static final int send_report_button = 2131362666;

    public static final int send_ticket_button = 2131362667;

    public static final int separator = 2131362668;

    public static final int service = 2131362669;

    public static final int service_box = 2131362670;

    public static final int services = 2131362671;

    public static final int services_title = 2131362672;

    public static final int settings = 2131362673;

    public static final int settings_frame = 2131362674;

    public static final int sign_in = 2131362680;

    public static final int sign_up = 2131362681;

    public static final int sign_up_button = 2131362682;

    public static final int skip = 2131362684;

    public static final int slider = 2131362688;

    public static final int slider_content = 2131362689;

    public static final int slider_scroll = 2131362690;

    public static final int slider_stub = 2131362691;

    public static final int sname = 2131362695;

    public static final int social_box = 2131362698;

    public static final int spCity = 2131362699;

    public static final int spCountry = 2131362700;

    public static final int spDay = 2131362701;

    public static final int spFilter = 2131362702;

    public static final int spMonth = 2131362703;

    public static final int spRegion = 2131362704;

    public static final int spYear = 2131362705;

    public static final int spam_form = 2131362710;

    public static final int stack = 2131362727;

    public static final int standard = 2131362728;

    public static final int start = 2131362729;

    public static final int start_stream = 2131362733;

    public static final int started = 2131362734;

    public static final int status = 2131362737;

    public static final int stop = 2131362739;

    public static final int stub = 2131362741;

    public static final int subscription_title = 2131362744;

    public static final int subscription_value = 2131362745;

    public static final int subscriptions = 2131362746;

    public static final int subtitle = 2131362747;

    public static final int tab_layout = 2131362751;

    public static final int tablet = 2131362752;

    public static final int tabs = 2131362753;

    public static final int terms = 2131362767;

    public static final int text = 2131362769;

    public static final int textInput = 2131362773;

    public static final int text_activate_immediately = 2131362778;

    public static final int text_photos = 2131362782;

    public static final int textarea = 2131362783;

    public static final int tickets = 2131362792;

    public static final int title = 2131362794;

    public static final int title503 = 2131362795;

    public static final int title_box = 2131362797;

    public static final int toolbar = 2131362800;

    public static final int top_overlay = 2131362804;

    public static final int tvAge = 2131362814;

    public static final int tvAmount = 2131362815;

    public static final int tvBirthday = 2131362816;

    public static final int tvCheckPrivateText = 2131362817;

    public static final int tvConfirmation = 2131362818;

    public static final int tvDay = 2131362819;

    public static final int tvDescription = 2131362820;

    public static final int tvEmail = 2131362821;

    public static final int tvFname = 2131362822;

    public static final int tvInfo = 2131362823;

    public static final int tvLocation = 2131362824;

    public static final int tvLogoOnModeration = 2131362825;

    public static final int tvLookingFor = 2131362826;

    public static final int tvMessage = 2131362827;

    public static final int tvMonth = 2131362828;

    public static final int tvNoChats = 2131362829;

    public static final int tvNoGuests = 2131362830;

    public static final int tvNoUsers = 2131362831;

    public static final int tvOnlineStatus = 2131362832;

    public static final int tvOr = 2131362833;

    public static final int tvPassword = 2131362834;

    public static final int tvPrice = 2131362835;

    public static final int tvPrivacy = 2131362836;

    public static final int tvPurchasedGroup = 2131362837;

    public static final int tvServiceActive = 2131362838;

    public static final int tvSname = 2131362839;

    public static final int tvUserName = 2131362840;

    public static final int tvUserType = 2131362841;

    public static final int tvUsername = 2131362842;

    public static final int tvYear = 2131362843;

    public static final int tv_name = 2131362844;

    public static final int tv_value = 2131362845;

    public static final int txName = 2131362846;

    public static final int type_dropdown = 2131362847;

    public static final int type_value = 2131362848;

    public static final int upgrade = 2131362854;

    public static final int upgrade_button = 2131362855;

    public static final int upgrade_text = 2131362856;

    public static final int upload_box = 2131362857;

    public static final int upload_layout = 2131362858;

    public static final int user_bottom_box = 2131362861;

    public static final int user_location = 2131362862;

    public static final int user_logo = 2131362863;

    public static final int user_logo_1 = 2131362864;

    public static final int user_logo_2 = 2131362865;

    public static final int user_name = 2131362866;

    public static final int user_photo = 2131362867;

    public static final int user_status = 2131362868;

    public static final int user_type = 2131362869;

    public static final int username = 2131362870;

    public static final int username_label = 2131362871;

    public static final int users = 2131362872;

    public static final int usersListView = 2131362873;

    public static final int users_list_rv = 2131362874;

    public static final int value = 2131362875;

    public static final int video = 2131362876;

    public static final int video_box = 2131362877;

    public static final int videochat = 2131362879;

    public static final int view1 = 2131362880;

    public static final int view_card = 2131362881;

    public static final int view_date = 2131362882;

    public static final int view_info = 2131362883;

    public static final int views = 2131362889;

    public static final int webView = 2131362892;

    public static final int webview = 2131362893;

    public static final int welcome = 2131362894;

    public static final int winks = 2131362897;

    public static final int winks_card = 2131362898;

    public static final int withdrawal = 2131362901;

    public static final int write_off = 2131362907;

    public static final int wvEmbed = 2131362908;

    public static final int year = 2131362909;

    public static final int zoomin = 2131362911;

    public static final int zoomout = 2131362912;

    private id() {}
  }

  public static final class layout {
    public static final int account = 2131558428;

    public static final int account_pack = 2131558429;

    public static final int add_money = 2131558430;

    public static final int allow_location = 2131558432;

    public static final int audio = 2131558433;

    public static final int base = 2131558434;

    public static final int blacklist = 2131558435;

    public static final int call_actions = 2131558438;

    public static final int camerax = 2131558439;

    public static final int change_email = 2131558440;

    public static final int change_password = 2131558441;

    public static final int chatbox = 2131558442;

    public static final int chatbox_card = 2131558443;

    public static final int chatbox_dialog = 2131558444;

    public static final int chatbox_input = 2131558445;

    public static final int chatbox_output = 2131558446;

    public static final int confirm = 2131558452;

    public static final int connect = 2131558453;

    public static final int delete_account = 2131558457;

    public static final int dialog_on_top = 2131558473;

    public static final int edit = 2131558475;

    public static final int edit_field = 2131558476;

    public static final int edit_photo = 2131558477;

    public static final int edit_save = 2131558478;

    public static final int embed = 2131558479;

    public static final int error = 2131558480;

    public static final int favourites = 2131558493;

    public static final int feature = 2131558494;

    public static final int field = 2131558495;

    public static final int field_fragment = 2131558496;

    public static final int friends = 2131558497;

    public static final int friends_list = 2131558498;

    public static final int friendship_request = 2131558499;

    public static final int gallery = 2131558500;

    public static final int gallery_item = 2131558501;

    public static final int gifts = 2131558502;

    public static final int guests = 2131558503;

    public static final int home = 2131558504;

    public static final int image = 2131558505;

    public static final int inapp_item = 2131558507;

    public static final int info = 2131558508;

    public static final int janus = 2131558509;

    public static final int kisses = 2131558510;

    public static final int kisses_list = 2131558511;

    public static final int language = 2131558512;

    public static final int language_item = 2131558513;

    public static final int like_me = 2131558514;

    public static final int like_me_item = 2131558515;

    public static final int liked_me = 2131558516;

    public static final int likeme_card = 2131558517;

    public static final int location_autocomplete = 2131558518;

    public static final int locations_item = 2131558519;

    public static final int login = 2131558520;

    public static final int logout = 2131558521;

    public static final int map = 2131558527;

    public static final int map_marker_info = 2131558528;

    public static final int match = 2131558529;

    public static final int matches = 2131558530;

    public static final int media_permissions = 2131558545;

    public static final int membership_card = 2131558546;

    public static final int messages = 2131558547;

    public static final int nearest_users = 2131558580;

    public static final int new_matches = 2131558581;

    public static final int one_payment = 2131558597;

    public static final int permission_item = 2131558599;

    public static final int preference_category_custom = 2131558602;

    public static final int preference_custom = 2131558604;

    public static final int preference_link = 2131558610;

    public static final int preference_password = 2131558613;

    public static final int preference_switch_custom = 2131558615;

    public static final int preference_value = 2131558616;

    public static final int private_permission_item = 2131558622;

    public static final int private_permissions = 2131558623;

    public static final int private_request = 2131558624;

    public static final int private_request_item = 2131558625;

    public static final int private_requests = 2131558626;

    public static final int profile = 2131558627;

    public static final int profile_card = 2131558628;

    public static final int profile_section = 2131558629;

    public static final int profile_slider = 2131558630;

    public static final int progress = 2131558631;

    public static final int record_media = 2131558632;

    public static final int record_media_frame = 2131558633;

    public static final int register = 2131558635;

    public static final int restore = 2131558636;

    public static final int restore_dialog = 2131558637;

    public static final int restore_email = 2131558638;

    public static final int search = 2131558639;

    public static final int select_country = 2131558640;

    public static final int select_date = 2131558641;

    public static final int select_user = 2131558645;

    public static final int send_gift = 2131558646;

    public static final int send_kiss = 2131558647;

    public static final int send_ticket = 2131558648;

    public static final int service = 2131558649;

    public static final int service_form = 2131558650;

    public static final int service_item = 2131558651;

    public static final int services = 2131558652;

    public static final int services_list = 2131558653;

    public static final int settings = 2131558654;

    public static final int slider = 2131558655;

    public static final int social = 2131558656;

    public static final int spam = 2131558657;

    public static final int splash = 2131558658;

    public static final int subcription_period = 2131558661;

    public static final int subscription = 2131558662;

    public static final int subscriptions = 2131558663;

    public static final int tickets = 2131558666;

    public static final int users = 2131558667;

    public static final int users_card = 2131558668;

    public static final int users_card_small = 2131558669;

    public static final int users_more = 2131558670;

    public static final int video = 2131558671;

    public static final int videocall = 2131558672;

    public static final int view = 2131558673;

    public static final int view_card = 2131558674;

    public static final int view_section = 2131558675;

    public static final int view_slider = 2131558676;

    public static final int welcome = 2131558677;

    public static final int welcome_avatar = 2131558678;

    public static final int welcome_page = 2131558679;

    public static final int welcome_personal = 2131558680;

    public static final int winks = 2131558681;

    public static final int winks_card = 2131558682;

    public static final int winks_more = 2131558683;

    public static final int withdrawal = 2131558684;

    public static final int withdrawal_history = 2131558685;

    public static final int withdrawal_request = 2131558686;

    private layout() {}
  }

  public static final class menu {
    public static final int blacklist = 2131689472;

    public static final int chatbox = 2131689473;

    public static final int favourites = 2131689475;

    public static final int featured = 2131689476;

    public static final int friendlist = 2131689477;

    public static final int likeme = 2131689478;

    public static final int media = 2131689479;

    public static final int navigation = 2131689480;

    public static final int newest = 2131689481;

    public static final int photo = 2131689482;

    public static final int profile = 2131689483;

    public static final int record_media = 2131689484;

    public static final int search = 2131689485;

    public static final int spam = 2131689486;

    public static final int subscription = 2131689487;

    public static final int ticket = 2131689488;

    public static final int view = 2131689489;

    public static final int welcome = 2131689490;

    public static final int winks = 2131689491;

    public static final int withdrawal = 2131689492;

    private menu() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 2131755008;

    public static final int ic_launcher_foreground = 2131755009;

    public static final int ic_launcher_round = 2131755010;

    private mipmap() {}
  }

  public static final class string {
    public static final int accept = 2131951643;

    public static final int access_denied = 2131951644;

    public static final int action_blacklist_add = 2131951645;

    public static final int action_blacklist_remove = 2131951646;

    public static final int action_spam_mark = 2131951647;

    public static final int activate_immediately = 2131951648;

    public static final int active_until = 2131951649;

    public static final int activities = 2131951650;

    public static final int add_funds = 2131951651;

    public static final int add_money = 2131951652;

    public static final int admobId = 2131951653;

    public static final int admobInnterstitialCount = 2131951654;

    public static final int advanced = 2131951655;

    public static final int age_range = 2131951656;

    public static final int aged = 2131951657;

    public static final int all = 2131951658;

    public static final int allow_location = 2131951659;

    public static final int allow_location_text = 2131951660;

    public static final int amount = 2131951661;

    public static final int android_api_key = 2131951662;

    public static final int api_error = 2131951664;

    public static final int api_url = 2131951665;

    public static final int application_name = 2131951668;

    public static final int april = 2131951669;

    public static final int audio_call = 2131951670;

    public static final int august = 2131951671;

    public static final int base64EncodedPublicKey = 2131951672;

    public static final int blacklist = 2131951673;

    public static final int bottomBannerAdId = 2131951674;

    public static final int bottom_menu_home = 2131951675;

    public static final int bottom_menu_like_me = 2131951676;

    public static final int bottom_menu_messages = 2131951677;

    public static final int bottom_menu_profile = 2131951678;

    public static final int btn_activate = 2131951685;

    public static final int btn_add = 2131951686;

    public static final int btn_approve = 2131951687;

    public static final int btn_back = 2131951688;

    public static final int btn_cancel = 2131951689;

    public static final int btn_change_lang = 2131951690;

    public static final int btn_close = 2131951691;

    public static final int btn_confirm = 2131951692;

    public static final int btn_delete = 2131951693;

    public static final int btn_edit = 2131951694;

    public static final int btn_profile = 2131951695;

    public static final int btn_register = 2131951696;

    public static final int btn_save = 2131951697;

    public static final int btn_search = 2131951698;

    public static final int btn_send = 2131951699;

    public static final int buy = 2131951700;

    public static final int call_connect_error = 2131951701;

    public static final int call_no_sound = 2131951702;

    public static final int call_no_video = 2131951703;

    public static final int camera = 2131951711;

    public static final int catalogs = 2131951712;

    public static final int change = 2131951713;

    public static final int chat = 2131951717;

    public static final int chatbox = 2131951718;

    public static final int choose_gift = 2131951719;

    public static final int choose_image = 2131951720;

    public static final int choose_reason = 2131951721;

    public static final int clear_cache = 2131951722;

    public static final int code = 2131951724;

    public static final int com_google_firebase_crashlytics_mapping_file_id = 2131951725;

    public static final int confirm_account = 2131951767;

    public static final int confirm_activate_service = 2131951768;

    public static final int confirm_change_email_text = 2131951769;

    public static final int confirm_change_email_title = 2131951770;

    public static final int confirm_clear_cache = 2131951771;

    public static final int confirm_delete_account = 2131951772;

    public static final int confirm_email = 2131951773;

    public static final int confirm_payment = 2131951774;

    public static final int confirm_text = 2131951775;

    public static final int confirmation_required = 2131951776;

    public static final int congratulations = 2131951777;

    public static final int continue_text = 2131951778;

    public static final int converting_status_end = 2131951779;

    public static final int converting_status_error = 2131951780;

    public static final int converting_status_images = 2131951781;

    public static final int converting_status_not_available = 2131951782;

    public static final int converting_status_start = 2131951783;

    public static final int converting_status_waiting = 2131951784;

    public static final int current_subscription = 2131951790;

    public static final int day = 2131951791;

    public static final int days = 2131951792;

    public static final int december = 2131951793;

    public static final int decline = 2131951794;

    public static final int default_option = 2131951795;

    public static final int default_web_client_id = 2131951796;

    public static final int delete_account = 2131951798;

    public static final int delete_for_everyone = 2131951799;

    public static final int delete_for_me = 2131951800;

    public static final int description_404 = 2131951801;

    public static final int distance_text = 2131951802;

    public static final int email = 2131951803;

    public static final int email_notifications = 2131951804;

    public static final int empty_results = 2131951805;

    public static final int enter_code = 2131951806;

    public static final int enter_email = 2131951807;

    public static final int enter_first_name = 2131951808;

    public static final int enter_last_name = 2131951809;

    public static final int enter_location = 2131951810;

    public static final int enter_name = 2131951811;

    public static final int enter_name_or_id = 2131951812;

    public static final int enter_password = 2131951813;

    public static final int enter_user_name = 2131951814;

    public static final int error = 2131951815;

    public static final int error_404 = 2131951816;

    public static final int error_503 = 2131951817;

    public static final int error_api_response = 2131951819;

    public static final int error_camera_exists = 2131951820;

    public static final int error_camera_start = 2131951821;

    public static final int error_country_empty = 2131951822;

    public static final int error_email_empty = 2131951823;

    public static final int error_empty_confirm_code = 2131951824;

    public static final int error_empty_gift = 2131951825;

    public static final int error_field_required = 2131951826;

    public static final int error_invalid_data = 2131951828;

    public static final int error_invalid_email = 2131951829;

    public static final int error_invalid_password = 2131951830;

    public static final int error_kiss_send = 2131951831;

    public static final int error_logo_empty = 2131951832;

    public static final int error_nickname_empty = 2131951833;

    public static final int error_pack_empty = 2131951834;

    public static final int error_passwords_not_match = 2131951835;

    public static final int error_region_empty = 2131951836;

    public static final int error_subscription_empty = 2131951837;

    public static final int error_username = 2131951838;

    public static final int error_usertype_empty = 2131951839;

    public static final int facebook_app_id = 2131951897;

    public static final int facebook_app_name = 2131951898;

    public static final int facebook_client_token = 2131951899;

    public static final int favourite_add = 2131951903;

    public static final int favourite_remove = 2131951904;

    public static final int favourites = 2131951905;

    public static final int fb_login_protocol_scheme = 2131951906;

    public static final int featured = 2131951908;

    public static final int february = 2131951909;

    public static final int feedback_email = 2131951910;

    public static final int female = 2131951911;

    public static final int field_age = 2131951912;

    public static final int field_bd = 2131951913;

    public static final int field_cost = 2131951914;

    public static final int field_currency = 2131951915;

    public static final int field_fname = 2131951916;

    public static final int field_im = 2131951917;

    public static final int field_location = 2131951918;

    public static final int field_location_register = 2131951919;

    public static final int field_logo = 2131951920;

    public static final int field_looking_for = 2131951921;

    public static final int field_my_location = 2131951922;

    public static final int field_nickname = 2131951923;

    public static final int field_password = 2131951924;

    public static final int field_radius = 2131951925;

    public static final int field_repassword = 2131951926;

    public static final int field_sname = 2131951927;

    public static final int file = 2131951928;

    public static final int find_people = 2131951929;

    public static final int firebase_auth_id = 2131951930;

    public static final int forgot_password = 2131951931;

    public static final int free = 2131951932;

    public static final int friend_accept_request = 2131951933;

    public static final int friend_cancel_request = 2131951934;

    public static final int friend_decline_request = 2131951935;

    public static final int friend_delete = 2131951936;

    public static final int friend_deleted = 2131951937;

    public static final int friend_request_accepted = 2131951938;

    public static final int friend_request_canceled = 2131951939;

    public static final int friend_request_declined = 2131951940;

    public static final int friend_send_request = 2131951941;

    public static final int gallery_btn_upload = 2131951942;

    public static final int gcm_defaultSenderId = 2131951943;

    public static final int gifts = 2131951944;

    public static final int go_to_search = 2131951945;

    public static final int google_api_key = 2131951946;

    public static final int google_app_id = 2131951947;

    public static final int google_crash_reporting_api_key = 2131951948;

    public static final int google_storage_bucket = 2131951949;

    public static final int guest = 2131951950;

    public static final int guests = 2131951951;

    public static final int hide_ads = 2131951952;

    public static final int history = 2131951954;

    public static final int home = 2131951955;

    public static final int image_saved = 2131951962;

    public static final int inappropriate_content = 2131951963;

    public static final int incoming_call_anonym = 2131951964;

    public static final int info = 2131951965;

    public static final int interstitialAdId = 2131951966;

    public static final int invalid_chat = 2131951967;

    public static final int invite_sent = 2131951968;

    public static final int january = 2131951970;

    public static final int join_stream = 2131951972;

    public static final int july = 2131951973;

    public static final int june = 2131951974;

    public static final int kisses = 2131951975;

    public static final int language = 2131951976;

    public static final int last_registered = 2131951977;

    public static final int like_me = 2131951987;

    public static final int liked_text = 2131951988;

    public static final int likedme = 2131951989;

    public static final int loading_text = 2131951990;

    public static final int location_hint = 2131951991;

    public static final int location_provider_not_available = 2131951992;

    public static final int login = 2131951993;

    public static final int login_google = 2131951994;

    public static final int logout = 2131951995;

    public static final int looking_for = 2131951996;

    public static final int male = 2131952012;

    public static final int march = 2131952013;

    public static final int matches = 2131952014;

    public static final int may = 2131952037;

    public static final int media_permissions = 2131952038;

    public static final int member_of_group = 2131952039;

    public static final int membership = 2131952040;

    public static final int membership_modules = 2131952041;

    public static final int message = 2131952042;

    public static final int month = 2131952043;

    public static final int more = 2131952044;

    public static final int my_favourites = 2131952107;

    public static final int my_friends = 2131952108;

    public static final int my_guests = 2131952109;

    public static final int n_of_m = 2131952110;

    public static final int nearest_users = 2131952114;

    public static final int new_friends = 2131952115;

    public static final int new_gifts = 2131952116;

    public static final int new_guests = 2131952117;

    public static final int new_kisses = 2131952118;

    public static final int new_matches = 2131952119;

    public static final int new_messages = 2131952120;

    public static final int new_tickets = 2131952121;

    public static final int new_video_call = 2131952122;

    public static final int new_winks = 2131952123;

    public static final int next = 2131952124;

    public static final int no = 2131952125;

    public static final int no_blacklist_users = 2131952126;

    public static final int no_connect = 2131952127;

    public static final int no_contacts = 2131952128;

    public static final int no_favourites = 2131952129;

    public static final int no_found = 2131952130;

    public static final int no_friends = 2131952131;

    public static final int no_gifts = 2131952132;

    public static final int no_guests = 2131952133;

    public static final int no_kisses = 2131952134;

    public static final int no_like_me_users = 2131952135;

    public static final int no_matches = 2131952136;

    public static final int no_messages = 2131952137;

    public static final int no_users = 2131952138;

    public static final int no_winks = 2131952139;

    public static final int not_account = 2131952140;

    public static final int not_applicated = 2131952141;

    public static final int not_assigned = 2131952142;

    public static final int not_available = 2131952143;

    public static final int not_enough_money = 2131952144;

    public static final int not_selected = 2131952145;

    public static final int notifications = 2131952147;

    public static final int november = 2131952151;

    public static final int october = 2131952152;

    public static final int of = 2131952153;

    public static final int ok = 2131952161;

    public static final int online_now = 2131952162;

    public static final int page_account = 2131952163;

    public static final int page_favourites = 2131952164;

    public static final int page_friends = 2131952165;

    public static final int page_friends_request = 2131952166;

    public static final int page_matches = 2131952167;

    public static final int page_memberships = 2131952168;

    public static final int page_messages = 2131952169;

    public static final int page_my_profile = 2131952170;

    public static final int page_payment = 2131952171;

    public static final int page_search = 2131952172;

    public static final int page_settings = 2131952173;

    public static final int page_settings_change_email = 2131952174;

    public static final int page_settings_change_lang = 2131952175;

    public static final int page_settings_change_password = 2131952176;

    public static final int paid_services = 2131952177;

    public static final int partner_age = 2131952178;

    public static final int password = 2131952179;

    public static final int password_hint = 2131952180;

    public static final int pause = 2131952186;

    public static final int people = 2131952187;

    public static final int permissions_denied = 2131952188;

    public static final int permissions_granted = 2131952189;

    public static final int pg_videochat_key = 2131952190;

    public static final int pg_videochat_path = 2131952191;

    public static final int pg_videochat_port = 2131952192;

    public static final int pg_videochat_server = 2131952193;

    public static final int pg_videochat_stun_server = 2131952194;

    public static final int pg_videochat_turn_password = 2131952195;

    public static final int pg_videochat_turn_server = 2131952196;

    public static final int pg_videochat_turn_username = 2131952197;

    public static final int photos = 2131952198;

    public static final int play = 2131952202;

    public static final int play_global = 2131952203;

    public static final int play_local = 2131952204;

    public static final int please_select = 2131952205;

    public static final int price = 2131952207;

    public static final int privacy_policy = 2131952208;

    public static final int private_permission_approved = 2131952209;

    public static final int private_permission_declined = 2131952210;

    public static final int private_permission_pending = 2131952211;

    public static final int private_permissions = 2131952212;

    public static final int private_request = 2131952213;

    public static final int private_requests = 2131952214;

    public static final int private_text = 2131952215;

    public static final int profile = 2131952216;

    public static final int profile_add_blacklist = 2131952217;

    public static final int profile_remove_blacklist = 2131952218;

    public static final int project_id = 2131952219;

    public static final int promo_desc = 2131952220;

    public static final int promo_text = 2131952221;

    public static final int prompt_code = 2131952222;

    public static final int purchase = 2131952223;

    public static final int reason = 2131952224;

    public static final int record_audio = 2131952225;

    public static final int record_audio_hint = 2131952226;

    public static final int record_video = 2131952227;

    public static final int record_video_hint = 2131952228;

    public static final int refresh = 2131952229;

    public static final int register_here = 2131952230;

    public static final int register_now = 2131952231;

    public static final int reload = 2131952232;

    public static final int removed = 2131952233;

    public static final int renew_membership = 2131952234;

    public static final int report_abuse = 2131952235;

    public static final int request_successfull = 2131952236;

    public static final int request_withdrawal = 2131952237;

    public static final int restore = 2131952238;

    public static final int restore_dialog = 2131952239;

    public static final int restore_password = 2131952240;

    public static final int restore_purchases = 2131952241;

    public static final int searching_for = 2131952251;

    public static final int section_saved = 2131952254;

    public static final int select_file = 2131952255;

    public static final int select_inapp = 2131952256;

    public static final int select_kiss = 2131952257;

    public static final int select_location = 2131952258;

    public static final int select_member = 2131952259;

    public static final int select_user = 2131952260;

    public static final int send_email = 2131952261;

    public static final int send_gift = 2131952262;

    public static final int send_kiss = 2131952263;

    public static final int send_message = 2131952264;

    public static final int send_wink = 2131952265;

    public static final int sending = 2131952266;

    public static final int separator = 2131952267;

    public static final int september = 2131952268;

    public static final int server_timezone = 2131952269;

    public static final int service_activation = 2131952270;

    public static final int service_payment = 2131952271;

    public static final int service_unavailable = 2131952272;

    public static final int services_add_money = 2131952273;

    public static final int services_your_account = 2131952274;

    public static final int sett_product_list = 2131952275;

    public static final int sign_in = 2131952278;

    public static final int sign_up_now = 2131952279;

    public static final int site_base = 2131952280;

    public static final int site_proto = 2131952281;

    public static final int skip = 2131952282;

    public static final int slide_to_cancel = 2131952283;

    public static final int somebody = 2131952284;

    public static final int spam = 2131952285;

    public static final int start_stream = 2131952295;

    public static final int started = 2131952296;

    public static final int status = 2131952297;

    public static final int subscription = 2131952299;

    public static final int success_delete_photo = 2131952300;

    public static final int success_message_sent = 2131952301;

    public static final int suspicious_information = 2131952303;

    public static final int take_photo = 2131952304;

    public static final int terms = 2131952305;

    public static final int terms_and_conditions = 2131952306;

    public static final int text_accept_friend = 2131952307;

    public static final int text_activate = 2131952308;

    public static final int text_active = 2131952309;

    public static final int text_cancel_friendship_request = 2131952310;

    public static final int text_chat_finished = 2131952311;

    public static final int text_check_private = 2131952312;

    public static final int text_comment = 2131952313;

    public static final int text_confirm_delete = 2131952314;

    public static final int text_confirm_exit = 2131952315;

    public static final int text_connection = 2131952316;

    public static final int text_edit_photo = 2131952317;

    public static final int text_enter_message = 2131952318;

    public static final int text_feedback = 2131952319;

    public static final int text_fill_fields = 2131952320;

    public static final int text_im_messages = 2131952321;

    public static final int text_keep_surf = 2131952322;

    public static final int text_logo_on_moderation = 2131952323;

    public static final int text_match = 2131952324;

    public static final int text_no_products = 2131952325;

    public static final int text_or = 2131952326;

    public static final int text_payment_approve = 2131952327;

    public static final int text_price = 2131952328;

    public static final int text_push_notifications = 2131952329;

    public static final int text_remove_friend = 2131952330;

    public static final int text_restore = 2131952331;

    public static final int text_saved = 2131952332;

    public static final int text_select = 2131952333;

    public static final int text_start_conv = 2131952334;

    public static final int text_uploading = 2131952335;

    public static final int text_user_activated = 2131952336;

    public static final int text_viewed_profile = 2131952337;

    public static final int tickets = 2131952338;

    public static final int time_about_hour = 2131952339;

    public static final int time_about_minute = 2131952340;

    public static final int time_about_month = 2131952341;

    public static final int time_about_year = 2131952342;

    public static final int time_day_ago = 2131952343;

    public static final int time_day_ago_g = 2131952344;

    public static final int time_days_ago = 2131952345;

    public static final int time_hour_ago = 2131952346;

    public static final int time_hour_ago_g = 2131952347;

    public static final int time_hours_ago = 2131952348;

    public static final int time_just_now = 2131952349;

    public static final int time_minute_ago = 2131952350;

    public static final int time_minute_ago_g = 2131952351;

    public static final int time_minutes_ago = 2131952352;

    public static final int time_month_ago = 2131952353;

    public static final int time_month_ago_g = 2131952354;

    public static final int time_months_ago = 2131952355;

    public static final int time_second_ago = 2131952356;

    public static final int time_second_ago_g = 2131952357;

    public static final int time_seconds_ago = 2131952358;

    public static final int time_year_ago = 2131952359;

    public static final int time_year_ago_g = 2131952360;

    public static final int time_years_ago = 2131952361;

    public static final int time_yesterday = 2131952362;

    public static final int title_buy_group = 2131952363;

    public static final int title_edit_profile = 2131952364;

    public static final int title_kisses_for_me = 2131952365;

    public static final int title_kisses_from_me = 2131952366;

    public static final int title_match = 2131952367;

    public static final int title_send_kiss = 2131952368;

    public static final int today = 2131952369;

    public static final int unknown = 2131952370;

    public static final int upgrade = 2131952371;

    public static final int upgrade_membership = 2131952372;

    public static final int upgrade_text = 2131952373;

    public static final int upload_a_pic = 2131952374;

    public static final int uploading_audio = 2131952375;

    public static final int uploading_image = 2131952376;

    public static final int uploading_video = 2131952377;

    public static final int video_call = 2131952380;

    public static final int view_more = 2131952381;

    public static final int vip_users = 2131952382;

    public static final int welcome = 2131952384;

    public static final int wink_back = 2131952385;

    public static final int winks = 2131952386;

    public static final int withdrawal_info = 2131952387;

    public static final int withdrawal_minimum = 2131952388;

    public static final int withdrawal_status_0 = 2131952389;

    public static final int withdrawal_status_1 = 2131952390;

    public static final int withdrawal_status_2 = 2131952391;

    public static final int withdrawal_status_3 = 2131952392;

    public static final int withdrawal_status_4 = 2131952393;

    public static final int write_off = 2131952394;

    public static final int y_o = 2131952395;

    public static final int year = 2131952396;

    public static final int yes = 2131952397;

    private string() {}
  }

  public static final class style {
    public static final int AppTheme = 2132017161;

    public static final int AppTheme_PopupOverlay = 2132017162;

    public static final int AppTheme_TabLayout = 2132017163;

    public static final int ArrowButton = 2132017164;

    public static final int Fab = 2132017473;

    public static final int FabCall = 2132017474;

    public static final int FabContrast = 2132017475;

    public static final int FabContrastActive = 2132017476;

    public static final int FabFloatOnScroll = 2132017477;

    public static final int GreenAccentTheme = 2132017478;

    public static final int PipCardViewStyle = 2132017499;

    public static final int PipShapeAppearanceOverlay = 2132017500;

    public static final int PopupMenuListView = 2132017515;

    public static final int PreferenceStyle = 2132017543;

    public static final int ProgressDialog = 2132017548;

    public static final int ServicesTabsTheme = 2132017566;

    public static final int ShapeAppearance_App_MediumComponent = 2132017567;

    public static final int ShapeAppearance_App_TextInputLayout_OutlinedBox = 2132017568;

    public static final int ShapeAppearance_Widget_App_Button = 2132017609;

    public static final int SocialButtonFacebook = 2132017630;

    public static final int SocialButtonGoogle = 2132017631;

    public static final int Spinner = 2132017680;

    public static final int SpinnerItem = 2132017681;

    public static final int SwitchPreferenceStyle = 2132017682;

    public static final int TabsTheme = 2132017683;

    public static final int TextAppearance_App_Body2 = 2132017684;

    public static final int TextAppearance_App_Dialog_Title = 2132017685;

    public static final int TextAppearance_App_PreferenceCategoryTitle = 2132017686;

    public static final int TextAppearance_App_Subtitle2 = 2132017687;

    public static final int TextAppearance_App_TabButton = 2132017688;

    public static final int TextAppearance_App_TextInputLayoutSubtitle1 = 2132017689;

    public static final int TextAppearance_SpinnerItem = 2132017812;

    public static final int TextAppearance_Widget_App_Toolbar_Subtitle = 2132017813;

    public static final int TextAppearance_Widget_App_Toolbar_Title = 2132017814;

    public static final int Theme = 2132017818;

    public static final int ThemeOverlay_App_NavigationView = 2132017925;

    public static final int ThemeOverlay_App_TabLayout = 2132017926;

    public static final int ThemeOverlay_App_TextInputLayout_OutlinedBox = 2132017927;

    public static final int ThemeOverlay_PreferenceThemeOverlay = 2132018039;

    public static final int Theme_App_Dialog = 2132017819;

    public static final int Theme_App_UploadDialog = 2132017820;

    public static final int Widget_App_ActionBar = 2132018044;

    public static final int Widget_App_ActionMode = 2132018045;

    public static final int Widget_App_Button = 2132018046;

    public static final int Widget_App_Button_Action = 2132018047;

    public static final int Widget_App_Button_TextButton_Icon = 2132018048;

    public static final int Widget_App_CollapsingToolbar = 2132018049;

    public static final int Widget_App_Dialog = 2132018050;

    public static final int Widget_App_Dialog_Body = 2132018051;

    public static final int Widget_App_Dialog_Button = 2132018052;

    public static final int Widget_App_Dialog_Title_Text = 2132018053;

    public static final int Widget_App_NavigationView = 2132018054;

    public static final int Widget_App_TabLayout = 2132018055;

    public static final int Widget_App_TextInputLayout = 2132018056;

    public static final int Widget_App_Toolbar = 2132018057;

    public static final int Widget_App_Toolbar_Overlay = 2132018058;

    public static final int Widget_App_UploadDialog_Body = 2132018059;

    public static final int Widget_App_UploadDialog_Button = 2132018060;

    private style() {}
  }

  public static final class styleable {
    public static final int[] FlexBoxRadioGroup = { 2130970051 };

    /**
     * <p>This symbol is the offset where the {@link ru.privalix.app.R.attr#uiCheckedButton}
     * attribute's value can be found in the {@link #FlexBoxRadioGroup} array.
     * @attr name ru.privalix.app:uiCheckedButton
     */
    public static final int FlexBoxRadioGroup_uiCheckedButton = 0;

    public static final int[] JazzyViewPager = { 2130969137, 2130969553, 2130969554, 2130969847 };

    /**
     * <p>This symbol is the offset where the {@link ru.privalix.app.R.attr#fadeEnabled}
     * attribute's value can be found in the {@link #JazzyViewPager} array.
     * @attr name ru.privalix.app:fadeEnabled
     */
    public static final int JazzyViewPager_fadeEnabled = 0;

    /**
     * <p>This symbol is the offset where the {@link ru.privalix.app.R.attr#outlineColor}
     * attribute's value can be found in the {@link #JazzyViewPager} array.
     * @attr name ru.privalix.app:outlineColor
     */
    public static final int JazzyViewPager_outlineColor = 1;

    /**
     * <p>This symbol is the offset where the {@link ru.privalix.app.R.attr#outlineEnabled}
     * attribute's value can be found in the {@link #JazzyViewPager} array.
     * @attr name ru.privalix.app:outlineEnabled
     */
    public static final int JazzyViewPager_outlineEnabled = 2;

    /**
     * <p>This symbol is the offset where the {@link ru.privalix.app.R.attr#style}
     * attribute's value can be found in the {@link #JazzyViewPager} array.
     * @attr name ru.privalix.app:style
     */
    public static final int JazzyViewPager_style = 3;

    private styleable() {}
  }

  public static final class xml {
    public static final int data_extraction_rules = 2132148224;

    public static final int preferences = 2132148227;

    public static final int provider_paths = 2132148228;

    private xml() {}
  }
}
