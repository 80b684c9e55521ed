package galvedor.game.TokkieLib;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int broken=0x7f020000;
        public static final int button_facebook=0x7f020001;
        public static final int cartoon1=0x7f020002;
        public static final int cartoon2=0x7f020003;
        public static final int chapter_clear=0x7f020004;
        public static final int chapter_game=0x7f020005;
        public static final int chapter_select=0x7f020006;
        public static final int chic=0x7f020007;
        public static final int ic_launcher=0x7f020020;
        public static final int invite=0x7f020025;
        public static final int main=0x7f020027;
        public static final int manual_1=0x7f020028;
        public static final int manual_2=0x7f020029;
        public static final int manual_3=0x7f02002a;
        public static final int manual_popup=0x7f02002b;
        public static final int option=0x7f02002c;
        public static final int popup=0x7f02002d;
        public static final int result=0x7f02002e;
        public static final int shadow=0x7f02002f;
        public static final int shop_carrot=0x7f020030;
        public static final int stage_select=0x7f020031;
        public static final int title=0x7f020032;
        public static final int wand=0x7f020033;
    }
    public static final class id {
        public static final int action_settings=0x7f09000a;
        public static final int banner_ad=0x7f090009;
        public static final int banner_layout=0x7f090008;
        public static final int edit_nick=0x7f090006;
        public static final int main_layout=0x7f090005;
        public static final int surfaceLayout=0x7f090007;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class menu {
        public static final int main=0x7f0b0000;
    }
    public static final class raw {
        public static final int bgm_classic=0x7f040000;
        public static final int bgm_game=0x7f040001;
        public static final int bgm_main=0x7f040002;
        public static final int bgm_online=0x7f040003;
        public static final int bgm_puzzle=0x7f040004;
        public static final int efx_chain_count=0x7f040005;
        public static final int efx_clear=0x7f040006;
        public static final int efx_click=0x7f040007;
        public static final int efx_electric_loop=0x7f040008;
        public static final int efx_magicwand=0x7f040009;
        public static final int efx_pop_3=0x7f04000a;
        public static final int efx_pop_4=0x7f04000b;
        public static final int efx_pop_5=0x7f04000c;
        public static final int efx_pop_6=0x7f04000d;
        public static final int efx_ready_count=0x7f04000e;
        public static final int efx_star=0x7f04000f;
        public static final int efx_start=0x7f040010;
        public static final int intro=0x7f040011;
        public static final int terms=0x7f040012;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_id_facebook=0x7f06003d;
        public static final int app_id_google=0x7f06003a;
        public static final int app_name=0x7f060000;
        public static final int billing_help=0x7f06001f;
        public static final int billing_itemBuyCanceled=0x7f060026;
        public static final int billing_itemBuyCant=0x7f060024;
        public static final int billing_itemBuyCant_message=0x7f060025;
        public static final int billing_marketConnectFailed=0x7f060022;
        public static final int billing_marketConnectFailed_message=0x7f060023;
        public static final int billing_payFailed=0x7f060021;
        public static final int billing_paySuccess=0x7f060020;
        public static final int carrot_buyCarrot=0x7f060012;
        public static final int carrot_buyCarrotTitle=0x7f060011;
        public static final int carrot_goToShop=0x7f060010;
        public static final int chapter_buyChapter=0x7f060016;
        public static final int chapter_buyNoStamina=0x7f060019;
        public static final int chapter_buySuccess=0x7f060017;
        public static final int chapter_clearAllStage=0x7f060014;
        public static final int chapter_isLock=0x7f060015;
        public static final int chapter_notFound=0x7f060013;
        public static final int chapter_openReward=0x7f060018;
        public static final int edit_hint=0x7f060004;
        public static final int facebook_alert=0x7f06003f;
        public static final int facebook_alreadyLogin=0x7f060042;
        public static final int facebook_doLike=0x7f060044;
        public static final int facebook_exception=0x7f06003e;
        public static final int facebook_loginSuccess=0x7f060041;
        public static final int facebook_logout=0x7f060043;
        public static final int facebook_permissionNotGranted=0x7f060040;
        public static final int facebook_requestTitleInvite=0x7f060045;
        public static final int friend_msgInvite=0x7f06001c;
        public static final int friend_msgInviteLimit=0x7f06001e;
        public static final int friend_msgInviteSuccess=0x7f06001d;
        public static final int googlePlus_alert=0x7f06003b;
        public static final int googlePlus_signout=0x7f06003c;
        public static final int hello_world=0x7f060002;
        public static final int inApp_error3101=0x7f060027;
        public static final int inApp_error3102=0x7f060028;
        public static final int inApp_error3103=0x7f060029;
        public static final int inApp_error3104=0x7f06002a;
        public static final int inApp_error3105=0x7f06002b;
        public static final int inApp_error3106=0x7f06002c;
        public static final int inApp_error3107=0x7f06002d;
        public static final int inApp_error3108=0x7f06002e;
        public static final int inApp_error3109=0x7f06002f;
        public static final int inApp_error3110=0x7f060030;
        public static final int inApp_error3111=0x7f060031;
        public static final int inApp_error3112=0x7f060032;
        public static final int inApp_error3113=0x7f060033;
        public static final int inApp_error9100=0x7f060034;
        public static final int inApp_error9200=0x7f060035;
        public static final int inApp_error9300=0x7f060036;
        public static final int inApp_error9999=0x7f060037;
        public static final int inApp_errorOther=0x7f060038;
        public static final int inApp_notFound=0x7f060039;
        public static final int locale=0x7f060003;
        public static final int main_errorNotVersion=0x7f06000a;
        public static final int main_hintPuzzle=0x7f06000e;
        public static final int main_hintPuzzleTitle1=0x7f06000d;
        public static final int main_quitMessage=0x7f06000c;
        public static final int main_quitPuzzle=0x7f06000b;
        public static final int stage_isLock=0x7f06001a;
        public static final int stage_noStaminaFound=0x7f06001b;
        public static final int tebjoy_rewardReceived=0x7f060046;
        public static final int text_alertTitle=0x7f060007;
        public static final int text_goMarket=0x7f060009;
        public static final int text_no=0x7f060006;
        public static final int text_terms_read=0x7f060008;
        public static final int text_yes=0x7f060005;
        public static final int tutorial_goTutorial=0x7f06000f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
