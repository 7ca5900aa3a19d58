/*
 * Holds a table of integer identifiers, one public static final int per name, each marked @IdRes
 * so Android lint can flag an ordinary int passed where an id is expected. Most fields get their
 * number from an inline initializer and are compile-time constants. The rest are blank finals that
 * the static block at the end assigns, so they are plain static fields read at run time. Together
 * the values form one unbroken run from 2131230720 to 2131231385. The run rises by one in the
 * character-code order of the field names, and the static block supplies exactly the numbers the
 * inline initializers skip.
 */
package com.telrirex.aii;

import androidx.annotation.IdRes;

/**
 * Final, so it cannot be subclassed, and it has no instance fields or methods. Everything is
 * static and read as R$id.name without creating an instance. The implicit public no-argument
 * constructor still exists, but an instance would hold nothing. Reading an inline constant from
 * another class does not initialize R$id, because javac copies the constant's value into the
 * caller. The first read of a blank-final field does initialize the class, and that runs the
 * static block.
 */
public final class R$id {
    /**
     * Start of the run: ALT holds the lowest value, 2131230720. Names are sorted by raw character
     * code, so every name starting with an uppercase letter (codes 65 to 90) comes before every
     * lowercase one (97 to 122). Each field is one higher than the field before it. Inline values
     * like this are compiled into every class that reads them. Changing a number here leaves
     * already compiled users with the old number until they are rebuilt.
     */
    @IdRes
    public static final int ALT = 2131230720;
    @IdRes
    public static final int BOTTOM_END = 2131230721;
    @IdRes
    public static final int BOTTOM_START = 2131230722;
    /**
     * BaseQuickAdapter_databinding_support follows BOTTOM_START because the second characters
     * compare as 'a' (97) against 'O' (79), and 'O' is lower. The order is by character code, not
     * case-insensitive dictionary order. The four BaseQuickAdapter_ fields take 2131230723 through
     * 2131230726.
     */
    @IdRes
    public static final int BaseQuickAdapter_databinding_support = 2131230723;
    @IdRes
    public static final int BaseQuickAdapter_dragging_support = 2131230724;
    @IdRes
    public static final int BaseQuickAdapter_swiping_support = 2131230725;
    @IdRes
    public static final int BaseQuickAdapter_viewholder_support = 2131230726;
    /**
     * Btn_cancel (2131230727) and the later btn_cancel (2131230834) are two separate fields with
     * different numbers, because Java identifiers are case-sensitive. CENTER/center, LEFT/left and
     * RIGHT/right pair up the same way. Using the wrong case still compiles and silently yields
     * the other number, so copy names exactly.
     */
    @IdRes
    public static final int Btn_cancel = 2131230727;
    @IdRes
    public static final int Btn_ok = 2131230728;
    @IdRes
    public static final int CENTER = 2131230729;
    @IdRes
    public static final int CTRL = 2131230730;
    @IdRes
    public static final int FUNCTION = 2131230731;
    @IdRes
    public static final int LEFT = 2131230732;
    @IdRes
    public static final int META = 2131230733;
    @IdRes
    public static final int RIGHT = 2131230734;
    @IdRes
    public static final int SHIFT = 2131230735;
    @IdRes
    public static final int SYM = 2131230736;
    @IdRes
    public static final int TOP_END = 2131230737;
    @IdRes
    public static final int TOP_START = 2131230738;
    @IdRes
    public static final int abulm = 2131230739;
    @IdRes
    public static final int abulm_iv = 2131230740;
    @IdRes
    public static final int accessibility_action_clickable_span = 2131230741;
    /**
     * The numbered accessibility_custom_action_ names sort as text, not as numbers. _0 is
     * 2131230742 and _1 is 2131230743. Then _10 through _19 take 2131230744 to 2131230753, before
     * _2 gets 2131230754. A field's number therefore cannot be worked out from its digit suffix;
     * read it from its own line. Suffixes 0 to 31 give thirty-two fields, ending with _9 at
     * 2131230773.
     */
    @IdRes
    public static final int accessibility_custom_action_0 = 2131230742;
    @IdRes
    public static final int accessibility_custom_action_1 = 2131230743;
    @IdRes
    public static final int accessibility_custom_action_10 = 2131230744;
    @IdRes
    public static final int accessibility_custom_action_11 = 2131230745;
    @IdRes
    public static final int accessibility_custom_action_12 = 2131230746;
    @IdRes
    public static final int accessibility_custom_action_13 = 2131230747;
    @IdRes
    public static final int accessibility_custom_action_14 = 2131230748;
    @IdRes
    public static final int accessibility_custom_action_15 = 2131230749;
    @IdRes
    public static final int accessibility_custom_action_16 = 2131230750;
    @IdRes
    public static final int accessibility_custom_action_17 = 2131230751;
    @IdRes
    public static final int accessibility_custom_action_18 = 2131230752;
    @IdRes
    public static final int accessibility_custom_action_19 = 2131230753;
    /**
     * _2 sits after _19 and before _20. In the same way, _3 (2131230765) comes before _30 and _31,
     * and _4 (2131230768) follows them, because a shorter prefix sorts first.
     */
    @IdRes
    public static final int accessibility_custom_action_2 = 2131230754;
    @IdRes
    public static final int accessibility_custom_action_20 = 2131230755;
    @IdRes
    public static final int accessibility_custom_action_21 = 2131230756;
    @IdRes
    public static final int accessibility_custom_action_22 = 2131230757;
    @IdRes
    public static final int accessibility_custom_action_23 = 2131230758;
    @IdRes
    public static final int accessibility_custom_action_24 = 2131230759;
    @IdRes
    public static final int accessibility_custom_action_25 = 2131230760;
    @IdRes
    public static final int accessibility_custom_action_26 = 2131230761;
    @IdRes
    public static final int accessibility_custom_action_27 = 2131230762;
    @IdRes
    public static final int accessibility_custom_action_28 = 2131230763;
    @IdRes
    public static final int accessibility_custom_action_29 = 2131230764;
    @IdRes
    public static final int accessibility_custom_action_3 = 2131230765;
    @IdRes
    public static final int accessibility_custom_action_30 = 2131230766;
    @IdRes
    public static final int accessibility_custom_action_31 = 2131230767;
    @IdRes
    public static final int accessibility_custom_action_4 = 2131230768;
    @IdRes
    public static final int accessibility_custom_action_5 = 2131230769;
    @IdRes
    public static final int accessibility_custom_action_6 = 2131230770;
    @IdRes
    public static final int accessibility_custom_action_7 = 2131230771;
    @IdRes
    public static final int accessibility_custom_action_8 = 2131230772;
    @IdRes
    public static final int accessibility_custom_action_9 = 2131230773;
    /**
     * The action_ names form one block, from action_bar (2131230774) to action_text (2131230790).
     * actionbarLayoutId (2131230791) comes after action_text, not after action_bar, because '_'
     * (95) is lower than 'b' (98) at the seventh character.
     */
    @IdRes
    public static final int action_bar = 2131230774;
    @IdRes
    public static final int action_bar_activity_content = 2131230775;
    @IdRes
    public static final int action_bar_container = 2131230776;
    @IdRes
    public static final int action_bar_root = 2131230777;
    @IdRes
    public static final int action_bar_spinner = 2131230778;
    @IdRes
    public static final int action_bar_subtitle = 2131230779;
    @IdRes
    public static final int action_bar_title = 2131230780;
    @IdRes
    public static final int action_container = 2131230781;
    @IdRes
    public static final int action_context_bar = 2131230782;
    @IdRes
    public static final int action_divider = 2131230783;
    @IdRes
    public static final int action_image = 2131230784;
    @IdRes
    public static final int action_menu_divider = 2131230785;
    @IdRes
    public static final int action_menu_presenter = 2131230786;
    @IdRes
    public static final int action_mode_bar = 2131230787;
    @IdRes
    public static final int action_mode_bar_stub = 2131230788;
    @IdRes
    public static final int action_mode_close_button = 2131230789;
    @IdRes
    public static final int action_text = 2131230790;
    @IdRes
    public static final int actionbarLayoutId = 2131230791;
    @IdRes
    public static final int actions = 2131230792;
    @IdRes
    public static final int activity_chooser_view_content = 2131230793;
    @IdRes
    public static final int add = 2131230794;
    @IdRes
    public static final int add_iv = 2131230795;
    @IdRes
    public static final int agree = 2131230796;
    @IdRes
    public static final int alertTitle = 2131230797;
    @IdRes
    public static final int all = 2131230798;
    @IdRes
    public static final int always = 2131230799;
    @IdRes
    public static final int async = 2131230800;
    @IdRes
    public static final int auto = 2131230801;
    @IdRes
    public static final int back_iv = 2131230802;
    @IdRes
    public static final int back_tv = 2131230803;
    @IdRes
    public static final int banner = 2131230804;
    @IdRes
    public static final int banner_content = 2131230805;
    @IdRes
    public static final int barrier = 2131230806;
    @IdRes
    public static final int base_popup_content_root = 2131230807;
    @IdRes
    public static final int beginning = 2131230808;
    @IdRes
    public static final int bg_view = 2131230809;
    @IdRes
    public static final int blocking = 2131230810;
    @IdRes
    public static final int bottom = 2131230811;
    @IdRes
    public static final int bottomDivider = 2131230812;
    @IdRes
    public static final int bottom_layout = 2131230813;
    @IdRes
    public static final int bottom_line = 2131230814;
    @IdRes
    public static final int break_view = 2131230815;
    /**
     * bt_accept_order (2131230816) and bt_contact_people (2131230818) are inline constants with a
     * one-step gap between them. bt_confirm, declared between them, is the first field whose
     * number comes only from the static block: 2131230817. That keeps the run unbroken.
     */
    @IdRes
    public static final int bt_accept_order = 2131230816;
    /**
     * bt_confirm has no initializer here, so it is not a constant expression. It cannot be a
     * switch case label or an annotation element value, since both need constants; code that
     * branches on it must compare with if/else. Each read goes through the field on R$id, and the
     * first such read from another class triggers class initialization.
     */
    @IdRes
    public static final int bt_confirm;
    @IdRes
    public static final int bt_contact_people = 2131230818;
    @IdRes
    public static final int bt_examine_order = 2131230819;
    /**
     * bt_login gets 2131230820 in the static block, between bt_examine_order (2131230819) and
     * bt_vas_cancel (2131230821). Java requires each blank static final to be definitely assigned
     * exactly once by the end of static initialization. Deleting its assignment, or adding a
     * second one, is therefore a compile error rather than a silent zero.
     */
    @IdRes
    public static final int bt_login;
    @IdRes
    public static final int bt_vas_cancel = 2131230821;
    @IdRes
    public static final int bt_vas_take_photo = 2131230822;
    /**
     * btnBeta, btnDevelop, btnLocal, btnProduce and btnQa are all blank finals. btnCancelUpdate
     * (inline, 2131230824) sits between btnBeta (2131230823) and btnDevelop (2131230825), and the
     * last three take 2131230826 to 2131230828. A switch over a clicked id cannot list any of
     * these five as case labels.
     */
    @IdRes
    public static final int btnBeta;
    @IdRes
    public static final int btnCancelUpdate = 2131230824;
    @IdRes
    public static final int btnDevelop;
    @IdRes
    public static final int btnLocal;
    @IdRes
    public static final int btnProduce;
    @IdRes
    public static final int btnQa;
    @IdRes
    public static final int btnUpdateBrowse = 2131230829;
    @IdRes
    public static final int btnUpdateExit = 2131230830;
    @IdRes
    public static final int btnUpdateLater = 2131230831;
    @IdRes
    public static final int btnUpdateNow = 2131230832;
    @IdRes
    public static final int btnUpdateRetry = 2131230833;
    /**
     * The btn_ names follow btnUpdateRetry (2131230833) because '_' (95) sorts after every
     * uppercase letter, including 'U' (85). btn_cancel here is 2131230834, which is not the
     * Btn_cancel near the top.
     */
    @IdRes
    public static final int btn_cancel = 2131230834;
    @IdRes
    public static final int btn_commit = 2131230835;
    @IdRes
    public static final int btn_countdown = 2131230836;
    @IdRes
    public static final int btn_one = 2131230837;
    @IdRes
    public static final int btn_parent_view = 2131230838;
    @IdRes
    public static final int btn_start = 2131230839;
    @IdRes
    public static final int btn_start_gps = 2131230840;
    @IdRes
    public static final int btn_two = 2131230841;
    @IdRes
    public static final int buttonPanel = 2131230842;
    @IdRes
    public static final int camera = 2131230843;
    @IdRes
    public static final int cameraView = 2131230844;
    /**
     * cancelText gets 2131230845 in the static block, between cameraView (2131230844) and
     * cancel_button (2131230846). It sorts ahead of cancel_button because 'T' (84) is below '_'
     * (95).
     */
    @IdRes
    public static final int cancelText;
    @IdRes
    public static final int cancel_button = 2131230846;
    /**
     * Lowercase center (2131230847) is a different field from uppercase CENTER (2131230729). The
     * difference of 118 equals the distance between their positions in the name order, since each
     * position adds one.
     */
    @IdRes
    public static final int center = 2131230847;
    @IdRes
    public static final int center_horizontal = 2131230848;
    @IdRes
    public static final int center_line = 2131230849;
    @IdRes
    public static final int center_vertical = 2131230850;
    @IdRes
    public static final int chains = 2131230851;
    @IdRes
    public static final int check = 2131230852;
    @IdRes
    public static final int checkbox = 2131230853;
    @IdRes
    public static final int checked = 2131230854;
    @IdRes
    public static final int chip = 2131230855;
    @IdRes
    public static final int chip_group = 2131230856;
    @IdRes
    public static final int chronometer = 2131230857;
    @IdRes
    public static final int clear_text = 2131230858;
    @IdRes
    public static final int clip_horizontal = 2131230859;
    @IdRes
    public static final int clip_vertical = 2131230860;
    @IdRes
    public static final int collapseActionView = 2131230861;
    @IdRes
    public static final int compatible = 2131230862;
    @IdRes
    public static final int confirm_button = 2131230863;
    @IdRes
    public static final int container = 2131230864;
    @IdRes
    public static final int content = 2131230865;
    @IdRes
    public static final int contentPanel = 2131230866;
    @IdRes
    public static final int contentView = 2131230867;
    @IdRes
    public static final int content_view = 2131230868;
    @IdRes
    public static final int coordinator = 2131230869;
    @IdRes
    public static final int countdown_container = 2131230870;
    @IdRes
    public static final int custom = 2131230871;
    @IdRes
    public static final int customPanel = 2131230872;
    @IdRes
    public static final int cut = 2131230873;
    @IdRes
    public static final int date_picker_actions = 2131230874;
    @IdRes
    public static final int decor_content_parent = 2131230875;
    @IdRes
    public static final int default_activity_button = 2131230876;
    @IdRes
    public static final int delete = 2131230877;
    @IdRes
    public static final int delete_iv = 2131230878;
    @IdRes
    public static final int design_bottom_sheet = 2131230879;
    @IdRes
    public static final int design_menu_item_action_area = 2131230880;
    @IdRes
    public static final int design_menu_item_action_area_stub = 2131230881;
    @IdRes
    public static final int design_menu_item_text = 2131230882;
    @IdRes
    public static final int design_navigation_view = 2131230883;
    @IdRes
    public static final int dialog_button = 2131230884;
    @IdRes
    public static final int dimensions = 2131230885;
    @IdRes
    public static final int direct = 2131230886;
    @IdRes
    public static final int disableHome = 2131230887;
    @IdRes
    public static final int dropdown_menu = 2131230888;
    @IdRes
    public static final int edit_query = 2131230889;
    @IdRes
    public static final int empty = 2131230890;
    @IdRes
    public static final int emptyPage = 2131230891;
    @IdRes
    public static final int end = 2131230892;
    @IdRes
    public static final int enterAlways = 2131230893;
    @IdRes
    public static final int enterAlwaysCollapsed = 2131230894;
    @IdRes
    public static final int ep_img = 2131230895;
    @IdRes
    public static final int error = 2131230896;
    @IdRes
    public static final int errorPage = 2131230897;
    /**
     * et_code through et_pwd_confirm are eight blank finals in a row. The static block gives them
     * 2131230898 to 2131230905 in declaration order, and exit resumes the inline run at
     * 2131230906. If any of them were given an inline initializer, keeping the same number keeps
     * the run free of duplicates and holes.
     */
    @IdRes
    public static final int et_code;
    @IdRes
    public static final int et_ip;
    @IdRes
    public static final int et_name;
    @IdRes
    public static final int et_old_pwd;
    /**
     * et_phone (2131230902) sorts before et_pic_phone (2131230903) because the fifth characters
     * compare as 'h' (104) against 'i' (105).
     */
    @IdRes
    public static final int et_phone;
    @IdRes
    public static final int et_pic_phone;
    @IdRes
    public static final int et_pwd;
    /**
     * et_pwd (2131230904) comes before et_pwd_confirm (2131230905) because a name that is a prefix
     * of another sorts first.
     */
    @IdRes
    public static final int et_pwd_confirm;
    /**
     * exit is inline again at 2131230906. From here the numbers rise by one per declared field
     * without any static-block entries until iv_logo.
     */
    @IdRes
    public static final int exit = 2131230906;
    @IdRes
    public static final int exitUntilCollapsed = 2131230907;
    @IdRes
    public static final int expand_activities_button = 2131230908;
    @IdRes
    public static final int expanded_menu = 2131230909;
    @IdRes
    public static final int fade = 2131230910;
    @IdRes
    public static final int fail_iv = 2131230911;
    @IdRes
    public static final int fill = 2131230912;
    @IdRes
    public static final int fillCenter = 2131230913;
    @IdRes
    public static final int fillEnd = 2131230914;
    @IdRes
    public static final int fillStart = 2131230915;
    @IdRes
    public static final int fill_horizontal = 2131230916;
    @IdRes
    public static final int fill_vertical = 2131230917;
    @IdRes
    public static final int filled = 2131230918;
    @IdRes
    public static final int filter_chip = 2131230919;
    @IdRes
    public static final int first_image = 2131230920;
    @IdRes
    public static final int fitCenter = 2131230921;
    @IdRes
    public static final int fitEnd = 2131230922;
    @IdRes
    public static final int fitStart = 2131230923;
    @IdRes
    public static final int fitToContents = 2131230924;
    @IdRes
    public static final int fixed = 2131230925;
    @IdRes
    public static final int fl_content = 2131230926;
    @IdRes
    public static final int fl_water = 2131230927;
    @IdRes
    public static final int flash_img = 2131230928;
    @IdRes
    public static final int focusView = 2131230929;
    @IdRes
    public static final int folder_list = 2131230930;
    @IdRes
    public static final int forever = 2131230931;
    @IdRes
    public static final int fragment_container_view_tag = 2131230932;
    @IdRes
    public static final int frame = 2131230933;
    /**
     * frameLayou (2131230934) and framelayout (2131230935) differ in spelling and case and are two
     * different ids. 'L' (76) sorting before 'l' (108) fixes their order.
     */
    @IdRes
    public static final int frameLayou = 2131230934;
    @IdRes
    public static final int framelayout = 2131230935;
    @IdRes
    public static final int ghost_view = 2131230936;
    @IdRes
    public static final int ghost_view_holder = 2131230937;
    @IdRes
    public static final int glide_custom_view_target_tag = 2131230938;
    @IdRes
    public static final int gone = 2131230939;
    @IdRes
    public static final int group_divider = 2131230940;
    @IdRes
    public static final int groups = 2131230941;
    @IdRes
    public static final int guid_iv = 2131230942;
    @IdRes
    public static final int guideline1 = 2131230943;
    @IdRes
    public static final int help_iv = 2131230944;
    @IdRes
    public static final int hideable = 2131230945;
    @IdRes
    public static final int home = 2131230946;
    @IdRes
    public static final int homeAsUp = 2131230947;
    /**
     * iamgeVIew (2131230948) is used exactly as spelled. Any lookup must use this spelling, since
     * no other spelling names a field here.
     */
    @IdRes
    public static final int iamgeVIew = 2131230948;
    @IdRes
    public static final int icon = 2131230949;
    @IdRes
    public static final int icon_group = 2131230950;
    @IdRes
    public static final int id_ll_ok = 2131230951;
    @IdRes
    public static final int id_ll_root = 2131230952;
    @IdRes
    public static final int id_recycler = 2131230953;
    /**
     * id_titleBar (2131230954), mTitleBar (2131231033, static block) and titleBar (2131231261,
     * static block) are three distinct fields. Similar names do not share a value.
     */
    @IdRes
    public static final int id_titleBar = 2131230954;
    @IdRes
    public static final int ifRoom = 2131230955;
    @IdRes
    public static final int image = 2131230956;
    @IdRes
    public static final int image_close = 2131230957;
    @IdRes
    public static final int image_num = 2131230958;
    @IdRes
    public static final int image_only = 2131230959;
    @IdRes
    public static final int image_small = 2131230960;
    @IdRes
    public static final int image_view_crop = 2131230961;
    @IdRes
    public static final int image_view_state_aspect_ratio = 2131230962;
    @IdRes
    public static final int image_view_state_rotate = 2131230963;
    @IdRes
    public static final int image_view_state_scale = 2131230964;
    @IdRes
    public static final int imgRichpushBtnBack = 2131230965;
    @IdRes
    public static final int imgView = 2131230966;
    @IdRes
    public static final int img_bottom_close = 2131230967;
    @IdRes
    public static final int img_top_close = 2131230968;
    @IdRes
    public static final int immersion_fits_layout_overlap = 2131230969;
    @IdRes
    public static final int immersion_navigation_bar_view = 2131230970;
    @IdRes
    public static final int immersion_status_bar_view = 2131230971;
    @IdRes
    public static final int info = 2131230972;
    @IdRes
    public static final int invisible = 2131230973;
    @IdRes
    public static final int italic = 2131230974;
    @IdRes
    public static final int item_touch_helper_previous_elevation = 2131230975;
    @IdRes
    public static final int ivBack = 2131230976;
    @IdRes
    public static final int ivMenu = 2131230977;
    @IdRes
    public static final int iv_delete = 2131230978;
    @IdRes
    public static final int iv_dot = 2131230979;
    @IdRes
    public static final int iv_image = 2131230980;
    @IdRes
    public static final int iv_insurance_type = 2131230981;
    @IdRes
    public static final int iv_load_fail = 2131230982;
    @IdRes
    public static final int iv_loading = 2131230983;
    /**
     * iv_logo gets 2131230984 in the static block, between iv_loading (2131230983) and iv_mass
     * (2131230985). Like every blank final here, its value comes from R$id's initialization, not
     * from a number compiled into the caller.
     */
    @IdRes
    public static final int iv_logo;
    @IdRes
    public static final int iv_mass = 2131230985;
    @IdRes
    public static final int iv_name = 2131230986;
    @IdRes
    public static final int iv_per_bg = 2131230987;
    @IdRes
    public static final int iv_photo = 2131230988;
    /**
     * iv_pic_code (2131230989) and iv_switch (2131230993) are also assigned in the static block.
     * The inline fields around them, from iv_per_bg (2131230987) to labeled (2131230994), hold the
     * remaining numbers in that stretch.
     */
    @IdRes
    public static final int iv_pic_code;
    @IdRes
    public static final int iv_picture = 2131230990;
    @IdRes
    public static final int iv_play = 2131230991;
    @IdRes
    public static final int iv_pwd = 2131230992;
    @IdRes
    public static final int iv_switch;
    @IdRes
    public static final int labeled = 2131230994;
    @IdRes
    public static final int largeLabel = 2131230995;
    @IdRes
    public static final int layout_aspect_ratio = 2131230996;
    @IdRes
    public static final int layout_rotate_wheel = 2131230997;
    @IdRes
    public static final int layout_scale_wheel = 2131230998;
    @IdRes
    public static final int least_num_tv = 2131230999;
    /**
     * Lowercase left (2131231000) is separate from uppercase LEFT (2131230732). The same pattern
     * holds for right (2131231138) against RIGHT (2131230734).
     */
    @IdRes
    public static final int left = 2131231000;
    @IdRes
    public static final int left_arrow = 2131231001;
    @IdRes
    public static final int left_back = 2131231002;
    @IdRes
    public static final int light_img = 2131231003;
    @IdRes
    public static final int line1 = 2131231004;
    @IdRes
    public static final int line3 = 2131231005;
    /**
     * line_work_people gets 2131231006 in the static block. line3 (2131231005) sorts before it
     * because '3' (51) is below '_' (95).
     */
    @IdRes
    public static final int line_work_people;
    @IdRes
    public static final int listMode = 2131231007;
    @IdRes
    public static final int list_item = 2131231008;
    @IdRes
    public static final int llEvent = 2131231009;
    @IdRes
    public static final int ll_check = 2131231010;
    @IdRes
    public static final int ll_content = 2131231011;
    @IdRes
    public static final int ll_input = 2131231012;
    @IdRes
    public static final int ll_per = 2131231013;
    @IdRes
    public static final int ll_root = 2131231014;
    @IdRes
    public static final int ll_tip = 2131231015;
    @IdRes
    public static final int ll_top = 2131231016;
    @IdRes
    public static final int load_more_load_end_view = 2131231017;
    @IdRes
    public static final int load_more_load_fail_view = 2131231018;
    @IdRes
    public static final int load_more_loading_view = 2131231019;
    @IdRes
    public static final int loading = 2131231020;
    @IdRes
    public static final int loading_progress = 2131231021;
    @IdRes
    public static final int loading_text = 2131231022;
    @IdRes
    public static final int loading_view = 2131231023;
    @IdRes
    public static final int longImg = 2131231024;
    @IdRes
    public static final int look_img_tv = 2131231025;
    @IdRes
    public static final int look_pic_iv = 2131231026;
    /**
     * mBottomBar and mContentFL are blank finals with 2131231027 and 2131231028. They open the
     * names that start with m followed by an uppercase letter. All of those, up to mXListView
     * (2131231035), come before margeview (2131231036), because uppercase codes are lower than
     * 'a'.
     */
    @IdRes
    public static final int mBottomBar;
    @IdRes
    public static final int mContentFL;
    @IdRes
    public static final int mFrameLayout = 2131231029;
    /**
     * Among the m-plus-uppercase names, only mFrameLayout (2131231029), mReload (2131231031) and
     * mRootView (2131231032) are inline. mMultiStateView (2131231030), mTitleBar, mWebView and
     * mXListView are blank finals filling the numbers between them.
     */
    @IdRes
    public static final int mMultiStateView;
    @IdRes
    public static final int mReload = 2131231031;
    @IdRes
    public static final int mRootView = 2131231032;
    @IdRes
    public static final int mTitleBar;
    @IdRes
    public static final int mWebView;
    @IdRes
    public static final int mXListView;
    @IdRes
    public static final int margeview = 2131231036;
    @IdRes
    public static final int masked = 2131231037;
    /**
     * mb_exit, mb_get_code, mb_get_pic_code and mb_mass form another run of blank finals,
     * 2131231038 to 2131231041, right after masked (2131231037). mb_get_code comes before
     * mb_get_pic_code because 'c' (99) sorts before 'p' (112).
     */
    @IdRes
    public static final int mb_exit;
    @IdRes
    public static final int mb_get_code;
    @IdRes
    public static final int mb_get_pic_code;
    @IdRes
    public static final int mb_mass;
    @IdRes
    public static final int menu_crop = 2131231042;
    @IdRes
    public static final int menu_loader = 2131231043;
    @IdRes
    public static final int message = 2131231044;
    @IdRes
    public static final int messageText = 2131231045;
    @IdRes
    public static final int middle = 2131231046;
    @IdRes
    public static final int mini = 2131231047;
    @IdRes
    public static final int month_grid = 2131231048;
    @IdRes
    public static final int month_navigation_bar = 2131231049;
    @IdRes
    public static final int month_navigation_fragment_toggle = 2131231050;
    @IdRes
    public static final int month_navigation_next = 2131231051;
    @IdRes
    public static final int month_navigation_previous = 2131231052;
    @IdRes
    public static final int month_title = 2131231053;
    @IdRes
    public static final int more_img = 2131231054;
    /**
     * The mtrl_ names fill the twenty consecutive numbers 2131231055 to 2131231074, all inline
     * constants, so they can serve as switch case labels.
     */
    @IdRes
    public static final int mtrl_calendar_day_selector_frame = 2131231055;
    @IdRes
    public static final int mtrl_calendar_days_of_week = 2131231056;
    @IdRes
    public static final int mtrl_calendar_frame = 2131231057;
    @IdRes
    public static final int mtrl_calendar_main_pane = 2131231058;
    @IdRes
    public static final int mtrl_calendar_months = 2131231059;
    @IdRes
    public static final int mtrl_calendar_selection_frame = 2131231060;
    @IdRes
    public static final int mtrl_calendar_text_input_frame = 2131231061;
    @IdRes
    public static final int mtrl_calendar_year_selector_frame = 2131231062;
    @IdRes
    public static final int mtrl_card_checked_layer_id = 2131231063;
    @IdRes
    public static final int mtrl_child_content_container = 2131231064;
    @IdRes
    public static final int mtrl_internal_children_alpha_tag = 2131231065;
    @IdRes
    public static final int mtrl_picker_fullscreen = 2131231066;
    @IdRes
    public static final int mtrl_picker_header = 2131231067;
    @IdRes
    public static final int mtrl_picker_header_selection_text = 2131231068;
    @IdRes
    public static final int mtrl_picker_header_title_and_selection = 2131231069;
    @IdRes
    public static final int mtrl_picker_header_toggle = 2131231070;
    @IdRes
    public static final int mtrl_picker_text_input_date = 2131231071;
    @IdRes
    public static final int mtrl_picker_text_input_range_end = 2131231072;
    @IdRes
    public static final int mtrl_picker_text_input_range_start = 2131231073;
    @IdRes
    public static final int mtrl_picker_title_text = 2131231074;
    @IdRes
    public static final int multiply = 2131231075;
    @IdRes
    public static final int musicSeekBar = 2131231076;
    @IdRes
    public static final int navigation_header_container = 2131231077;
    @IdRes
    public static final int nbpProgress = 2131231078;
    @IdRes
    public static final int negativeBtn = 2131231079;
    @IdRes
    public static final int negativeLayout = 2131231080;
    @IdRes
    public static final int never = 2131231081;
    @IdRes
    public static final int noScroll = 2131231082;
    @IdRes
    public static final int non_required_iv = 2131231083;
    @IdRes
    public static final int none = 2131231084;
    @IdRes
    public static final int normal = 2131231085;
    @IdRes
    public static final int notification_background = 2131231086;
    @IdRes
    public static final int notification_main_column = 2131231087;
    @IdRes
    public static final int notification_main_column_container = 2131231088;
    @IdRes
    public static final int num_tv = 2131231089;
    @IdRes
    public static final int off = 2131231090;
    @IdRes
    public static final int on = 2131231091;
    @IdRes
    public static final int outline = 2131231092;
    @IdRes
    public static final int packed = 2131231093;
    @IdRes
    public static final int parallax = 2131231094;
    @IdRes
    public static final int parent = 2131231095;
    @IdRes
    public static final int parentPanel = 2131231096;
    @IdRes
    public static final int parent_matrix = 2131231097;
    @IdRes
    public static final int password_toggle = 2131231098;
    @IdRes
    public static final int peekHeight = 2131231099;
    @IdRes
    public static final int percent = 2131231100;
    @IdRes
    public static final int performance = 2131231101;
    @IdRes
    public static final int permissionIcon = 2131231102;
    @IdRes
    public static final int permissionText = 2131231103;
    @IdRes
    public static final int permissionsLayout = 2131231104;
    /**
     * photoView gets 2131231105 in the static block, directly before photo_wheelView (2131231106),
     * because 'V' (86) is below '_' (95).
     */
    @IdRes
    public static final int photoView;
    @IdRes
    public static final int photo_wheelView = 2131231106;
    @IdRes
    public static final int pic_iv = 2131231107;
    @IdRes
    public static final int picture_id_preview = 2131231108;
    @IdRes
    public static final int picture_left_back = 2131231109;
    @IdRes
    public static final int picture_recycler = 2131231110;
    @IdRes
    public static final int picture_right = 2131231111;
    @IdRes
    public static final int picture_title = 2131231112;
    @IdRes
    public static final int picture_tv_cancel = 2131231113;
    @IdRes
    public static final int picture_tv_img_num = 2131231114;
    @IdRes
    public static final int picture_tv_ok = 2131231115;
    @IdRes
    public static final int picture_tv_photo = 2131231116;
    @IdRes
    public static final int picture_tv_video = 2131231117;
    @IdRes
    public static final int pin = 2131231118;
    @IdRes
    public static final int popLayoutId = 2131231119;
    @IdRes
    public static final int positiveBtn = 2131231120;
    @IdRes
    public static final int positiveLayout = 2131231121;
    @IdRes
    public static final int previewView = 2131231122;
    @IdRes
    public static final int preview_image = 2131231123;
    @IdRes
    public static final int preview_pager = 2131231124;
    @IdRes
    public static final int preview_view = 2131231125;
    /**
     * profile_image (2131231126), protocolBox (2131231131) and recyclerView (2131231135) are blank
     * finals. Inline neighbours such as progress (2131231127) and protocolLayout (2131231132) take
     * the numbers beside them.
     */
    @IdRes
    public static final int profile_image;
    @IdRes
    public static final int progress = 2131231127;
    @IdRes
    public static final int progress_bar = 2131231128;
    @IdRes
    public static final int progress_circular = 2131231129;
    @IdRes
    public static final int progress_horizontal = 2131231130;
    @IdRes
    public static final int protocolBox;
    @IdRes
    public static final int protocolLayout = 2131231132;
    @IdRes
    public static final int pushPrograssBar = 2131231133;
    @IdRes
    public static final int radio = 2131231134;
    @IdRes
    public static final int recyclerView;
    @IdRes
    public static final int refuse = 2131231136;
    @IdRes
    public static final int return_btn = 2131231137;
    @IdRes
    public static final int right = 2131231138;
    @IdRes
    public static final int right_arrow = 2131231139;
    @IdRes
    public static final int right_icon = 2131231140;
    @IdRes
    public static final int right_side = 2131231141;
    @IdRes
    public static final int ringImage = 2131231142;
    @IdRes
    public static final int rlRichpushTitleBar = 2131231143;
    /**
     * Among the rl_ names, only rl_bottom (2131231147), rl_first_image (2131231149),
     * rl_picture_title (2131231153) and rl_title (2131231157) are inline. The other eleven, from
     * rl_about_us (2131231144) to rl_work_people (2131231158), are assigned in the static block.
     * That is why the inline numbers in this stretch jump rather than rise by one.
     */
    @IdRes
    public static final int rl_about_us;
    @IdRes
    public static final int rl_analog_work;
    @IdRes
    public static final int rl_back;
    @IdRes
    public static final int rl_bottom = 2131231147;
    @IdRes
    public static final int rl_change_pwd;
    @IdRes
    public static final int rl_first_image = 2131231149;
    @IdRes
    public static final int rl_learn_study;
    @IdRes
    public static final int rl_logout;
    @IdRes
    public static final int rl_person_list;
    @IdRes
    public static final int rl_picture_title = 2131231153;
    @IdRes
    public static final int rl_setting;
    @IdRes
    public static final int rl_third_dir;
    @IdRes
    public static final int rl_third_list;
    @IdRes
    public static final int rl_title = 2131231157;
    @IdRes
    public static final int rl_work_people;
    @IdRes
    public static final int root_cl = 2131231159;
    @IdRes
    public static final int rotate = 2131231160;
    @IdRes
    public static final int rotate2 = 2131231161;
    /**
     * rotate (2131231160), rotate2, rotateView (2131231162) and rotate_scroll_wheel sort by the
     * character after "rotate". End of name comes first, then '2' (50), 'V' (86) and '_' (95).
     * rotateView is the only one of the four without an inline value.
     */
    @IdRes
    public static final int rotateView;
    @IdRes
    public static final int rotate_scroll_wheel = 2131231163;
    @IdRes
    public static final int rounded = 2131231164;
    @IdRes
    public static final int rv = 2131231165;
    @IdRes
    public static final int save_non_transition_alpha = 2131231166;
    @IdRes
    public static final int save_overlay_view = 2131231167;
    @IdRes
    public static final int scale = 2131231168;
    @IdRes
    public static final int scale_scroll_wheel = 2131231169;
    @IdRes
    public static final int screen = 2131231170;
    @IdRes
    public static final int scroll = 2131231171;
    @IdRes
    public static final int scrollIndicatorDown = 2131231172;
    @IdRes
    public static final int scrollIndicatorUp = 2131231173;
    @IdRes
    public static final int scrollView = 2131231174;
    @IdRes
    public static final int scrollable = 2131231175;
    @IdRes
    public static final int search_badge = 2131231176;
    @IdRes
    public static final int search_bar = 2131231177;
    @IdRes
    public static final int search_button = 2131231178;
    @IdRes
    public static final int search_close_btn = 2131231179;
    @IdRes
    public static final int search_edit_frame = 2131231180;
    @IdRes
    public static final int search_go_btn = 2131231181;
    @IdRes
    public static final int search_mag_icon = 2131231182;
    @IdRes
    public static final int search_plate = 2131231183;
    @IdRes
    public static final int search_src_text = 2131231184;
    @IdRes
    public static final int search_voice_btn = 2131231185;
    @IdRes
    public static final int second_title_tv = 2131231186;
    @IdRes
    public static final int seekBar = 2131231187;
    @IdRes
    public static final int select_bar_layout = 2131231188;
    @IdRes
    public static final int select_dialog_listview = 2131231189;
    @IdRes
    public static final int selected = 2131231190;
    @IdRes
    public static final int shortcut = 2131231191;
    @IdRes
    public static final int showCustom = 2131231192;
    @IdRes
    public static final int showHome = 2131231193;
    @IdRes
    public static final int showTitle = 2131231194;
    @IdRes
    public static final int skipCollapsed = 2131231195;
    @IdRes
    public static final int slide = 2131231196;
    @IdRes
    public static final int smallLabel = 2131231197;
    @IdRes
    public static final int snackbar_action = 2131231198;
    @IdRes
    public static final int snackbar_text = 2131231199;
    @IdRes
    public static final int snap = 2131231200;
    @IdRes
    public static final int snapMargins = 2131231201;
    @IdRes
    public static final int spacer = 2131231202;
    @IdRes
    public static final int special_effects_controller_view_tag = 2131231203;
    @IdRes
    public static final int split_action_bar = 2131231204;
    @IdRes
    public static final int spread = 2131231205;
    @IdRes
    public static final int spread_inside = 2131231206;
    @IdRes
    public static final int src_atop = 2131231207;
    @IdRes
    public static final int src_in = 2131231208;
    @IdRes
    public static final int src_over = 2131231209;
    @IdRes
    public static final int standard = 2131231210;
    @IdRes
    public static final int start = 2131231211;
    @IdRes
    public static final int state_aspect_ratio = 2131231212;
    @IdRes
    public static final int state_rotate = 2131231213;
    @IdRes
    public static final int state_scale = 2131231214;
    @IdRes
    public static final int stretch = 2131231215;
    @IdRes
    public static final int submenuarrow = 2131231216;
    @IdRes
    public static final int submit_area = 2131231217;
    @IdRes
    public static final int submit_btn = 2131231218;
    /**
     * sureText gets 2131231219 in the static block. It sorts after submit_btn (2131231218) because
     * 'r' follows 'b', and before surfaceView (2131231220) because 'e' precedes 'f'.
     */
    @IdRes
    public static final int sureText;
    @IdRes
    public static final int surfaceView = 2131231220;
    @IdRes
    public static final int tabMode = 2131231221;
    /**
     * The tag_ names take thirteen consecutive inline numbers, 2131231222 to 2131231234. Unlike
     * sureText just above, they are constants and may appear in case labels or annotation values.
     */
    @IdRes
    public static final int tag_accessibility_actions = 2131231222;
    @IdRes
    public static final int tag_accessibility_clickable_spans = 2131231223;
    @IdRes
    public static final int tag_accessibility_heading = 2131231224;
    @IdRes
    public static final int tag_accessibility_pane_title = 2131231225;
    @IdRes
    public static final int tag_on_apply_window_listener = 2131231226;
    @IdRes
    public static final int tag_on_receive_content_listener = 2131231227;
    @IdRes
    public static final int tag_on_receive_content_mime_types = 2131231228;
    @IdRes
    public static final int tag_screen_reader_focusable = 2131231229;
    @IdRes
    public static final int tag_state_description = 2131231230;
    @IdRes
    public static final int tag_transition_group = 2131231231;
    @IdRes
    public static final int tag_unhandled_key_event_manager = 2131231232;
    @IdRes
    public static final int tag_unhandled_key_listeners = 2131231233;
    @IdRes
    public static final int tag_window_insets_animation_callback = 2131231234;
    @IdRes
    public static final int takePhoto = 2131231235;
    @IdRes
    public static final int takePhoto_iv = 2131231236;
    @IdRes
    public static final int test_checkbox_android_button_tint = 2131231237;
    @IdRes
    public static final int test_checkbox_app_button_tint = 2131231238;
    @IdRes
    public static final int text = 2131231239;
    @IdRes
    public static final int text2 = 2131231240;
    @IdRes
    public static final int textEnd = 2131231241;
    @IdRes
    public static final int textSpacerNoButtons = 2131231242;
    @IdRes
    public static final int textSpacerNoTitle = 2131231243;
    @IdRes
    public static final int textStart = 2131231244;
    @IdRes
    public static final int textView = 2131231245;
    @IdRes
    public static final int text_content = 2131231246;
    @IdRes
    public static final int text_input_end_icon = 2131231247;
    @IdRes
    public static final int text_input_start_icon = 2131231248;
    @IdRes
    public static final int text_title = 2131231249;
    @IdRes
    public static final int text_view_rotate = 2131231250;
    @IdRes
    public static final int text_view_scale = 2131231251;
    @IdRes
    public static final int textinput_counter = 2131231252;
    @IdRes
    public static final int textinput_error = 2131231253;
    @IdRes
    public static final int textinput_helper_text = 2131231254;
    @IdRes
    public static final int third_rv = 2131231255;
    @IdRes
    public static final int third_title_tv = 2131231256;
    @IdRes
    public static final int time = 2131231257;
    @IdRes
    public static final int timeText = 2131231258;
    @IdRes
    public static final int tip_tv = 2131231259;
    @IdRes
    public static final int title = 2131231260;
    /**
     * titleBar gets 2131231261 in the static block. title (2131231260) precedes it as a prefix,
     * and titleDividerNoCustom (2131231262) follows because 'B' (66) sorts before 'D' (68).
     */
    @IdRes
    public static final int titleBar;
    @IdRes
    public static final int titleDividerNoCustom = 2131231262;
    @IdRes
    public static final int titleView = 2131231263;
    @IdRes
    public static final int title_template = 2131231264;
    @IdRes
    public static final int title_tv = 2131231265;
    @IdRes
    public static final int toolbar = 2131231266;
    @IdRes
    public static final int toolbar_title = 2131231267;
    @IdRes
    public static final int top = 2131231268;
    @IdRes
    public static final int topPanel = 2131231269;
    @IdRes
    public static final int touch_outside = 2131231270;
    @IdRes
    public static final int transition_current_scene = 2131231271;
    @IdRes
    public static final int transition_layout_save = 2131231272;
    @IdRes
    public static final int transition_position = 2131231273;
    @IdRes
    public static final int transition_scene_layoutid_cache = 2131231274;
    @IdRes
    public static final int transition_transform = 2131231275;
    @IdRes
    public static final int turn_img = 2131231276;
    @IdRes
    public static final int tvContent = 2131231277;
    @IdRes
    public static final int tvContentTips = 2131231278;
    @IdRes
    public static final int tvFileSize = 2131231279;
    @IdRes
    public static final int tvForceUpdate = 2131231280;
    @IdRes
    public static final int tvRichpushTitle = 2131231281;
    @IdRes
    public static final int tvRight = 2131231282;
    @IdRes
    public static final int tvTitle = 2131231283;
    @IdRes
    public static final int tvVersion = 2131231284;
    @IdRes
    public static final int tv_PlayPause = 2131231285;
    @IdRes
    public static final int tv_Quit = 2131231286;
    @IdRes
    public static final int tv_Stop = 2131231287;
    @IdRes
    public static final int tv_app_name = 2131231288;
    /**
     * tv_app_permissions gets 2131231289 in the static block, right after the inline tv_app_name
     * (2131231288), because 'n' (110) is below 'p' (112).
     */
    @IdRes
    public static final int tv_app_permissions;
    @IdRes
    public static final int tv_call = 2131231290;
    @IdRes
    public static final int tv_cancel = 2131231291;
    /**
     * tv_company, tv_concat_injured_content, tv_concat_injured_tip and tv_content are four
     * consecutive blank finals, 2131231292 to 2131231295. tv_concat_ sorts before tv_content
     * because 'c' precedes 't' after the shared "tv_con".
     */
    @IdRes
    public static final int tv_company;
    @IdRes
    public static final int tv_concat_injured_content;
    @IdRes
    public static final int tv_concat_injured_tip;
    @IdRes
    public static final int tv_content;
    @IdRes
    public static final int tv_duration = 2131231296;
    @IdRes
    public static final int tv_empty = 2131231297;
    @IdRes
    public static final int tv_error_tip = 2131231298;
    @IdRes
    public static final int tv_folder_name = 2131231299;
    /**
     * tv_forget_pwd (2131231300), tv_know (2131231303) and tv_location (2131231305) are blank
     * finals. Each is separated from the next by inline fields such as tv_img_num (2131231301) and
     * tv_left_time (2131231304).
     */
    @IdRes
    public static final int tv_forget_pwd;
    @IdRes
    public static final int tv_img_num = 2131231301;
    @IdRes
    public static final int tv_isGif = 2131231302;
    @IdRes
    public static final int tv_know;
    @IdRes
    public static final int tv_left_time = 2131231304;
    @IdRes
    public static final int tv_location;
    @IdRes
    public static final int tv_long_chart = 2131231306;
    @IdRes
    public static final int tv_message = 2131231307;
    @IdRes
    public static final int tv_musicStatus = 2131231308;
    @IdRes
    public static final int tv_musicTime = 2131231309;
    @IdRes
    public static final int tv_musicTotal = 2131231310;
    @IdRes
    public static final int tv_my = 2131231311;
    @IdRes
    public static final int tv_ok = 2131231312;
    @IdRes
    public static final int tv_open_tip = 2131231313;
    @IdRes
    public static final int tv_order_num = 2131231314;
    @IdRes
    public static final int tv_order_tip = 2131231315;
    /**
     * tv_pass_exam (2131231316), tv_phone (2131231317) and tv_privacy (2131231319) are blank
     * finals. The inline tv_place (2131231318) falls between the last two because 'l' sorts before
     * 'r'.
     */
    @IdRes
    public static final int tv_pass_exam;
    @IdRes
    public static final int tv_phone;
    @IdRes
    public static final int tv_place = 2131231318;
    @IdRes
    public static final int tv_privacy;
    @IdRes
    public static final int tv_prompt = 2131231320;
    @IdRes
    public static final int tv_proto = 2131231321;
    @IdRes
    public static final int tv_real_time = 2131231322;
    @IdRes
    public static final int tv_shared_list = 2131231323;
    @IdRes
    public static final int tv_sign = 2131231324;
    @IdRes
    public static final int tv_task_area = 2131231325;
    @IdRes
    public static final int tv_task_place = 2131231326;
    @IdRes
    public static final int tv_task_status = 2131231327;
    @IdRes
    public static final int tv_task_type = 2131231328;
    @IdRes
    public static final int tv_text = 2131231329;
    @IdRes
    public static final int tv_third_sdk = 2131231330;
    @IdRes
    public static final int tv_tips = 2131231331;
    @IdRes
    public static final int tv_title = 2131231332;
    @IdRes
    public static final int tv_title_camera = 2131231333;
    /**
     * tv_user_name (2131231334) is a blank final, but tv_user_name_layout (2131231335) right after
     * it is inline. Sharing a prefix says nothing about whether a field is a constant.
     */
    @IdRes
    public static final int tv_user_name;
    @IdRes
    public static final int tv_user_name_layout = 2131231335;
    @IdRes
    public static final int tv_user_proto;
    /**
     * tv_version (2131231337) and tv_work_now (2131231338) are blank finals, while the next field,
     * tv_work_people (2131231339), is inline. line_work_people and rl_work_people elsewhere are
     * separate fields again.
     */
    @IdRes
    public static final int tv_version;
    @IdRes
    public static final int tv_work_now;
    @IdRes
    public static final int tv_work_people = 2131231339;
    @IdRes
    public static final int type_name_tv = 2131231340;
    @IdRes
    public static final int ucrop = 2131231341;
    @IdRes
    public static final int ucrop_frame = 2131231342;
    @IdRes
    public static final int ucrop_mulit_photobox = 2131231343;
    @IdRes
    public static final int ucrop_photobox = 2131231344;
    @IdRes
    public static final int unchecked = 2131231345;
    @IdRes
    public static final int uniform = 2131231346;
    @IdRes
    public static final int unlabeled = 2131231347;
    @IdRes
    public static final int up = 2131231348;
    @IdRes
    public static final int useLogo = 2131231349;
    @IdRes
    public static final int v_add_iv = 2131231350;
    @IdRes
    public static final int v_bottom = 2131231351;
    @IdRes
    public static final int v_delete_iv = 2131231352;
    @IdRes
    public static final int v_fail_iv = 2131231353;
    @IdRes
    public static final int v_pic_iv = 2131231354;
    @IdRes
    public static final int v_progress = 2131231355;
    @IdRes
    public static final int v_tip_tv = 2131231356;
    @IdRes
    public static final int vas_bt_photo_album = 2131231357;
    @IdRes
    public static final int video_view = 2131231358;
    @IdRes
    public static final int viewPager = 2131231359;
    @IdRes
    public static final int viewTitleDividerLine = 2131231360;
    /**
     * view_message gets 2131231361 in the static block. It is the last blank final in declaration
     * order and sits just before the inline view_name_line (2131231362).
     */
    @IdRes
    public static final int view_message;
    @IdRes
    public static final int view_name_line = 2131231362;
    @IdRes
    public static final int view_offset_helper = 2131231363;
    @IdRes
    public static final int view_overlay = 2131231364;
    @IdRes
    public static final int view_pwd_line = 2131231365;
    @IdRes
    public static final int view_tree_lifecycle_owner = 2131231366;
    @IdRes
    public static final int view_tree_saved_state_registry_owner = 2131231367;
    @IdRes
    public static final int view_tree_view_model_store_owner = 2131231368;
    @IdRes
    public static final int visible = 2131231369;
    @IdRes
    public static final int visible_removing_fragment_view_tag = 2131231370;
    @IdRes
    public static final int warn_iv = 2131231371;
    @IdRes
    public static final int webview = 2131231372;
    @IdRes
    public static final int withText = 2131231373;
    @IdRes
    public static final int wrap = 2131231374;
    @IdRes
    public static final int wrap_content = 2131231375;
    @IdRes
    public static final int wrapper_controls = 2131231376;
    @IdRes
    public static final int wrapper_reset_rotate = 2131231377;
    @IdRes
    public static final int wrapper_rotate_by_angle = 2131231378;
    @IdRes
    public static final int wrapper_states = 2131231379;
    @IdRes
    public static final int wvPopwin = 2131231380;
    /**
     * The xlistview_ fields close the run. footer_ names sort before header_ names, and the five
     * fields take 2131231381 to 2131231385.
     */
    @IdRes
    public static final int xlistview_footer_content = 2131231381;
    @IdRes
    public static final int xlistview_footer_hint_textview = 2131231382;
    @IdRes
    public static final int xlistview_footer_progressbar = 2131231383;
    @IdRes
    public static final int xlistview_header_content = 2131231384;
    /**
     * Last field and highest value, 2131231385. Counting from ALT at 2131230720, the run holds 666
     * numbers with none repeated. Keeping the one-step rule means a name inserted by order would
     * shift every later number by one, and with it the constants other classes have compiled in.
     */
    @IdRes
    public static final int xlistview_header_hint_textview = 2131231385;

