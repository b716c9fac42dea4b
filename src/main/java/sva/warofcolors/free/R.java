package sva.warofcolors.free;

public final class R {
    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int circleCrop = 2130771973;
        public static final int imageAspectRatio = 2130771972;
        public static final int imageAspectRatioAdjust = 2130771971;
    }

    public static final class color {
        public static final int cyan = 2131296256;
        public static final int green = 2131296257;
        public static final int magenta = 2131296258;
        public static final int orange = 2131296259;
        public static final int red = 2131296260;
        public static final int yellow = 2131296261;
    }

    public static final class string {
        public static final int about_app = 2131099649;
        public static final int accept = 2131099734;
        public static final int action_settings = 2131099650;
        public static final int against = 2131099651;
        public static final int an_enemy = 2131099652;
        public static final int app_name = 2131099653;
        public static final int app_version = 2131099735;
        public static final int armies_to_place = 2131099654;
        public static final int army_strength = 2131099655;
        public static final int as_player_n = 2131099656;
        public static final int auth_google_play_services_client_facebook_display_name = 2131099736;
        public static final int auth_google_play_services_client_google_display_name = 2131099737;
        public static final int balanced_mode = 2131099657;
        public static final int cancel = 2131099658;
        public static final int choose_map = 2131099659;
        public static final int clean_and_fast_start = 2131099660;
        public static final int clean_battlefield = 2131099661;
        public static final int common_google_play_services_unknown_issue = 2131099648;
        public static final int computer = 2131099662;
        public static final int create_calendar_message = 2131099738;
        public static final int create_calendar_title = 2131099739;
        public static final int custom_map = 2131099663;
        public static final int cyan = 2131099664;
        public static final int decline = 2131099740;
        public static final int easy_difficulty = 2131099665;
        public static final int empty = 2131099666;
        public static final int enable_animation = 2131099667;
        public static final int enable_animation_summary = 2131099668;
        public static final int enable_hints = 2131099669;
        public static final int enable_hints_summary = 2131099670;
        public static final int enable_invites = 2131099671;
        public static final int enable_invites_summary = 2131099672;
        public static final int enable_sounds = 2131099673;
        public static final int end_your_turn = 2131099674;
        public static final int enemies = 2131099675;
        public static final int fields = 2131099676;
        public static final int game_speed = 2131099677;
        public static final int game_speed_summary = 2131099678;
        public static final int general = 2131099679;
        public static final int green = 2131099680;
        public static final int hard_difficulty = 2131099681;
        public static final int hello_world = 2131099682;
        public static final int help = 2131099683;
        public static final int human = 2131099684;
        public static final int i_win = 2131099685;
        public static final int info_player_n = 2131099686;
        public static final int info_players_less_than_two = 2131099687;
        public static final int info_rules = 2131099688;
        public static final int info_stage1 = 2131099689;
        public static final int info_stage2 = 2131099690;
        public static final int info_stage3 = 2131099691;
        public static final int info_turn_of_human_player = 2131099692;
        public static final int information = 2131099693;
        public static final int is_a_winner = 2131099694;
        public static final int key_game_speed = 2131099741;
        public static final int magenta = 2131099695;
        public static final int maximum_width_size = 2131099696;
        public static final int middle_difficulty = 2131099697;
        public static final int music_off = 2131099698;
        public static final int music_on = 2131099699;
        public static final int name_of_map = 2131099700;
        public static final int neutral = 2131099701;
        public static final int no = 2131099702;
        public static final int none = 2131099703;
        public static final int ok = 2131099704;
        public static final int open_map_editor = 2131099705;
        public static final int options = 2131099706;
        public static final int orange = 2131099707;
        public static final int others = 2131099708;
        public static final int pell_mell_battle = 2131099709;
        public static final int place_your_armies = 2131099710;
        public static final int player = 2131099711;
        public static final int player_n = 2131099712;
        public static final int playing_on_the_map = 2131099713;
        public static final int please_waiting = 2131099714;
        public static final int rationale = 2131099715;
        public static final int rationale_write_external_storage_message_map_editor = 2131099716;
        public static final int rationale_write_external_storage_message_sharing_results = 2131099717;
        public static final int red = 2131099718;
        public static final int resume = 2131099719;
        public static final int save_map = 2131099720;
        public static final int select_players = 2131099721;
        public static final int set_maximum_width_dimension = 2131099722;
        public static final int share_results = 2131099723;
        public static final int sound_off = 2131099724;
        public static final int sound_on = 2131099725;
        public static final int start = 2131099726;
        public static final int store_picture_message = 2131099742;
        public static final int store_picture_title = 2131099743;
        public static final int tips_off = 2131099727;
        public static final int tips_on = 2131099728;
        public static final int turn_of_enemies = 2131099729;
        public static final int x = 2131099744;
        public static final int yellow = 2131099730;
        public static final int yes = 2131099731;
        public static final int you_would_have_won = 2131099732;
        public static final int your_turn = 2131099733;
    }

    public static final class drawable {
        public static final int bluebutton = 2130837504;
        public static final int fon1 = 2130837505;
        public static final int fon2 = 2130837506;
        public static final int graybutton = 2130837507;
        public static final int ic_launcher = 2130837508;
        public static final int information = 2130837509;
        public static final int mkk = 2130837510;
        public static final int mks = 2130837511;
        public static final int mksk = 2130837512;
        public static final int mkz = 2130837513;
        public static final int mkzg = 2130837514;
        public static final int question = 2130837515;
        public static final int tb_background = 2130837516;
    }

    public static final class raw {
        public static final int tada = 2131034112;
        public static final int turnok = 2131034113;
        public static final int turnunlike = 2131034114;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
    }

    public static final class id {
        public static final int LinearLayout2 = 2131427331;
        public static final int RelativeLayout1 = 2131427348;
        public static final int ScrollView01 = 2131427352;
        public static final int adView = 2131427344;
        public static final int adjust_height = 2131427328;
        public static final int adjust_width = 2131427329;
        public static final int bOk = 2131427393;
        public static final int button1 = 2131427345;
        public static final int button2 = 2131427347;
        public static final int buttonHelp = 2131427346;
        public static final int buttonMapEditor = 2131427343;
        public static final int buttonOptinos = 2131427342;
        public static final int buttonPlayers = 2131427339;
        public static final int buttonSelectMap = 2131427336;
        public static final int dialogButtonOK = 2131427351;
        public static final int image = 2131427349;
        public static final int none = 2131427330;
        public static final int rbCyanComputer = 2131427361;
        public static final int rbCyanHuman = 2131427360;
        public static final int rbCyanNone = 2131427362;
        public static final int rbGreenComputer = 2131427367;
        public static final int rbGreenHuman = 2131427366;
        public static final int rbGreenNone = 2131427368;
        public static final int rbMagentaComputer = 2131427373;
        public static final int rbMagentaHuman = 2131427372;
        public static final int rbMagentaNone = 2131427374;
        public static final int rbOrangeComputer = 2131427391;
        public static final int rbOrangeHuman = 2131427390;
        public static final int rbOrangeNone = 2131427392;
        public static final int rbRedComputer = 2131427379;
        public static final int rbRedHuman = 2131427378;
        public static final int rbRedNone = 2131427380;
        public static final int rbYellowComputer = 2131427385;
        public static final int rbYellowHuman = 2131427384;
        public static final int rbYellowNone = 2131427386;
        public static final int rgCyan = 2131427359;
        public static final int rgGreen = 2131427365;
        public static final int rgMagenta = 2131427371;
        public static final int rgOrange = 2131427389;
        public static final int rgRed = 2131427377;
        public static final int rgYellow = 2131427383;
        public static final int seekbarDialog = 2131427399;
        public static final int seekbarDialogMaxWidth = 2131427396;
        public static final int spinnerDifficulty = 2131427337;
        public static final int spinnerFieldSizes = 2131427335;
        public static final int spinnerGameMode = 2131427334;
        public static final int spinners = 2131427333;
        public static final int spinners2 = 2131427338;
        public static final int tableRow1 = 2131427355;
        public static final int tableRow2 = 2131427357;
        public static final int tableRow3 = 2131427363;
        public static final int tableRow4 = 2131427369;
        public static final int tableRow5 = 2131427375;
        public static final int tableRow6 = 2131427381;
        public static final int tableRow7 = 2131427387;
        public static final int text = 2131427350;
        public static final int textView1 = 2131427332;
        public static final int textView2 = 2131427354;
        public static final int textView3 = 2131427356;
        public static final int textViewCurrentSpeedDialog = 2131427398;
        public static final int textViewCurrentValueDialogMaxWidth = 2131427395;
        public static final int textViewInfoDialog = 2131427397;
        public static final int textViewInfoDialogMaxWidth = 2131427394;
        public static final int texts = 2131427353;
        public static final int toggleButton2 = 2131427341;
        public static final int toggles = 2131427340;
        public static final int tvCyan = 2131427358;
        public static final int tvGreen = 2131427364;
        public static final int tvMagenta = 2131427370;
        public static final int tvOrange = 2131427388;
        public static final int tvRed = 2131427376;
        public static final int tvYellow = 2131427382;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361792;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int dialoginfo = 2130903041;
        public static final int dialoginviteplayer = 2130903042;
        public static final int dialogselectplayers = 2130903043;
        public static final int layout_image_star = 2130903044;
        public static final int layout_maximum_width_count = 2130903045;
        public static final int layout_seekbar_dialog = 2130903046;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
        public static final int Theme_IAPTheme = 2131230722;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {sva.warofcolors.free.R.attr.adSize, sva.warofcolors.free.R.attr.adSizes, sva.warofcolors.free.R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {sva.warofcolors.free.R.attr.imageAspectRatioAdjust, sva.warofcolors.free.R.attr.imageAspectRatio, sva.warofcolors.free.R.attr.circleCrop};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }

    public static final class xml {
        public static final int pref_general = 2130968576;
    }
}
