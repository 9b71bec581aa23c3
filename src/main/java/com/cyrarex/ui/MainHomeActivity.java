/*
 * Runs the main screen of a D-pad driven TV app: a left menu list swaps the content fragment in
 * the frame container, and the Video and Playlist entries each have a genre submenu whose items
 * reload that fragment. Menu selection starts web-service requests, and their JSON replies come
 * back through loadDataDone, which fills the genre lists and then calls postDisPlay to pick the
 * first genre and tell the visible fragment to load it. onKeyDown and onBackPressed move focus
 * between the menu, the submenus and the fragment, based on which list has focus and which
 * fragment fills the frame. A Timer chain refreshes the access token, and onDestroy stops it and
 * cancels every pending request.
 */
package com.cyrarex.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyrarex.adapters.HomeSubMenuPlaylistAdapter;
import com.cyrarex.adapters.HomeSubMenuVideoAdapter;
import com.cyrarex.adapters.MenuHomeAdapter;
import com.cyrarex.common.ParentActivity;
import com.cyrarex.fragments.FragmentBXH;
import com.cyrarex.fragments.FragmentBXHPlaylist;
import com.cyrarex.fragments.FragmentBXHSong;
import com.cyrarex.fragments.FragmentBXHVideo;
import com.cyrarex.fragments.FragmentInfo;
import com.cyrarex.fragments.FragmentPlaylist;
import com.cyrarex.fragments.FragmentSearch;
import com.cyrarex.fragments.FragmentSetting;
import com.cyrarex.fragments.FragmentVideo;
import com.cyrarex.fragments.HomeFragment;
import com.cyrarex.model.AccessTokenItem;
import com.cyrarex.model.GenresModuleItem;
import com.cyrarex.model.HomeMenuItem;
import com.cyrarex.network.DataLoader;
import com.cyrarex.services.WSGetListGenresModule;
import com.cyrarex.services.WSGetPlayListGenresModule;
import com.cyrarex.services.WSGetTokenSchedule;
import com.cyrarex.utils.GlobalVar;
import com.cyrarex.utils.Helper;
import com.cyrarex.utils.LogUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.dordevia.tv.R;

/**
 * Also the callback target of DataLoader, so loadDataDone and loadDataFail receive web-service
 * results and dispatch them by request index.
 */
