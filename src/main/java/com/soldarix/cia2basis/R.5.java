package com.soldarix.cia2basis;

/**
 * Generated resource index class. The string resource identifiers are
 * compile-time int constants used to look up localized text resources.
 */
public final class R {

	public static final class string {
		/**
		 * Rating dialog texts.
		 */
		public static final int rate_game_text = 2131099693;
		
		public static final int rate_game_already_did = 2131099695;

		public static final int rate_game_sure = 2131099694;
		
		public static final int rate_game_never_will = 2131099696;

		public static final int rate_game_description = 2131100388;
		
		public static final int rate_game = 2131100389;

		public static final int rate_now = 2131100801;
		public static final int rating_appreciate_your_feedback = 2131100176;
		public static final int rating_do_like_playing = 2131100177;
		public static final int rating_feedback_at = 2131100182;
		public static final int rating_not_really = 2131100179;
		public static final int rating_rate_game_description = 2131100180;
		public static final int rating_sorry_to_hear = 2131100181;
		public static final int rating_will_do = 2131100183;
		public static final int rating_yeah_sure = 2131100184;
		public static final int rating_yes = 2131100178;
		public static final int still_enjoying_the_game = 2131100386;

		/**
		 * Take picture dialog header and message text.
		 */
		public static final int store_picture_title = 2131099648;
		public static final int store_picture_message = 2131099649;

		/** 
		 * Settings related texts 
		 */
		public static final int settings_title = 2131100054;
		public static final int settings_sound = 2131100055;
		public static final int settings_music = 2131100056;
		public static final int settings_notifications = 2131100057;
		public static final int settings_language = 2131100058;
		public static final int settings_newgame = 2131100059;
		public static final int settings_newgame_confirm = 2131100066;
		public static final int settings_transfer = 2131100192;
		public static final int settings_on = 2131100060;
		public static final int settings_off = 2131100061;
		public static final int settings_login = 2131100062;
		public static final int settings_logout = 2131100063;
		public static final int settings_logout_confirm = 2131100067;
		public static final int settings_version = 2131100064;
		public static final int settings_sparksoc = 2131100065;
		public static final int settings_sparksoc_logout_title = 2131100068;
		public static final int settings_limitframerate = 2131099692;
		
		/**
		 * Transfer settings dialogs
		 */		
		public static final int transfer_title = 2131100193;
		public static final int transfer_info = 2131100194;
		public static final int transfer_send_success_title = 2131100195;
		public static final int transfer_send_success_message = 2131100196;
		public static final int transfer_send_failed_title = 2131100197;
		public static final int transfer_send_failed_message = 2131100198;
		public static final int transfer_accept_title = 2131100199;
		public static final int transfer_accept_message = 2131100200;
		public static final int transfer_accept_reject_button = 2131100202;
		public static final int transfer_accept_accept_button = 2131100201;
		public static final int transfer_accept_confirm_title = 2131100203;
		public static final int transfer_accept_confirm_message = 2131100204;
		public static final int transfer_accept_confirm_yes = 2131100205;
		public static final int transfer_accept_confirm_no = 2131100206;
		public static final int transfer_accept_failed_title = 2131100207;
		public static final int transfer_accept_failed_message = 2131100208;
		
		/**
		 * Text to ask if the user wants to register the app.
		 */
		public static final int register_to_get_updates_and_gifts_via_email = 2131100390;

		/**
		 * Item caption and description.
		 */
		public static final int register = 2131100396;
		public static final int register_description = 2131100391;

		public static final int register_your_name = 2131100392;
		public static final int register_your_name_hint = 2131100393;
		public static final int register_emailaddress = 2131100394;
		public static final int register_emailaddress_hint = 2131100395;
		
		public static final int register_enter_name = 2131100397;
		public static final int register_enter_emailaddress = 2131100398;

		public static final int register_error = 2131100400;
		public static final int register_success_confirmation = 2131100399;

		/**
		 * Sharing.
		 */
		public static final int share_the_love = 2131100799;
		public static final int twitter = 2131100246;
		
		public static final int show_me;
		
		public static final int residential_people= 2131100303;

