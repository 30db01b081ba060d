/*
 * Mirrors the R.id entries the screens use as public static ints, in case-insensitive alphabetic
 * order with underscores sorting before letters. Each field is set when the class first loads, and
 * screens pass it to findViewById on a layout inflated through LayoutIds. R.id is one namespace
 * shared by all layouts, so one field can match a view in several layouts. The lookup returns the
 * match inside whichever view tree it is called on, or null if that tree has none.
 */
package app.order;

import ir.jaldafen.followerbegir.R;

/**
 * View ids as mutable static ints, each taken from R.id under the same name.
 */
public abstract class ViewIds
{
	/**
	 * Not final, so each read fetches the current value at run time instead of a number inlined at
	 * compile time. A reassignment here changes every later lookup that goes through it.
	 */
	public static int aboutDescriptionText=R.id.aboutDescriptionText;
	
	public static int aboutFooterText=R.id.aboutFooterText;
	
	public static int aboutHintText=R.id.aboutHintText;
	
	public static int aboutLabelText=R.id.aboutLabelText;
	
	public static int aboutMenuItem=R.id.aboutMenuItem;
	
	/**
	 * aboutMenuItem and aboutMenuItem2 are separate ids, so a layout can hold both views, and each
	 * needs its own lookup.
	 */
	public static int aboutMenuItem2=R.id.aboutMenuItem2;
	
	public static int aboutNoteText=R.id.aboutNoteText;
	
	public static int aboutTitleText=R.id.aboutTitleText;
	
	public static int accountActionsLayout=R.id.accountActionsLayout;
	
	/**
	 * Sorting ignores case, which is why accountsList comes before accountStatus.
	 */
	public static int accountsList=R.id.accountsList;
	
	public static int accountsMenuItem=R.id.accountsMenuItem;
	
	public static int accountStatus=R.id.accountStatus;
	
	public static int accountStatusInfo=R.id.accountStatusInfo;
	
	public static int action_text=R.id.action_text;
	
	public static int amount_input=R.id.amount_input;
	
	public static int arrowLayout=R.id.arrowLayout;
	
	public static int avatarImage=R.id.avatarImage;
	
	public static int avatarProgress=R.id.avatarProgress;
	
	public static int backButton=R.id.backButton;
	
	public static int balanceText=R.id.balanceText;
	
	public static int bannerText=R.id.bannerText;
	
	/**
	 * btn_buy, buy_button and buyButton are three distinct ids. Using the wrong one finds nothing,
	 * or finds a different view in a layout that has more than one of them.
	 */
	public static int btn_buy=R.id.btn_buy;
	
	public static int buttonLayout=R.id.buttonLayout;
	
	public static int buy_button=R.id.buy_button;
	
	public static int buy_layout=R.id.buy_layout;
	
	public static int buy_progress=R.id.buy_progress;
	
	public static int buyButton=R.id.buyButton;
	
	public static int buyButtonText=R.id.buyButtonText;
	
	public static int buyCoinMenuItem=R.id.buyCoinMenuItem;
	
	public static int buyCoinTab=R.id.buyCoinTab;
	
	public static int buyLogLabel=R.id.buyLogLabel;
	
	public static int buyLogList=R.id.buyLogList;
	
	public static int buyLogLoading=R.id.buyLogLoading;
	
	public static int buyLogTab=R.id.buyLogTab;
	
	public static int buyLogTitle=R.id.buyLogTitle;
	
	public static int change_user_button=R.id.change_user_button;
	
	public static int changeUserMenuItem=R.id.changeUserMenuItem;
	
	public static int changeUserTitleText=R.id.changeUserTitleText;
	
	public static int closeWebViewButton=R.id.closeWebViewButton;
	
	public static int cmbegirLayout=R.id.cmbegirLayout;
	
	public static int codeLabel=R.id.codeLabel;
	
	public static int coin_list_layout=R.id.coin_list_layout;
	
	public static int coinBar=R.id.coinBar;
	
	public static int coinCountText=R.id.coinCountText;
	
	public static int coinCountView=R.id.coinCountView;
	
	public static int coinFooterText=R.id.coinFooterText;
	
