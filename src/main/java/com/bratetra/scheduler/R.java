package com.bratetra.scheduler;

@SuppressWarnings("all")
public final class R {
  private R() {
  }

  public static final class array {
    private array() {
    }

    public static int alert_policy_basic_entries = 2130903040;

    public static int alert_policy_day_entries = 2130903041;

    public static int alert_policy_day_values = 2130903042;

    public static int alert_policy_wake_entries = 2130903043;

    public static int alert_policy_wake_values = 2130903044;

    public static int app_background_entries = 2130903045;

    public static int app_theme_entries = 2130903046;

    public static int app_theme_values = 2130903047;
  }

  public static final class color {
    private color() {
    }

    public static int accent = 2131099673;

    public static int bg_card = 2131099682;

    public static int bg_primary = 2131099683;

    public static int gold = 2131099744;

    public static int launcher_background = 2131099747;

    public static int success = 2131100418;

    public static int text_primary = 2131100425;

    public static int text_secondary = 2131100426;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int bg_action = 2131230841;

    public static int bg_card = 2131230842;

    public static int bg_home_action_card = 2131230843;

    public static int bg_home_cyan_glow = 2131230844;

    public static int bg_home_icon_circle = 2131230845;

    public static int bg_home_nav_card = 2131230846;

    public static int bg_home_premium_card = 2131230847;

    public static int bg_home_quote_card = 2131230848;

    public static int bg_progress_glow = 2131230849;

    public static int bg_spinner_card = 2131230850;

    public static int bg_welcome_divider = 2131230851;

    public static int ic_chronos_vitae = 2131230872;

    public static int ic_chronos_vitae_clean = 2131230873;

    public static int ic_dropdown_triangle = 2131230876;

    public static int ic_menu_equal = 2131230881;

    public static int ic_ui_alarm = 2131230887;

    public static int ic_ui_calendar = 2131230888;

    public static int ic_ui_checklist = 2131230889;

    public static int ic_ui_grid = 2131230890;

    public static int ic_ui_home = 2131230891;

    public static int ic_ui_hourglass = 2131230892;

    public static int ic_ui_moon = 2131230893;

    public static int ic_ui_progress_bars = 2131230894;

    public static int ic_ui_quote = 2131230895;

    public static int ic_ui_sliders = 2131230896;

    public static int ic_vitae_amoris_launcher = 2131230897;

    public static int ic_vitae_amoris_product = 2131230898;

    public static int logo_ic_chronos_vitae_source = 2131230900;
  }

  public static final class font {
    private font() {
    }

    public static int dm_sans = 2131296256;

    public static int playfair_display = 2131296257;
  }

  public static final class id {
    private id() {
    }

    public static int activitiesContainer = 2131361861;

    public static int alarmListContainer = 2131361864;

    public static int blocksContainer = 2131361887;

    public static int bottomNav = 2131361889;

    public static int btnAddAlarm = 2131361894;

    public static int btnAddBlock = 2131361895;

    public static int btnAddCalendarEvent = 2131361896;

    public static int btnAddNote = 2131361897;

    public static int btnAddShoppingItem = 2131361898;

    public static int btnAdjustMode = 2131361899;

    public static int btnApplyMode = 2131361900;

    public static int btnBackToPicker = 2131361901;

    public static int btnClearDefaultSound = 2131361902;

    public static int btnClearRingtone = 2131361903;

    public static int btnDailyLifeLesson = 2131361904;

    public static int btnDeleteAlarmItem = 2131361905;

    public static int btnDeleteBlock = 2131361906;

    public static int btnDeleteCalendarEvent = 2131361907;

    public static int btnDeleteTodo = 2131361908;

    public static int btnEditAlarmItem = 2131361909;

    public static int btnEditSchedule = 2131361910;

    public static int btnGenerateSchedule = 2131361911;

    public static int btnGetStarted = 2131361912;

    public static int btnLessonSave = 2131361913;

    public static int btnMenu = 2131361914;

    public static int btnMoveDown = 2131361915;

    public static int btnMoveUp = 2131361916;

    public static int btnNoteOptions = 2131361917;

    public static int btnNotesSection = 2131361918;

    public static int btnOpenAddTodoDialog = 2131361919;

    public static int btnPermAppDetails = 2131361920;

    public static int btnPermBattery = 2131361921;

    public static int btnPermDone = 2131361922;