		/**
		 * Shop texts.
		 */
		public static final int shop_title;
		public static final int shop_shield_store = 2131099798;
		public static final int shop_shield_store_info = 2131099799;
		public static final int shop_diamond_store = 2131099800;
		public static final int shop_currencies = 2131100251;
		public static final int shop_currency_exchange = 2131099801;
		public static final int shop_Housing = 2131099802;
		public static final int shop_Housing_info = 2131099803;
		public static final int shop_commercial = 2131100253;
		public static final int shop_Commercial = 2131099804;
		public static final int shop_Commercial_info = 2131099805;
		public static final int shop_residential = 2131100252;
		public static final int shop_Happiness = 2131099806;
		public static final int shop_Happiness_info = 2131099807;
		public static final int shop_decorations;
		public static final int shop_Decoration = 2131099808;
		public static final int shop_Decoration_info = 2131099809;
		public static final int shop_Army = 2131099810;
		public static final int shop_Army_info = 2131099811;
		public static final int shop_community = 2131100254;
		public static final int shop_airport;
		public static final int shop_expansions = 2131100256;
		public static final int shop_city;
		public static final int shop_Storage = 2131099812;
		public static final int shop_Storage_info = 2131099813;
		public static final int shop_roads = 2131099814;

		/**
		 * Storage.
		 */
		public static final int storage_full_title = 2131099815;
		public static final int storage_full_desc = 2131099816;
		public static final int storage_capacity = 2131099958;
		public static final int storage_info = 2131099957;
		public static final int storage_previewtext = 2131099956;
		public static final int storage_total = 2131099959;

		/**
		 * On Sale
		 */
		public static final int sale = 2131100220;
		public static final int sale_header = 2131100374;
		public static final int sale_offerwall_description = 2131100274;
		public static final int sale_private = 2131100275;
		public static final int sale_private_description = 2131100276;
		public static final int sale_gold = 2131100278;
		public static final int sale_gold_description;
		public static final int sale_cash = 2131100280;
		public static final int sale_cash_description;
		public static final int sale_item = 2131100284;
		public static final int sale_item_description = 2131100285;
		public static final int sale_diamonds = 2131100935;
		public static final int sale_diamonds_description = 2131100936;
		public static final int sale_expansions;
		public static final int sale_expansions_description;
		public static final int special_offer = 2131100213;
		public static final int time_limited_offer = 2131100234;
		public static final int special_november_speedup_header = 2131100486;
		public static final int special_november_speedup_text1 = 2131100487;
		public static final int special_november_speedup_text2 = 2131100488;
		
		/**
		 * Reward
		 */
		public static final int reward = 2131099708;
		public static final int rewards = 2131100402;
		public static final int reward_you_will_receive = 2131100404;
		public static final int reward_you_have_received = 2131100406;
		public static final int reward_progress = 2131100403;
		public static final int reward_congratulations = 2131100405;
		
		/**
		 * Reward goals.
		 */
		public static final int reward_remove_rocks = 2131100533;
		public static final int reward_new_friends = 2131100401;
		public static final int reward_build_hangars = 2131100980;
		public static final int reward_build_landmarks = 2131100981;
		public static final int reward_earn_medals = 2131100982;
		public static final int reward_happiness = 2131100985;
		public static final int reward_residents = 2131100984;
		public static final int reward_thank_you = 2131100986;
		public static final int reward_upgrade_accommodations = 2131100978;
		public static final int reward_upgrade_attractions = 2131100977;
		public static final int reward_upgrade_fuel_pump = 2131100974;
		public static final int reward_upgrade_fuel_silo = 2131100975;
		public static final int reward_upgrade_hangar = 2131100976;
		public static final int reward_upgrade_houses = 2131100979;
		public static final int reward_upgrade_terminal = 2131100972;
		public static final int reward_upgrade_traffic_tower = 2131100973;

