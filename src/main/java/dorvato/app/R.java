package dorvato.app;

@SuppressWarnings("all")
public final class R {
	public static final class anim {
		public static final int disapearing = 0x7f040000;
	}
	public static final class attr {
		public static final int adSize = 0x7f010000;
		public static final int adUnitId = 0x7f010001;
	}
	public static final class color {
		public static final int bg_report_title=0x7f08001e;
		public static final int bgkEachTopic=0x7f080019;
		public static final int black=0x7f080010;
		public static final int blue=0x7f080011;
		public static final int btn_color_no=0x7f08001d;
		public static final int btn_color_yes=0x7f08001c;
		public static final int color1=0x7f080002;
		public static final int color2=0x7f080003;
		public static final int color3=0x7f080004;
		public static final int color_fav_bg=0x7f08000b;
		public static final int color_fav_text=0x7f08000c;
		public static final int dark_blue=0x7f080012;
		public static final int dark_gray=0x7f08000f;
		public static final int fav_shape_solid=0x7f08001a;
		public static final int first_WinTitleColor=0x7f080009;
		public static final int item_notselected_text=0x7f080007;
		public static final int item_selected_text=0x7f080008;
		public static final int light_blue=0x7f080013;
		public static final int light_gray=0x7f08000e;
		public static final int loading_color=0x7f080006;
		public static final int main_color=0x7f080000;
		public static final int media_controller_bg_color=0x7f080015;
		public static final int media_controller_text_color=0x7f080014;
		public static final int non_fav_shape_solid=0x7f08001b;
		public static final int red=0x7f080005;
		public static final int second_WinTitleColor=0x7f08000a;
		public static final int second_color=0x7f080001;
		public static final int seekbar_bg=0x7f080016;
		public static final int seekbar_progress=0x7f080017;
		public static final int seekbar_sec_progress=0x7f080018;
		public static final int white=0x7f08000d;
	}
	public static final class drawable {
		public static final int action_search=0x7f020000;
		public static final int action_search_black=0x7f020001;
		public static final int action_search_old=0x7f020002;
		public static final int all_server=0x7f020003;
		public static final int audio=0x7f020004;
		public static final int av_pause_over_video=0x7f020005;
		public static final int av_play_over_video=0x7f020006;
		public static final int bg_gradient=0x7f020007;
		public static final int camera=0x7f020008;
		public static final int download_channels=0x7f020009;
		public static final int fav=0x7f02000a;
		public static final int gallery=0x7f02000b;
		public static final int ic_action_remove=0x7f02000c;
		public static final int ic_action_remove1=0x7f02000d;
		public static final int lang=0x7f02000e;
		public static final int list_icon=0x7f02000f;
		public static final int logo=0x7f020010;
		public static final int marker=0x7f020011;
		public static final int microphone=0x7f020012;
		public static final int navigation_next_item=0x7f020013;
		public static final int navigation_previous_item=0x7f020014;
		public static final int no_fav=0x7f020015;
		public static final int pause_button=0x7f020016;
		public static final int play_button=0x7f020017;
		public static final int rating_important=0x7f020018;
		public static final int recording_file=0x7f020019;
		public static final int replay_button=0x7f02001a;
		public static final int round_edges=0x7f02001b;
		public static final int seekbarcolors=0x7f02001c;
		public static final int server_add=0x7f02001d;
		public static final int shape=0x7f02001e;
		public static final int slpashscreen=0x7f02001f;
		public static final int social_share=0x7f020020;
		public static final int splash_background=0x7f020021;
		public static final int splashscreen=0x7f020022;
		public static final int splashscreen_horizon=0x7f020023;
		public static final int thumb=0x7f020024;
		public static final int url=0x7f020025;
		public static final int user_login=0x7f020026;
		public static final int video=0x7f020027;
		public static final int windowtitle_color=0x7f020028;
	}
	public static final class id {
		public static final int BANNER=0x7f070000;
		public static final int DMessage=0x7f070029;
		public static final int EnterLocationLabel=0x7f070062;
		public static final int IAB_BANNER=0x7f070002;
		public static final int IAB_LEADERBOARD=0x7f070003;
		public static final int IAB_MRECT=0x7f070001;
		public static final int RelativeLayout01=0x7f07004b;
		public static final int SubmittedAsLabel=0x7f070066;
		public static final int addAudio=0x7f07005d;
		public static final int addPhoto=0x7f07005c;
		public static final int addVideo=0x7f07005b;
		public static final int all_server=0x7f07007b;
		public static final int appIcon=0x7f07001a;
		public static final int appTitle=0x7f07002b;
		public static final int app_title=0x7f070079;
		public static final int audioPlayer_ll=0x7f07004e;
		public static final int btnNo=0x7f07001f;
		public static final int btnSubmitReport=0x7f07004d;
		public static final int btnYes=0x7f07001e;
		public static final int buttonSubscribe=0x7f070053;
		public static final int cancelButton=0x7f07002f;
		public static final int change_language=0x7f07007a;
		public static final int channel_list=0x7f070007;
		public static final int checkServer=0x7f070010;
		public static final int chk1=0x7f070022;
		public static final int chk1_label=0x7f070025;
		public static final int chk2=0x7f070023;
		public static final int chk2_label=0x7f070026;
		public static final int chk3=0x7f070024;
		public static final int chk3_label=0x7f070027;
		public static final int chooseAnAction=0x7f070021;
		public static final int connectButton=0x7f07002e;
		public static final int customTabLayout=0x7f07006b;
		public static final int custom_list_view_row_table_layout=0x7f07000d;
		public static final int custom_list_view_row_table_row=0x7f07000e;
		public static final int custom_menu_item_caption=0x7f070014;
		public static final int custom_menu_item_icon=0x7f070013;
		public static final int custom_menu_table=0x7f070012;
		public static final int custom_notification=0x7f070015;
		public static final int dialog_add_channel=0x7f070019;
		public static final int dialog_input=0x7f07001c;
		public static final int domain_name=0x7f07002d;
		public static final int domain_name_label=0x7f07002c;
		public static final int dtitle=0x7f07001b;
		public static final int dummy=0x7f07005e;
		public static final int favoritelist=0x7f070048;
		public static final int feedlist=0x7f070047;
		public static final int forgot_password_label=0x7f070075;
		public static final int frameLayoutRoot=0x7f07003d;
		public static final int gridview=0x7f070008;
		public static final int header=0x7f07004c;
		public static final int imageViewPauseIndicator=0x7f070041;
		public static final int imageViewPlayIndicator=0x7f07004f;
		public static final int imageViewReplayIndicator=0x7f070050;
		public static final int img=0x7f070011;
		public static final int lay=0x7f070035;
		public static final int lay2=0x7f070034;
		public static final int layoutSubscribe=0x7f070052;
		public static final int layout_Dialog=0x7f070020;
		public static final int layoutwebview=0x7f070046;
		public static final int linearLayoutMediaController=0x7f070040;
		public static final int ll_audio=0x7f07003c;
		public static final int ll_location=0x7f070061;
		public static final int ll_media_taking=0x7f07005a;
		public static final int loading=0x7f070057;
		public static final int location=0x7f070064;
		public static final int locationCapture=0x7f070063;
		public static final int logo=0x7f070058;
		public static final int message=0x7f07002a;
		public static final int name=0x7f070056;
		public static final int no_of_unread=0x7f07000b;
		public static final int no_of_unread_layout=0x7f07000a;
		public static final int notification_image=0x7f070016;
		public static final int notification_text=0x7f070018;
		public static final int notification_title=0x7f070017;
		public static final int notify_domain_name_label=0x7f07001d;
		public static final int notify_label=0x7f070076;
		public static final int okButton=0x7f070077;
		public static final int password_label=0x7f070073;
		public static final int password_text=0x7f070074;
		public static final int picture=0x7f070030;
		public static final int proDialog=0x7f070028;
		public static final int progressBarWait=0x7f07003f;
		public static final int radioAnonymous=0x7f070068;
		public static final int radioGenderGroup=0x7f070067;
		public static final int radioOwner=0x7f070069;
		public static final int remove_img=0x7f070031;
		public static final int reportTime=0x7f070065;
		public static final int report_desc=0x7f070045;
		public static final int report_img=0x7f07003a;
		public static final int report_location=0x7f070038;
		public static final int report_time=0x7f070039;
		public static final int report_title_ktextview=0x7f070037;
		public static final int report_video_webview=0x7f07003b;
		public static final int row_name=0x7f070033;
		public static final int search_topic=0x7f07007c;
		public static final int searcht=0x7f070054;
		public static final int seekBarProgress=0x7f070043;
		public static final int serverAddress=0x7f07000f;
		public static final int serverName=0x7f070036;
		public static final int smg_kh=0x7f070070;
		public static final int splash=0x7f070055;
		public static final int submitButton=0x7f07006a;
		public static final int submitDescription=0x7f070060;
		public static final int submitTitle=0x7f07005f;
		public static final int surfaceViewFrame=0x7f07003e;
		public static final int tabLabel=0x7f07006c;
		public static final int tabLabel_favorite=0x7f07006e;
		public static final int tab_fav=0x7f07006d;
		public static final int tab_no_fav_smg_root=0x7f07006f;
		public static final int textViewLength=0x7f070044;
		public static final int textViewPlayed=0x7f070042;
		public static final int the_menu_change_language=0x7f070004;
		public static final int the_menu_english=0x7f070005;
		public static final int the_menu_khmer=0x7f070006;
		public static final int title=0x7f070009;
		public static final int topic_title=0x7f07000c;
		public static final int url_address=0x7f070032;
		public static final int user_login_label=0x7f070071;
		public static final int user_login_text=0x7f070072;
		public static final int website=0x7f070059;
		public static final int webview=0x7f070078;
		public static final int webview1=0x7f070051;
		public static final int webview_topic_all=0x7f070049;
		public static final int webview_topic_my=0x7f07004a;
	}
	public static final class layout {
		public static final int actionbar_menu_change_language=0x7f030000;
		public static final int actionbar_menu_change_server=0x7f030001;
		public static final int actionbar_menu_change_servers=0x7f030002;
		public static final int activity_main=0x7f030003;
		public static final int channel=0x7f030004;
		public static final int common_header=0x7f030005;
		public static final int custom_list_preference_row=0x7f030006;
		public static final int custom_menu=0x7f030007;
		public static final int custom_menu_item=0x7f030008;
		public static final int custom_notification=0x7f030009;
		public static final int dialog_add_media_url=0x7f03000a;
		public static final int dialog_choose_an_action=0x7f03000b;
		public static final int dialog_choose_an_action_new=0x7f03000c;
		public static final int dialog_loading=0x7f03000d;
		public static final int dialog_simple=0x7f03000e;
		public static final int dialog_yesno=0x7f03000f;
		public static final int domain_name=0x7f030010;
		public static final int gridview_item=0x7f030011;
		public static final int group_row=0x7f030012;
		public static final int list=0x7f030013;
		public static final int list_reports=0x7f030014;
		public static final int list_search_topic=0x7f030015;
		public static final int main=0x7f030016;
		public static final int main_wv=0x7f030017;
		public static final int report_detail=0x7f030018;
		public static final int search_channels=0x7f030019;
		public static final int searchable_text=0x7f03001a;
		public static final int splash_screen=0x7f03001b;
		public static final int submit=0x7f03001c;
		public static final int tab_layout=0x7f03001d;
		public static final int tab_layout_favorite=0x7f03001e;
		public static final int tab_no_fav_smg=0x7f03001f;
		public static final int user_login=0x7f030020;
		public static final int videofullscreen_sample=0x7f030021;
		public static final int webview=0x7f030022;
		public static final int window_title_report_share=0x7f030023;
		public static final int window_title_tap=0x7f030024;
	}
	public static final class raw {
		public static final int public_2014_07_10=0x7f060000;
		public static final int public_2014_07_10_for_source_code=0x7f060001;
	}
	public static final class string {
		public static final int AddReport=0x7f090027;
		public static final int AddToMytopic=0x7f090028;
		public static final int AllTopicsStr=0x7f090029;
		public static final int List=0x7f09003a;
		public static final int ListReport=0x7f090026;
		public static final int Map=0x7f09003b;
		public static final int MyTopicsStr=0x7f09002a;
		public static final int addComment_str=0x7f090049;
		public static final int add_audio_my_file=0x7f090034;
		public static final int add_audio_voice=0x7f090033;
		public static final int add_audio_voice_recorder=0x7f090032;
		public static final int add_fav=0x7f090011;
		public static final int add_fav_msg=0x7f090012;
		public static final int add_media_url=0x7f09002e;
		public static final int add_photo=0x7f090030;
		public static final int add_photo_camera=0x7f09002f;
		public static final int add_photo_gallery=0x7f090031;
		public static final int add_video=0x7f09002c;
		public static final int add_video_camcorder=0x7f09002b;
		public static final int add_video_gallery=0x7f09002d;
		public static final int anonymousStr=0x7f090052;
		public static final int app_name=0x7f090000;
		public static final int app_title=0x7f090002;
		public static final int audio_format=0x7f090038;
		public static final int cancel=0x7f09000c;
		public static final int cancel_btn=0x7f09005f;
		public static final int channel_add_dialog_error_url=0x7f09001b;
		public static final int choose_format_title=0x7f090035;
		public static final int choosing_action=0x7f090066;
		public static final int close=0x7f090004;
		public static final int commentHint_str=0x7f09004b;
		public static final int commentHint_str_required=0x7f090055;
		public static final int commentSubmitted_label=0x7f090054;
		public static final int commentSubmitting_label=0x7f090053;
		public static final int comment_approved_str=0x7f090061;
		public static final int comment_user=0x7f09004c;
		public static final int connect_server=0x7f090067;
		public static final int could_not_been_uploaded_notify=0x7f09005a;
		public static final int ctx_menu_title=0x7f090010;
		public static final int domain_name_str=0x7f090062;
		public static final int downloading=0x7f09000f;
		public static final int enterLocationLabel=0x7f09003f;
		public static final int error=0x7f090006;
		public static final int error_uploaded_notify=0x7f09005b;
		public static final int favorites=0x7f090009;
		public static final int firefox_installation_desc=0x7f090079;
		public static final int firefox_installation_title=0x7f090078;
		public static final int forgot_password_str=0x7f09006f;
		public static final int grid_label=0x7f09004f;
		public static final int has_been_uploaded_notify=0x7f090059;
		public static final int hint_description=0x7f090047;
		public static final int hint_title=0x7f090046;
		public static final int imgDesc=0x7f09001c;
		public static final int inci_comment_label=0x7f09003e;
		public static final int inci_date_label=0x7f090044;
		public static final int inci_location_label=0x7f09003c;
		public static final int inci_verified_label=0x7f09003d;
		public static final int loading=0x7f09000d;
		public static final int loading_text=0x7f090075;
		public static final int location_enter_invalid=0x7f09004d;
		public static final int map_label=0x7f090050;
		public static final int media_add_dialog_url_hint=0x7f09006a;
		public static final int menu_add_server=0x7f090023;
		public static final int menu_change_language=0x7f09001e;
		public static final int menu_language_english=0x7f09001f;
		public static final int menu_language_khmer=0x7f090020;
		public static final int menu_preferences=0x7f090017;
		public static final int menu_settings=0x7f09001d;
		public static final int menu_user_login=0x7f090021;
		public static final int menu_user_logout=0x7f090022;
		public static final int more=0x7f090045;
		public static final int new_item_msg=0x7f090018;
		public static final int new_report=0x7f090058;
		public static final int no=0x7f09000b;
		public static final int noCheckboxSelected=0x7f090068;
		public static final int noNewItem=0x7f090025;
		public static final int noOfReport_str=0x7f09005c;
		public static final int no_connection=0x7f090008;
		public static final int no_fav_msg=0x7f090016;
		public static final int no_location=0x7f090074;
		public static final int no_new_fav_item_msg=0x7f09001a;
		public static final int no_new_item_msg=0x7f090019;
		public static final int notify_domain_name_str=0x7f090063;
		public static final int ok=0x7f090005;
		public static final int password_hint=0x7f09006e;
		public static final int password_str=0x7f09006c;
		public static final int pref_change_language_descr=0x7f090024;
		public static final int pref_name=0x7f090001;
		public static final int readMore_label=0x7f090051;
		public static final int refusedComment_str=0x7f09004a;
		public static final int remove_fav=0x7f090013;
		public static final int remove_fav_confirmation=0x7f090014;
		public static final int remove_fav_msg=0x7f090015;
		public static final int remove_media_question=0x7f090077;
		public static final int remove_media_title=0x7f090076;
		public static final int report_approved_str=0x7f090060;
		public static final int report_label=0x7f09004e;
		public static final int report_no_label=0x7f090056;
		public static final int report_title_notify=0x7f090057;
		public static final int sign_in_btn=0x7f090070;
		public static final int start_recording=0x7f090036;
		public static final int stop_recording=0x7f090037;
		public static final int str_capture_location=0x7f090039;
		public static final int str_wrong_pwd=0x7f09007a;
		public static final int submit_btn=0x7f09005e;
		public static final int submiting_btn=0x7f090065;
		public static final int submitted_as_anonymous=0x7f090072;
		public static final int submitted_as_label=0x7f090071;
		public static final int submitted_as_owner=0x7f090073;
		public static final int text_secure_normal_menu_change_server=0x7f090069;
		public static final int thumbnailLabel_str=0x7f09005d;
		public static final int toggle_btn_label=0x7f090048;
		public static final int updating=0x7f09000e;
		public static final int uploaded_locally=0x7f090040;
		public static final int uploaded_locally_title=0x7f090041;
		public static final int uploaded_to_server=0x7f090042;
		public static final int uploaded_to_server_title=0x7f090043;
		public static final int user_login_hint=0x7f09006d;
		public static final int user_login_str=0x7f09006b;
		public static final int version=0x7f090003;
		public static final int warning=0x7f090007;
		public static final int wrong_domain_name_str=0x7f090064;
		public static final int yes=0x7f09000a;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f0a001a;
		public static final int ButtonSubmitReport=0x7f0a0017;
		public static final int CustomTheme=0x7f0a0014;
		public static final int CustomWindowTitleBackground=0x7f0a0013;
		public static final int FullHeightDialog=0x7f0a0015;
		public static final int MyCustomProgressStyle=0x7f0a0016;
		public static final int NotificationText=0x7f0a0018;
		public static final int NotificationTitle=0x7f0a0019;
		public static final int item_common_channel=0x7f0a0002;
		public static final int item_common_fav_icon=0x7f0a0004;
		public static final int item_common_pubdate=0x7f0a0003;
		public static final int item_common_text=0x7f0a0000;
		public static final int item_common_title=0x7f0a0001;
		public static final int item_notselected_favorite_channel=0x7f0a0009;
		public static final int item_notselected_favorite_title=0x7f0a0007;
		public static final int item_notselected_pubdate=0x7f0a000b;
		public static final int item_notselected_title=0x7f0a0005;
		public static final int item_selected_favorite_channel=0x7f0a000a;
		public static final int item_selected_favorite_title=0x7f0a0008;
		public static final int item_selected_pubdate=0x7f0a000c;
		public static final int item_selected_title=0x7f0a0006;
		public static final int item_view_channel=0x7f0a0010;
		public static final int item_view_common_padding=0x7f0a000d;
		public static final int item_view_content=0x7f0a0012;
		public static final int item_view_pubdate=0x7f0a0011;
		public static final int item_view_subtitle_text=0x7f0a000f;
		public static final int item_view_title=0x7f0a000e;
	}
	public static final class styleable {
		/** Attributes that can be used with a com_google_ads_AdView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_google_ads_AdView_adSize dorvato.app:adSize}</code></td><td></td></tr>
           <tr><td><code>{@link #com_google_ads_AdView_adUnitId dorvato.app:adUnitId}</code></td><td></td></tr>
           </table>
           @see #com_google_ads_AdView_adSize
@see #com_google_ads_AdView_adUnitId
         */
		public static final int[] com_google_ads_AdView = {
			0x7f010000, 0x7f010001
		};
		/**
          <p>This symbol is the offset where the adSize
          attribute's value can be found in the {@link #com_google_ads_AdView} array.
        */
		public static final int com_google_ads_AdView_adSize = 0;
		/**
          <p>This symbol is the offset where the adUnitId
          attribute's value can be found in the {@link #com_google_ads_AdView} array.
        */
		public static final int com_google_ads_AdView_adUnitId = 1;
	};
	public static final class xml {
		public static final int preferences=0x7f050000;
	}
};