	public static int coinIconImage=R.id.coinIconImage;
	
	public static int coinLoading=R.id.coinLoading;
	
	public static int coinPanel=R.id.coinPanel;
	
	public static int coinsText=R.id.coinsText;
	
	public static int coinTab=R.id.coinTab;
	
	public static int commentMenuItem=R.id.commentMenuItem;
	
	public static int contactLoadingLayout=R.id.contactLoadingLayout;
	
	public static int contactMenuItem=R.id.contactMenuItem;
	
	public static int contactTitleText=R.id.contactTitleText;
	
	public static int contentContainer=R.id.contentContainer;
	
	/**
	 * count_text and countLabel are unrelated ids despite the shared word; a snake_case spelling
	 * never aliases a camelCase one.
	 */
	public static int count_text=R.id.count_text;
	
	public static int countLabel=R.id.countLabel;
	
	public static int currentAccountLayout=R.id.currentAccountLayout;
	
	public static int currentUsernameText=R.id.currentUsernameText;
	
	public static int daily_noti_check=R.id.daily_noti_check;
	
	public static int daily_noti_label=R.id.daily_noti_label;
	
	public static int dataRow=R.id.dataRow;
	
	public static int dateLabel=R.id.dateLabel;
	
	public static int dayLayout=R.id.dayLayout;
	
	public static int deliveryAddressLayout=R.id.deliveryAddressLayout;
	
	public static int deliveryDetailLayout=R.id.deliveryDetailLayout;
	
	public static int descriptionText=R.id.descriptionText;
	
	public static int detailsEnd=R.id.detailsEnd;
	
	public static int detailsStart=R.id.detailsStart;
	
	public static int directionArrow=R.id.directionArrow;
	
	public static int directionText=R.id.directionText;
	
	public static int disabledLayout=R.id.disabledLayout;
	
	public static int discount_label=R.id.discount_label;
	
	public static int discount_subtitle=R.id.discount_subtitle;
	
	public static int discount_title=R.id.discount_title;
	
	public static int drawerLayout=R.id.drawerLayout;
	
	public static int email_button=R.id.email_button;
	
	public static int email_code_input=R.id.email_code_input;
	
	public static int email_input=R.id.email_input;
	
	public static int emailHelpLink=R.id.emailHelpLink;
	
	public static int emailMenuItem=R.id.emailMenuItem;
	
	public static int emailSection=R.id.emailSection;
	
	public static int emptyLayout=R.id.emptyLayout;
	
	public static int emptyListLayout=R.id.emptyListLayout;
	
	public static int emptyView=R.id.emptyView;
	
	public static int extra_bar_layout=R.id.extra_bar_layout;
	
	public static int extra_panel=R.id.extra_panel;
	
	public static int extraHeaderView=R.id.extraHeaderView;
	
	public static int fee_button=R.id.fee_button;
	
	public static int fee_label_text=R.id.fee_label_text;
	
	public static int fee_text=R.id.fee_text;
	
	public static int flagActions=R.id.flagActions;
	
	public static int flagLayout=R.id.flagLayout;
	
	public static int flagNotice=R.id.flagNotice;
	
	public static int followButton=R.id.followButton;
	
	public static int followerIconImage=R.id.followerIconImage;
	
	public static int followerLoading=R.id.followerLoading;
	
	public static int followerLogTab=R.id.followerLogTab;
	
	public static int followerLogTitle=R.id.followerLogTitle;
	
	public static int followersList=R.id.followersList;
	
	public static int followerTab=R.id.followerTab;
	
	/**
	 * footer_row and footerRow are separate ids, as are footer_text and footerText below.
	 * Underscores sort before letters, so the snake_case id of each pair comes first.
	 */
	public static int footer_row=R.id.footer_row;
	
	public static int footer_text=R.id.footer_text;
	
	public static int footerPanel=R.id.footerPanel;
	
	public static int footerRow=R.id.footerRow;
	
	public static int footerText=R.id.footerText;
	
	public static int fullNameText=R.id.fullNameText;
	
	public static int getCoinsHint=R.id.getCoinsHint;
	
	public static int getCoinsTitle=R.id.getCoinsTitle;
	
