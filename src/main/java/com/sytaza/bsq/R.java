package com.sytaza.bsq;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int statusBarBackground = 0x7f0401b3;
  }

  public static final class color {
    private color() {}

    public static int black = 0x7f060028;

    public static int purple_200 = 0x7f060080;

    public static int purple_500 = 0x7f060081;

    public static int purple_700 = 0x7f060082;

    public static int teal_200 = 0x7f06008f;

    public static int teal_700 = 0x7f060090;

    public static int white = 0x7f0600e2;
  }

  public static final class drawable {
    private drawable() {}

    public static int all_audiopack = 0x7f080050;

    public static int all_timber = 0x7f080051;

    public static int audiopack_checked = 0x7f080056;

    public static int audiopack_send = 0x7f080057;

    public static int audiopack_unchecked = 0x7f080058;

    public static int avatar = 0x7f080059;

    public static int bg_indicator = 0x7f0800b7;

    public static int ic_launcher_background = 0x7f080120;

    public static int ic_launcher_foreground = 0x7f080121;

    public static int icon_back = 0x7f080122;

    public static int icon_alipay = 0x7f080123;

    public static int icon_answer = 0x7f080124;

    public static int icon_calendar = 0x7f080125;

    public static int icon_cancel = 0x7f080126;

    public static int icon_cancel_recorder = 0x7f080127;

    public static int icon_checked = 0x7f080128;

    public static int icon_dialog_close = 0x7f080129;

    public static int icon_edit_log_search = 0x7f080137;

    public static int icon_finger = 0x7f08012a;

    public static int icon_float = 0x7f08012b;

    public static int icon_free = 0x7f08012c;

    public static int icon_free_tag = 0x7f08012d;

    public static int icon_gold = 0x7f08012e;

    public static int icon_gold_white = 0x7f08012f;

    public static int icon_help = 0x7f080130;

    public static int icon_info = 0x7f080131;

    public static int icon_input_clear = 0x7f080132;

    public static int icon_keyboard = 0x7f080133;

    public static int icon_list = 0x7f080134;

    public static int icon_mail = 0x7f080135;

    public static int icon_media = 0x7f080136;

    public static int icon_pause = 0x7f080138;

    public static int icon_pay = 0x7f080139;

    public static int icon_play = 0x7f08013a;

    public static int icon_plus = 0x7f08013b;

    public static int icon_qq = 0x7f08013c;

    public static int icon_qq_name = 0x7f08013d;

    public static int icon_recorder = 0x7f08013e;

    public static int icon_recorder_again = 0x7f08013f;

    public static int icon_recorder_outline = 0x7f080140;

    public static int icon_recorder_sound = 0x7f080141;

    public static int icon_recorder_stop = 0x7f080142;

    public static int icon_recording = 0x7f080143;

    public static int icon_refresh = 0x7f080144;

    public static int icon_setting = 0x7f080145;

    public static int icon_share = 0x7f080146;

    public static int icon_sign_audio = 0x7f080147;

    public static int icon_sign_gift = 0x7f080148;

    public static int icon_sign_hourglass = 0x7f080149;

    public static int icon_sign_mic = 0x7f08014a;

    public static int icon_sign_token = 0x7f08014b;

    public static int icon_sound = 0x7f08014c;

    public static int icon_time_free = 0x7f08014d;

    public static int icon_transform = 0x7f08014e;

    public static int icon_unchecked = 0x7f08014f;

    public static int icon_vip = 0x7f080150;

    public static int icon_vip_expired = 0x7f080151;

    public static int icon_voice_play = 0x7f080152;

    public static int icon_voice_play_disabled = 0x7f080153;

    public static int icon_voice_stop = 0x7f080154;

    public static int icon_wave = 0x7f080155;

    public static int icon_wechat = 0x7f080156;

    public static int icon_wechat_name = 0x7f080157;

    public static int icon_welfare_hourglass = 0x7f080158;

    public static int icon_welfare_mic = 0x7f080159;

    public static int icon_welfare_vip = 0x7f08015a;

    public static int icon_welfare_wave = 0x7f08015b;

    public static int icon_wxpay = 0x7f08015c;

    public static int img_banner = 0x7f08015d;

    public static int img_cash = 0x7f08015e;

    public static int img_dialog_bt = 0x7f08016e;

    public static int img_float_close = 0x7f08015f;

    public static int img_float_open = 0x7f080160;

    public static int img_monitor_colse = 0x7f080161;

    public static int img_monitor_open = 0x7f080162;

    public static int img_send_steps = 0x7f080163;

    public static int img_slogan = 0x7f080164;

    public static int img_step_selected = 0x7f080165;

    public static int img_step_unselected = 0x7f080166;

    public static int img_time_free = 0x7f080167;

    public static int img_tips = 0x7f080168;

    public static int img_vip_exchange = 0x7f080169;

    public static int img_vip_exchange_card = 0x7f08016a;

    public static int img_vip_medal = 0x7f08016b;

    public static int img_vip_selected = 0x7f08016c;

    public static int img_vip_unselected = 0x7f08016d;

    public static int img_vip_dialog_cover = 0x7f08016f;

    public static int logo = 0x7f080268;

    public static int logo_float = 0x7f080269;

    public static int logo_float_transparent = 0x7f08026a;

    public static int logo_round = 0x7f08026b;

    public static int sign_head = 0x7f080295;

    public static int tabbar_home_nor = 0x7f080296;

    public static int tabbar_home_sel = 0x7f080297;

    public static int tabbar_home_selected = 0x7f080298;

    public static int tabbar_home_unselected = 0x7f080299;

    public static int tabbar_mine_nor = 0x7f08029a;

    public static int tabbar_mine_sel = 0x7f08029b;

    public static int tabbar_mine_selected = 0x7f08029c;

    public static int tabbar_mine_unselected = 0x7f08029d;

    public static int tabbar_ranklist_nor = 0x7f08029e;

    public static int tabbar_ranklist_sel = 0x7f08029f;

    public static int tabbar_voice_nor = 0x7f0802a0;

    public static int tabbar_voice_sel = 0x7f0802a1;

    public static int tabbar_welfare_selected = 0x7f0802a2;

    public static int tabbar_welfare_unselected = 0x7f0802a3;

    public static int timber_all = 0x7f0802a5;

    public static int timber_checked = 0x7f0802a6;

    public static int timber_unchecked = 0x7f0802a7;
  }

  public static final class font {
    private font() {}

    public static int harmonyos_sans_black = 0x7f090000;

    public static int harmonyos_sans_bold = 0x7f090001;

    public static int harmonyos_sans_light = 0x7f090002;

    public static int harmonyos_sans_medium = 0x7f090003;

    public static int harmonyos_sans_regular = 0x7f090004;

    public static int harmonyos_sans_semibold = 0x7f090005;

    public static int harmonyos_sans_thin = 0x7f090006;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int background_home = 0x7f0e0000;

    public static int float_swicth = 0x7f0e0001;

    public static int float_unswicth = 0x7f0e0002;

    public static int ic_launcher = 0x7f0e0003;

    public static int ic_launcher_round = 0x7f0e0004;
  }

  public static final class raw {
    private raw() {}

    public static int ads = 0x7f100000;

    public static int lottie_finger = 0x7f100002;

    public static int lottie_loading = 0x7f100003;

    public static int lottie_playing = 0x7f100004;

    public static int lottie_recording = 0x7f100005;

    public static int lottie_testing = 0x7f100006;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f11001f;
  }

  public static final class style {
    private style() {}

    public static int Theme_Android = 0x7f12013a;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f140000;

    public static int data_extraction_rules = 0x7f140002;

    public static int file_paths = 0x7f140003;
  }
}