		/**
		 * Building details
		 */
		public static final int required_happiness;
		public static final int required_terminal_level;
		public static final int required_traffic_tower_level;
		public static final int required_population = 2131100921;
		public static final int steps_to_complete_to_be_able_to_activate_this_building = 2131100920;
		public static final int steps_to_complete_to_be_able_to_upgrade_this_building;
		public static final int steps_to_complete_to_be_able_to_purchase_this_building;
		public static final int terminal_explanation;
		public static final int terminal_explanation_upgrade_not_available;
		public static final int terminal_build;
		public static final int terminal_upgrade_to;
		public static final int terminal_upgrade_question;
		public static final int traffic_tower_upgrade_question;
		public static final int traffic_tower_explanation_extra_hangar;
		public static final int traffic_tower_explanation;
		public static final int runway_construction_description;
		public static final int speedup;
		public static final int speed_up_with_gold = 2131100368;
		public static final int speed_up_with_cash = 2131100369;
		public static final int speedup_flight;
		public static final int size = 2131100230;
		public static final int time_until_profit = 2131100296;
		public static final int research_confirm = 2131099705;

		/**
		 * Reward goals on purchases and economy.
		 */
		public static final int reward_buy_expansions = 2131100987;
		public static final int reward_receive_incoming_flights = 2131100983;
		public static final int reward_build_a_specific_building = 2131100529;
		public static final int reward_buy_gold = 2131100528;
		public static final int reward_warehouse_size = 2131100534;
		public static final int reward_total_cash_profit = 2131100531;
		public static final int reward_money_in_bank = 2131100532;
		
		/** 
		 * Friend code and Gift code (social codes)
		 */
		public static final int social_options = 2131100419;
		public static final int social_your_friendcode = 2131100420;
		public static final int social_redeem_code = 2131100421;
		public static final int social_giftcode_explain = 2131100422;
		public static final int social_friendcode_explain = 2131100423;
		public static final int social_redeem_action = 2131100424;
		public static final int social_cheater = 2131100425;
		public static final int social_empty_code = 2131100426;
		public static final int social_connect_to_internet_and_restart = 2131100427;
		public static final int social_code_error = 2131100428;		
		public static final int social_code_already_used_friendcode = 2131100429;
		public static final int social_code_already_used_giftcode = 2131100430;
		public static final int social_code_maximum_reached = 2131100431;
		public static final int social_code_expired = 2131100432;
		public static final int social_code_unknown = 2131100433;
		public static final int social_code_error_own_friendcode = 2131100434;
		public static final int social_giftcode_accepted = 2131100435;
		public static final int social_help_share = 2131100436;
		public static final int social_share_success = 2131100437;
	
		/** 
		 * Social menu, options and messages
		 */
		public static final int social_menu_friends = 2131100438;
		public static final int social_menu_gifts = 2131100439;
		public static final int social_menu_messages = 2131100440;
		public static final int social_menu_invite = 2131100441;
		public static final int social_menu_share = 2131100442;
		public static final int social_menu_redeem = 2131100443;
		public static final int social_option_gift = 2131100444;
		public static final int social_option_message = 2131100445;		
		public static final int social_option_block = 2131100446;
		public static final int social_option_unblock = 2131100447;
		public static final int social_option_invite = 2131100448;
		public static final int social_option_accept = 2131100449;
		public static final int social_option_reject = 2131100450;
		public static final int social_option_reply = 2131100451;
		public static final int social_option_read = 2131100452;
		public static final int social_option_delete = 2131100453;
		public static final int social_option_send = 2131100454;
		public static final int social_text_with_facebook_post_share_island = 2131100455;
		public static final int social_you_received_a_gift_from = 2131100456;
		public static final int social_you_received_a_plane_from = 2131100457;
		public static final int social_you_received_a_ship_from = 2131100458;
		public static final int social_ship_notification = 2131100459;
		public static final int social_you_have_no_friends = 2131100460;
		public static final int social_you_have_no_messages = 2131100461;
		public static final int social_unknown_friend = 2131100462;
		public static final int social_login_with_facebook = 2131100463;
		public static final int social_login = 2131100464;
		public static final int social_invite = 2131100465;
		public static final int social_invite_more = 2131100466;
		public static final int social_send_plane = 2131100467;
		public static final int social_send_ship = 2131100468;
		public static final int social_send_plane_to_facebook_friend = 2131100469;
		public static final int social_send_ship_to_facebook_friend = 2131100470;
		public static final int social_loading = 2131100471;
		public static final int social_post_screenshot_description = 2131100472;
		public static final int social_post_screenshot_button_text = 2131100473;
		public static final int social_post_screenshot_reward = 2131100474;
		public static final int social_sending_a_message_to = 2131100475;
		public static final int social_enter_your_message_here = 2131100476;
		
