package org.cocos2dx.lib;

public final class R {
  private R() {}

  public static final class style {

    private style() {
    }
    public static final int UProgressDialogScheme=2131493159;
    public static final int game_permission_dialog_style=2131493244;
  }

  public static final class string {

    private string() {
    }
    public static final int game_permission_s_items=2131427428;
    public static final int game_permission_s_next=2131427429;
    public static final int game_permission_s_title=2131427430;
    public static final int game_s_acc_error=2131427431;
    public static final int game_s_acc_verify=2131427432;
    public static final int game_s_checkpatch=2131427433;
    public static final int game_s_ensure=2131427434;
    public static final int game_s_exit=2131427435;
    public static final int game_s_net_error=2131427436;
    public static final int yousdk_auth_back=2131427474;
    public static final int yousdk_auth_idcard_hint=2131427475;
    public static final int yousdk_auth_idcard_label=2131427476;
    public static final int yousdk_auth_idcard_tips=2131427477;
    public static final int yousdk_auth_name_hint=2131427478;
    public static final int yousdk_auth_name_label=2131427479;
    public static final int yousdk_auth_name_tips=2131427480;
    public static final int yousdk_auth_record=2131427481;
    public static final int yousdk_auth_title=2131427482;
  }

  public static final class layout {

    private layout() {
    }
    public static final int game_permission_dialog_layout=2131296302;
    public static final int game_splash_layout=2131296303;
    public static final int yousdk_auth_activity=2131296338;
    public static final int yz_progressdialog=2131296339;
  }

  public static final class id {

    private id() {
    }
    public static final int game_permission_btn_next=2131165286;
    public static final int game_permission_tv_items=2131165287;
    public static final int game_permission_tv_title=2131165288;
    public static final int yousdk_auth_back_btn=2131165426;
    public static final int yousdk_auth_idcard_input=2131165427;
    public static final int yousdk_auth_name_input=2131165428;
    public static final int yousdk_auth_root=2131165429;
    public static final int yousdk_auth_sure_btn=2131165430;
    public static final int yz_ivLoading=2131165431;
    public static final int yz_tvMessage=2131165432;
  }

  public static final class drawable {

    private drawable() {
    }
    public static final int game_shape_btn_bg=2131099799;
    public static final int game_shape_dialog_bg=2131099800;
    public static final int game_splash_bg=2131099802;
    public static final int game_video_back_btn_bg=2131099803;
    public static final int yousdk_btn_default_normal=2131099845;
    public static final int yousdk_btn_default_selected=2131099846;
    public static final int yousdk_btn_default_selector=2131099847;
    public static final int yousdk_btn_registered_normal=2131099848;
    public static final int yousdk_btn_registered_selected=2131099849;
    public static final int yousdk_btn_registered_selector=2131099850;
    public static final int yousdk_content_bg=2131099851;
    public static final int yousdk_edit_bg=2131099852;
    public static final int yousdk_ic_user_info=2131099853;
    public static final int yousdk_title_bg=2131099854;
    public static final int yz_game_load01=2131099855;
    public static final int yz_game_load02=2131099856;
    public static final int yz_game_load03=2131099857;
    public static final int yz_game_load04=2131099858;
    public static final int yz_game_load05=2131099859;
    public static final int yz_game_load06=2131099860;
    public static final int yz_game_load07=2131099861;
    public static final int yz_game_load08=2131099862;
    public static final int yz_game_loadbg=2131099863;
    public static final int yz_game_loading=2131099864;
    public static final int yz_progressdialog_bg=2131099865;
  }

  public static final class color {

    private color() {
    }
    public static final int alpha_05_black=2130968602;
    public static final int alpha_10_black=2130968603;
    public static final int alpha_15_black=2130968604;
    public static final int alpha_20_black=2130968605;
    public static final int alpha_25_black=2130968606;
    public static final int alpha_30_black=2130968607;
    public static final int alpha_35_black=2130968608;
    public static final int alpha_40_black=2130968609;
    public static final int alpha_45_black=2130968610;
    public static final int alpha_50_black=2130968611;
    public static final int alpha_55_black=2130968612;
    public static final int alpha_60_black=2130968613;
    public static final int alpha_65_black=2130968614;
    public static final int alpha_70_black=2130968615;
    public static final int alpha_75_black=2130968616;
    public static final int alpha_80_black=2130968617;
    public static final int alpha_85_black=2130968618;
    public static final int alpha_90_black=2130968619;
    public static final int alpha_95_black=2130968620;
    public static final int black=2130968627;
    public static final int colorAccent=2130968644;
    public static final int colorPrimary=2130968645;
    public static final int colorPrimaryDark=2130968646;
    public static final int game_permission_color_bg=2130968686;
    public static final int game_permission_color_btn_bg=2130968687;
    public static final int game_permission_color_btn_title=2130968688;
    public static final int game_permission_color_tv=2130968689;
  }
}