    public static int btnPermExactAlarm = 2131361923;

    public static int btnPermFullScreenIntent = 2131361924;

    public static int btnPermNotifications = 2131361925;

    public static int btnPermOverlay = 2131361926;

    public static int btnPickAlarmSound = 2131361927;

    public static int btnPickDefaultSound = 2131361928;

    public static int btnPickRingtone = 2131361929;

    public static int btnPreset10 = 2131361930;

    public static int btnPreset15 = 2131361931;

    public static int btnPreset30 = 2131361932;

    public static int btnPreset45 = 2131361933;

    public static int btnPreset5 = 2131361934;

    public static int btnPreset60 = 2131361935;

    public static int btnRegenerate = 2131361936;

    public static int btnResetModeDefaults = 2131361937;

    public static int btnSaveCustomMode = 2131361938;

    public static int btnSaveSchedule = 2131361939;

    public static int btnSaveSettings = 2131361940;

    public static int btnShoppingAction = 2131361941;

    public static int btnShoppingSection = 2131361942;

    public static int btnShowAlarm = 2131361943;

    public static int btnShowRoutine = 2131361944;

    public static int btnShowStopwatch = 2131361945;

    public static int btnShowTimer = 2131361946;

    public static int btnSleepMode = 2131361947;

    public static int btnSnoozeAlarm = 2131361948;

    public static int btnStopAlarm = 2131361949;

    public static int btnStopwatchLap = 2131361950;

    public static int btnStopwatchReset = 2131361951;

    public static int btnStopwatchStartPause = 2131361952;

    public static int btnTestClearCustomMode = 2131361953;

    public static int btnTestClearTodos = 2131361954;

    public static int btnTestCompleteLesson = 2131361955;

    public static int btnTestOpenCustomMode = 2131361956;

    public static int btnTestOpenLessons = 2131361957;

    public static int btnTestResetLessons = 2131361958;

    public static int btnTestSeedCustomMode = 2131361959;

    public static int btnTestSeedTodos = 2131361960;

    public static int btnTestUnlockLesson = 2131361961;

    public static int btnTimerCancel = 2131361962;

    public static int btnTimerPauseResume = 2131361963;

    public static int btnTimerStart = 2131361964;

    public static int btnTodoSection = 2131361965;

    public static int calendarEventsContainer = 2131361968;

    public static int calendarView = 2131361969;

    public static int cbAlarmPolicyPush = 2131361973;

    public static int cbAlarmPolicyRing = 2131361974;

    public static int cbAlarmPolicyVibrate = 2131361975;

    public static int cbEventAlarm = 2131361976;

    public static int cbLessonDone = 2131361977;

    public static int cbTodoDone = 2131361978;

    public static int cbTodoReminder = 2131361979;

    public static int cbWeekend = 2131361980;

    public static int cbWorkday = 2131361981;

    public static int etAlarmLabel = 2131362059;

    public static int etAlarmTime = 2131362060;

    public static int etBlockEnd = 2131362061;

    public static int etBlockStart = 2131362062;

    public static int etBlockTasks = 2131362063;

    public static int etBlockTitle = 2131362064;

    public static int etCustomSleep = 2131362065;

    public static int etCustomWake = 2131362066;

    public static int etEventDateTime = 2131362067;

    public static int etEventTitle = 2131362068;

    public static int etNoteBody = 2131362069;

    public static int etNoteTitle = 2131362070;

    public static int etNotifications = 2131362071;

    public static int etRoutineName = 2131362072;

    public static int etSleepTime = 2131362073;

    public static int etTimerHours = 2131362074;

    public static int etTimerMinutes = 2131362075;

    public static int etTimerSeconds = 2131362076;

    public static int etTodoCustomOffset = 2131362077;

    public static int etTodoDue = 2131362078;

    public static int etTodoTitle = 2131362079;

    public static int etWakeTime = 2131362080;

    public static int flipper = 2131362096;

    public static int glowDaily = 2131362104;

    public static int glowMomentum = 2131362105;

    public static int glowWeekly = 2131362106;

    public static int ivAppLogo = 2131362134;

    public static int lapListContainer = 2131362138;

    public static int modesContainer = 2131362177;

    public static int navAlarm = 2131362209;

    public static int navCalendar = 2131362210;

    public static int navHome = 2131362211;

    public static int navModes = 2131362212;