		/** 
		 * Trainstation
		 */
		public static final int trainstation_has_no_railway = 2131100479;
		public static final int trainstation_unreachable = 2131100480;
		public static final int trainstation_wait_for_train = 2131100481;

		/**
		 * Apology message.
		 */
		public static final int sorry_header = 2131100483;
		public static final int sorry_text1 = 2131100484;
		public static final int sorry_text2 = 2131100485;
		
		/** 
		 * Tutorial
		 */
		public static final int tutorial_lets_go = 2131100490;
		public static final int tutorial_welcome = 2131100492;
		public static final int tutorial = 2131100489;
		public static final int tutorial_quit_confirm = 2131100491;
		public static final int tutorial_press_build_button = 2131100494;
		public static final int tutorial_drag_building = 2131100495;
		public static final int tutorial_add_roads= 2131100497;
		public static final int tutorial_connect_house_to_road = 2131100496;
		public static final int tutorial_time_to_attract_people = 2131100498;
		public static final int tutorial_residential_tab = 2131100493;
		public static final int tutorial_decorations_tab = 2131100499;
		public static final int tutorial_commercial_tab = 2131100501;
		public static final int tutorial_time_to_earn_money = 2131100500;
		public static final int tutorial_connect_residential_object_to_road = 2131100502;
		public static final int tutorial_connect_commercial_object_to_road = 2131100503;
		public static final int tutorial_look_at_house = 2131100504;
		public static final int tutorial_house_details = 2131100505;
		public static final int tutorial_look_at_building = 2131100506;
		public static final int tutorial_commercial_building_details = 2131100507;
		public static final int tutorial_collect_money = 2131100508;
		public static final int tutorial_social_options = 2131100509;
		public static final int tutorial_social_options_description = 2131100510;
		public static final int tutorial_social_options_redeem_code = 2131100511;
		public static final int tutorial_city_advisor_not_happy = 2131100512;
		public static final int tutorial_city_advisor_happy = 2131100513;
		public static final int tutorial_army_failed = 2131100159;
		public static final int tutorial_army_underway = 2131100157;
		public static final int tutorial_attack = 2131100168;
		public static final int tutorial_barracks_info = 2131100141;
		public static final int tutorial_build_houses = 2131100137;
		public static final int tutorial_build_something;
		public static final int tutorial_city_advisor;
		public static final int tutorial_city_attack = 2131100151;
		public static final int tutorial_city_hall_open = 2131100164;
		public static final int tutorial_city_hall_prompt = 2131100163;
		public static final int tutorial_city_hall_upgrade = 2131100165;
		public static final int tutorial_commercial = 2131100142;
		public static final int tutorial_complete;
		public static final int tutorial_could_attack = 2131100147;
		public static final int tutorial_enemies = 2131100148;
		public static final int tutorial_expand = 2131100166;
		public static final int tutorial_explain_attack_strength = 2131100154;
		public static final int tutorial_explain_defense_strength = 2131100155;
		public static final int tutorial_final = 2131100169;
		public static final int tutorial_first = 2131100136;
		public static final int tutorial_have_army = 2131100146;
		public static final int tutorial_how_are_you_doing;
		public static final int tutorial_launch_attack = 2131100156;
		public static final int tutorial_loot_cities = 2131100150;
		public static final int tutorial_more_happiness = 2131100167;
		public static final int tutorial_new_general = 2131100140;
		public static final int tutorial_open_recruit = 2131100143;
		public static final int tutorial_pityful_defense = 2131100152;
		public static final int tutorial_production = 2131100160;
		public static final int tutorial_progress = 2131100971;
		public static final int tutorial_scenery = 2131100161;
		public static final int tutorial_scout = 2131100149;
		public static final int tutorial_second_house = 2131100138;
		public static final int tutorial_second_house_upspeed = 2131100139;
		public static final int tutorial_select_axemen = 2131100153;
		public static final int tutorial_speedup_training = 2131100145;
		public static final int tutorial_start;
		public static final int tutorial_storage = 2131100162;
		public static final int tutorial_timewarp = 2131100791;
		public static final int tutorial_train = 2131100144;
		public static final int tutorial_train_defense = 2131100158;
		public static final int tutorial_triggered_freeresources = 2131100170;