	public static int getFollowerButton=R.id.getFollowerButton;
	
	public static int getFollowerMenuItem=R.id.getFollowerMenuItem;
	
	public static int giftView=R.id.giftView;
	
	public static int gotCount=R.id.gotCount;
	
	public static int gotLabel=R.id.gotLabel;
	
	public static int header_label_text=R.id.header_label_text;
	
	public static int header_row=R.id.header_row;
	
	public static int headerIcon=R.id.headerIcon;
	
	public static int headerPanel=R.id.headerPanel;
	
	public static int headerSection=R.id.headerSection;
	
	public static int headerText=R.id.headerText;
	
	public static int headerTitle=R.id.headerTitle;
	
	public static int headingText=R.id.headingText;
	
	public static int help_text=R.id.help_text;
	
	public static int helpMenuItem=R.id.helpMenuItem;
	
	public static int helpTab=R.id.helpTab;
	
	public static int hiddenLayout=R.id.hiddenLayout;
	
	public static int images_check=R.id.images_check;
	
	public static int images_label=R.id.images_label;
	
	public static int info_loading_layout=R.id.info_loading_layout;
	
	public static int instagramLayout=R.id.instagramLayout;
	
	public static int instagramTitleText=R.id.instagramTitleText;
	
	public static int instaMenuItem=R.id.instaMenuItem;
	
	public static int instastarLayout=R.id.instastarLayout;
	
	public static int item_row=R.id.item_row;
	
	public static int labelText=R.id.labelText;
	
	public static int lastErrorText=R.id.lastErrorText;
	
	public static int likebegirLayout=R.id.likebegirLayout;
	
	public static int limitedHeader=R.id.limitedHeader;
	
	public static int linkTitleText=R.id.linkTitleText;
	
	public static int listPanel=R.id.listPanel;
	
	public static int loadingLayout=R.id.loadingLayout;
	
	public static int log_container=R.id.log_container;
	
	public static int log_heading=R.id.log_heading;
	
	public static int log_price=R.id.log_price;
	
	public static int log_result=R.id.log_result;
	
	public static int log_time=R.id.log_time;
	
	public static int log_title=R.id.log_title;
	
	public static int log_username=R.id.log_username;
	
	public static int logBuyCoinLayout=R.id.logBuyCoinLayout;
	
	public static int logGetFollowerMenuItem=R.id.logGetFollowerMenuItem;
	
	public static int loginButton=R.id.loginButton;
	
	public static int loginHeaderLayout=R.id.loginHeaderLayout;
	
	public static int loginHintText=R.id.loginHintText;
	
	public static int loginPasswordInput=R.id.loginPasswordInput;
	
	public static int loginProgress=R.id.loginProgress;
	
	public static int loginUsernameInput=R.id.loginUsernameInput;
	
	public static int logoutMenuItem=R.id.logoutMenuItem;
	
	public static int logRowDetail=R.id.logRowDetail;
	
	public static int logRowTitle=R.id.logRowTitle;
	
	public static int mailMenuItem=R.id.mailMenuItem;
	
	public static int mainLayout=R.id.mainLayout;
	
	public static int menuButton=R.id.menuButton;
	
	/**
	 * menuLabel1 to menuLabel17 sort as text, not as numbers. So menuLabel10 to menuLabel17 come
	 * right after menuLabel1, and menuLabel2 follows them.
	 */
	public static int menuLabel1=R.id.menuLabel1;
	
	public static int menuLabel10=R.id.menuLabel10;
	
	public static int menuLabel11=R.id.menuLabel11;
	
	public static int menuLabel12=R.id.menuLabel12;
	
	public static int menuLabel13=R.id.menuLabel13;
	
	public static int menuLabel14=R.id.menuLabel14;
	
	public static int menuLabel15=R.id.menuLabel15;
	
	public static int menuLabel16=R.id.menuLabel16;
	
	public static int menuLabel17=R.id.menuLabel17;
	
	public static int menuLabel2=R.id.menuLabel2;
	
	public static int menuLabel3=R.id.menuLabel3;
	
	public static int menuLabel4=R.id.menuLabel4;
	
	public static int menuLabel5=R.id.menuLabel5;
	