    public static int navProgress = 2131362213;

    public static int navTodo = 2131362214;

    public static int notesListContainer = 2131362230;

    public static int panelVisualTest = 2131362255;

    public static int piDaily = 2131362266;

    public static int piMomentum = 2131362267;

    public static int piWeekly = 2131362268;

    public static int routineContainer = 2131362285;

    public static int sbTestDaily = 2131362290;

    public static int sbTestMomentum = 2131362291;

    public static int sbTestWeekly = 2131362292;

    public static int sectionAlarm = 2131362310;

    public static int sectionNotes = 2131362311;

    public static int sectionShopping = 2131362312;

    public static int sectionStopwatch = 2131362313;

    public static int sectionTasks = 2131362314;

    public static int sectionTimer = 2131362315;

    public static int seekSleepGoal = 2131362316;

    public static int shoppingListContainer = 2131362322;

    public static int spAppTheme = 2131362336;

    public static int spBackgroundStyle = 2131362337;

    public static int spDayPolicy = 2131362338;

    public static int spDefaultDayPolicy = 2131362339;

    public static int spDefaultWakePolicy = 2131362340;

    public static int spEventAlarmOffset = 2131362341;

    public static int spEventAlarmPolicy = 2131362342;

    public static int spTodoReminderOffset = 2131362343;

    public static int spTodoReminderPolicy = 2131362344;

    public static int spWakePolicy = 2131362345;

    public static int swAlarmEnabled = 2131362369;

    public static int swTutorial = 2131362370;

    public static int swVisualTest = 2131362371;

    public static int tasksContainer = 2131362386;

    public static int todoListContainer = 2131362407;

    public static int tvAlarmItemLabel = 2131362423;

    public static int tvAlarmSoundUri = 2131362424;

    public static int tvBadges = 2131362425;

    public static int tvBlockCompletion = 2131362426;

    public static int tvBlockInactiveNote = 2131362427;

    public static int tvBlockSubtitle = 2131362428;

    public static int tvBuildInfo = 2131362429;

    public static int tvCalendarEventMeta = 2131362430;

    public static int tvCalendarEventTitle = 2131362431;

    public static int tvCompletionStreak = 2131362432;

    public static int tvConsistency = 2131362433;

    public static int tvCurrentMode = 2131362434;

    public static int tvDailyPct = 2131362435;

    public static int tvDailyScore = 2131362436;

    public static int tvDate = 2131362437;

    public static int tvEulaLink = 2131362438;

    public static int tvHomeTitle = 2131362439;

    public static int tvLessonCategory = 2131362440;

    public static int tvLessonDesc = 2131362441;

    public static int tvLessonHeader = 2131362442;

    public static int tvLessonTitle = 2131362443;

    public static int tvModeApplied = 2131362444;

    public static int tvModeMeta = 2131362445;

    public static int tvModeName = 2131362446;

    public static int tvModeRoutine = 2131362447;

    public static int tvMomentum = 2131362448;

    public static int tvMomentumPct = 2131362449;

    public static int tvNextEvent = 2131362450;

    public static int tvNotePreview = 2131362451;

    public static int tvNoteTitle = 2131362452;

    public static int tvNoteUpdated = 2131362453;

    public static int tvNotesEmpty = 2131362454;

    public static int tvNow = 2131362455;

    public static int tvPermStatus = 2131362456;

    public static int tvQuote = 2131362457;

    public static int tvReminderPreview = 2131362458;

    public static int tvRingingTime = 2131362459;

    public static int tvRoutineWindow = 2131362460;

    public static int tvScheduleMode = 2131362461;

    public static int tvShoppingTitle = 2131362462;

    public static int tvSleepGoal = 2131362463;

    public static int tvStopwatch = 2131362464;

    public static int tvStreak = 2131362465;

    public static int tvTestDailyLabel = 2131362466;

    public static int tvTestMomentumLabel = 2131362467;

    public static int tvTestWeeklyLabel = 2131362468;

    public static int tvTimer = 2131362469;

    public static int tvTodoDue = 2131362470;

    public static int tvTodoReminderMeta = 2131362471;

    public static int tvVisualTestInfo = 2131362472;

    public static int tvWeeklyPct = 2131362473;

    public static int tvWelcomeEula = 2131362474;
  }

  public static final class layout {
    private layout() {
    }