		/**
		 * Time warp dialog.
		 */
		public static final int timewarp_cancel = 2131100798;
		public static final int timewarp_confirm = 2131100797;
		public static final int timewarp_cost = 2131100795;
		public static final int timewarp_description = 2131100793;
		public static final int timewarp_executed;
		public static final int timewarp_time = 2131100794;
		public static final int timewarp_title = 2131100792;

		/**
		 * Sparksoc account texts.
		 */
		public static final int sparksoc_cancel = 2131099835;
		public static final int sparksoc_coming = 2131099826;
		public static final int sparksoc_create = 2131099834;
		public static final int sparksoc_create_failed = 2131100171;
		public static final int sparksoc_create_here = 2131099839;
		public static final int sparksoc_features = 2131099832;
		public static final int sparksoc_leaderboard_note = 2131099827;
		public static final int sparksoc_login = 2131099833;
		public static final int sparksoc_login_create = 2131099838;
		public static final int sparksoc_login_failed = 2131100172;
		public static final int sparksoc_login_title = 2131099828;
		public static final int sparksoc_password = 2131099837;
		public static final int sparksoc_playername = 2131099836;
		public static final int sparksoc_register_haveRead = 2131099830;
		public static final int sparksoc_register_termsOfService = 2131099831;
		public static final int sparksoc_register_title = 2131099829;
		public static final int sparksoc_ss = 2131099825;

		/**
		 * Scouting.
		 */
		public static final int scout_defense_noun = 2131100072;
		public static final int scout_desc = 2131100076;
		public static final int scout_hired = 2131100075;
		public static final int scout_loot_noun = 2131100073;
		public static final int scout_scout_verb = 2131100074;
		public static final int scout_title_while_attacking = 2131100071;
		public static final int scout_title_with_report = 2131100069;
		public static final int scout_title_without_report = 2131100070;

		/**
		 * Army units.
		 */
		public static final int spearman = 2131100038;
		public static final int spearman_description = 2131100047;
		public static final int swordsman = 2131100037;
		public static final int swordsman_description = 2131100046;

		/**
		 * Shields.
		 */
		public static final int shield_bronze = 2131099822;
		public static final int shield_gold = 2131099824;
		public static final int shield_silver = 2131099823;
		public static final int shield_wood = 2131099821;

		/**
		 * Statues and their boosts.
		 */
		public static final int statue_bonus = 2131100026;
		public static final int statue_boost_button = 2131100025;
		public static final int statue_boost_button1 = 2131100024;
		public static final int statue_jupiter = 2131099942;
		public static final int statue_jupiter_description = 2131100020;
		public static final int statue_mars = 2131099939;
		public static final int statue_mars_description = 2131100021;
		public static final int statue_mercury = 2131099940;
		public static final int statue_mercury_description = 2131100022;
		public static final int statue_saturn = 2131099941;
		public static final int statue_saturn_description = 2131100023;

		/**
		 * General texts.
		 */
		public static final int test = 2131100212;
		public static final int thank_you = 2131100235;
		public static final int thanks = 2131099745;

		/**
		 * Cities.
		 */
		public static final int riodejaneiro = 2131101089;
		public static final int rome = 2131101067;
		public static final int sanfrancisco = 2131101103;
		public static final int seoul = 2131101097;
		public static final int shanghai = 2131101086;
		public static final int singapore = 2131101096;
		public static final int stockholm = 2131101075;
		public static final int sydney = 2131101101;
		public static final int tokyo = 2131101099;
		public static final int toronto = 2131101102;
		public static final int tunis = 2131101074;

