package com.soldarix.cia2basis;

public final class R {
    public static final class string {
        public static final int FACEBOOK_URL_SPARKSOC = 2131100785;
        public static final int GAME_TITLE = 2131101109;
        public static final int accommodation_not_full = 2131100896;
        public static final int advisor_build_accommodations = 2131100961;
        public static final int advisor_build_attractions = 2131100959;
        public static final int advisor_build_more_runways = 2131100960;
        public static final int advisor_buy_bigger_runway = 2131100958;
        public static final int advisor_buy_fuelpump = 2131100955;
        public static final int advisor_buy_fuelsilo = 2131100956;
        public static final int advisor_buy_hangar = 2131100957;
        public static final int advisor_incoming_flights = 2131100962;
        public static final int advisor_landmark_available = 2131100949;
        public static final int advisor_more_workers_needed = 2131100950;
        public static final int advisor_upgrade_accommodation = 2131100963;
        public static final int advisor_upgrade_attraction = 2131100964;
        public static final int advisor_upgrade_fuelpump = 2131100953;
        public static final int advisor_upgrade_fuelsilo = 2131100954;
        public static final int advisor_upgrade_house = 2131100965;
        public static final int advisor_upgrade_terminal = 2131100951;
        public static final int advisor_upgrade_traffictower = 2131100952;
        public static final int all_medals_collected = 2131100856;
        public static final int attractions_explanation = 2131100889;
        public static final int building_current_upgrade_level = 2131100304;
        public static final int building_needs_road = 2131100292;
        public static final int buy_surrounding_land = 2131100911;
        public static final int buy_with_cash = 2131100852;
        public static final int buy_with_diamonds = 2131100851;
        public static final int cant_upgrade_hangar_plane_is_away = 2131100938;
        public static final int cash = 2131100215;
        public static final int click_to_watch_video = 2131100527;
        public static final int construction_time_left = 2131100297;
        public static final int continue_message = 2131100243;
        public static final int decorations_explanation = 2131100890;
        public static final int destroy_time_left = 2131100298;
        public static final int diamonds = 2131100845;
        public static final int discount = 2131100217;
        public static final int free = 2131099699;
        public static final int fuel_pump_build_limit = 2131100928;
        public static final int fuel_silo_build_limit = 2131100927;
        public static final int hangar_construction_description = 2131100887;
        public static final int hangar_explanation = 2131100891;
        public static final int help_happiness_high_workers_high = 2131100946;
        public static final int help_happiness_high_workers_low = 2131100945;
        public static final int help_happiness_low = 2131100944;
        public static final int help_medals = 2131100942;
        public static final int help_workers_high_happiness_low = 2131100948;
        public static final int help_workers_low = 2131100947;
        public static final int help_xp = 2131100941;
        public static final int houses_explanation = 2131100888;
        public static final int landmark_cash_boost_accommodations = 2131100882;
        public static final int landmark_cash_boost_flights = 2131100880;
        public static final int landmark_fuel_boost = 2131100885;
        public static final int landmark_happiness_boost = 2131100884;
        public static final int landmark_inactive_cash_boost_accommodations = 2131100876;
        public static final int landmark_inactive_cash_boost_flights = 2131100874;
        public static final int landmark_inactive_fuel_boost = 2131100879;
        public static final int landmark_inactive_happiness_boost = 2131100878;
        public static final int landmark_inactive_xp_boost_accommodations = 2131100877;
        public static final int landmark_inactive_xp_boost_flights = 2131100875;
        public static final int landmark_xp_boost_accommodations = 2131100883;
        public static final int landmark_xp_boost_flights = 2131100881;
        public static final int level = 2131099709;
        public static final int maxed_out_description_premium = 2131100270;
        public static final int medal_reward_progress = 2131100855;
        public static final int need_bigger_runway = 2131100899;
        public static final int need_to_upgrade_traffic_tower_to_build_more_hangars = 2131100940;
        public static final int no_runway_of_type_n_or_higher_available = 2131100939;
        public static final int not_enough_medals_how_to_receive = 2131100934;
        public static final int notification_accomodations_ready = 2131100917;
        public static final int notification_airplanes_ready = 2131100916;
        public static final int ok = 2131099740;
        public static final int own_x_airplanes = 2131100924;
        public static final int property_cash = 2131100873;
        public static final int property_cash_per_hour = 2131100857;
        public static final int property_city_population = 2131100871;
        public static final int property_construction_xp = 2131100866;
        public static final int property_destination = 2131100870;
        public static final int property_fuel = 2131100859;
        public static final int property_fuel_per_hour = 2131100860;
        public static final int property_fuel_storage = 2131100862;
        public static final int property_happiness = 2131100869;
        public static final int property_profit_cash = 2131100864;
        public static final int property_profit_fuel = 2131100861;
        public static final int property_profit_xp = 2131100865;
        public static final int property_time_to_collect = 2131100867;
        public static final int property_total_fuel_storage = 2131100863;
        public static final int property_workers = 2131100868;
        public static final int property_xp = 2131100872;
        public static final int property_xp_per_hour = 2131100858;
        public static final int required_happiness = 2131100922;
        public static final int required_terminal_level = 2131100923;
        public static final int required_traffic_tower_level = 2131100937;
        public static final int runway_construction_description = 2131100886;
        public static final int sale_cash_description = 2131100281;
        public static final int sale_expansions = 2131100282;
        public static final int sale_expansions_description = 2131100283;
        public static final int sale_gold_description = 2131100279;
        public static final int shop_airport = 2131100908;
        public static final int shop_city = 2131100909;
        public static final int shop_decorations = 2131100255;
        public static final int shop_title = 2131100907;
        public static final int show_me = 2131100362;
        public static final int speedup = 2131099700;
        public static final int speedup_flight = 2131100903;
        public static final int steps_to_complete_to_be_able_to_purchase_this_building = 2131100919;
        public static final int steps_to_complete_to_be_able_to_upgrade_this_building = 2131100918;
        public static final int terminal_build = 2131100925;
        public static final int terminal_explanation = 2131100892;
        public static final int terminal_explanation_upgrade_not_available = 2131100893;
        public static final int terminal_upgrade_question = 2131100897;
        public static final int terminal_upgrade_to = 2131100926;
        public static final int timewarp_executed = 2131100796;
        public static final int traffic_tower_explanation = 2131100895;
        public static final int traffic_tower_explanation_extra_hangar = 2131100894;
        public static final int traffic_tower_upgrade_question = 2131100898;
        public static final int tutorial_build_something = 2131100967;
        public static final int tutorial_city_advisor = 2131100969;
        public static final int tutorial_complete = 2131100970;
        public static final int tutorial_how_are_you_doing = 2131100968;
        public static final int tutorial_start = 2131100966;
        public static final int unit_armor_factory = 2131099985;
        public static final int unit_armor_factory_level = 2131099978;
        public static final int unit_armor_factory_level_short = 2131099979;
        public static final int unit_armor_factory_required = 2131099976;
        public static final int unit_armor_factory_required_short = 2131099977;
        public static final int unit_armor_factory_unlock_level = 2131099980;
        public static final int unit_armor_factory_unlock_level_short = 2131099981;
        public static final int unit_armorfactory_busy_building = 2131099984;
        public static final int unit_armorfactory_busy_research = 2131099983;
        public static final int unit_armorfactory_busy_title = 2131099982;
        public static final int unit_attack = 2131099967;
        public static final int unit_building_required_short = 2131099973;
        public static final int unit_defense = 2131099968;
        public static final int unit_marching_time = 2131099969;
        public static final int unit_military_building_required = 2131099972;
        public static final int unit_not_enough_idle_short = 2131099975;
        public static final int unit_not_enough_idle_villagers = 2131099974;
        public static final int unit_training_cost = 2131099971;
        public static final int unit_training_time = 2131099970;
        public static final int university = 2131100624;
        public static final int university_campus = 2131100748;
        public static final int unlock_with_app_installs = 2131100209;
        public static final int unlocked_at = 2131100847;
        public static final int update_available = 2131099748;
        public static final int update_go = 2131100517;
        public static final int update_older_version = 2131100514;
        public static final int update_optional = 2131099750;
        public static final int update_text = 2131099749;
        public static final int update_visit_amazon_store = 2131100516;
        public static final int update_visit_google_play = 2131100515;
        public static final int upgrade_time_left = 2131100299;
        public static final int upgrade_to_level_x = 2131100854;
        public static final int upgrading = 2131099701;
        public static final int upgrading_to_level = 2131100300;
        public static final int utensils_factory = 2131099872;
        public static final int villa = 2131101037;
        public static final int villa1 = 2131099926;
        public static final int villa2 = 2131099927;
        public static final int villa3 = 2131099928;
        public static final int vine_farm = 2131099873;
        public static final int wall_of_fame = 2131100244;
        public static final int wallet_buy_button_place_holder = 2131099691;
        public static final int want_free_cash_or_gold = 2131100325;
        public static final int war_monument = 2131100782;
        public static final int warehouse = 2131100518;
        public static final int warehouse_buy_extra_space = 2131100525;
        public static final int warehouse_confirm_to_store = 2131100523;
        public static final int warehouse_empty = 2131100520;
        public static final int warehouse_enlarged = 2131100524;
        public static final int warehouse_is_full = 2131100522;
        public static final int warehouse_place_object = 2131100519;
        public static final int warehouse_unlock = 2131100521;
        public static final int watch_store = 2131100764;
        public static final int watch_video = 2131099707;
        public static final int watch_video_and_earn_diamonds = 2131100826;
        public static final int watch_video_and_earn_gold = 2131100825;
        public static final int watchtower = 2131100730;
        public static final int water_attraction = 2131100732;
        public static final int water_park = 2131101045;
        public static final int water_resort = 2131101036;
        public static final int water_slide = 2131100720;
        public static final int watercycling_rental = 2131100731;
        public static final int waterhotel1 = 2131100594;
        public static final int waterhotel2 = 2131100595;
        public static final int waterhotel3 = 2131100596;
        public static final int waterpark = 2131101018;
        public static final int waterresort = 2131100593;
        public static final int weapon_factory = 2131099851;
        public static final int weather_station = 2131100721;
        public static final int weddingchapel = 2131100615;
        public static final int well = 2131099914;
        public static final int will_be_unlocked_at = 2131100289;
        public static final int wind_tunnel = 2131101044;
        public static final int windtunnel = 2131101021;
        public static final int wine_factory = 2131099874;
        public static final int wishing_well = 2131100538;
        public static final int wishingwell_description = 2131100263;
        public static final int wishingwell_make_a_wish = 2131100264;
        public static final int wishingwell_need_more_cash = 2131100265;
        public static final int wishingwell_need_more_gold = 2131100266;
        public static final int with_5_stars = 2131100800;
        public static final int wood_storage = 2131099938;
        public static final int world_bank = 2131100607;
        public static final int would_you_like_free_diamonds = 2131100371;
        public static final int would_you_like_free_gold = 2131100370;
        public static final int you_have_reached_level = 2131100331;
        public static final int you_have_received = 2131100332;
        public static final int you_have_unlocked = 2131100333;
        public static final int you_need_more_cash = 2131100383;
        public static final int you_need_more_diamonds = 2131100382;
        public static final int you_need_more_fuel = 2131100910;
        public static final int you_need_more_gold = 2131100381;
        public static final int you_need_more_gold_and_cash = 2131100384;
        public static final int you_received = 2131100334;
        public static final int your_game_version = 2131100175;
        public static final int zoo = 2131100571;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 2131034112;
        public static final int WalletFragmentDefaultButtonTextAppearance = 2131034115;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131034114;
        public static final int WalletFragmentDefaultDetailsTextAppearance = 2131034113;
        public static final int WalletFragmentDefaultStyle = 2131034116;
        public static final int CustomProgressBarHorizontal = 2131034117;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = { 
        0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int AdsAttrs_adUnitId = 2;
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int[] Button = { 
        0x7f01002e
        };
        public static final int Button_buttonColor = 0x00000000;
        public static final int[] Currency = { 
        0x7f01002f, 0x7f010030
        };
        public static final int Currency_text = 0x00000000;
        public static final int Currency_textAlign = 0x00000001;
        public static final int[] CustomWalletTheme = { 
        0x7f010029
        };
        public static final int CustomWalletTheme_windowTransitionStyle = 0x00000000;
        public static final int[] LoadingImageView = { 
        0x7f010006, 0x7f010007, 0x7f010008
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs = { 
        0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 
        0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 
        0x7f010017, 0x7f010018, 0x7f010019
        };
        public static final int MapAttrs_mapType = 0x00000000;
        public static final int MapAttrs_cameraBearing = 0x00000001;
        public static final int MapAttrs_cameraTargetLat = 0x00000002;
        public static final int MapAttrs_cameraTargetLng = 0x00000003;
        public static final int MapAttrs_cameraTilt = 0x00000004;
        public static final int MapAttrs_cameraZoom = 0x00000005;
        public static final int MapAttrs_liteMode = 0x00000006;
        public static final int MapAttrs_uiCompass = 0x00000007;
        public static final int MapAttrs_uiRotateGestures = 0x00000008;
        public static final int MapAttrs_uiScrollGestures = 0x00000009;
        public static final int MapAttrs_uiTiltGestures = 0x0000000a;
        public static final int MapAttrs_uiZoomControls = 0x0000000b;
        public static final int MapAttrs_uiZoomGestures = 0x0000000c;
        public static final int MapAttrs_useViewLifecycle = 0x0000000d;
        public static final int MapAttrs_zOrderOnTop = 0x0000000e;
        public static final int MapAttrs_uiMapToolbar = 0x0000000f;
        public static final int MapAttrs_ambientEnabled = 0x00000010;
        public static final int[] RoundProgress = { 
        0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d
        };
        public static final int RoundProgress_progress = 0;
        public static final int RoundProgress_max = 1;
        public static final int RoundProgress_progressbar = 2;
        public static final int RoundProgress_back = 3;
        public static final int[] SignInButton = { 
        0x7f010003, 0x7f010004, 0x7f010005
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] TwoWayAbsListView = { 
        0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 
        0x7f01003a, 0x7f01003b
        };
        public static final int TwoWayAbsListView_cacheColorHint = 0x00000005;
        public static final int TwoWayAbsListView_drawSelectorOnTop = 0x00000001;
        public static final int TwoWayAbsListView_listSelector = 0x00000000;
        public static final int TwoWayAbsListView_scrollDirectionLandscape = 0x00000008;
        public static final int TwoWayAbsListView_scrollDirectionPortrait = 0x00000007;
        public static final int TwoWayAbsListView_scrollingCache = 0x00000003;
        public static final int TwoWayAbsListView_smoothScrollbar = 0x00000006;
        public static final int TwoWayAbsListView_stackFromBottom = 0x00000002;
        public static final int TwoWayAbsListView_transcriptMode = 0x00000004;
        public static final int[] TwoWayGridView = { 
        0x7f010031, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041, 
        0x7f010042
        };
        public static final int TwoWayGridView_columnWidth = 0x00000004;
        public static final int TwoWayGridView_gravity = 0x00000000;
        public static final int TwoWayGridView_horizontalSpacing = 0x00000001;
        public static final int TwoWayGridView_numColumns = 0x00000006;
        public static final int TwoWayGridView_numRows = 0x00000007;
        public static final int TwoWayGridView_rowHeight = 0x00000005;
        public static final int TwoWayGridView_stretchMode = 0x00000003;
        public static final int TwoWayGridView_verticalSpacing = 0x00000002;
        public static final int[] WalletFragmentOptions = { 
        0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d
        };
        public static final int WalletFragmentOptions_appTheme = 0x00000000;
        public static final int WalletFragmentOptions_environment = 0x00000001;
        public static final int WalletFragmentOptions_fragmentMode = 0x00000003;
        public static final int WalletFragmentOptions_fragmentStyle = 0x00000002;
        public static final int[] WalletFragmentStyle = { 
        0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 
        0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028
        };
        public static final int WalletFragmentStyle_buyButtonHeight = 0x00000000;
        public static final int WalletFragmentStyle_buyButtonWidth = 0x00000001;
        public static final int WalletFragmentStyle_buyButtonText = 0x00000002;
        public static final int WalletFragmentStyle_buyButtonAppearance = 0x00000003;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 0x00000004;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 0x00000005;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 0x00000006;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 0x00000007;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 0x00000008;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 0x00000009;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 0x0000000a;
    }
}