public class MainHomeActivity extends ParentActivity implements
        DataLoader.DataLoaderInterface {
    /**
     * Adapter for the video genre submenu (lvGenre), built over listGenresModule.
     */
    private HomeSubMenuVideoAdapter adapter;
    private HomeSubMenuPlaylistAdapter playlistGenreAdapter;
    private MenuHomeAdapter menuAdapter;
    /**
     * The fragment references below are replaced by a new instance each time their page is opened,
     * so a reference may point to a fragment that is no longer in the frame; the key handlers
     * therefore also check the frame's current fragment type.
     */
    private HomeFragment homeFragment;
    private FragmentVideo fragmentVideo;
    private FragmentPlaylist fragmentPlaylist;
    private FragmentBXH fragmentBXH;
    private FragmentSearch searchFragment;
    private FragmentSetting settingFragment;

    private FragmentManager fmManager;
    /**
     * Holds the most recent transaction; every swap starts a new one, so it is never reused after
     * commit.
     */
    private FragmentTransaction fmTransaction;
    private WSGetTokenSchedule mWSGettokenSchedule;
    private WSGetListGenresModule mWSListGenresModule;
    private WSGetPlayListGenresModule mWSPlayListGEnresModule;

    /**
     * Main menu entries; the position of an entry is the index the menu switch statements use.
     */
    ArrayList<HomeMenuItem> listMenu;
    /**
     * Filled in place by the genre-list result (request index 103) and read by the genre submenu
     * handlers; an empty list keeps the submenu from opening.
     */
    private ArrayList<GenresModuleItem> listGenresModule = new ArrayList<GenresModuleItem>();
    public ArrayList<GenresModuleItem> listPlaylistGenresModule = new ArrayList<GenresModuleItem>();

    /**
     * Id of the genre now loaded in the video fragment; it starts empty so the first real genre
     * always differs and triggers a load.
     */
    private String mGenresID = "";
    private String mPlayListID = "";

    private Timer mTimer;
    /**
     * Delay before each token request, in milliseconds (20 s).
     */
    private int timeout = 20 * 1000;
    /**
     * Delay, in milliseconds, between a token request and the start of the next 20 s wait (3 min).
     */
    private int timeNormal = 3 * 60 * 1000;
    private boolean isFistResum = true;
    private int mSubMenuPosittion = 0;
    private int mSubPlaylistPosittion = 0;
    /**
     * Last main menu position chosen by selection; handlers that return focus to the menu restore
     * this row.
     */
    private int mMenuPosittion = 0;
    private ListView lvMenu;
    private ListView lvGenre;
    private ListView lvPlaylist;
    private LinearLayout flSubMenu;
    private LinearLayout flSubPlaylistMenu;
    /**
     * Seventy-five percent of the screen width in pixels, set in innitControl; for example a 1920
     * px wide display gives 1920 * 75 / 100 = 1440.
     */
    public int mMeasuredWidth = 0;
    private RelativeLayout contentMenu;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // The setup order matters: innitControl needs the layout, innitWS must run before a menu
        // selection can call the web services, and HomeFragment is added last as the first page.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_main);
        fmManager = getFragmentManager();
        // Publishes this activity and its fragment manager through GlobalVar for code that has no
        // direct reference to the activity.
        GlobalVar.context = MainHomeActivity.this;
        this.isFistResum = true;
        
        Helper.ConfigureDefaultImageLoader(getApplicationContext());
		
        GlobalVar.fm = getFragmentManager();
        // The loading indicator is shown before the first fragment is added.
        this.showLoading();
        this.innitControl();
        this.innitWS();
        this.homeFragment = new HomeFragment();
        this.fmTransaction = this.fmManager.beginTransaction();
        this.fmTransaction.replace(R.id.frame, this.homeFragment);
        this.fmTransaction.commit();
    }

    /**
     * Finds the menu and submenu views, attaches their adapters and wires the selection, click and
     * tap listeners that drive page switching and focus.
     */
    @SuppressWarnings("deprecation")
	private void innitControl() {

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Integer math keeps the width a whole pixel count, truncating any fraction.
        mMeasuredWidth = (metrics.widthPixels * 75) / 100;

        flSubMenu = (LinearLayout) findViewById(R.id.frameVideoSubMenu);

        contentMenu = (RelativeLayout) findViewById(R.id.lyContentMenu);
        // Tapping the content area only hides the video genre submenu.
        this.contentMenu.setOnClickListener(rlMenu_Clicked);
        lvGenre = (ListView) findViewById(R.id.listview_genre);
        adapter = new HomeSubMenuVideoAdapter(getApplicationContext(),
                (LayoutInflater) this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                listGenresModule, mRoboRegular);
        lvGenre.setAdapter(adapter);

        // A click (OK key) on a genre moves focus into the video fragment, but only once that
        // fragment reports its load is done, so focus never lands in an empty grid.
        lvGenre.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Fragment f = MainHomeActivity.this.getFragmentManager()
                        .findFragmentById(R.id.frame);
                if (fragmentVideo != null && f instanceof FragmentVideo) {
                    if (fragmentVideo.getLoadDone())
                        fragmentVideo.setForCus();
                }
            }
        });

        // Selection (D-pad highlight) is what changes the genre; the ID comparison skips a reload
        // when the highlighted row is already the loaded genre, which also covers the selection
        // event fired when postDisPlay sets the first row.
        lvGenre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (!mGenresID
                        .equals(listGenresModule.get(position).GenreId)) {
                    mSubMenuPosittion = position;
                    mGenresID = listGenresModule.get(position).GenreId;
                    adapter.itemSelectID(mGenresID);
                    adapter.notifyDataSetChanged();
                    String mTitle = listGenresModule.get(position).GenreName;
                    Fragment f = MainHomeActivity.this.getFragmentManager()
                            .findFragmentById(R.id.frame);
                    // The genre is loaded only while the video fragment is the one in the frame;
                    // otherwise only the highlight and stored ID change.
                    if (fragmentVideo != null && f instanceof FragmentVideo) {
                        if (!isLoading())
                            showLoading();
                        fragmentVideo.callLoadVideo(mGenresID, mTitle, false);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // playlist
        flSubPlaylistMenu = (LinearLayout) findViewById(R.id.FramePlaylistSubMenu);
        lvPlaylist = (ListView) findViewById(R.id.listview_playlist_genre);
        playlistGenreAdapter = new HomeSubMenuPlaylistAdapter(getApplicationContext(),
                (LayoutInflater) this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                listPlaylistGenresModule, mRoboRegular);
        lvPlaylist.setAdapter(playlistGenreAdapter);

        // Same pattern as the genre list: a click moves focus into a loaded playlist fragment, and
        // selection changes the playlist genre.
        lvPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Fragment f = MainHomeActivity.this.getFragmentManager()
                        .findFragmentById(R.id.frame);
                if (fragmentPlaylist != null && f instanceof FragmentPlaylist) {
                    if (fragmentPlaylist.getLoadDone())
                        fragmentPlaylist.setForCus();
                }
            }
        });

        lvPlaylist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Comparing against mPlayListID keeps a repeated selection of the loaded genre
                // from starting a second request.
                if (!mPlayListID.equals(listPlaylistGenresModule.get(position).GenreId)) {
                    mSubPlaylistPosittion = position;
                    mPlayListID = listPlaylistGenresModule.get(position).GenreId;
                    playlistGenreAdapter.itemSelectID(mPlayListID);
                    playlistGenreAdapter.notifyDataSetChanged();
                    String mTitle = listPlaylistGenresModule.get(position).GenreName;
                    Fragment f = MainHomeActivity.this.getFragmentManager()
                            .findFragmentById(R.id.frame);
                    if (fragmentPlaylist != null && f instanceof FragmentPlaylist) {
                        if (!isLoading())
                            showLoading();

                        fragmentPlaylist.callPlayListByID(mPlayListID, mTitle, false);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // -------------------- LIST MENU
        lvMenu = (ListView) findViewById(R.id.lvMenu);
        listMenu = HomeMenuItem.creaListMenu();
        menuAdapter = new MenuHomeAdapter(this,
                (LayoutInflater) this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                listMenu, mRoboRegular);
        lvMenu.setAdapter(menuAdapter);
        // The main menu takes focus at start-up with row 0 selected, so D-pad input begins on the
        // menu.
        lvMenu.requestFocus();
        lvMenu.setFocusableInTouchMode(true);
        lvMenu.setSelection(0);
        // Moving the highlight on the menu swaps the page immediately; each case builds a new
        // fragment only when the frame does not already hold that fragment type, so
        // re-highlighting the current entry keeps its state.
        lvMenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                menuAdapter
                        .itemSelectID(listMenu.get(position).mId);
                menuAdapter.notifyDataSetChanged();
                Fragment f = MainHomeActivity.this.getFragmentManager()
                        .findFragmentById(R.id.frame);
                mMenuPosittion = position;
                switch (position) {
                    case 0: // Home
                        flSubMenu.setVisibility(View.GONE);
                        if (!(f instanceof HomeFragment)) {
                            homeFragment = new HomeFragment();
                            putFragment(homeFragment);
                        }
                        break;
                    case 1: // Video
                        // Only the playlist submenu is hidden here; the genre submenu is left for
                        // the Video page.
                        flSubPlaylistMenu.setVisibility(View.GONE);
                        if (!(f instanceof FragmentVideo)) {
                            // Any loading shown for the previous page is dismissed, then
                            // callWSListModule shows it again for the genre request.
                            if (MainHomeActivity.this.isLoading())
                                MainHomeActivity.this.hideLoading();
                            fragmentVideo = new FragmentVideo();
                            putFragment(fragmentVideo);
                            // The genre list is fetched again on every entry to the Video page,
                            // and its result picks the first genre via postDisPlay.
                            callWSListModule();
                        }
                        break;
                    case 2: // Playlist
                        flSubMenu.setVisibility(View.GONE);
                        if (!(f instanceof FragmentPlaylist)) {
                            if (MainHomeActivity.this.isLoading())
                                MainHomeActivity.this.hideLoading();
                            fragmentPlaylist = new FragmentPlaylist();
                            putFragment(fragmentPlaylist);
                            // Fetches the playlist genre list, whose result selects the first
                            // playlist via postDisPlay.
                            callWSPlayListModule();
                        }
                        break;
                    case 3: // Charts
                        flSubPlaylistMenu.setVisibility(View.GONE);

                        if (!(f instanceof FragmentBXH)) {
                            if (MainHomeActivity.this.isLoading())
                                MainHomeActivity.this.hideLoading();
                            fragmentBXH = new FragmentBXH();
                            putFragment(fragmentBXH);
                        }
                        break;
                    case 4: // Search
                        if (!(f instanceof FragmentSearch)) {
                            searchFragment = new FragmentSearch();
                            putFragment(searchFragment);
                        }
                        break;
                    case 5: // Settings
                        if (!(f instanceof FragmentSetting)) {
                            settingFragment = new FragmentSetting();
                            putFragment(settingFragment);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A click (OK key) on a menu row does not switch pages; it moves focus into what the
        // selection listener already opened: the submenu for Video and Playlist, or the fragment
        // for the other entries.
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Fragment f = MainHomeActivity.this.getFragmentManager()
                        .findFragmentById(R.id.frame);
                switch (position) {
                    case 0: // Home
                        if (homeFragment != null
                                && f instanceof HomeFragment) {
                            if (homeFragment.getLoadDone())
                                homeFragment.setForCus();
                        }
                        break;
                    case 1: // Video
                        // The submenu opens only when its genre list has items; with an empty list
                        // the click does nothing.
                        if (listGenresModule.size() > 0) {
                            flSubMenu.setVisibility(View.VISIBLE);
                            lvGenre.requestFocus();
                            lvGenre.setFocusableInTouchMode(true);
                        }
                        break;
                    case 2: // Playlist
                        if (listPlaylistGenresModule.size() > 0) {
                            flSubPlaylistMenu.setVisibility(View.VISIBLE);
                            lvPlaylist.requestFocus();
                            lvPlaylist.setFocusableInTouchMode(true);
                        }
                        break;
                    case 3: // Charts
                        if (MainHomeActivity.this.isLoading())
                            MainHomeActivity.this.hideLoading();
                        if (fragmentBXH != null
                                && f instanceof FragmentBXH) {
                            fragmentBXH.setForCus();
                        }
                        break;
                    case 4: // Search
                        if (searchFragment != null
                                && f instanceof FragmentSearch) {
                            searchFragment.setForCus();
                        }
                        break;
                    case 5: // Settings
                        if (settingFragment != null
                                && f instanceof FragmentSetting) {
                            settingFragment.setForCus();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so no token task runs after the services are cleared;
        // getNewToken also reads both fields into locals and checks for null in case a task is
        // already running.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mWSGettokenSchedule != null) {
            mWSGettokenSchedule.cancelTransaction();
            mWSGettokenSchedule = null;
        }
        if (mWSListGenresModule != null) {
            mWSListGenresModule.cancelTransaction();
            mWSListGenresModule = null;
        }
        if (mWSPlayListGEnresModule != null) {
            mWSPlayListGEnresModule.cancelTransaction();
            mWSPlayListGEnresModule = null;
        }
        super.onDestroy();
    }

    /**
     * Creates the three web-service clients once; the genre clients get this activity, which is
     * the DataLoader callback interface.
     */
    private void innitWS() {
        mWSGettokenSchedule = new WSGetTokenSchedule(MainHomeActivity.this);

        mWSListGenresModule = new WSGetListGenresModule(this);
        mWSPlayListGEnresModule = new WSGetPlayListGenresModule(this);
    }

    private void callWSListModule() {
        // Any earlier genre request is cancelled before a new one is sent, and the loading
        // indicator shown here is hidden by loadDataFail, or by postDisPlay when the video
        // fragment is no longer in the frame.
        if (mWSListGenresModule != null) {
            mWSListGenresModule.cancelTransaction();
        }
        if (!isLoading())
            showLoading();
        mWSListGenresModule.getListGenresModule("3");
    }

    private void callWSPlayListModule() {
        if (mWSPlayListGEnresModule != null) {
            mWSPlayListGEnresModule.cancelTransaction();
        }
        if (!isLoading())
            showLoading();
        mWSPlayListGEnresModule.getPlayListGenresModule("2");
    }

    /**
     * Lets a fragment hand focus back to the genre submenu, but only while that submenu is
     * visible.
     */
    public void setFocusMenuVideo() {
        if (flSubMenu.getVisibility() == View.VISIBLE) {
            lvGenre.requestFocus();
            lvGenre.setFocusableInTouchMode(true);
        }
    }

    public void setFocusMenuPlaylist() {
        if (flSubPlaylistMenu.getVisibility() == View.VISIBLE) {
            lvPlaylist.requestFocus();
            lvPlaylist.setFocusableInTouchMode(true);
        }
    }

    /**
     * Click handler for the content area set in innitControl; it closes only the video genre
     * submenu.
     */
    public View.OnClickListener rlMenu_Clicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            flSubMenu.setVisibility(View.GONE);
        }
    };

    /**
     * Back is handled by hand from the current fragment and focus; the default behaviour is never
     * invoked, so the activity only finishes through the exit dialog.
     */
    @Override
    public void onBackPressed() {

        Fragment f = MainHomeActivity.this.getFragmentManager()
                .findFragmentById(R.id.frame);

        // Focus is read before any change so every branch works on the state at the moment Back
        // was pressed.
        boolean isMenuFocus = lvMenu.isFocused();
        boolean isSubMenuFocus = lvGenre.isFocused();
        boolean isPlaylistMenuFocus = lvPlaylist.isFocused();


        // Focus is on the main menu
        if (isMenuFocus) {

            // With the menu focused, detail pages still step back one level (info to settings,
            // chart video to charts) instead of asking to exit.
            if (f instanceof FragmentInfo) {
                settingFragment = new FragmentSetting();
                putFragment(settingFragment);
            } else if (f instanceof FragmentBXHVideo) {
                fragmentBXH = new FragmentBXH();
                putFragment(fragmentBXH);
            } else {
                // Display confirm dialog
                new AlertDialog.Builder(this)
                        .setMessage(R.string.confirm_exit)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dong_y,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        MainHomeActivity.this.finish();
                                    }
                                })
                        .setNegativeButton(R.string.khong, null)
                        .show();
            }
        } else if (f instanceof HomeFragment) {
            lvMenu.requestFocus();
            lvMenu.setFocusableInTouchMode(true);
            lvMenu.setSelection(mMenuPosittion);
        } else if (f instanceof FragmentVideo) {
            if (flSubMenu.getVisibility() == View.VISIBLE) {
                // A first Back from the video content moves focus to the open submenu; a second
                // Back, with the submenu focused, closes it.
                if (isSubMenuFocus) {
                    flSubMenu.setVisibility(View.GONE);
                } else {
                    lvGenre.requestFocus();
                    lvGenre.setFocusableInTouchMode(true);
                }
            } else {
                lvMenu.requestFocus();
                lvMenu.setFocusableInTouchMode(true);
                lvMenu.setSelection(mMenuPosittion);
            }
        } else if (f instanceof FragmentPlaylist) {
            if (flSubPlaylistMenu.getVisibility() == View.VISIBLE) {
                if (isPlaylistMenuFocus) {
                    flSubPlaylistMenu.setVisibility(View.GONE);
                } else {
                    lvPlaylist.requestFocus();
                    lvPlaylist.setFocusableInTouchMode(true);
                }
            } else {
                lvMenu.requestFocus();
                lvMenu.setFocusableInTouchMode(true);
                lvMenu.setSelection(mMenuPosittion);
            }
        } else if (f instanceof FragmentBXH) {
            lvMenu.requestFocus();
            lvMenu.setFocusableInTouchMode(true);
            lvMenu.setSelection(mMenuPosittion);
        } else if (f instanceof FragmentSetting) {
            lvMenu.requestFocus();
            lvMenu.setFocusableInTouchMode(true);
            lvMenu.setSelection(mMenuPosittion);
        } else if (f instanceof FragmentSearch) {
            lvMenu.requestFocus();
            lvMenu.setFocusableInTouchMode(true);
            lvMenu.setSelection(mMenuPosittion);
        } else if (f instanceof FragmentBXHVideo) {
            fragmentBXH = new FragmentBXH();
            putFragment(fragmentBXH);
        } else if (f instanceof FragmentBXHPlaylist) {
            fragmentBXH = new FragmentBXH();
            putFragment(fragmentBXH);
        } else if (f instanceof FragmentBXHSong) {
            fragmentBXH = new FragmentBXH();
            putFragment(fragmentBXH);
        } else if (f instanceof FragmentInfo) {
            settingFragment = new FragmentSetting();
            putFragment(settingFragment);
        }
    }

    /**
     * D-pad handler: each branch that returns true consumes the key so the framework's default
     * focus search does not run; keys matching no branch fall through to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Fragment f = MainHomeActivity.this.getFragmentManager()
                .findFragmentById(R.id.frame);
        boolean isMenuFocus = lvMenu.isFocused();
        boolean isSubMenuFocus = lvGenre.isFocused();
        boolean isPlaylistMenuFocus = lvPlaylist.isFocused();
        // Check key pressed
        // Check if key pressed is direction key
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

            // Right on the Video row opens and focuses the genre submenu when it is closed; the
            // key is consumed even with an empty list so focus does not jump into the page.
            if (isMenuFocus
                    && lvMenu.getSelectedItemPosition() == 1
                    && flSubMenu.getVisibility() == View.GONE) {
                if (listGenresModule.size() > 0) {
                    flSubMenu.setVisibility(View.VISIBLE);
                    lvGenre.requestFocus();
                    lvGenre.setFocusableInTouchMode(true);
                }
                return true;

            } else if (isMenuFocus
                    && lvMenu.getSelectedItemPosition() == 2
                    && flSubPlaylistMenu.getVisibility() == View.GONE) {
                    if (listPlaylistGenresModule.size() > 0) {
                        flSubPlaylistMenu.setVisibility(View.VISIBLE);
                        lvPlaylist.requestFocus();
                        lvPlaylist.setFocusableInTouchMode(true);
                    }
                return true;

            } else if (isMenuFocus
                    && lvMenu.getSelectedItemPosition() == 3
                    && f instanceof FragmentBXH) {
                // For Charts and Settings, Right moves focus into the page as long as the frame
                // holds that fragment type.
                fragmentBXH.setForCus();
                return true;

            } else if (isMenuFocus
                    && lvMenu.getSelectedItemPosition() == 5
                    && f instanceof FragmentSetting) {
                settingFragment.setForCus();
                return true;

            } else if (isSubMenuFocus
                    && lvMenu.getSelectedItemPosition() == 1
                    && f instanceof FragmentVideo && fragmentVideo != null) {
                if (fragmentVideo.getLoadDone()) {
                    fragmentVideo.setForCus();
                }
                return true;
            } else if (isPlaylistMenuFocus
                    && lvMenu.getSelectedItemPosition() == 2
                    && f instanceof FragmentPlaylist && fragmentPlaylist != null) {
                if (fragmentPlaylist.getLoadDone()) {
                    fragmentPlaylist.setForCus();
                }
                return true;
            } else if (isMenuFocus
                    && lvMenu.getSelectedItemPosition() == 0
                    && f instanceof HomeFragment) {
                if (homeFragment.getLoadDone()) {
                    homeFragment.setForCus();
                }
                return true;
            } else if (isMenuFocus && lvMenu.getSelectedItemPosition() == 4
                    && f instanceof FragmentSearch) {
                searchFragment.setForCus();
                return true;
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Focus is on the menu list
            if (isMenuFocus) {
                // Left on the main menu is consumed, since there is nothing further to its left.
                return true;
                // Focus is on the submenu
            } else if (isSubMenuFocus && flSubMenu.getVisibility() == View.VISIBLE) {
                flSubMenu.setVisibility(View.GONE);
                lvMenu.requestFocus();
                lvMenu.setFocusableInTouchMode(true);
                lvMenu.setSelection(mMenuPosittion);
                return true;
            } else if (isPlaylistMenuFocus && flSubPlaylistMenu.getVisibility() == View.VISIBLE) {
                flSubPlaylistMenu.setVisibility(View.GONE);
                lvMenu.requestFocus();
                lvMenu.setFocusableInTouchMode(true);
                lvMenu.setSelection(mMenuPosittion);
                return true;
            } else if (fragmentBXH != null && f instanceof FragmentBXH
                    && fragmentBXH.getIsForcus()) {
                lvMenu.requestFocus();
                lvMenu.setFocusableInTouchMode(true);
                lvMenu.setSelection(mMenuPosittion);
                return true;
            } else if (f instanceof FragmentBXHVideo) {
                if (((FragmentBXHVideo) f).getIsForcus()) {
                    if (((FragmentBXHVideo) f).getBXHPosition() == 0) {
                        fragmentBXH = new FragmentBXH();
                        putFragment(fragmentBXH);
                        return true;
                    }
                }
            } else if (f instanceof FragmentBXHPlaylist) {
                if (((FragmentBXHPlaylist) f).getIsForcus()) {
                    if (((FragmentBXHPlaylist) f).getBXHPosition() == 0) {
                        fragmentBXH = new FragmentBXH();
                        putFragment(fragmentBXH);
                        return true;
                    }
                }
            } else if (f instanceof FragmentBXHSong) {
                // The song chart page returns to charts on Left whenever it has focus, without a
                // position check.
                if (((FragmentBXHSong) f).getIsForcus()) {
                    fragmentBXH = new FragmentBXH();
                    putFragment(fragmentBXH);
                    return true;
                }
            } else if (settingFragment != null
                    && f instanceof FragmentSetting
                    && settingFragment.getIsForcus()) {
                // Settings and Search give focus back to the menu only from position 0; other
                // positions let the default focus move within the page.
                if (settingFragment.getSettingPosition() == 0) {
                    lvMenu.requestFocus();
                    lvMenu.setFocusableInTouchMode(true);
                    lvMenu.setSelection(mMenuPosittion);
                    return true;
                }
            } else if (searchFragment != null
                    && f instanceof FragmentSearch
                    && searchFragment.getIsForcus()) {
                if (searchFragment.getSettingPosition() == 0) {
                    lvMenu.requestFocus();
                    lvMenu.setFocusableInTouchMode(true);
                    lvMenu.setSelection(mMenuPosittion);
                    return true;
                }
            } else if (f instanceof FragmentInfo) {
                // Left on the info page always replaces it with a new settings page.
                settingFragment = new FragmentSetting();
                putFragment(settingFragment);
                return true;
            } else if (fragmentVideo != null
                    && f instanceof FragmentVideo
                    && fragmentVideo.getIsForcus()) {
                // From the first video position, Left goes to the genre submenu rather than the
                // main menu, so the user steps back one level at a time.
                if (fragmentVideo.getVideoPosition() == 0) {
                    lvGenre.requestFocus();
                    lvGenre.setFocusableInTouchMode(true);
                    return true;
                }
            } else if (fragmentPlaylist != null
                    && f instanceof FragmentPlaylist
                    && fragmentPlaylist.getIsForcus()) {
                if (fragmentPlaylist.getPlaylistPosition() == 0) {
                    lvPlaylist.requestFocus();
                    lvPlaylist.setFocusableInTouchMode(true);
                    return true;
                }
            } else if (homeFragment != null
                    && f instanceof HomeFragment
                    && homeFragment.getIsForcus()) {
                if (homeFragment.getVideoPosition() == 0) {
                    lvMenu.requestFocus();
                    lvMenu.setFocusableInTouchMode(true);
                    lvMenu.setSelection(mMenuPosittion);
                    return true;
                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up and Down on Home move between its sections through the fragment's own methods;
            // returning true stops the default focus search from leaving the page.
            if (!isMenuFocus && homeFragment != null
                    && f instanceof HomeFragment
                    && homeFragment.getIsEntertaimentForcus()) {
                homeFragment.setForcusUp();
                return true;
            } else if (fragmentVideo != null && f instanceof FragmentVideo
                    && fragmentVideo.getIsForcus()) {
                return true;
            } else if (fragmentPlaylist != null && f instanceof FragmentPlaylist
                    && fragmentPlaylist.getIsForcus()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (!isMenuFocus && homeFragment != null
                    && f instanceof HomeFragment
                    && homeFragment.getIsVideoForcus()) {
                homeFragment.setForcusDown();
                return true;
            } else if (!isMenuFocus && settingFragment != null
                    && settingFragment.getIsForcus()
                    && f instanceof FragmentSetting) {
                return true;
            } else if (!isMenuFocus && searchFragment != null
                    && searchFragment.getIsForcus()
                    && f instanceof FragmentSearch) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returning true with no items inflated means no options menu entries appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the frame's fragment without a back stack entry; the key handlers rebuild parent
     * pages themselves.
     */
    public void putFragment(Fragment fm) {
        fmTransaction = fmManager.beginTransaction();
        fmTransaction.replace(R.id.frame, fm);
        fmTransaction.commit();
    }

    /**
     * Same replacement as putFragment, but records the transaction in the back stack under a null
     * name.
     */
    public void putFragmentNoBackStack(Fragment fm) {
        fmTransaction = fmManager.beginTransaction();
        fmTransaction.replace(R.id.frame, fm);
        fmTransaction.addToBackStack(null);
        fmTransaction.commit();
    }

    /**
     * Applies a parsed genre list: index 103 is the video genres, 104 the playlist genres, and any
     * other index does nothing.
     */
    private void postDisPlay(int requestIndex) {
        Fragment f = MainHomeActivity.this.getFragmentManager()
                .findFragmentById(R.id.frame);
        String mTitle = "";
        switch (requestIndex) {
            case 103:
                // The ID is cleared first so an empty list sends an empty genre to the fragment
                // rather than the previously loaded one.
                mGenresID = "";
                // With no genres the submenu is hidden and focus returns to the menu, since there
                // is nothing to pick.
                if (listGenresModule.size() <= 0) {
                    flSubMenu.setVisibility(View.GONE);
                    lvMenu.requestFocus();
                    lvMenu.setFocusableInTouchMode(true);
                    lvMenu.setSelection(mMenuPosittion);
                } else {
                    // The ID is stored before setSelection so the selection event that follows
                    // sees an equal ID and does not load a second time.
                    mGenresID = listGenresModule.get(0).GenreId;
                    mTitle = listGenresModule.get(0).GenreName;
                    adapter.itemSelectID(mGenresID);
                    adapter.notifyDataSetChanged();
                    mSubMenuPosittion = 0;
                    lvGenre.setSelection(mSubMenuPosittion);
                }
                // The last argument is true here and false from the selection listener, telling
                // the fragment this load comes from a fresh genre list; if the video page has
                // since been replaced, only the loading indicator is cleared.
                if (fragmentVideo != null && f instanceof FragmentVideo) {
                    fragmentVideo.callLoadVideo(mGenresID, mTitle, true);
                } else {
                    hideLoading();
                }
                break;
            case 104:
                // Mirrors case 103 for the playlist submenu and FragmentPlaylist.
                mPlayListID = "";
                if (listPlaylistGenresModule.size() <= 0) {
                    flSubPlaylistMenu.setVisibility(View.GONE);
                    lvMenu.requestFocus();
                    lvMenu.setFocusableInTouchMode(true);
                    lvMenu.setSelection(mMenuPosittion);
                } else {
                    mPlayListID = listPlaylistGenresModule.get(0).GenreId;
                    mTitle = listPlaylistGenresModule.get(0).GenreName;
                    playlistGenreAdapter.itemSelectID(mPlayListID);
                    playlistGenreAdapter.notifyDataSetChanged();
                    mSubPlaylistPosittion = 0;
                    lvPlaylist.setSelection(mSubPlaylistPosittion);
                }
                if (fragmentPlaylist != null && f instanceof FragmentPlaylist) {
                    fragmentPlaylist.callPlayListByID(mPlayListID, mTitle, true);
                } else {
                    hideLoading();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches by request index: 102 stores a new access token, 103 and 104 refill the video and
     * playlist genre lists.
     */
    @Override
    public void loadDataDone(int requestIndex, int resultCode, Object result) {
        LogUtils.d("MainHomeActivity process result done");
        switch (requestIndex) {
            case 102:
                // The token and expiry come from the data object of the reply; on a parse error
                // the earlier token stays in GlobalVar.
                if (result != null && result instanceof JSONObject) {
                    try {
                        JSONObject jsObjData = ((JSONObject) result)
                                .getJSONObject("data");
                        AccessTokenItem tokenMode = new AccessTokenItem(jsObjData);
                        GlobalVar.accessToken = tokenMode.mAccessToken;
                        GlobalVar.timeExpired = tokenMode.mTimeExpire;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 103:
                if (result != null && result instanceof JSONObject) {
                    JSONArray jsArray;
                    try {
                        // The list is cleared and refilled rather than replaced when it exists, so
                        // every reader of this field keeps using the same object.
                        if (listGenresModule == null) {
                            listGenresModule = new ArrayList<GenresModuleItem>();
                        } else {
                            listGenresModule.clear();
                        }
                        JSONObject jsObjData = (JSONObject) result;
                        // optJSONObject and optJSONArray return null for a missing key, which
                        // makes the next call throw; the catch then leaves the list empty or
                        // partly filled, and postDisPlay still runs on whatever was added.
                        jsObjData = jsObjData.optJSONObject("data");
                        jsArray = jsObjData.optJSONArray("ListGenre");
                        for (int i = 0; i < jsArray.length(); i++) {
                            listGenresModule.add(new GenresModuleItem(jsArray.getJSONObject(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the catch, so even a bad reply updates the submenu and clears or
                    // hands off the loading indicator.
                    postDisPlay(103);
                }
                break;
            case 104:
                if (result != null && result instanceof JSONObject) {
                    JSONArray jsArray;
                    try {
                        if (listPlaylistGenresModule == null) {
                            listPlaylistGenresModule = new ArrayList<GenresModuleItem>();
                        } else {
                            listPlaylistGenresModule.clear();
                        }
                        JSONObject jsObjData = (JSONObject) result;
                        jsObjData = jsObjData.optJSONObject("data");
                        jsArray = jsObjData.optJSONArray("ListGenre");
                        for (int i = 0; i < jsArray.length(); i++) {
                            listPlaylistGenresModule.add(new GenresModuleItem(jsArray.getJSONObject(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    postDisPlay(104);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void loadDataFail(int requestIndex, int resultCode, Object result) {
        LogUtils.d("MainHomeActivity process result failed");
        hideLoading();
        if (!Helper.isNetworkOnline(MainHomeActivity.this))
            showDialogWarning(getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_message));
    }

    /**
     * Starts the token refresh cycle: any existing timer is cancelled and replaced, then
     * getNewToken runs after 20 s; calling it again restarts the wait.
     */
    public void SetTimeToCheckNewToken() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new getNewToken(), timeout);
    }

    /**
     * Runs on the timer thread and posts back to the UI thread, where SetTimeToCheckNewToken
     * builds a fresh timer for the next round.
     */
    class RepeatCheckToken extends TimerTask {
        public void run() {
            MainHomeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SetTimeToCheckNewToken();
                }
            });
        }
    }

    /**
     * Each run schedules the next round on the same timer before sending the token request: 20 s
     * to the first request, then 180 s plus 20 s, so about 200 s between later requests.
     */
    class getNewToken extends TimerTask {
        @Override
        public void run() {
            // Schedule the next token check, then refresh the token now
            Timer timer = mTimer;
            // The timer is null after onDestroy, so the task exits without rescheduling.
            if (timer == null) {
                return;
            }
            try {
                timer.schedule(new RepeatCheckToken(), timeNormal);
            } catch (IllegalStateException e) {
                return;
            }
            LogUtils.i("Sam Lee check time = " + timeNormal);
            WSGetTokenSchedule tokenSchedule = mWSGettokenSchedule;
            if (tokenSchedule != null) {
                // Any token request still pending is cancelled before a new one is sent; the reply
                // arrives as index 102 in loadDataDone.
                tokenSchedule.cancelTransaction();
                tokenSchedule.getTokenSchedule();
            }
        }
    }
}