    public static int activity_about = 2131558428;

    public static int activity_alarm_hub = 2131558429;

    public static int activity_calendar = 2131558430;

    public static int activity_custom_mode = 2131558431;

    public static int activity_daily_life_lesson = 2131558432;

    public static int activity_home = 2131558433;

    public static int activity_modes = 2131558434;

    public static int activity_permissions = 2131558435;

    public static int activity_progress = 2131558436;

    public static int activity_ringing = 2131558437;

    public static int activity_schedule = 2131558438;

    public static int activity_settings = 2131558439;

    public static int activity_todo = 2131558440;

    public static int activity_welcome = 2131558441;

    public static int dialog_add_todo = 2131558458;

    public static int dialog_note_editor = 2131558459;

    public static int item_alarm_hub = 2131558462;

    public static int item_calendar_event = 2131558463;

    public static int item_custom_block = 2131558464;

    public static int item_mode_preset = 2131558465;

    public static int item_note_entry = 2131558466;

    public static int item_settings_spinner = 2131558467;

    public static int item_shopping_entry = 2131558468;

    public static int item_todo_entry = 2131558469;

    public static int view_bottom_nav = 2131558531;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 2131689472;

    public static int ic_launcher_round = 2131689473;
  }

  public static final class raw {
    private raw() {
    }

    public static int celestial_dawn = 2131820544;

    public static int gentle_morning_lullaby = 2131820545;

    public static int golden_eternity = 2131820546;

    public static int infinite_calm = 2131820547;

    public static int sound_of_pure_love = 2131820548;
  }

  public static final class string {
    private string() {
    }

    public static int about_eula_placeholder_link = 2131886107;

    public static int about_title = 2131886108;

    public static int adjust_mode = 2131886109;

    public static int alarm_add = 2131886110;

    public static int alarm_channel_description = 2131886111;

    public static int alarm_channel_name = 2131886112;

    public static int alarm_clear_sound = 2131886113;

    public static int alarm_default_sound = 2131886114;

    public static int alarm_edit = 2131886115;

    public static int alarm_hub_title = 2131886116;

    public static int alarm_label_hint = 2131886117;

    public static int alarm_pick_sound = 2131886118;

    public static int alarm_selected_sound = 2131886119;

    public static int alarm_stopwatch = 2131886120;

    public static int alarm_time_invalid = 2131886121;

    public static int alarm_timer = 2131886122;

    public static int alert_policy_push = 2131886123;

    public static int alert_policy_ring = 2131886124;

    public static int alert_policy_silent = 2131886125;

    public static int alert_policy_vibrate = 2131886126;

    public static int app_name = 2131886128;

    public static int apply_mode = 2131886130;

    public static int badges_title = 2131886131;

    public static int bedtime_reminder = 2131886132;

    public static int bg_style_dna = 2131886133;

    public static int bg_style_flow = 2131886134;

    public static int bg_style_molecular = 2131886135;

    public static int bg_style_neural = 2131886136;

    public static int bg_style_orbs = 2131886137;

    public static int bg_style_particles = 2131886138;

    public static int bg_style_poly = 2131886139;

    public static int bg_style_space = 2131886140;

    public static int build_info = 2131886147;

    public static int calendar_add_event = 2131886148;

    public static int calendar_datetime_invalid = 2131886149;

    public static int calendar_event_title_hint = 2131886150;

    public static int calendar_title = 2131886151;

    public static int calendar_title_required = 2131886152;

    public static int calendar_with_alarm = 2131886153;

    public static int complete_routine_action = 2131886165;

    public static int complete_routine_first = 2131886166;

    public static int confirm_custom_mode_reset_message = 2131886167;

    public static int confirm_custom_mode_reset_title = 2131886168;

    public static int confirm_mode_change_message = 2131886169;

    public static int confirm_mode_change_title = 2131886170;

    public static int consistency_weekly = 2131886171;

    public static int custom_block_delete = 2131886172;

    public static int custom_block_down = 2131886173;

    public static int custom_block_end = 2131886174;

    public static int custom_block_start = 2131886175;

    public static int custom_block_tasks = 2131886176;

    public static int custom_block_tasks_hint = 2131886177;

    public static int custom_block_title_hint = 2131886178;

    public static int custom_block_up = 2131886179;

    public static int custom_mode_progress_reset = 2131886180;