		/**
		 * Buildings, decorations and landmarks.
		 */
		public static final int racecourse = 2131100601;
		public static final int railway_station = 2131100714;
		public static final int ranch = 2131100608;
		public static final int reindeer_ride = 2131100760;
		public static final int reindeerfarm = 2131100537;
		public static final int reptile_zoo = 2131100746;
		public static final int research_facility = 2131099934;
		public static final int resort = 2131100988;
		public static final int resort_on_water = 2131100990;
		public static final int restaurant = 2131099869;
		public static final int restaurant_on_water = 2131100715;
		public static final int rice_fields = 2131101002;
		public static final int road = 2131100535;
		public static final int road1 = 2131099915;
		public static final int road2 = 2131099916;
		public static final int rocks = 2131101028;
		public static final int rollercoaster = 2131100716;
		public static final int rollercoaster_on_water = 2131101022;
		public static final int roses = 2131100665;
		public static final int ruins = 2131100783;
		public static final int runway = 2131100901;
		public static final int runway1 = 2131100993;
		public static final int runway2 = 2131100994;
		public static final int runway3 = 2131100995;
		public static final int runway4 = 2131100996;
		public static final int rushmore = 2131101012;
		public static final int safari = 2131101013;
		public static final int sagrada_familia = 2131100770;
		public static final int salesman_on_the_beach = 2131100727;
		public static final int samurai_monument = 2131101004;
		public static final int sand_castle = 2131100664;
		public static final int santashouse = 2131100669;
		public static final int school = 2131099891;
		public static final int seafood = 2131100575;
		public static final int sheep_pasture = 2131099870;
		public static final int shipwreck = 2131100728;
		public static final int shipyard = 2131100747;
		public static final int shoe_store = 2131100717;
		public static final int shooting_gallery = 2131100753;
		public static final int shrubbery1 = 2131099910;
		public static final int shrubbery2 = 2131099911;
		public static final int shrubbery3 = 2131099912;
		public static final int skatepark = 2131101020;
		public static final int sky_restaurant = 2131101043;
		public static final int skyscraper1 = 2131100684;
		public static final int skyscraper2 = 2131100687;
		public static final int skyscraper3 = 2131100689;
		public static final int skyscraper4 = 2131100690;
		public static final int skyscraper5 = 2131100691;
		public static final int skyscraper6 = 2131100692;
		public static final int skyscraper7 = 2131100694;
		public static final int small_passenger_terminal = 2131101049;
		public static final int smallhouse1 = 2131100670;
		public static final int smallhouse2 = 2131100671;
		public static final int smallhouse3 = 2131100673;
		public static final int smallhouse4 = 2131100674;
		public static final int smalloffice = 2131100563;
		public static final int smallpark1 = 2131100651;
		public static final int smallpark2 = 2131100652;
		public static final int soccerstadium = 2131100617;
		public static final int souvenir_shop = 2131100718;
		public static final int sphynx = 2131101014;
		public static final int sportsstore = 2131100585;
		public static final int st_basils_cathedral = 2131101055;
		public static final int stadium = 2131100768;
		public static final int standing_statue = 2131099913;
		public static final int statue = 2131100661;
		public static final int statue_liberty = 2131100632;
		public static final int statueofliberty = 2131101015;
		public static final int stone_quarry = 2131099930;
		public static final int stone_storage = 2131099937;
		public static final int stonehenge = 2131101016;
		public static final int supermarket = 2131100552;
		public static final int surfing_club = 2131100719;
		public static final int surfshop = 2131100729;
		public static final int sushi = 2131100569;
		public static final int swimming_pool = 2131101064;
		public static final int sydney_opera = 2131100636;
		public static final int taco_restaurant = 2131100779;
		public static final int taj_mahal = 2131100628;
		public static final int taxistation = 2131100602;
		public static final int teahouse = 2131100778;
		public static final int terminal = 2131100991;
		public static final int thai_restaurant = 2131100780;
		public static final int the_white_house = 2131101007;
		public static final int theatre = 2131099890;
		public static final int toboggan = 2131101001;
		public static final int tourist_center = 2131101050;
		public static final int toystore = 2131100555;
		public static final int trading_center = 2131100641;
		public static final int trading_post = 2131099871;
		public static final int traffictower = 2131100992;
		public static final int trailer_park = 2131101031;
		public static final int train_station = 2131100695;
		public static final int tree = 2131101030;
		public static final int tree1 = 2131100655;
		public static final int tree2 = 2131100656;
		public static final int tree3 = 2131100657;
		public static final int tree4 = 2131100658;
		public static final int tree5 = 2131100659;
		public static final int tree6 = 2131100660;
		public static final int tree_palm = 2131100653;
		public static final int tree_palms = 2131100654;
		public static final int tvtower = 2131100551;
		public static final int umbrella = 2131100663;
	}
	
}
