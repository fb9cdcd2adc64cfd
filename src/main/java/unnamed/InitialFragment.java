/*
 * Builds the app's start screen: a grid of puzzle packs aggregated from the local crossword table,
 * a card that resumes the most recently opened unfinished puzzle, a side menu, a language picker
 * and an ad or cross-promo slot. onCreateView finds the views, fills the pack list and resume card
 * from the database, builds the menu and schedules the rate-me button. Language changes, tab
 * clicks and purchase updates later re-run parts of that setup. Both database queries filter by
 * the language stored in AppPreferences, so that value must be saved before they run. Remove-ads
 * ownership is checked again at each ad or promo step.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.solsavel.cw.crossword.CrosswordParentActivity;
import com.solsavel.cw.crossword.MainActivity;
import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkButtonBuilder;
import com.wordgames.crossword.crossword100.game.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class InitialFragment extends BaseFragment implements PackListAdapter.PackClickListener {
	public static final String TAG = "IAB_IAP_TAG";

	/**
	 * Static, so it outlives this fragment instance and keeps the tutorial from showing twice in
	 * one process even if the stored preference is not yet read back.
	 */
	public static boolean showcaseShown = false;
	/**
	 * Shared by the layout manager and the spacing decoration in setupPackList; at its value of 1
	 * the pack grid is a single column.
	 */
	public static int spanCount = 1;
	public ProgressBar progressBar = null;
	public ImageView languageButton = null;

	public PackListAdapter packAdapter = null;
	public RecyclerView packList = null;
	public LinearLayout packSpinnerLayout = null;
	public LinearLayout noItemsLayout = null;
	public PopupHelper sideMenu = null;
	public LinearLayout adContainer = null;

	/**
	 * Set once the spark button is built; animateRateButton only pulses while it is true.
	 */
	public boolean rateMeAnimating = false;
	public SparkButton rateSparkButton = null;
	public View rateNoAnimButton = null;
	public Handler handler = null;
	/**
	 * Counts rate-button pulses for this instance; animateRateButton stops rescheduling once it
	 * reaches 4.
	 */
	public int pulseCount = 0;
	public ShowcaseView showcaseView = null;

	public final PopupWindow languagePopup = null;

	public static InitialFragment newInstance() {
		return new InitialFragment();
	}

	/**
	 * Filled by loadResumeGame from the most recently accessed row and read by openResumeLastGame;
	 * resumeId of 0 means there is nothing to resume.
	 */
	public String resumePackName;
	public int resumePackId, resumeProgress, resumeId;
	public String resumeGridType, resumePuzzleName;
	public View resumeLastGameView = null;

	public PieGraph pieGraph = null;
	public TextView resumePackNameText = null;
	public TextView resumePuzzleNameText = null;
	/**
	 * Localized names for the two daily pack types, loaded lazily on the first getPackName call
	 * and reused for every row after that.
	 */
	public String dailyPackName = null, dailyArchiveName = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The views below must be looked up before setupPackList and loadResumeGame run, because
		// both write to them directly.
		rootView = inflater.inflate(R.layout.activity_main_fragment_initial, container, false);
		activity = (CrosswordParentActivity) getLifecycleActivity();
		activity.setCurrentFragment(this);

		progressBar = rootView.findViewById(R.id.dowloadProgressBar);

		packList = rootView.findViewById(R.id.recyclerView);

		pieGraph = rootView.findViewById(R.id.resume_last_game_graph);
		resumePackNameText = rootView.findViewById(R.id.resume_last_game_pack_name);
		resumePuzzleNameText = rootView.findViewById(R.id.resume_last_game_puzzle_name);
		resumeLastGameView = rootView.findViewById(R.id.resume_last_game);
		resumeLastGameView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InitialFragment.this.openResumeLastGame(v);
			}
		});
		// updateListVisibility reads this spinner's visibility, so it must be assigned before
		// setupPackList calls that method.
		packSpinnerLayout  = rootView.findViewById(R.id.listViewProgressSpinner);
		noItemsLayout = rootView.findViewById(R.id.listViewNoItemsAvailable);

		String[] packTypes = getPackTypes();
		setupPackList();
		loadResumeGame(packTypes);

		activity.onFragmentShown(FragmentTypes.INITIAL, null, null);

		// The side menu must exist before addPolicyMenuItem runs and before the cross-promo
		// callback from configCrossPromotion adds items to it.
		sideMenu = new PopupHelper(activity, activity.getString(com.wang.avi.R.string.app_name), String.format("v%s", AppUtils.getVersionName(activity)), R.mipmap.ic_launcher, rootView.findViewById(R.id.main_fragment_container), (PopupHelper.Listener) activity, rootView.findViewById(R.id.actionbar_menu_icon));

		sideMenu.addSection("sectionInit" ,1, false, true);
		sideMenu.addSection(activity.getString(R.string.menu_group_main), 2, true, true);
		// The other-apps section is only created when remove-ads is not owned;
		// configCrossPromotion fills it later and onIabUpdated hides it after a purchase.
		if (!AppPreferences.getInstance(activity).hasRemoveAds()) {
			Bundle bundle = new Bundle(); bundle.putString("item", "menu_crosspromotion"); bundle.putString("reason", "remove_ads_bought"); activity.getAnalytics().logEvent(AnalyticsEvents.CROSS_PROMO, bundle);
			sideMenu.addSection(activity.getString(R.string.menu_group_other_apps), 3, true, false);
		}
		sideMenu.addSection("sectionFinal", 4, false, true);
		sideMenu.addItem(R.drawable.ic_menus_star_rate_white, "sectionInit", activity.getString(R.string.menu_button_rateme), 1, true);
		sideMenu.addItem(R.drawable.ic_menus_replay_white, activity.getString(R.string.menu_group_main), activity.getString(R.string.menu_reset_all_grids), 1, true);
		sideMenu.addItem(0, activity.getString(R.string.menu_group_main), activity.getString(R.string.menu_preferences), 2, true);
		addPolicyMenuItem();
		sideMenu.addItem(R.drawable.ic_menus_exit_to_app_white, "sectionFinal", activity.getString(R.string.menu_button_exit), 2, true);


		// Tapping the puzzle tab selects tab 1, refreshes the tab states and reloads the pack list
		// from the database.
		AppUtils.setTabClickListener((ViewGroup) rootView.getRootView(), "puzzle_tab", new View.OnClickListener() {
			public void onClick(View v) {
				MainActivity.selectPuzzleTab(activity, 1, rootView, v);
				MainActivity.updatePuzzleTabs(activity, 1, rootView);
				refreshPacks();
			}
		});
		languageButton = rootView.findViewById(R.id.bt_change_language);
		languageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle(); bundle.putString("language", AppUtils.getDeviceLanguage()); bundle.putString("item", "top_buttom_click"); activity.getAnalytics().logEvent(AnalyticsEvents.LANGUAGE_CLICK, bundle);
				showLanguagePopup();
			}
		});

		// Runs before showTutorial, which only targets the language button while it is visible;
		// with one configured language the button is hidden and no tutorial appears.
		updateLanguageButtonVisibility(null);

		configCrossPromotion();
		loadAdBanner();

		hideProgressBar();

		MainActivity.updatePuzzleTabs(activity, 1, rootView);

		showTutorial();

		rootView.findViewById(R.id.top_button_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle(); bundle.putString("language", AppUtils.getDeviceLanguage()); bundle.putString("item", "top_buttom"); activity.getAnalytics().logEvent(AnalyticsEvents.SHARE, bundle);
				AppUtils.shareText(activity, activity.getString(R.string.share_game_text)+
						"\n\n\n"+ AppLinks.getInstance().getLink(activity, "share_app"), activity.getString(R.string.share_game_subject));
			}
		});

		// Posted so the spark button is built after this method has returned the root view, rather
		// than during inflation.
		rootView.post(new Runnable() {
			@Override
			public void run() {
				showRateMeButton();
			}
		});
		return rootView;
	}


	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}


	/**
	 * The adapter is filled right away with a synchronous database read. Any later reload goes
	 * through refreshPacks, which reuses this adapter and replaces only its items.
	 */
	public void setupPackList() {
		int spacing = getResources().getDimensionPixelSize(R.dimen.grid_item_padding);
		GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);
		packAdapter = new PackListAdapter(R.layout.item_grid_pack_list, 1, loadPackItems(getPackTypes()), activity, this);
		packList.setAdapter(packAdapter);
		packList.setLayoutManager(layoutManager);
		packList.addItemDecoration(new PackListAdapter.GridSpacingDecoration(spanCount, spacing, false));
		updateListVisibility();
	}

	/**
	 * Reloads every pack from the database under the current language. The spinner is hidden
	 * before updateListVisibility runs, so an empty result shows the no-items layout instead of a
	 * spinner.
	 */
	public void refreshPacks() {
		packAdapter.setItems(loadPackItems(getPackTypes()));
		packAdapter.notifyChanged();
		packSpinnerLayout.setVisibility(View.GONE);
		updateListVisibility();
	}

	/**
	 * The empty-state layout appears only when the spinner is not visible and the adapter holds
	 * zero items. While the spinner shows, the list stays visible even if it is empty.
	 */
	public void updateListVisibility() {
		boolean noItems = false;
		if (packSpinnerLayout.getVisibility() != View.VISIBLE && packAdapter.getItemCount() <= 0) {
			noItems = true;
			packList.setVisibility(View.GONE);
		} else {
			packList.setVisibility(View.VISIBLE);
		}
		noItemsLayout.setVisibility(noItems ? View.VISIBLE : View.GONE);
	}

	private void openCrossPromoApp(View view) {
		// The package name comes from the view's tag, set in loadAdBanner to the chosen
		// cross-promo app.
		String packageName = (String) view.getTag();
		CrossPromotion.launchApp(activity, packageName, true, CrossPromotion.isAppInstalled(activity, packageName));
	}
 
	/**
	 * Takes one of three paths. If remove-ads is owned, the slot is hidden. If a cross-promo app
	 * is available, its tab is shown and the banner slot is hidden. Otherwise a banner is
	 * requested, and the slot is hidden when loadBanner returns false.
	 */
	public void loadAdBanner() {
		adContainer = rootView.findViewById(R.id.adViewContainer);
		if (AppPreferences.getInstance(activity).hasRemoveAds()) {
			Log.d(TAG, "loadBannerOrAppOfTheDay not loading");
			adContainer.setVisibility(View.GONE);
			Bundle bundle = new Bundle(); bundle.putString("item", "app_of_the_day"); bundle.putString("reason", "remove_ads_bought"); activity.getAnalytics().logEvent(AnalyticsEvents.CROSS_PROMO, bundle);
		} else {
			Log.d("aaaaaa2", "1");
			if (CrossPromotion.isCrossPromoAvailable(activity)) {
				Log.d("aaaaaa2", "2");
				CrossPromoData.CrossPromoApp crossPromoApp = CrossPromotion.getCrossPromoApp(activity);

				ViewGroup crosspromoTab = rootView.findViewById(R.id.crosspomotion_initial_fragment);
				crosspromoTab.setTag(crossPromoApp.packageName);

				((TextView) crosspromoTab.findViewById(R.id.crosspomotion_initial_fragment_text)).setText(crossPromoApp.title);
				crosspromoTab.setOnClickListener(view -> openCrossPromoApp(view));
				//show crossapp promo
				if (!AppPreferences.getInstance(activity).hasRemoveAds())
					crosspromoTab.setVisibility(View.VISIBLE);
				else
					crosspromoTab.setVisibility(View.GONE);

				//hide ad view
				adContainer.setVisibility(View.GONE);
			} else {
				Log.d("aaaaaa2", "3");
				if (!activity.loadBanner(activity, adContainer))
					adContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens the puzzle list of the resumed pack and passes resumeId, where onPackSelected passes 0
	 * in that position.
	 */
	public void openResumeLastGame(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("language", AppUtils.getDeviceLanguage());
		bundle.putString("grid_type", resumeGridType);
		activity.getAnalytics().logEvent(AnalyticsEvents.RESUME_GAME, bundle);
		PuzzleListFragment puzzleListFragment = PuzzleListFragment.newInstance(resumePackId, resumeGridType, AppPreferences.getInstance(activity).getLanguage(), resumePackName, resumeId);
		activity.showFragment(puzzleListFragment, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out, true);
	}

	@Override
	public void onPackSelected(List<PackListAdapter.PackItem> packItems, int packId, String packName, String packType) {
		Bundle bundle = new Bundle();
		bundle.putString("language", AppUtils.getDeviceLanguage());
		bundle.putString("grid_type", packType);
		activity.getAnalytics().logEvent(AnalyticsEvents.PACK_SELECTED, bundle);
		PuzzleListFragment puzzleListFragment = PuzzleListFragment.newInstance(packId, packType, AppPreferences.getInstance(activity).getLanguage(), packName, 0);
		activity.showFragment(puzzleListFragment, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out, true);

		if ("daily_archive".equals(packType) && activity.canShowArchive()) {
		}
	}


	/**
	 * Applies the tapped language before closing the popup, so the list and resume card are
	 * already reloaded when it disappears.
	 */
	private void changeLanguageAndDismiss(PopupWindow popup, View v) {
		onLanguageSelected(v);
		PopupHelper.dismissPopup(popup);
	}

	public void showLanguagePopup() {
		int resId;
		// A visible tutorial overlay is hidden first so it does not sit on top of the popup.
		if (showcaseView != null && showcaseView.isShowing()) {
			showcaseView.hide();
		}
		try {
			if (languagePopup != null) PopupHelper.dismissPopup(languagePopup);

			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.menu_language_selection, null);

			// The popup is created full-screen and not focusable. Taps on the transparent backdrop
			// view close it.
			final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

			popup.setFocusable(false);
			popup.setAnimationStyle(R.style.PoupMenuAnimation);
			popup.setBackgroundDrawable(new ColorDrawable());
			popup.setOutsideTouchable(true);

			popupView.findViewById(R.id.menu_transparency).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PopupHelper.dismissPopup(popup);
				}
			});

			// Only buttons for languages returned by LanguageConfig are wired and made visible.
			// Any code without a matching button gets resId 0 and is skipped.
			for (String language : LanguageConfig.getLanguages()) {
				if (language.equals("en")) {
					resId = R.id.bt_change_language_english;
				} else if (language.equals("es")) {
					resId = R.id.bt_change_language_spanish;
				} else if (language.equals("fr")) {
					resId = R.id.bt_change_language_french;
				} else if (language.equals("pt")) {
					resId = R.id.bt_change_language_portuguese;
				} else if (language.equals("in")) {
					resId = R.id.bt_change_language_indonesian;
				} else {
					resId = 0;
				}
				if (resId > 0) {
					View buttonHolder = popupView.findViewById(resId);
					buttonHolder.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							InitialFragment.this.changeLanguageAndDismiss(popup, v);
						}
					});
					buttonHolder.setVisibility(View.VISIBLE);
				}
			}
			PopupHelper.showPopup(popup);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onLanguageSelected(View v) {
		// The English button, and any id not matched below, falls through to "en".
		String language = "en";
		switch (v.getId()) {
			case R.id.bt_change_language_spanish:
				language = "es";
				break;
			case R.id.bt_change_language_french:
				language = "fr";
				break;
			case R.id.bt_change_language_portuguese:
				language = "pt";
				break;
			case R.id.bt_change_language_indonesian:
				language = "in";
				break;
		}
		// The language is saved first, because refreshPacks and loadResumeGame read it back from
		// preferences for their queries.
		AppPreferences.getInstance(activity).setLanguage(language);
		updateLanguageButtonVisibility(language);
		refreshPacks();
		loadResumeGame(getPackTypes());

		((MainActivity) activity).loadGridData();
	}

	@Override
	public boolean onBackPressed() {
		if (showcaseView != null && showcaseView.isShowing()) {
			showcaseView.hide();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Visibility uses the bar's progress before the new value is set. For example, if the old
	 * progress is 0, the bar is hidden for this call. The pack spinner mirrors the bar only while
	 * the adapter is empty.
	 */
	public void setDownloadProgress(int progress) {
		if (progressBar != null) {
			boolean isVisible = 0 < progressBar.getProgress() && progress < progressBar.getMax();
			progressBar.setProgress(progress);
			progressBar.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
			if (packAdapter.getItemCount() <= 0) {
				packSpinnerLayout.setVisibility(progressBar.getVisibility());
			} else {
				packSpinnerLayout.setVisibility(View.GONE);
			}
		}
		updateListVisibility();
	}

	public void updateLanguageButtonVisibility(String language) {
		// Only hides the button; with two or more languages its visibility is left unchanged.
		if (LanguageConfig.getLanguageCount() <= 1) {
			languageButton.setVisibility(View.GONE);
		}
		Log.d("aaaaaaa", ""+LanguageConfig.getLanguageCount());
	}


	/**
	 * Forces the list visible, then lets updateListVisibility swap in the empty-state layout if
	 * there are no packs.
	 */
	public void  hideProgressBar() {
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);

		packList.setVisibility(View.VISIBLE);
		updateListVisibility();
	}

	/**
	 * The other-apps group, the ad and the cross-promo views are hidden only when remove-ads is
	 * owned.
	 */
	@Override
	public void onIabUpdated() {
		Log.d(TAG, "Initial.updateUiAfterIAP");

		if (AppPreferences.getInstance(activity).hasRemoveAds()) {
			sideMenu.setGroupVisible(activity.getString(R.string.menu_group_other_apps), false);

			// adContainer is only assigned by loadAdBanner, so it can still be null here.
			if (adContainer != null) {
				Log.d(TAG, "adViewContainer gone");
				adContainer.setVisibility(View.GONE);
			}
			ViewGroup crosspromoTab = rootView.findViewById(R.id.crosspomotion_initial_fragment);
			if (crosspromoTab != null)
				crosspromoTab.setVisibility(View.GONE);
		}
		Log.d(TAG, "Initial.updateUiAfterIAP end");
	}

	/**
	 * Cross-promo apps are requested only when remove-ads is not owned. The callback checks
	 * ownership again, since it may change while the request is pending.
	 */
	public void configCrossPromotion() {
		if (AppPreferences.getInstance(activity).hasRemoveAds()) {
			Log.d(TAG, "configCrossPromotion IAP bouth returning");
			Bundle bundle = new Bundle(); bundle.putString("item", "crosspromotion"); bundle.putString("reason", "remove_ads_bought"); activity.getAnalytics().logEvent(AnalyticsEvents.CROSS_PROMO, bundle);
		} else {
			CrossPromotion.loadCrossPromo(activity, new CrossPromotion.CrossPromotionCallback() {
				@Override
				public void onLoaded() {
					if (AppPreferences.getInstance(activity).hasRemoveAds()) {
						Bundle bundle = new Bundle(); bundle.putString("item", "thread_crosspromotion"); bundle.putString("reason", "remove_ads_bought"); activity.getAnalytics().logEvent(AnalyticsEvents.CROSS_PROMO, bundle);
					} else {
						if (CrossPromotion.hasCrossPromoApps(activity)) {
							// Menu item ids for promoted apps start at 1 and increase by one per
							// app, within the other-apps group.
							int id = 1;
							boolean hasGroup = false;
							for (CrossPromoData.CrossPromoApp app : CrossPromotion.getCrossPromoApps(activity)) {
								sideMenu.addItem(R.drawable.ic_menus_folder_white, activity.getString(R.string.menu_group_other_apps), app.title, id++, true);
								hasGroup = true;
							}
							if (hasGroup)
								sideMenu.setGroupVisible(activity.getString(R.string.menu_group_other_apps), true);
						}
					}
				}
			});
		}
	}

	public void showTutorial() {
		// Runs only when the language button is visible, nothing has shown in this process yet,
		// and the stored tutorial flag is unset. Both flags are set at once, so the tutorial
		// appears at most once.
		if (languageButton != null && languageButton.getVisibility() == View.VISIBLE &&
				!showcaseShown && !AppPreferences.getInstance(activity).isTutorialShown()) {

			AppPreferences.getInstance(activity).setTutorialShown(true);
			showcaseShown = true;

			ViewTarget languageTarget = new ViewTarget(languageButton);
			// The overlay is built only once per fragment; its click listener only hides it.
			if (showcaseView == null) {
				ShowcaseView.Builder builder = new ShowcaseView.Builder(activity);
				builder.setStyle(R.style.CustomShowcaseTheme);
				builder.setTarget(languageTarget);
				builder.withMaterialShowcase();
				builder.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (showcaseView != null) {
							showcaseView.hide();
						}
					}
				});
				showcaseView = builder.build();
			}
			// The showcase move and the button pulse are animated only on API levels above KitKat.
			boolean animate = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
			showcaseView.setShowcase(languageTarget, animate);
			String buttonText = activity.getString(R.string.ok);
			showcaseView.setContentText(activity.getString(R.string.tutorial_init_screen_select_language));
			showcaseView.setButtonText(buttonText);
			if (!showcaseView.isShowing()) {
				showcaseView.show();
			}

			if (animate) {
				AppUtils.pulseView(languageButton);
			}
		}
	}



	/**
	 * Daily and daily-archive packs take a localized name; every other type keeps the name stored
	 * in the row.
	 */
	public String getPackName(String packType, String packName) {
		if (dailyPackName == null) {
			dailyPackName = activity.getString(R.string.grid_list_daily_puzzle_pack_name);
			dailyArchiveName = activity.getString(R.string.grid_list_daily_archive_puzzle_pack_name);
		}
		if (packType.equals("daily")) {
			packName = dailyPackName;
		} else if (packType.equals("daily_archive")) {
			packName = dailyArchiveName;
		}
		return packName;
	}

	/**
	 * Builds one OR clause per pack type, with a positional argument for each, and wraps them with
	 * a language filter. For types daily and pack with two daily dates, the arguments are daily,
	 * date1, date2, pack, language. The where clause has this form: ((grid_type=? and grid_date in
	 * (two placeholders)) or (grid_type=?)) and grid_language=?
	 */
	public List<PackListAdapter.PackItem> loadPackItems(String[] packTypes) {
		List<PackListAdapter.PackItem> items = new ArrayList<>();
		List<String> startDates = Arrays.asList(AppUtils.getDailyDates());

		List<String> args = new ArrayList<>();

		String where = "";
		CrosswordDatabase db = CrosswordDatabase.getInstance(activity);
		String[] columns = new String[] { "grid_type", "grid_pack_id", "grid_pack_name", "int_progress" };

		for (int index = 0; index < packTypes.length; index++) {
			if (!where.equals("")) {
				where = where + " or ";
			}
			String clause = "grid_type=? ";
			args.add(packTypes[index]);
			// Daily-reward rows are listed only once unlocked, and like daily rows they are
			// limited to the dates from AppUtils.getDailyDates.
			if (packTypes[index].equals("daily_reward")) {
				clause = clause + " and is_unlocked=1 ";
			}

			if (packTypes[index].equals("daily") || packTypes[index].equals("daily_reward")) {
				clause = clause + " and grid_date in ("+AppUtils.getSqlPlaceholders(startDates.size())+")";
				args.addAll(startDates);
			}
			where = where + "(" + clause + ")";

		}

		where = "(" + where + ") and grid_language=?";
		args.add(AppPreferences.getInstance(activity).getLanguage());

		Log.d("dddddd", "where: " + where);
		Cursor c = db.getDatabase().query("tb_crossword", columns, where, args.toArray(new String[args.size()]), null, null, "grid_pack_id ASC ", null);
		// Sorted by pack id, so the resulting list keeps the pack order
		Map<Integer, Integer> packCount = new TreeMap<Integer, Integer>();
		Map<Integer, Integer> packSum = new HashMap<Integer, Integer>();
		Map<Integer, String> packName = new HashMap<Integer, String>();
		Map<Integer, String> packType = new HashMap<Integer, String>();
		if (c != null){
			while (c.moveToNext()) {
				int packId = c.getInt(c.getColumnIndex("grid_pack_id"));
				int intProgress = c.getInt(c.getColumnIndex("int_progress"));
				String thisPackName = c.getString(c.getColumnIndex("grid_pack_name"));
				String thisPackType = c.getString(c.getColumnIndex("grid_type"));

				thisPackName = getPackName(thisPackType, thisPackName);

				// The first row seen for a pack sets its name and type; later rows only add to its
				// count and progress sum.
				if (!packCount.containsKey(packId)) {
					packCount.put(packId, 0);
					packSum.put(packId, 0);
					packName.put(packId, thisPackName);
					packType.put(packId, thisPackType);
				}
				packCount.put(packId, packCount.get(packId) + 1);
				packSum.put(packId, packSum.get(packId) + intProgress);

				Log.d("dddddd", "packId: " + packId + ",packType: " + thisPackType  + ", date: " + c.getString(c.getColumnIndex("grid_pack_id")) + ", count: " + packCount.get(packId));
			}
			c.close();
		}
		Set<Integer> packIds = packCount.keySet();
		for (Integer packId : packIds) {
			String name = packName.get(packId);
			// Progress is the integer average of the pack's rows. For example, rows at 33 and 34
			// give 67 / 2 = 33. Each pack has at least one counted row, so the division is never
			// by zero.
			items.add(new PackListAdapter.PackItem(packType.get(packId), packId, AppUtils.getPackDisplayName(activity, packType.get(packId)), name,  packSum.get(packId) / packCount.get(packId), packCount.get(packId), "", 0));
		}

		return items;
	}
	/**
	 * Finds the single most recently accessed row among the given pack types in the current
	 * language, then fills and shows the resume card if that puzzle is unfinished and found in its
	 * pack's puzzle list.
	 */
	public void loadResumeGame(String[] packTypes) {
		// Hidden and cleared up front so the card stays hidden on every early exit or non-matching path.
		resumeLastGameView.setVisibility(View.GONE);
		resumeId = 0;
        String where = "";
		CrosswordDatabase db = CrosswordDatabase.getInstance(activity);
		String[] columns = new String[] { "grid_type", "grid_pack_id", "grid_pack_name", "_id", "int_progress", "last_access" };
		// The list starts with a fixed entry so each pack type can be appended with a leading
		// comma. For example, {"daily", "pack"} gives grid_type in ('notvalid','daily','pack').
		String typeFilter = "grid_type in ('notvalid'";
		for (String packType : packTypes) {
			typeFilter = typeFilter+",'" + packType + "'";
		}
		typeFilter += ")";
		where = typeFilter+ " and grid_language=? and last_access IS NOT NULL";
		Log.d("lll", where);
		// Ordered by last_access descending with a limit of "1", so at most one row is read.
		Cursor c = db.getDatabase().query("tb_crossword", columns, where, new String[]{AppPreferences.getInstance(activity).getLanguage()}, null, null, "last_access DESC", "1");

        if (c != null){

			if (c.moveToNext()) {
				int packId = c.getInt(c.getColumnIndex("grid_pack_id"));
				int intProgress = c.getInt(c.getColumnIndex("int_progress"));
				String thisPackName = c.getString(c.getColumnIndex("grid_pack_name"));
				String thisPackType = c.getString(c.getColumnIndex("grid_type"));
				int id = c.getInt(c.getColumnIndex("_id"));
				thisPackName = getPackName(thisPackType, thisPackName);

				// Finished puzzles (progress 100 or more) leave the resume fields unset.
				if (intProgress < 100) {
					resumePackId = packId;
					resumeGridType = thisPackType;
					resumePackName = thisPackName;
					resumeId = id;
					resumeProgress = intProgress;
				}
            }
            c.close();
        }
		// The card is shown only if the resumed id matches one of the pack's puzzle items, which
		// also supplies the puzzle name. Otherwise the method returns with the card still hidden.
		if (resumeId > 0) {
			List<PackListAdapter.PackItem> items = PuzzleListFragment.getPuzzleItems(activity, resumePackId, resumeGridType, resumePuzzleName, AppPreferences.getInstance(activity).getLanguage());
			boolean found = false;
			for (PackListAdapter.PackItem pack : items) {
				if (pack.getId() == resumeId) {
					resumePuzzleName = pack.getName();
					found = true;
					break;
				}
			}
			if (!found) {
				return;
			}
			// Old slices are removed so repeated calls do not stack. The two slices split 100, so
			// progress 40 draws 40 done and 60 remaining.
			pieGraph.removeSlices();
			PieSlice done = new PieSlice();
			done.setColor(activity.getResources().getColor(R.color.accent_text));
			done.setValue(resumeProgress);
			pieGraph.addSlice(done);

			PieSlice remain = new PieSlice();
			remain.setColor(activity.getResources().getColor(R.color.accent));
			remain.setValue(100-resumeProgress);
			pieGraph.addSlice(remain);

			resumePackNameText.setText(resumePackName);
			resumePuzzleNameText.setText(resumePuzzleName);

			resumeLastGameView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns a new array on each call. Both queries take their type filters from this list, but
	 * pack order in the grid follows pack id.
	 */
	public final String[] getPackTypes() {
		return new String[]{"daily", "daily_reward", "daily_archive", "pack", "themed"};
	}

	/**
	 * Adds the policy entry as item 3 of the main group, after the reset (1) and preferences (2)
	 * entries from onCreateView.
	 */
	public void addPolicyMenuItem() {
		sideMenu.addItem(0, activity.getString(R.string.menu_group_main), activity.getString(R.string.preferences_category_policy), 3, true);
	}

	public void showRateMeButton() {
		try {
			LinearLayout container = rootView.findViewById(R.id.rate_me_animation_button_container);
			SparkButtonBuilder builder = new SparkButtonBuilder(activity);
			builder.setActiveImage(R.drawable.ic_menus_star_rate_white);
			builder.setInactiveImage(R.drawable.ic_menus_star_rate_white);
			// The icon is 80% of the action-bar offset, truncated to int. An offset of 56 px gives
			// 44 px.
			int height = getResources().getDimensionPixelOffset(R.dimen.action_bar_offset);
			builder.setImageSizePx((int)(height*0.8));
			builder.setPrimaryColor(ContextCompat.getColor(activity, R.color.primary));
			builder.setSecondaryColor(ContextCompat.getColor(activity, R.color.secondary_text));

			rateSparkButton = builder.build();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			container.addView(rateSparkButton, params);

			// The first pulse runs one second after this call; animateRateButton then schedules
			// the rest.
			rateMeAnimating = true;
			handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					InitialFragment.this.animateRateButton();
				}
			}, 1000);

		} catch (Exception e) {
			e.printStackTrace();
			rateNoAnimButton = rootView.findViewById(R.id.top_button_rate_me_no_animation_button);
			rateNoAnimButton.setVisibility(View.VISIBLE);
			if (rateSparkButton != null) {
				rateSparkButton.setVisibility(View.GONE);
			}
		}

		// Either button, when present, logs a rate event with its own item label and opens the
		// store page for this package.
		if (rateSparkButton != null) {
			rateSparkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("language", AppUtils.getDeviceLanguage());
					bundle.putString("item", "top_buttom_animation");
					activity.getAnalytics().logEvent(AnalyticsEvents.RATE, bundle);
					AppLinks.getInstance().rateApp(activity, activity.getPackageName());
				}
			});
		}

		if (rateNoAnimButton != null) {
			rateNoAnimButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("language", AppUtils.getDeviceLanguage());
					bundle.putString("item", "top_buttom_no_animation");
					activity.getAnalytics().logEvent(AnalyticsEvents.RATE, bundle);
					AppLinks.getInstance().rateApp(activity, activity.getPackageName());
				}
			});
		}
	}

	/**
	 * Plays one pulse and reschedules itself four seconds later, up to four pulses in all: at 1,
	 * 5, 9 and 13 seconds after showRateMeButton. The call at 17 seconds finds pulseCount at 4 and
	 * ends the chain.
	 */
	public void animateRateButton() {
		if (rateMeAnimating && rateSparkButton != null) {
			if (pulseCount < 4) {
				pulseCount++;
				rateSparkButton.playAnimation();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						InitialFragment.this.animateRateButton();
					}
				}, 4000);
			}
		}
	}

}