	public static int menuLabel6=R.id.menuLabel6;
	
	public static int menuLabel7=R.id.menuLabel7;
	
	public static int menuLabel8=R.id.menuLabel8;
	
	public static int menuLabel9=R.id.menuLabel9;
	
	public static int messageDivider=R.id.messageDivider;
	
	public static int messageLayout=R.id.messageLayout;
	
	public static int messageText=R.id.messageText;
	
	/**
	 * move_coin_menu_item and moveCoinMenuItem are two ids, so a layout that defines only one
	 * returns null when looked up by the other.
	 */
	public static int move_coin_menu_item=R.id.move_coin_menu_item;
	
	public static int moveCoinButton=R.id.moveCoinButton;
	
	public static int moveCoinIcon=R.id.moveCoinIcon;
	
	public static int moveCoinMenuItem=R.id.moveCoinMenuItem;
	
	public static int moveCoinTab=R.id.moveCoinTab;
	
	public static int newOrderButton=R.id.newOrderButton;
	
	public static int noOfferText=R.id.noOfferText;
	
	public static int noteText=R.id.noteText;
	
	public static int notice_text=R.id.notice_text;
	
	public static int offerLayout=R.id.offerLayout;
	
	public static int offerReward=R.id.offerReward;
	
	public static int offerUsername=R.id.offerUsername;
	
	public static int old_count_text=R.id.old_count_text;
	
	public static int old_order_text=R.id.old_order_text;
	
	public static int order_text=R.id.order_text;
	
	public static int orderCode=R.id.orderCode;
	
	public static int orderContainer=R.id.orderContainer;
	
	public static int orderCount=R.id.orderCount;
	
	public static int orderDate=R.id.orderDate;
	
	public static int orderFooterText=R.id.orderFooterText;
	
	public static int orderListView=R.id.orderListView;
	
	public static int orderLogButton=R.id.orderLogButton;
	
	public static int orderLogLabel=R.id.orderLogLabel;
	
	public static int orderMainIcon=R.id.orderMainIcon;
	
	public static int orderMainMenuItem=R.id.orderMainMenuItem;
	
	public static int orderMessage=R.id.orderMessage;
	
	public static int orderNote=R.id.orderNote;
	
	public static int orderOtherIcon=R.id.orderOtherIcon;
	
	public static int orderOtherMenuItem=R.id.orderOtherMenuItem;
	
	public static int orderPageLabel=R.id.orderPageLabel;
	
	public static int orderPrice=R.id.orderPrice;
	
	public static int orderStatus=R.id.orderStatus;
	
	public static int orderTarget=R.id.orderTarget;
	
	/**
	 * This shares its name with AppFonts.orderType, but that field is a String of order data and
	 * this one is a view id; the two are unrelated.
	 */
	public static int orderType=R.id.orderType;
	
	public static int orderTypeIcon=R.id.orderTypeIcon;
	
	public static int orderTypeImage=R.id.orderTypeImage;
	
	public static int orderTypeTitle=R.id.orderTypeTitle;
	
	public static int otherAppsTitleText=R.id.otherAppsTitleText;
	
	public static int overlay=R.id.overlay;
	
	public static int overlayTarget=R.id.overlayTarget;
	
	public static int ozvbegirLayout=R.id.ozvbegirLayout;
	
	public static int ozvMenuItem=R.id.ozvMenuItem;
	
	/**
	 * page_title and pageTitle are separate ids that resolve to different views.
	 */
	public static int page_title=R.id.page_title;
	
	public static int pageLinkLayout=R.id.pageLinkLayout;
	
	public static int pageLinkText=R.id.pageLinkText;
	
	public static int pageTitle=R.id.pageTitle;
	
	public static int paymentLayout=R.id.paymentLayout;
	
	public static int pb_loading=R.id.pb_loading;
	
	public static int phoneHint=R.id.phoneHint;
	
	public static int phoneInput=R.id.phoneInput;
	
	public static int phoneLabel=R.id.phoneLabel;
	
	/**
	 * popup_anchor and popupAnchor are different ids. The popup ids that follow share a prefix,
	 * but each one still needs its own lookup.
	 */
	public static int popup_anchor=R.id.popup_anchor;
	