    public static int custom_no_activities = 2131886181;

    public static int custom_routine_name = 2131886182;

    public static int custom_saved_toast = 2131886183;

    public static int custom_step1_activities = 2131886184;

    public static int custom_step1_generate = 2131886185;

    public static int custom_step1_hint = 2131886186;

    public static int custom_step1_title = 2131886187;

    public static int custom_step2_add_block = 2131886188;

    public static int custom_step2_back = 2131886189;

    public static int custom_step2_hint = 2131886190;

    public static int custom_step2_regenerate = 2131886191;

    public static int custom_step2_save = 2131886192;

    public static int custom_step2_title = 2131886193;

    public static int daily_life_lesson_open = 2131886194;

    public static int daily_score = 2131886195;

    public static int discipline_badge = 2131886196;

    public static int dll_checkbox = 2131886197;

    public static int dll_header_number = 2131886198;

    public static int dll_meta_text = 2131886199;

    public static int dll_save = 2131886200;

    public static int dll_saved = 2131886201;

    public static int dll_tick_first = 2131886202;

    public static int early_bird_badge = 2131886203;

    public static int home_mode_badge = 2131886210;

    public static int home_title = 2131886211;

    public static int menu_about = 2131886252;

    public static int menu_permissions = 2131886253;

    public static int menu_settings = 2131886254;

    public static int mode_adjust_toast = 2131886255;

    public static int mode_applied_toast = 2131886256;

    public static int mode_defaults_restored = 2131886257;

    public static int mode_details = 2131886258;

    public static int mode_reset_default = 2131886259;

    public static int mode_state_off = 2131886260;

    public static int mode_state_on = 2131886261;

    public static int modes_title = 2131886262;

    public static int momentum_full = 2131886263;

    public static int momentum_score = 2131886264;

    public static int motivational_quote = 2131886265;

    public static int nav_alarm = 2131886328;

    public static int nav_calendar = 2131886329;

    public static int nav_home = 2131886330;

    public static int nav_label_alarm = 2131886331;

    public static int nav_label_calendar = 2131886332;

    public static int nav_label_home = 2131886333;

    public static int nav_label_modes = 2131886334;

    public static int nav_label_progress = 2131886335;

    public static int nav_label_todo = 2131886336;

    public static int nav_modes = 2131886337;

    public static int nav_progress = 2131886338;

    public static int nav_schedule = 2131886339;

    public static int nav_todo = 2131886340;

    public static int next_event_none = 2131886341;

    public static int no_snooze_badge = 2131886342;

    public static int note_add = 2131886343;

    public static int note_body_hint = 2131886344;

    public static int note_edit = 2131886345;

    public static int note_options = 2131886346;

    public static int note_save = 2131886347;

    public static int note_saved = 2131886348;

    public static int note_title_hint = 2131886349;

    public static int note_title_required = 2131886350;

    public static int note_updated = 2131886351;

    public static int notes_empty = 2131886352;

    public static int open_menu = 2131886353;

    public static int perfect_week_badge = 2131886359;

    public static int permissions_complete = 2131886360;

    public static int permissions_done = 2131886361;

    public static int permissions_intro_subtitle = 2131886362;

    public static int permissions_intro_title = 2131886363;

    public static int permissions_open_app_details = 2131886364;

    public static int permissions_open_battery = 2131886365;

    public static int permissions_open_exact_alarm = 2131886366;

    public static int permissions_open_full_screen_intent = 2131886367;

    public static int permissions_open_notifications = 2131886368;

    public static int permissions_open_overlay = 2131886369;

    public static int permissions_status_fix = 2131886370;

    public static int permissions_status_ok = 2131886371;

    public static int permissions_status_summary = 2131886372;

    public static int permissions_title = 2131886373;

    public static int premium_items = 2131886374;

    public static int premium_title = 2131886375;

    public static int progress_completion_streak = 2131886376;

    public static int progress_daily_completion = 2131886377;

    public static int progress_title = 2131886378;

    public static int progress_visual_daily = 2131886379;

    public static int progress_visual_momentum = 2131886380;

    public static int progress_visual_test_active = 2131886381;

    public static int progress_visual_test_info = 2131886382;

    public static int progress_visual_test_toggle = 2131886383;

    public static int progress_visual_weekly = 2131886384;

    public static int progress_weekly_completion = 2131886385;

