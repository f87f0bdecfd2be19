package org.alrara.aoclassification;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int slide_down = 2130772012;
        public static int slide_in_left = 2130772013;
        public static int slide_in_right = 2130772014;
        public static int slide_out_left = 2130772015;
        public static int slide_out_right = 2130772016;
        public static int slide_up = 2130772017;
        public static int stay = 2130772018;

        private anim() {
        }
    }

    public static final class color {
        public static int colorAccent = 2131034159;
        public static int colorPrimary = 2131034160;
        public static int colorPrimaryDark = 2131034161;
        public static int colorPrimaryNavBar = 2131034162;
        public static int dividerColor = 2131034216;
        public static int secondaryTextColor = 2131034890;
        public static int selectorHeaderColor = 2131034895;
        public static int testBackgroundColor = 2131034902;
        public static int textColor = 2131034903;
        public static int viewBackground = 2131034906;

        private color() {
        }
    }

    public static final class dimen {
        public static int add_favorite_header_top_padding = 2131099729;
        public static int bottom_padding = 2131099731;
        public static int bottom_padding_large = 2131099732;
        public static int child_image_height = 2131099736;
        public static int child_image_width = 2131099737;
        public static int end_padding = 2131099797;
        public static int end_padding_large = 2131099798;
        public static int start_padding = 2131100450;
        public static int start_padding_large = 2131100451;
        public static int top_padding = 2131100464;
        public static int top_padding_large = 2131100465;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ao_trauma_logo = 2131165303;
        public static int disclosure_info = 2131165338;
        public static int ic_add_favorite = 2131165341;
        public static int ic_back = 2131165343;
        public static int ic_back_blue = 2131165344;
        public static int ic_checkmark = 2131165351;
        public static int ic_chevron = 2131165352;
        public static int ic_copy = 2131165355;
        public static int ic_cube_3d = 2131165356;
        public static int ic_delete = 2131165357;
        public static int ic_download_start = 2131165358;
        public static int ic_stat_icon = 2131165368;
        public static int tb_favorite_off = 2131165442;
        public static int tb_favorite_on = 2131165443;
        public static int tb_glosary_off = 2131165444;
        public static int tb_glosary_on = 2131165445;
        public static int tb_modifiers_off = 2131165446;
        public static int tb_modifiers_on = 2131165447;
        public static int tb_search_off = 2131165448;
        public static int tb_search_on = 2131165449;
        public static int tb_selector_off = 2131165450;
        public static int tb_selector_on = 2131165451;

        private drawable() {
        }
    }

    public static final class id {
        public static int appInfoSubtitle = 2131230803;
        public static int appInfoTitle = 2131230804;
        public static int bigImage3d = 2131230817;
        public static int bigImage3dButton = 2131230818;
        public static int bigImage3dProgress = 2131230819;
        public static int bigImage3dTapToOpen = 2131230820;
        public static int bigImageDownloadLayout = 2131230821;
        public static int bigImageIllustration = 2131230822;
        public static int bigImageIllustrationButton = 2131230823;
        public static int bigImageIllustrationLayout = 2131230824;
        public static int bigImageIllustrationProgress = 2131230825;
        public static int bigImageXRay = 2131230826;
        public static int bigImageXRayButton = 2131230827;
        public static int bigImageXRayLayout = 2131230828;
        public static int bigimage3dImageFrame = 2131230829;
        public static int container = 2131230863;
        public static int copy_menu = 2131230869;
        public static int debug_flag = 2131230879;
        public static int dialogClose = 2131230891;
        public static int dialogReset = 2131230892;
        public static int dialogTitle = 2131230893;
        public static int entryCode = 2131230925;
        public static int entryName = 2131230926;
        public static int favorit_menu = 2131230932;
        public static int favoriteAdd = 2131230933;
        public static int favoriteCancel = 2131230934;
        public static int favoriteDialogTitle = 2131230935;
        public static int favoriteHeaderTitle = 2131230936;
        public static int favoriteList = 2131230937;
        public static int favoriteNoData = 2131230938;
        public static int favorite_clear_menu = 2131230939;
        public static int favorite_copy_menu = 2131230940;
        public static int favorite_delete_menu = 2131230941;
        public static int imageView = 2131230980;
        public static int imprint_menu = 2131230982;
        public static int layout = 2131230993;
        public static int linearLayout = 2131231001;
        public static int linearLayout2 = 2131231002;
        public static int linearLayout3 = 2131231003;
        public static int linearLayout4 = 2131231004;
        public static int linearLayout5 = 2131231005;
        public static int mainLogo = 2131231009;
        public static int mainTitle = 2131231010;
        public static int main_container = 2131231011;
        public static int navigation = 2131231072;
        public static int navigation_favorites = 2131231079;
        public static int navigation_principles = 2131231081;
        public static int navigation_search = 2131231082;
        public static int navigation_selector = 2131231083;
        public static int pathCode = 2131231123;
        public static int pathName = 2131231124;
        public static int principlesList = 2131231132;
        public static int qualificationCode = 2131231135;
        public static int qualificationName = 2131231136;
        public static int searchList = 2131231158;
        public static int searchNoData = 2131231159;
        public static int searchView = 2131231160;
        public static int selectorAppInfosLayout = 2131231174;
        public static int selectorBigImage = 2131231175;
        public static int selectorBigImageTabLayout = 2131231176;
        public static int selectorChildCode = 2131231177;
        public static int selectorChildImage = 2131231178;
        public static int selectorChildImageProgress = 2131231179;
        public static int selectorChildName = 2131231180;
        public static int selectorDescription = 2131231181;
        public static int selectorDownloadButton = 2131231182;
        public static int selectorDownloadProgress = 2131231183;
        public static int selectorFragmentContainer = 2131231184;
        public static int selectorHeaderTitle = 2131231185;
        public static int selectorList = 2131231186;
        public static int selectorListEntryList = 2131231187;
        public static int selectorListEntryTitle = 2131231188;
        public static int selectorOldCode = 2131231189;
        public static int webview = 2131231292;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_3d = 2131427356;
        public static int activity_addfavorite = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_webview = 2131427359;
        public static int app_info_entry = 2131427360;
        public static int favorite_dialog_actionbar = 2131427377;
        public static int favorite_expandable_entry = 2131427378;
        public static int favorite_expandable_header = 2131427379;
        public static int fragment_favorites = 2131427380;
        public static int fragment_principle = 2131427381;
        public static int fragment_search = 2131427382;
        public static int fragment_selector = 2131427383;
        public static int fragment_selector_detail = 2131427384;
        public static int selector_action_bar = 2131427456;
        public static int selector_additional_information_entry = 2131427457;
        public static int selector_appinfos_entry = 2131427458;
        public static int selector_bigimage_entry = 2131427459;
        public static int selector_child_entry = 2131427460;
        public static int selector_description_entry = 2131427461;
        public static int selector_header_entry = 2131427462;
        public static int selector_list_entry = 2131427463;
        public static int selector_path_entry = 2131427464;
        public static int selector_qualification_entry = 2131427465;

        private layout() {
        }
    }

    public static final class menu {
        public static int favorite_menu = 2131558400;
        public static int navigation = 2131558401;
        public static int selector_menu = 2131558402;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_background = 2131623937;
        public static int ic_launcher_foreground = 2131623938;
        public static int ic_launcher_round = 2131623939;

        private mipmap() {
        }
    }

    public static final class string {
        public static int add = 2131820571;
        public static int addToFavoriteTitle = 2131820572;
        public static int app_name = 2131820574;
        public static int bones = 2131820576;
        public static int cancel = 2131820590;
        public static int close = 2131820595;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131820596;
        public static int copiedToClipboard = 2131820615;
        public static int copy = 2131820616;
        public static int default_web_client_id = 2131820617;
        public static int error3DLoading = 2131820618;
        public static int favorit = 2131820624;
        public static int favoriteClearAll = 2131820625;
        public static int favoriteDelete = 2131820626;
        public static int favoriteNoData = 2131820627;
        public static int favoriteQualificationTitle = 2131820628;
        public static int favoriteUniversalModifiersTitle = 2131820629;
        public static int firebase_database_url = 2131820631;
        public static int gcm_defaultSenderId = 2131820632;
        public static int google_api_key = 2131820633;
        public static int google_app_id = 2131820634;
        public static int google_crash_reporting_api_key = 2131820635;
        public static int google_storage_bucket = 2131820636;
        public static int groups = 2131820637;
        public static int imprint = 2131820640;
        public static int locations = 2131820642;
        public static int notification_channel_name = 2131820743;
        public static int preloadtimestamp = 2131820749;
        public static int project_id = 2131820750;
        public static int qualifications = 2131820751;
        public static int reset = 2131820752;
        public static int searchNoData = 2131820753;
        public static int searchText = 2131820754;
        public static int selectedQualifications = 2131820759;
        public static int selector3d = 2131820760;
        public static int selectorAdditionalInfos = 2131820761;
        public static int selectorDescription = 2131820762;
        public static int selectorDownload3d = 2131820763;
        public static int selectorGroups = 2131820764;
        public static int selectorIllustration = 2131820765;
        public static int selectorLocations = 2131820766;
        public static int selectorOldClassCode = 2131820767;
        public static int selectorPath = 2131820768;
        public static int selectorSubgroups = 2131820769;
        public static int selectorTypes = 2131820770;
        public static int selectorXRay = 2131820771;
        public static int serverAdress = 2131820772;
        public static int subgroups = 2131820776;
        public static int tapToOpen = 2131820777;
        public static int title_favorites = 2131820778;
        public static int title_home = 2131820779;
        public static int title_principles = 2131820780;
        public static int title_search = 2131820781;
        public static int types = 2131820782;
        public static int universalModifiers = 2131820783;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886091;
        public static int BorderlessButton = 2131886368;
        public static int GrayTextMedium = 2131886372;
        public static int SecondaryTextMedium = 2131886424;
        public static int SecondaryTextMediumBold = 2131886425;
        public static int TextBig = 2131886613;
        public static int TextLightBig = 2131886614;
        public static int TextLightMedium = 2131886615;
        public static int TextMedium = 2131886616;
        public static int TextMediumBold = 2131886617;
        public static int TextSmall = 2131886618;
        public static int TextSmallBold = 2131886619;

        private style() {
        }
    }
}