	public static int popupAccent=R.id.popupAccent;
	
	public static int popupAnchor=R.id.popupAnchor;
	
	public static int popupBackground=R.id.popupBackground;
	
	public static int popupButton=R.id.popupButton;
	
	public static int popupButtonPrimary=R.id.popupButtonPrimary;
	
	public static int popupButtonSecondary=R.id.popupButtonSecondary;
	
	public static int popupButtonTertiary=R.id.popupButtonTertiary;
	
	public static int popupCloseIcon=R.id.popupCloseIcon;
	
	public static int popupCloseText=R.id.popupCloseText;
	
	public static int popupHeader=R.id.popupHeader;
	
	public static int popupMessage=R.id.popupMessage;
	
	public static int popupMessageLayout=R.id.popupMessageLayout;
	
	public static int popupTitle=R.id.popupTitle;
	
	public static int popupTitleLayout=R.id.popupTitleLayout;
	
	/**
	 * price_text, priceLabel and priceText are three ids. priceLabel sorts between the other two
	 * because '_' comes before 'L' and case is ignored.
	 */
	public static int price_text=R.id.price_text;
	
	public static int priceLabel=R.id.priceLabel;
	
	public static int priceText=R.id.priceText;
	
	public static int productList=R.id.productList;
	
	public static int profileImage=R.id.profileImage;
	
	public static int profileInfoLayout=R.id.profileInfoLayout;
	
	public static int profileLayout=R.id.profileLayout;
	
	/**
	 * progress_layout and progressLayout are separate ids, so check which spelling the inflated
	 * layout uses.
	 */
	public static int progress_layout=R.id.progress_layout;
	
	public static int progressLayout=R.id.progressLayout;
	
	public static int recheckButton=R.id.recheckButton;
	
	public static int remainCount=R.id.remainCount;
	
	public static int remainLabel=R.id.remainLabel;
	
	public static int requestCount=R.id.requestCount;
	
	public static int requestLabel=R.id.requestLabel;
	
	/**
	 * root_layout, root_view, rootLayout and rootView are four separate ids, so a root lookup must
	 * use the exact spelling found in its layout.
	 */
	public static int root_layout=R.id.root_layout;
	
	public static int root_view=R.id.root_view;
	
	public static int rootLayout=R.id.rootLayout;
	
	public static int rootView=R.id.rootView;
	
	public static int row_footer=R.id.row_footer;
	
	public static int row_header=R.id.row_header;
	
	public static int row_package=R.id.row_package;
	
	public static int rulesCheckBox=R.id.rulesCheckBox;
	
	public static int scheduleTab=R.id.scheduleTab;
	
	public static int second_screen_card=R.id.second_screen_card;
	
	public static int sessionIcon=R.id.sessionIcon;
	
	public static int sessionMenuItem=R.id.sessionMenuItem;
	
	public static int sessionSection=R.id.sessionSection;
	
	public static int settings_header=R.id.settings_header;
	
	public static int settings_subheader=R.id.settings_subheader;
	
	public static int settings_tab=R.id.settings_tab;
	
	public static int settingsMenuItem=R.id.settingsMenuItem;
	
	public static int skipButton=R.id.skipButton;
	
	public static int socialLinksLayout=R.id.socialLinksLayout;
	
	public static int statsHint=R.id.statsHint;
	
	public static int statsLabel=R.id.statsLabel;
	
	public static int status_image=R.id.status_image;
	
	public static int status_label_text=R.id.status_label_text;
	
	public static int status_layout=R.id.status_layout;
	
	public static int status_text=R.id.status_text;
	
	public static int statusLabel=R.id.statusLabel;
	
	public static int statusTitle=R.id.statusTitle;
	
	public static int storyContinue=R.id.storyContinue;
	
	public static int storyEmpty=R.id.storyEmpty;
	
	public static int storyList=R.id.storyList;
	
	public static int storyLoading=R.id.storyLoading;
	
	public static int storyTitle=R.id.storyTitle;
	
	public static int submitButton=R.id.submitButton;
	
	public static int submitLayout=R.id.submitLayout;
	