    public static int quick_current_schedule = 2131886386;

    public static int quick_custom_mode = 2131886387;

    public static int quick_show_routine = 2131886388;

    public static int quick_sleep_mode = 2131886389;

    public static int ringing_title = 2131886390;

    public static int routine_completed_saved = 2131886391;

    public static int routine_plan = 2131886392;

    public static int routine_stretch = 2131886393;

    public static int routine_water = 2131886394;

    public static int routine_window_changed = 2131886395;

    public static int routine_window_label = 2131886396;

    public static int save_schedule = 2131886397;

    public static int saved = 2131886398;

    public static int schedule_block_activity = 2131886399;

    public static int schedule_block_changed = 2131886400;

    public static int schedule_block_completion = 2131886401;

    public static int schedule_block_inactive = 2131886402;

    public static int schedule_block_no_tasks = 2131886403;

    public static int schedule_block_time = 2131886404;

    public static int schedule_clear_ringtone = 2131886405;

    public static int schedule_current_mode = 2131886406;

    public static int schedule_custom_note = 2131886407;

    public static int schedule_day_alert_policy = 2131886408;

    public static int schedule_default_note = 2131886409;

    public static int schedule_mode_label = 2131886410;

    public static int schedule_notifications = 2131886411;

    public static int schedule_pick_ringtone = 2131886412;

    public static int schedule_ringtone = 2131886413;

    public static int schedule_ringtone_default = 2131886414;

    public static int schedule_ringtone_selected = 2131886415;

    public static int schedule_routine_block = 2131886416;

    public static int schedule_sleep_block = 2131886417;

    public static int schedule_sleep_goal_block = 2131886418;

    public static int schedule_sleep_mismatch_message = 2131886419;

    public static int schedule_sleep_mismatch_title = 2131886420;

    public static int schedule_state_off = 2131886421;

    public static int schedule_state_on = 2131886422;

    public static int schedule_title = 2131886423;

    public static int schedule_today_plan_title = 2131886424;

    public static int schedule_wake_alert_policy = 2131886425;

    public static int schedule_wake_block = 2131886426;

    public static int schedule_weekend_state = 2131886427;

    public static int schedule_workday_state = 2131886428;

    public static int settings_background_title = 2131886433;

    public static int settings_clear_default_sound = 2131886434;

    public static int settings_default_alarm_sound = 2131886435;

    public static int settings_default_day_policy = 2131886436;

    public static int settings_default_wake_policy = 2131886437;

    public static int settings_discard = 2131886438;

    public static int settings_pick_default_sound = 2131886439;

    public static int settings_save = 2131886440;

    public static int settings_save_prompt_message = 2131886441;

    public static int settings_save_prompt_title = 2131886442;

    public static int settings_saved = 2131886443;

    public static int settings_sound_default = 2131886444;

    public static int settings_test_clear_custom_mode = 2131886445;

    public static int settings_test_clear_todos = 2131886446;

    public static int settings_test_complete_lesson = 2131886447;

    public static int settings_test_open_custom_mode = 2131886448;

    public static int settings_test_open_lessons = 2131886449;

    public static int settings_test_reset_lessons = 2131886450;

    public static int settings_test_seed_custom_mode = 2131886451;

    public static int settings_test_seed_todos = 2131886452;

    public static int settings_test_unlock_lesson = 2131886453;

    public static int settings_testing_custom_mode = 2131886454;

    public static int settings_testing_lessons = 2131886455;

    public static int settings_testing_tasks = 2131886456;

    public static int settings_testing_tools = 2131886457;

    public static int settings_theme_title = 2131886458;

    public static int settings_title = 2131886459;

    public static int settings_tutorial = 2131886460;

    public static int settings_tutorial_hint = 2131886461;

    public static int shopping_add = 2131886462;

    public static int shopping_edit_title = 2131886463;

    public static int shopping_item_hint = 2131886464;

    public static int shopping_item_options = 2131886465;

    public static int shopping_item_required = 2131886466;

    public static int shopping_mark_done = 2131886467;

    public static int shopping_mark_undone = 2131886468;

    public static int shopping_saved = 2131886469;

    public static int shopping_title = 2131886470;

    public static int sleep_goal = 2131886473;

    public static int sleep_time = 2131886474;

    public static int snooze_alarm = 2131886475;

    public static int snooze_alarm_with_minutes = 2131886476;