    // Assigned at class initialization rather than as compile-time constants.
    static {
        // Runs once, during initialization of R$id, in the order written. Each line is the single
        // assignment its blank final allows, and the 64 lines fill exactly the numbers the inline
        // initializers skip. The lines follow the declaration order, so a missing or doubled
        // number shows up by comparing neighbours. For example, 2131230817 here sits between the
        // inline 2131230816 and 2131230818.
        bt_confirm = 2131230817;
        bt_login = 2131230820;
        // btnBeta takes 2131230823. The skipped 2131230824 belongs to the inline btnCancelUpdate,
        // and btnDevelop through btnQa then run from 2131230825 to 2131230828 without a hole.
        btnBeta = 2131230823;
        btnDevelop = 2131230825;
        btnLocal = 2131230826;
        btnProduce = 2131230827;
        btnQa = 2131230828;
        // cancelText's 2131230845 is the only static-block number between btnQa's 2131230828 and
        // et_code's 2131230898. Every number in between comes from an inline initializer.
        cancelText = 2131230845;
        // Eight et_ assignments in a row, 2131230898 through 2131230905. No inline field falls
        // between them in name order, so these numbers are strictly consecutive.
        et_code = 2131230898;
        et_ip = 2131230899;
        et_name = 2131230900;
        et_old_pwd = 2131230901;
        et_phone = 2131230902;
        et_pic_phone = 2131230903;
        et_pwd = 2131230904;
        et_pwd_confirm = 2131230905;
        // iv_logo, iv_pic_code and iv_switch take 2131230984, 2131230989 and 2131230993. The
        // inline iv_ fields declared among them hold the numbers in between.
        iv_logo = 2131230984;
        iv_pic_code = 2131230989;
        iv_switch = 2131230993;
        line_work_people = 2131231006;
        // mBottomBar to mXListView take 2131231027, 2131231028, 2131231030, 2131231033, 2131231034
        // and 2131231035. The missing 2131231029, 2131231031 and 2131231032 are the inline
        // mFrameLayout, mReload and mRootView.
        mBottomBar = 2131231027;
        mContentFL = 2131231028;
        mMultiStateView = 2131231030;
        mTitleBar = 2131231033;
        mWebView = 2131231034;
        mXListView = 2131231035;
        // The four mb_ values, 2131231038 to 2131231041, are consecutive, matching their unbroken
        // run of declarations.
        mb_exit = 2131231038;
        mb_get_code = 2131231039;
        mb_get_pic_code = 2131231040;
        mb_mass = 2131231041;
        photoView = 2131231105;
        profile_image = 2131231126;
        protocolBox = 2131231131;
        recyclerView = 2131231135;
        // Eleven rl_ assignments from 2131231144 to 2131231158. The numbers they skip, 2131231147,
        // 2131231149, 2131231153 and 2131231157, belong to the inline rl_bottom, rl_first_image,
        // rl_picture_title and rl_title.
        rl_about_us = 2131231144;
        rl_analog_work = 2131231145;
        rl_back = 2131231146;
        rl_change_pwd = 2131231148;
        rl_learn_study = 2131231150;
        rl_logout = 2131231151;
        rl_person_list = 2131231152;
        rl_setting = 2131231154;
        rl_third_dir = 2131231155;
        rl_third_list = 2131231156;
        rl_work_people = 2131231158;
        rotateView = 2131231162;
        sureText = 2131231219;
        titleBar = 2131231261;
        // The tv_ assignments, from tv_app_permissions (2131231289) to tv_work_now (2131231338),
        // follow declaration order. Consecutive numbers such as 2131231292 to 2131231295 mark
        // adjacent blank finals, and jumps mark inline fields in between.
        tv_app_permissions = 2131231289;
        tv_company = 2131231292;
        tv_concat_injured_content = 2131231293;
        tv_concat_injured_tip = 2131231294;
        tv_content = 2131231295;
        tv_forget_pwd = 2131231300;
        tv_know = 2131231303;
        tv_location = 2131231305;
        tv_pass_exam = 2131231316;
        tv_phone = 2131231317;
        tv_privacy = 2131231319;
        tv_user_name = 2131231334;
        tv_user_proto = 2131231336;
        tv_version = 2131231337;
        tv_work_now = 2131231338;
        // view_message at 2131231361 is the largest number assigned here. Once this line runs, all
        // 64 blank finals hold their values and class initialization can finish.
        view_message = 2131231361;
    }
}