	public static int submitText=R.id.submitText;
	
	public static int supportButton=R.id.supportButton;
	
	public static int switchTypeLayout=R.id.switchTypeLayout;
	
	public static int switchTypeText=R.id.switchTypeText;
	
	/**
	 * tabOne and tabTwo ids come as matching sets of button, indicator and title-text ids, one set
	 * for each tab.
	 */
	public static int tabOneButton=R.id.tabOneButton;
	
	public static int tabOneIndicator=R.id.tabOneIndicator;
	
	public static int tabOneTitleText=R.id.tabOneTitleText;
	
	public static int tabsDivider=R.id.tabsDivider;
	
	public static int tabsLayout=R.id.tabsLayout;
	
	public static int tabTwoButton=R.id.tabTwoButton;
	
	public static int tabTwoIndicator=R.id.tabTwoIndicator;
	
	public static int tabTwoTitleText=R.id.tabTwoTitleText;
	
	public static int targetLabel=R.id.targetLabel;
	
	public static int tel_button=R.id.tel_button;
	
	public static int tel_code_input=R.id.tel_code_input;
	
	public static int tel_hint_text=R.id.tel_hint_text;
	
	public static int tel_input=R.id.tel_input;
	
	public static int telegramLayout=R.id.telegramLayout;
	
	public static int termsAcceptButton=R.id.termsAcceptButton;
	
	public static int termsCheckBox=R.id.termsCheckBox;
	
	public static int termsCheckLabel=R.id.termsCheckLabel;
	
	public static int termsMessageText=R.id.termsMessageText;
	
	public static int termsText=R.id.termsText;
	
	public static int termsTitleText=R.id.termsTitleText;
	
	public static int titleText=R.id.titleText;
	
	public static int titleUsername=R.id.titleUsername;
	
	public static int toolbarExtraLayout=R.id.toolbarExtraLayout;
	
	/**
	 * The transfer_ ids sort before transferable_coins_text and the camelCase transfer ids because
	 * '_' comes before any letter.
	 */
	public static int transfer_button=R.id.transfer_button;
	
	public static int transfer_progress_layout=R.id.transfer_progress_layout;
	
	public static int transfer_title_text=R.id.transfer_title_text;
	
	public static int transferable_coins_text=R.id.transferable_coins_text;
	
	public static int transferDay=R.id.transferDay;
	
	public static int transferLabelText=R.id.transferLabelText;
	
	public static int transferListView=R.id.transferListView;
	
	public static int transferLoadingLayout=R.id.transferLoadingLayout;
	
	public static int transferText=R.id.transferText;
	
	public static int transferTime=R.id.transferTime;
	
	public static int transferTitleText=R.id.transferTitleText;
	
	public static int txt_amount=R.id.txt_amount;
	
	public static int txt_footer_help=R.id.txt_footer_help;
	
	public static int txt_header_badge=R.id.txt_header_badge;
	
	public static int txt_header_subtitle=R.id.txt_header_subtitle;
	
	public static int txt_header_title=R.id.txt_header_title;
	
	public static int txt_old_amount=R.id.txt_old_amount;
	
	public static int typeLabel=R.id.typeLabel;
	
	public static int userEmailText=R.id.userEmailText;
	
	/**
	 * username_input, username_label and username_text each have a camelCase twin below:
	 * usernameInput, usernameLabel and usernameText. All six are separate ids.
	 */
	public static int username_input=R.id.username_input;
	
	public static int username_label=R.id.username_label;
	
	public static int username_text=R.id.username_text;
	
	public static int usernameHint=R.id.usernameHint;
	
	public static int usernameInput=R.id.usernameInput;
	
	public static int usernameLabel=R.id.usernameLabel;
	
	public static int usernameText=R.id.usernameText;
	
	public static int webMenuItem=R.id.webMenuItem;
	
	public static int websiteLayout=R.id.websiteLayout;
	
	public static int websiteMenuItem=R.id.websiteMenuItem;
	
	/**
	 * webViewContainer follows webView only because it is the longer name with the same start; it
	 * is a separate id.
	 */
	public static int webView=R.id.webView;
	
	public static int webViewContainer=R.id.webViewContainer;
}