    public static int stop_alarm = 2131886478;

    public static int stopwatch_lap = 2131886479;

    public static int stopwatch_lap_row = 2131886480;

    public static int stopwatch_pause = 2131886481;

    public static int stopwatch_reset = 2131886482;

    public static int stopwatch_resume = 2131886483;

    public static int stopwatch_start = 2131886484;

    public static int streak_days = 2131886485;

    public static int theme_amethyst_gold = 2131886486;

    public static int theme_dusk_rose = 2131886487;

    public static int theme_emerald_dusk = 2131886488;

    public static int theme_liquid_gold = 2131886489;

    public static int theme_more = 2131886490;

    public static int theme_obsidian = 2131886491;

    public static int theme_polnoc = 2131886492;

    public static int theme_rose = 2131886493;

    public static int theme_sapphire_platinum = 2131886494;

    public static int theme_svitanie = 2131886495;

    public static int theme_velvet_wine = 2131886496;

    public static int theme_zem = 2131886497;

    public static int timer_cancel = 2131886498;

    public static int timer_finished = 2131886499;

    public static int timer_hms_label = 2131886500;

    public static int timer_minutes_invalid = 2131886501;

    public static int timer_pause = 2131886502;

    public static int timer_preset_10 = 2131886503;

    public static int timer_preset_15 = 2131886504;

    public static int timer_preset_30 = 2131886505;

    public static int timer_preset_45 = 2131886506;

    public static int timer_preset_5 = 2131886507;

    public static int timer_preset_60 = 2131886508;

    public static int timer_resume = 2131886509;

    public static int timer_start = 2131886510;

    public static int todo_add = 2131886511;

    public static int todo_delete = 2131886512;

    public static int todo_due_hint = 2131886513;

    public static int todo_due_invalid = 2131886514;

    public static int todo_due_label = 2131886515;

    public static int todo_enable_reminder = 2131886516;

    public static int todo_no_due = 2131886517;

    public static int todo_offset_custom_minutes = 2131886518;

    public static int todo_reminder_label = 2131886519;

    public static int todo_reminder_none = 2131886520;

    public static int todo_reminder_offset = 2131886521;

    public static int todo_saved = 2131886522;

    public static int todo_tab_notes = 2131886523;

    public static int todo_tab_shopping = 2131886524;

    public static int todo_tab_tasks = 2131886525;

    public static int todo_title = 2131886526;

    public static int todo_title_hint = 2131886527;

    public static int todo_title_required = 2131886528;

    public static int tutorial_dll = 2131886529;

    public static int tutorial_home_custom = 2131886530;

    public static int tutorial_home_mode = 2131886531;

    public static int tutorial_home_schedule = 2131886532;

    public static int tutorial_modes_adjust = 2131886533;

    public static int tutorial_modes_apply = 2131886534;

    public static int wake_reminder = 2131886535;

    public static int wake_up_time = 2131886536;

    public static int weekend_schedule = 2131886537;

    public static int welcome_eula_link_text = 2131886538;

    public static int welcome_get_started = 2131886539;

    public static int welcome_supporting = 2131886540;

    public static int welcome_title = 2131886541;

    public static int workday_schedule = 2131886542;
  }

  public static final class style {
    private style() {
    }

    public static int TextAppearance_CalendarDate_Light = 2131952067;

    public static int TextAppearance_CalendarWeekDay_Light = 2131952068;

    public static int Theme_LifeScheduler = 2131952169;

    public static int Theme_LifeScheduler_AmethystGold = 2131952170;

    public static int Theme_LifeScheduler_DuskRose = 2131952171;

    public static int Theme_LifeScheduler_EmeraldDusk = 2131952172;

    public static int Theme_LifeScheduler_LiquidGold = 2131952173;

    public static int Theme_LifeScheduler_More = 2131952174;

    public static int Theme_LifeScheduler_Obsidian = 2131952175;

    public static int Theme_LifeScheduler_Polnoc = 2131952176;

    public static int Theme_LifeScheduler_Rose = 2131952177;

    public static int Theme_LifeScheduler_SapphirePlatinum = 2131952178;

    public static int Theme_LifeScheduler_Svitanie = 2131952179;

    public static int Theme_LifeScheduler_VelvetWine = 2131952180;

    public static int Theme_LifeScheduler_Zem = 2131952181;
  }
}
