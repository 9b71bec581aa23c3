/*
 * Drives a TV search screen that is worked with the D-pad. An on-screen keyboard of letter, digit,
 * dash, space and delete buttons builds a keyword in a text view. Three type buttons choose which
 * of three search fragments fills the frameSearch container. Each key click rewrites the keyword
 * and calls loadSearch, which either swaps in the fragment for the current statescreen, carrying
 * the keyword in its arguments, or asks the fragment already shown to search again. onFocusChange
 * remembers the last focused key in mViewKey and the last focused type button in mViewType.
 * onKeyDown uses those two views, plus each fragment's focus flag and data count, to move focus
 * between the keyboard, the clear button, the type row and the results. saveSearchCache records a
 * finished result page as a history entry tagged 1, 2 or 3 by fragment kind, the same codes
 * showSearchHistory reads back from the launching intent.
 */
package com.cyrarex.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyrarex.common.ParentActivity;
import com.cyrarex.customview.NavigationStateButton;
import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.fragments.FragmentPlaylistSearch;
import com.cyrarex.fragments.FragmentSongSearch;
import com.cyrarex.fragments.FragmentVideoSearch;
import com.cyrarex.model.ItemSearchModule;
import com.cyrarex.utils.GlobalVar;
import com.cyrarex.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import vn.dordevia.tv.R;

/**
 * Registers itself as the focus listener of every keyboard key and type button, so one
 * onFocusChange sorts all focus gains into either the key memory or the type memory.
 */
public class SearchActivity extends ParentActivity implements View.OnFocusChangeListener {
	/**
	 * Loading bar row; onKeyDown lets DOWN move into the results only while this is INVISIBLE.
	 */
	private LinearLayout mLyLoadingbar;
	/**
	 * Root layout whose descendant focusability blockView and unBlockView switch off and on.
	 */
	private RelativeLayout mLyMainContent;
	/**
	 * Holds the current keyword; every search, title and history entry reads its text from here.
	 */
	private TextViewCustomFont  mTVKeySearch;
	private NavigationStateButton btnVideo,btnPlaylist,btnSong;
	private ImageButton btnClear ;
	/**
	 * Keyboard buttons wired in addControls; btn_ is the key with id btn_space and btnLink the key
	 * with id btn_gach.
	 */
	private Button btnA, btnB, btnC, btnD, btnE, btnF, btnG, btnH, btnI, btnJ,
			btnK, btnL, btnM, btnN, btnO, btnP, btnQ, btnR, btnS, btnT, btnU,
			btnV, btnW, btnX, btnY, btnZ, btnLink, btn1, btn2, btn3, btn4, btn5,
			btn6, btn7, btn8, btn9,
			btn0, btnDelete, btn_;
	/**
	 * Parent of the three type buttons; setActiveView walks its children to set the checked state.
	 */
	private LinearLayout mlyContentType;
	private FragmentManager fmManager;
	/**
	 * The three fragment objects are created once and reused, so switching back to a type puts the
	 * same instance again with freshly set arguments.
	 */
	private FragmentVideoSearch videoFragment =new FragmentVideoSearch();
	private FragmentPlaylistSearch playlistFragment=new FragmentPlaylistSearch();
	private FragmentSongSearch songFragment= new FragmentSongSearch();
	/**
	 * Width and height computed in innitControls from the display metrics; both are public for
	 * other code to read.
	 */
	public int mFragmentHeight = 0;
	public int mFragmentWidth = 0;
    private DisplayMetrics mMetrics ;

    /**
     * mViewKey is the last key that gained focus and mViewType the last type button that did;
     * onKeyDown calls isFocused on both, so onCreate seeds them before any key event can arrive.
     */
    private View mViewKey,mViewType;
    /**
     * History passed in through the intent; onCreate replaces a missing list with an empty one, so
     * saveSearchCache always has a list to add to.
     */
    private ArrayList<ItemSearchModule> listHistorySearch =  new ArrayList<ItemSearchModule>();
    /**
     * Optional history entry to replay on start; null or an empty name means a fresh search.
     */
    private ItemSearchModule itemHistory;
    /**
     * Type that loadSearch searches in; changed by type-button focus and by showSearchHistory.
     */
    State_Screen statescreen=State_Screen.video;
    /**
     * Builds the screen, reads the optional history from the intent, wires the controls, puts the
     * video fragment, parks focus on the A key, and then replays a history entry if one was given.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Reset on each create, so the video type is the starting point unless showSearchHistory
    	// picks another.
    	statescreen = State_Screen.video;
        setContentView(R.layout.activity_search);
		Utils.notifyGA(this, GlobalVar.Device_ID, GlobalVar.appID,
				"AndroidTV.Search");
    	fmManager = getFragmentManager();
    	if(getIntent()!=null)
    	{
    		// Either extra may be absent, which leaves null; the list is patched just below and
    		// itemHistory is null-checked in showSearchHistory.
    		listHistorySearch = getIntent().getParcelableArrayListExtra("BUNDLE_KEY_LIST_HISTORY_SEARCH");
    		itemHistory =  getIntent().getParcelableExtra("BUNDLE_KEY_ITEM_SEARCH");
    	}
    	if(listHistorySearch==null)
    		listHistorySearch = new ArrayList<ItemSearchModule>();
    	// Must run before the next lines, because it is what assigns btnA, btnVideo and the other
    	// views they use.
    	innitControls();
		btnA.requestFocus();
		btnA.setFocusableInTouchMode(true);
		// Seeds the remembered key and type views so the isFocused calls in onKeyDown never meet
		// null.
		mViewKey = btnA;
    	mViewType = btnVideo;
    	// Runs after innitControls has put the video fragment, so a history entry of type 1 can
    	// reuse it or re-put it.
    	showSearchHistory();
    }
    /**
     * FOCUS_BLOCK_DESCENDANTS stops every child of the main layout from taking focus until
     * unBlockView restores FOCUS_AFTER_DESCENDANTS.
     */
    public void blockView()
	{
    	mLyMainContent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}
    public void unBlockView()
   	{
       	mLyMainContent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
   	}
    /**
     * Looks up the views, wires the keyboard through addControls, sizes the fragment area, and
     * puts the video fragment with the current keyword.
     */
    private void innitControls()
    {
    	mLyMainContent = (RelativeLayout) findViewById(R.id.lyMainSearch);
    	mLyLoadingbar = (LinearLayout) findViewById(R.id.Layout_Loading);
    	mlyContentType = (LinearLayout) findViewById(R.id.lyTypeSearch);
    	mTVKeySearch = (TextViewCustomFont)findViewById(R.id.textbox_search);
    	mTVKeySearch.setTypeface(mRoboRegular);
    	addControls();
    	//Innit frament
    	mMetrics =getResources().getDisplayMetrics();
    	mFragmentWidth = mMetrics.widthPixels;
		// Two thirds of the screen height minus a tenth, in integer math; for a heightPixels of
		// 1080 that gives 720 - 108 = 612.
		mFragmentHeight = (int) (mMetrics.heightPixels*2/3-mMetrics.heightPixels/10);
		videoFragment =new FragmentVideoSearch();
		Bundle bundle = new Bundle();
        // Built from whatever text the view holds at this point, before showSearchHistory may set
        // a keyword.
        bundle.putString("BUNDLE_KEY_PUT_TITLE", "Video tìm kiếm theo từ khóa '"+mTVKeySearch.getText().toString()+"'");
        bundle.putString("BUNDLE_KEY_PUT_SEARCH_TEXT",mTVKeySearch.getText().toString());
        videoFragment.setArguments(bundle);
		// commit in putFragment is asynchronous, so a findFragmentById issued right after can
		// still return null; showSearchHistory then takes the put path instead of callResearch.
		putFragment(videoFragment);
    }
    /**
     * Replays a history entry: it puts its name into the keyword view, moves statescreen and
     * mViewType to its type code (1 video, 2 playlist, 3 song), and either shows that fragment
     * with the keyword or re-runs the search in the one already shown. Any other code leaves the
     * type as it was.
     */
    private void showSearchHistory()
    {
    	if(itemHistory!=null && itemHistory.mName!=null&&!itemHistory.mName.equals(""))
    	{
    		mTVKeySearch.setText(itemHistory.mName);
            // The fragment currently in the container decides between replacing it and re-running
            // the search in place.
            Fragment mFragment =getFragmentManager().findFragmentById(R.id.frameSearch);
         // Replace fragment view
    		switch (itemHistory.mTypeSearch) {
    			case 1:
    				statescreen =  State_Screen.video;
    				mViewType =btnVideo;
    				if(!(mFragment instanceof FragmentVideoSearch))
    			    {
    					 Bundle bundle = new Bundle();
    					 bundle.putString("BUNDLE_KEY_PUT_TITLE", "Video tìm kiếm theo từ khóa '"+mTVKeySearch.getText().toString()+"'");
    			         bundle.putString("BUNDLE_KEY_PUT_SEARCH_TEXT",mTVKeySearch.getText().toString());
    			         videoFragment.setArguments(bundle);
    			    	putFragment(videoFragment);
    			    }
    				else
    		        {
    					videoFragment.callResearch(mTVKeySearch.getText().toString());
    		        }
    				break;
    			case 2:
    				statescreen=  State_Screen.playlist;
    				mViewType =btnPlaylist;
    				if(!(mFragment instanceof FragmentPlaylistSearch))
    			    {
    					 Bundle bundle = new Bundle();
    					 bundle.putString("BUNDLE_KEY_PUT_TITLE", "Playlist tìm kiếm theo từ khóa '"+mTVKeySearch.getText().toString()+"'");
    			         bundle.putString("BUNDLE_KEY_PUT_SEARCH_TEXT",mTVKeySearch.getText().toString());
    			         playlistFragment.setArguments(bundle);
    			    	putFragment(playlistFragment);
    			    }
    				else
    		        {
    					playlistFragment.callResearch(mTVKeySearch.getText().toString());
    		        }
    				break;
    			case 3:
    				statescreen = State_Screen.song;
    				mViewType =btnSong;
    				if(!(mFragment instanceof FragmentSongSearch))
    			    {
    					 Bundle bundle = new Bundle();
    					 bundle.putString("BUNDLE_KEY_PUT_SEARCH_TEXT",mTVKeySearch.getText().toString());
    					 bundle.putString("BUNDLE_KEY_PUT_TITLE", "Bài hát kiếm theo từ khóa '"+mTVKeySearch.getText().toString()+"'");
    			         songFragment.setArguments(bundle);
    			    	putFragment(songFragment);
    			    }
    				else
    		        {
    					songFragment.callResearch(mTVKeySearch.getText().toString());
    		        }
    				break;
    			default:
    				break;
    		}
    	}
    	// Runs even with no history, so the video button starts checked because onCreate set
    	// mViewType to btnVideo.
    	setActiveView(mViewType.getId());
    }

    @Override
    protected void onDestroy() {
    	// Hidden before the activity is torn down; hideDataLoading tolerates a null bar.
    	hideDataLoading();
        super.onDestroy();
    }

	/**
	 * Acts only on focus gains. A type button switches the fragment as soon as it is focused, with
	 * no click needed; any other sender is a keyboard key, whose view is kept so UP and DOWN can
	 * return to it.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			switch (v.getId()) {
			case R.id.rbSearchVideo:
				setActiveView(v.getId());
				mViewType =v;
				onFocusChangeTypeSearch(v);
				break;
			case R.id.rbSearchPlaylist:
				setActiveView(v.getId());
				mViewType =v;
				onFocusChangeTypeSearch(v);
				break;
			case R.id.rbSearchSong:
				setActiveView(v.getId());
				mViewType =v;
				onFocusChangeTypeSearch(v);
				break;
			default:
				mViewKey =v;
				break;
			}
		}
	}
	@Override
	public void onBackPressed() {
			super.onBackPressed();
	}
	/**
	 * Custom D-pad routing between the keyboard, the clear button, the type row and the results.
	 * UP and DOWN never reach super.onKeyDown, so every path in those two cases reports the event
	 * handled, even where focus does not move. RIGHT, LEFT and other keys fall back to super only
	 * when no rule below matches.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle =true;
		// The fragment now in the container; each rule that targets a fragment also checks its
		// type, so only the visible fragment's focus flag and data count matter.
		Fragment mFragment = getFragmentManager().findFragmentById(R.id.frameSearch);
		// Focus state is sampled once here; both views were seeded in onCreate and are updated by
		// onFocusChange.
		boolean isKeyFocus =mViewKey.isFocused();
		boolean isTypeFocus =mViewType.isFocused();
        switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			 // Inside the video or playlist results, RIGHT is swallowed so focus stays in the
			 // list.
			 if ((!isKeyFocus && !isTypeFocus && videoFragment!=null && mFragment instanceof FragmentVideoSearch && videoFragment.getIsForcus())
					 || (!isKeyFocus && !isTypeFocus && playlistFragment!=null && mFragment instanceof FragmentPlaylistSearch && playlistFragment.getIsForcus())) {
		        return isHandle;
		     }
			 else if (!isKeyFocus && !isTypeFocus && songFragment!=null && mFragment instanceof FragmentSongSearch && songFragment.getIsForcus())
		     {
				 setFocusTypeSearch(mViewType);
		         return isHandle;
		     }
			else if ((isTypeFocus && mViewType.getId() == R.id.rbSearchSong) || (btnClear.isFocused() && btnClear.getVisibility() == View.VISIBLE)) 
			{
	            return isHandle;
	        }
			isHandle = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			 // LEFT mirrors the RIGHT rules, with video treated as the first type button.
			 if ((!isKeyFocus && !isTypeFocus && videoFragment!=null && mFragment instanceof FragmentVideoSearch && videoFragment.getIsForcus())
					 || (!isKeyFocus && !isTypeFocus && playlistFragment!=null && mFragment instanceof FragmentPlaylistSearch && playlistFragment.getIsForcus())) {
		        return isHandle;
		     }
			 else if (!isKeyFocus && !isTypeFocus && songFragment!=null && mFragment instanceof FragmentSongSearch && songFragment.getIsForcus())
		     {
				 setFocusTypeSearch(mViewType);
		         return isHandle;
		     }
			else if ((isTypeFocus && mViewType.getId() == R.id.rbSearchVideo) || (btnClear.isFocused() && btnClear.getVisibility() == View.VISIBLE)) 
			{
	            return isHandle;
	        }
			isHandle = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			// While the clear button has focus, UP is simply swallowed by the else branch.
			if(!btnClear.isFocused())
			{
				// From a key, UP goes to the clear button only while it is visible, which
				// onKeyClick allows only for a non-empty keyword.
				if(isKeyFocus && btnClear.getVisibility() == View.VISIBLE) {
					btnClear.requestFocus();
					btnClear.setFocusable(true);
					btnClear.setFocusableInTouchMode(true);
					return isHandle;
				}
				else if(!isKeyFocus && !isTypeFocus && videoFragment!=null && mFragment instanceof FragmentVideoSearch && videoFragment.getIsForcus())
				{
					setFocusTypeSearch(mViewType);
					return isHandle;
				}
				else if(!isKeyFocus && !isTypeFocus && playlistFragment!=null && mFragment instanceof FragmentPlaylistSearch && playlistFragment.getIsForcus())
				{
					setFocusTypeSearch(mViewType);
					return isHandle;
				}
				else if(!isKeyFocus && !isTypeFocus && songFragment!=null && mFragment instanceof FragmentSongSearch && songFragment.getIsForcus())
				{
					setFocusTypeSearch(mViewType);
					return isHandle;
				}
				else if(isTypeFocus && !isKeyFocus) {
					setFocusKeySearch(mViewKey);
					return isHandle;
				}
				
			}
			else 
			{
	            return isHandle;
            }
			// An UP that matched no rule still returns true, since isHandle was never changed.
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			 // DOWN from a visible clear button returns to the last key.
			 if(btnClear.isFocused() && btnClear.getVisibility() == View.VISIBLE)
	            { 
				 setFocusKeySearch(mViewKey);
		         return isHandle;
	            }
			else if(isTypeFocus)
			{
				// DOWN from the type row enters the results only if the shown fragment has data
				// and the loading bar is INVISIBLE; for example, a video search with 0 items
				// leaves focus on the type row.
				if(videoFragment!=null && mFragment instanceof FragmentVideoSearch && videoFragment.getCountData()>0 && mLyLoadingbar.getVisibility()==View.INVISIBLE)
				{
					videoFragment.setForCus();
	                return isHandle;
					
				}
				else if(playlistFragment!=null && mFragment instanceof FragmentPlaylistSearch && playlistFragment.getCountData()>0 && mLyLoadingbar.getVisibility()==View.INVISIBLE){
					playlistFragment.setForCus();
					return isHandle;
				}
				else if(songFragment!=null && mFragment instanceof FragmentSongSearch && songFragment.getCountData()>0 && mLyLoadingbar.getVisibility()==View.INVISIBLE){
					songFragment.setForCus();
				}
                // Reached for every DOWN from the type row, so the event is consumed even when no
                // fragment takes focus.
                return isHandle;
			}
			else if(isKeyFocus) {
				setFocusTypeSearch(mViewType);
				return isHandle;
			}
			break;
		default:
			isHandle = super.onKeyDown(keyCode, event);
		}
        return isHandle;
	}
	/**
	 * Overload that refocuses the remembered type button; it does nothing while mViewType is null.
	 */
	public void setFocusTypeSearch(){
		if(mViewType!=null)
		setFocusTypeSearch(mViewType);
	}
	/**
	 * Runs the keyword search in the type that statescreen names. If another fragment is shown,
	 * the matching one is put with the keyword and a title in its arguments; otherwise
	 * callResearch re-runs it in place. For example, with playlist selected, the video fragment
	 * shown and the keyword abc, the playlist fragment is put with search text abc.
	 */
	private void loadSearch() {
			Fragment mFragment = getFragmentManager().findFragmentById(R.id.frameSearch);
		 switch (statescreen) {
		case video:
			//Check fragment or replace
			if (!(mFragment instanceof FragmentVideoSearch)) {
				Bundle bundle = new Bundle();
				bundle.putString("BUNDLE_KEY_PUT_TITLE","Video tìm kiếm theo từ khóa '"	+ mTVKeySearch.getText().toString()+ "'");
				bundle.putString("BUNDLE_KEY_PUT_SEARCH_TEXT",mTVKeySearch.getText().toString());
				videoFragment.setArguments(bundle);
				putFragment(videoFragment);
			}
			else {
				videoFragment.callResearch(mTVKeySearch.getText().toString());
			}
			break;
		case playlist:
			if (!(mFragment instanceof FragmentPlaylistSearch)) {
				Bundle bundle = new Bundle();
				bundle.putString("BUNDLE_KEY_PUT_TITLE","Playlist tìm kiếm theo từ khóa '"	+ mTVKeySearch.getText().toString() + "'");
				bundle.putString("BUNDLE_KEY_PUT_SEARCH_TEXT",mTVKeySearch.getText().toString());
				playlistFragment.setArguments(bundle);
				putFragment(playlistFragment);
			}
			else {
				playlistFragment.callResearch(mTVKeySearch.getText().toString());
			}
			break;
		case song:
			if (!(mFragment instanceof FragmentSongSearch)) {
				Bundle bundle = new Bundle();
				bundle.putString("BUNDLE_KEY_PUT_SEARCH_TEXT",mTVKeySearch.getText().toString());
				bundle.putString("BUNDLE_KEY_PUT_TITLE",  "Bài hát kiếm theo từ khóa '" + mTVKeySearch.getText().toString() + "'");
				songFragment.setArguments(bundle);
				putFragment(songFragment);
			}
			else {
				songFragment.callResearch(mTVKeySearch.getText().toString());
			}
			break;
		}
	}
	/**
	 * Called when a type button gains focus. It moves statescreen and the checked state, and puts
	 * the matching fragment only if a different one is shown. Unlike loadSearch, it does not
	 * re-search when that fragment is already in place.
	 */
	public void onFocusChangeTypeSearch(View v) {
			Fragment mFragment = getFragmentManager().findFragmentById(R.id.frameSearch);
		    // One bundle shared by all branches; only the branch taken fills it.
		    Bundle bundle = new Bundle();
			 switch (v.getId()) {
				case R.id.rbSearchVideo:
					setActiveView(v.getId());
					statescreen =  State_Screen.video;
					//Check fragment or replace
					if (!(mFragment instanceof FragmentVideoSearch)) {
						bundle.putString("BUNDLE_KEY_PUT_TITLE","Video tìm kiếm theo từ khóa '"+ mTVKeySearch.getText().toString() + "'");
						bundle.putString("BUNDLE_KEY_PUT_SEARCH_TEXT",mTVKeySearch.getText().toString());
						videoFragment.setArguments(bundle);
						putFragment(videoFragment);
					}
					break;
				case R.id.rbSearchPlaylist:
					setActiveView(v.getId());
					statescreen= State_Screen.playlist;
					if (!(mFragment instanceof FragmentPlaylistSearch)) {
						bundle.putString("BUNDLE_KEY_PUT_SEARCH_TEXT",mTVKeySearch.getText().toString());
						bundle.putString("BUNDLE_KEY_PUT_TITLE", "Playlist tìm kiếm theo từ khóa '"+ mTVKeySearch.getText().toString() + "'");
						playlistFragment.setArguments(bundle);
						putFragment(playlistFragment);
					}
					break;
				case R.id.rbSearchSong:
					setActiveView(v.getId());
					statescreen =  State_Screen.song;
					if (!(mFragment instanceof FragmentSongSearch)) {
						bundle.putString("BUNDLE_KEY_PUT_SEARCH_TEXT",mTVKeySearch.getText().toString());
						bundle.putString("BUNDLE_KEY_PUT_TITLE", "Bài hát kiếm theo từ khóa '"+ mTVKeySearch.getText().toString() + "'");
						songFragment.setArguments(bundle);
						putFragment(songFragment);
					}
					break;
				default:
					break;
			 }
	}
	/**
	 * Checks the type button whose id matches and unchecks the others; children that are not
	 * NavigationStateButton are skipped, and a missing layout makes this a no-op.
	 */
	private void setActiveView(int idcontrol) {
		if (mlyContentType != null) {
			int mSize = mlyContentType.getChildCount();
			for (int i = 0; i < mSize; i++) {
				View view = mlyContentType.getChildAt(i);
				if (view instanceof NavigationStateButton) {
					if (idcontrol == view.getId())
						((NavigationStateButton)view).setChecked(true);
					else
						((NavigationStateButton)view).setChecked(false);
				}
			}
		}
	}
	/**
	 * Shared handler for every keyboard key. Delete drops the last character (ab becomes a, and an
	 * empty keyword stays empty), space appends one space, and any other key appends its own
	 * label. After that, the keyword is stored and searched again.
	 */
	private View.OnClickListener onKeyClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String output = mTVKeySearch.getText().toString();
			if (v.getId() == R.id.btn_delete) {
				if (output != null && output.length() > 0) {
					CharSequence oupSequence = output.subSequence(0,output.length() - 1);
					output = oupSequence.toString();
				}
			} 
			else if (v.getId() == R.id.btn_space){
				output = output + " ";
				}
			else {
				// The label comes from the view with the clicked id, so each key's visible text is
				// exactly what gets typed.
				Button btnView = (Button) findViewById(v.getId());
				CharSequence oupSequence = btnView.getText();
				output = output + oupSequence.toString();
			}
			mTVKeySearch.setText(output);
			// An empty keyword hides the clear button and makes it unfocusable, which the UP rule
			// in onKeyDown relies on; a non-empty one shows the clear button and the loading bar.
			if(output.length()==0)
			{
				btnClear.setFocusable(false);
				btnClear.setFocusableInTouchMode(false);
				btnClear.setVisibility(View.INVISIBLE);
			}
			else
			{
				btnClear.setVisibility(View.VISIBLE);
				showDataLoading();					
			}
			// Runs on every click, including one that leaves the keyword empty.
			loadSearch();
		}
	};
	/**
	 * Click on a type button only moves the checked state; the fragment switch has already
	 * happened on focus in onFocusChange.
	 */
	private View.OnClickListener onclickTypeSearch = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rbSearchVideo:
					setActiveView(v.getId());
					break;
				case R.id.rbSearchPlaylist:
					setActiveView(v.getId());
					break;
				case R.id.rbSearchSong:
					setActiveView(v.getId());
					break;
			}
		}
	};
	/**
	 * Gives focus back to the key whose id matches v and marks it focusable; an id with no case
	 * leaves focus unchanged.
	 */
	public void setFocusKeySearch(View v){
		switch(v.getId())
		{
			case R.id.btn_A:
				btnA.requestFocus();
				btnA.setFocusable(true);
				btnA.setFocusableInTouchMode(true);
				break;
			case R.id.btn_delete:
				btnDelete.requestFocus();
				btnDelete.setFocusable(true);
				btnDelete.setFocusableInTouchMode(true);
				break;
			case R.id.btn_B:
				btnB.requestFocus();
				btnB.setFocusable(true);
				btnB.setFocusableInTouchMode(true);
				break;
			case R.id.btn_C:
				btnC.requestFocus();
				btnC.setFocusable(true);
				btnC.setFocusableInTouchMode(true);
				break;
			case R.id.btn_D:
				btnD.requestFocus();
				btnD.setFocusable(true);
				btnD.setFocusableInTouchMode(true);
				break;
			case R.id.btn_E:
				btnE.requestFocus();
				btnE.setFocusable(true);
				btnE.setFocusableInTouchMode(true);
				break;
			case R.id.btn_F:
				btnF.requestFocus();
				btnF.setFocusable(true);
				btnF.setFocusableInTouchMode(true);
				break;
			case R.id.btn_G:
				btnG.requestFocus();
				btnG.setFocusable(true);
				btnG.setFocusableInTouchMode(true);
				break;
			case R.id.btn_H:
				btnH.requestFocus();
				btnH.setFocusable(true);
				btnH.setFocusableInTouchMode(true);
				break;
			case R.id.btn_I:
				btnI.requestFocus();
				btnI.setFocusable(true);
				btnI.setFocusableInTouchMode(true);
				break;
			case R.id.btn_J:
				btnJ.requestFocus();
				btnJ.setFocusable(true);
				btnJ.setFocusableInTouchMode(true);
				break;
			case R.id.btn_K:
				btnK.requestFocus();
				btnK.setFocusable(true);
				btnK.setFocusableInTouchMode(true);
				break;
			case R.id.btn_L:
				btnL.requestFocus();
				btnL.setFocusable(true);
				btnL.setFocusableInTouchMode(true);
				break;
			case R.id.btn_M:
				btnM.requestFocus();
				btnM.setFocusable(true);
				btnM.setFocusableInTouchMode(true);
				break;
			case R.id.btn_N:
				btnN.requestFocus();
				btnN.setFocusable(true);
				btnN.setFocusableInTouchMode(true);
				break;
			case R.id.btn_O:
				btnO.requestFocus();
				btnO.setFocusable(true);
				btnO.setFocusableInTouchMode(true);
				break;
			case R.id.btn_P:
				btnP.requestFocus();
				btnP.setFocusable(true);
				btnP.setFocusableInTouchMode(true);
				break;
			case R.id.btn_Q:
				btnQ.requestFocus();
				btnQ.setFocusable(true);
				btnQ.setFocusableInTouchMode(true);
				break;
			case R.id.btn_R:
				btnR.requestFocus();
				btnR.setFocusable(true);
				btnR.setFocusableInTouchMode(true);
				break;
			case R.id.btn_S:
				btnS.requestFocus();
				btnS.setFocusable(true);
				btnS.setFocusableInTouchMode(true);
				break;
			case R.id.btn_T:
				btnT.requestFocus();
				btnT.setFocusable(true);
				btnT.setFocusableInTouchMode(true);
				break;
			case R.id.btn_U:
				btnU.requestFocus();
				btnU.setFocusable(true);
				btnU.setFocusableInTouchMode(true);
				break;
			case R.id.btn_V:
				btnV.requestFocus();
				btnV.setFocusable(true);
				btnV.setFocusableInTouchMode(true);
				break;
			case R.id.btn_W:
				btnW.requestFocus();
				btnW.setFocusable(true);
				btnW.setFocusableInTouchMode(true);
				break;
			case R.id.btn_X:
				btnX.requestFocus();
				btnX.setFocusable(true);
				btnX.setFocusableInTouchMode(true);
				break;
			case R.id.btn_Y:
				btnY.requestFocus();
				btnY.setFocusable(true);
				btnY.setFocusableInTouchMode(true);
				break;
			case R.id.btn_Z:
				btnZ.requestFocus();
				btnZ.setFocusable(true);
				btnZ.setFocusableInTouchMode(true);
				break;
			case R.id.btn_gach:
				btnLink.requestFocus();
				btnLink.setFocusable(true);
				btnLink.setFocusableInTouchMode(true);
				break;
			case R.id.btn_space:
				btn_.requestFocus();
				btn_.setFocusable(true);
				btn_.setFocusableInTouchMode(true);
				break;		
			case R.id.btn_1:
				btn1.requestFocus();
				btn1.setFocusable(true);
				btn1.setFocusableInTouchMode(true);
				break;
			case R.id.btn_2:
				btn2.requestFocus();
				btn2.setFocusable(true);
				btn2.setFocusableInTouchMode(true);
				break;
			case R.id.btn_3:
				btn3.requestFocus();
				btn3.setFocusable(true);
				btn3.setFocusableInTouchMode(true);
				break;
			case R.id.btn_4:
				btn4.requestFocus();
				btn4.setFocusable(true);
				btn4.setFocusableInTouchMode(true);
				break;
			case R.id.btn_5:
				btn5.requestFocus();
				btn5.setFocusable(true);
				btn5.setFocusableInTouchMode(true);
				break;
			case R.id.btn_6:
				btn6.requestFocus();
				btn6.setFocusable(true);
				btn6.setFocusableInTouchMode(true);
				break;
			case R.id.btn_7:
				btn7.requestFocus();
				btn7.setFocusable(true);
				btn7.setFocusableInTouchMode(true);
				break;
			case R.id.btn_8:
				btn8.requestFocus();
				btn8.setFocusable(true);
				btn8.setFocusableInTouchMode(true);
				break;		
			case R.id.btn_9:
				btn9.requestFocus();
				btn9.setFocusable(true);
				btn9.setFocusableInTouchMode(true);
				break;
			case R.id.btn_0:
				btn0.requestFocus();
				btn0.setFocusable(true);
				btn0.setFocusableInTouchMode(true);
				break;		
		}
	}
	/**
	 * Gives focus back to the type button whose id matches v; any other id is ignored.
	 */
	public void setFocusTypeSearch(View v)
	{
		switch (v.getId()) {
			case R.id.rbSearchVideo:
				btnVideo.requestFocus();
				btnVideo.setFocusable(true);
				btnVideo.setFocusableInTouchMode(true);
				break;
			case R.id.rbSearchPlaylist:
				btnPlaylist.requestFocus();
				btnPlaylist.setFocusable(true);
				btnPlaylist.setFocusableInTouchMode(true);
				break;
			case R.id.rbSearchSong:
				btnSong.requestFocus();
				btnSong.setFocusable(true);
				btnSong.setFocusableInTouchMode(true);
				break;
		}
	}
	/**
	 * Looks up and wires the clear button, every keyboard key and the three type buttons. Each key
	 * gets the shared typeface (mRoboRegular, not declared in this class), this activity as focus
	 * listener and onKeyClick. Type buttons get onclickTypeSearch instead.
	 */
	private void addControls() {
		btnClear = (ImageButton) findViewById(R.id.btnDeleteSearch);
		// Clearing empties the keyword, returns focus to the last key, hides the clear button so
		// UP skips it, and searches again with the empty keyword.
		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mTVKeySearch.setText("");
				setFocusKeySearch(mViewKey);
				btnClear.setFocusable(false);
				btnClear.setFocusableInTouchMode(false);
				btnClear.setVisibility(View.INVISIBLE);
				loadSearch();
			}
		});
		btnA = (Button) findViewById(R.id.btn_A);
		btnA.setTypeface(mRoboRegular);
		btnA.setOnFocusChangeListener(this);
		btnA.setOnClickListener(onKeyClick);

		btnB = (Button) findViewById(R.id.btn_B);
		btnB.setTypeface(mRoboRegular);
		btnB.setOnFocusChangeListener(this);
		btnB.setOnClickListener(onKeyClick);

		btnC = (Button) findViewById(R.id.btn_C);
		btnC.setTypeface(mRoboRegular);
		btnC.setOnFocusChangeListener(this);
		btnC.setOnClickListener(onKeyClick);

		btnD = (Button) findViewById(R.id.btn_D);
		btnD.setTypeface(mRoboRegular);
		btnD.setOnFocusChangeListener(this);
		btnD.setOnClickListener(onKeyClick);

		btnE = (Button) findViewById(R.id.btn_E);
		btnE.setTypeface(mRoboRegular);
		btnE.setOnFocusChangeListener(this);
		btnE.setOnClickListener(onKeyClick);

		btnF = (Button) findViewById(R.id.btn_F);
		btnF.setTypeface(mRoboRegular);
		btnF.setOnFocusChangeListener(this);
		btnF.setOnClickListener(onKeyClick);

		btnG = (Button) findViewById(R.id.btn_G);
		btnG.setTypeface(mRoboRegular);
		btnG.setOnFocusChangeListener(this);
		btnG.setOnClickListener(onKeyClick);

		btnH = (Button) findViewById(R.id.btn_H);
		btnH.setTypeface(mRoboRegular);
		btnH.setOnFocusChangeListener(this);
		btnH.setOnClickListener(onKeyClick);

		btnI = (Button) findViewById(R.id.btn_I);
		btnI.setTypeface(mRoboRegular);
		btnI.setOnFocusChangeListener(this);
		btnI.setOnClickListener(onKeyClick);

		btnJ = (Button) findViewById(R.id.btn_J);
		btnJ.setTypeface(mRoboRegular);
		btnJ.setOnFocusChangeListener(this);
		btnJ.setOnClickListener(onKeyClick);

		btnK = (Button) findViewById(R.id.btn_K);
		btnK.setTypeface(mRoboRegular);
		btnK.setOnFocusChangeListener(this);
		btnK.setOnClickListener(onKeyClick);

		btnL = (Button) findViewById(R.id.btn_L);
		btnL.setTypeface(mRoboRegular);
		btnL.setOnFocusChangeListener(this);
		btnL.setOnClickListener(onKeyClick);

		btnM = (Button) findViewById(R.id.btn_M);
		btnM.setTypeface(mRoboRegular);
		btnM.setOnFocusChangeListener(this);
		btnM.setOnClickListener(onKeyClick);

		btnN = (Button) findViewById(R.id.btn_N);
		btnN.setTypeface(mRoboRegular);
		btnN.setOnFocusChangeListener(this);
		btnN.setOnClickListener(onKeyClick);

		btnO = (Button) findViewById(R.id.btn_O);
		btnO.setTypeface(mRoboRegular);
		btnO.setOnFocusChangeListener(this);
		btnO.setOnClickListener(onKeyClick);

		btnP = (Button) findViewById(R.id.btn_P);
		btnP.setTypeface(mRoboRegular);
		btnP.setOnFocusChangeListener(this);
		btnP.setOnClickListener(onKeyClick);

		btnQ = (Button) findViewById(R.id.btn_Q);
		btnQ.setTypeface(mRoboRegular);
		btnQ.setOnFocusChangeListener(this);
		btnQ.setOnClickListener(onKeyClick);

		btnR = (Button) findViewById(R.id.btn_R);
		btnR.setTypeface(mRoboRegular);
		btnR.setOnFocusChangeListener(this);
		btnR.setOnClickListener(onKeyClick);

		btnS = (Button) findViewById(R.id.btn_S);
		btnS.setTypeface(mRoboRegular);
		btnS.setOnFocusChangeListener(this);
		btnS.setOnClickListener(onKeyClick);

		btnT = (Button) findViewById(R.id.btn_T);
		btnT.setTypeface(mRoboRegular);
		btnT.setOnFocusChangeListener(this);
		btnT.setOnClickListener(onKeyClick);

		btnU = (Button) findViewById(R.id.btn_U);
		btnU.setTypeface(mRoboRegular);
		btnU.setOnFocusChangeListener(this);
		btnU.setOnClickListener(onKeyClick);

		btnV = (Button) findViewById(R.id.btn_V);
		btnV.setTypeface(mRoboRegular);
		btnV.setOnFocusChangeListener(this);
		btnV.setOnClickListener(onKeyClick);

		btnW = (Button) findViewById(R.id.btn_W);
		btnW.setTypeface(mRoboRegular);
		btnW.setOnFocusChangeListener(this);
		btnW.setOnClickListener(onKeyClick);

		btnX = (Button) findViewById(R.id.btn_X);
		btnX.setTypeface(mRoboRegular);
		btnX.setOnFocusChangeListener(this);
		btnX.setOnClickListener(onKeyClick);

		btnY = (Button) findViewById(R.id.btn_Y);
		btnY.setTypeface(mRoboRegular);
		btnY.setOnFocusChangeListener(this);
		btnY.setOnClickListener(onKeyClick);

		btnZ = (Button) findViewById(R.id.btn_Z);
		btnZ.setTypeface(mRoboRegular);
		btnZ.setOnFocusChangeListener(this);
		btnZ.setOnClickListener(onKeyClick);

		btnLink = (Button) findViewById(R.id.btn_gach);
		btnLink.setTypeface(mRoboRegular);
		btnLink.setOnFocusChangeListener(this);
		btnLink.setOnClickListener(onKeyClick);

		btn_ = (Button) findViewById(R.id.btn_space);
		btn_.setTypeface(mRoboRegular);
		btn_.setOnFocusChangeListener(this);
		btn_.setOnClickListener(onKeyClick);

		btnDelete = (Button) findViewById(R.id.btn_delete);
		btnDelete.setTypeface(mRoboRegular);
		btnDelete.setOnFocusChangeListener(this);
		btnDelete.setOnClickListener(onKeyClick);

		btn1 = (Button) findViewById(R.id.btn_1);
		btn1.setTypeface(mRoboRegular);
		btn1.setOnFocusChangeListener(this);
		btn1.setOnClickListener(onKeyClick);

		btn2 = (Button) findViewById(R.id.btn_2);
		btn2.setTypeface(mRoboRegular);
		btn2.setOnFocusChangeListener(this);
		btn2.setOnClickListener(onKeyClick);

		btn3 = (Button) findViewById(R.id.btn_3);
		btn3.setTypeface(mRoboRegular);
		btn3.setOnFocusChangeListener(this);
		btn3.setOnClickListener(onKeyClick);

		btn4 = (Button) findViewById(R.id.btn_4);
		btn4.setTypeface(mRoboRegular);
		btn4.setOnFocusChangeListener(this);
		btn4.setOnClickListener(onKeyClick);

		btn5 = (Button) findViewById(R.id.btn_5);
		btn5.setTypeface(mRoboRegular);
		btn5.setOnFocusChangeListener(this);
		btn5.setOnClickListener(onKeyClick);

		btn6 = (Button) findViewById(R.id.btn_6);
		btn6.setTypeface(mRoboRegular);
		btn6.setOnFocusChangeListener(this);
		btn6.setOnClickListener(onKeyClick);

		btn7 = (Button) findViewById(R.id.btn_7);
		btn7.setTypeface(mRoboRegular);
		btn7.setOnFocusChangeListener(this);
		btn7.setOnClickListener(onKeyClick);

		btn8 = (Button) findViewById(R.id.btn_8);
		btn8.setTypeface(mRoboRegular);
		btn8.setOnFocusChangeListener(this);
		btn8.setOnClickListener(onKeyClick);

		btn9 = (Button) findViewById(R.id.btn_9);
		btn9.setTypeface(mRoboRegular);
		btn9.setOnFocusChangeListener(this);
		btn9.setOnClickListener(onKeyClick);

		btn0 = (Button) findViewById(R.id.btn_0);
		btn0.setTypeface(mRoboRegular);
		btn0.setOnFocusChangeListener(this);
		btn0.setOnClickListener(onKeyClick);

		// Type buttons share the focus listener with the keys; onFocusChange tells them apart by
		// id.
		btnVideo = (NavigationStateButton) findViewById(R.id.rbSearchVideo);
		btnVideo.setTypeface(mRoboRegular);
		btnVideo.setOnFocusChangeListener(this);
		btnVideo.setOnClickListener(onclickTypeSearch);

		btnPlaylist = (NavigationStateButton) findViewById(R.id.rbSearchPlaylist);
		btnPlaylist.setTypeface(mRoboRegular);
		btnPlaylist.setOnFocusChangeListener(this);
		btnPlaylist.setOnClickListener(onclickTypeSearch);

		btnSong = (NavigationStateButton) findViewById(R.id.rbSearchSong);
		btnSong.setTypeface(mRoboRegular);
		btnSong.setOnFocusChangeListener(this);
		btnSong.setOnClickListener(onclickTypeSearch);
	}
	/**
	 * Records a result page as a history entry when pageSize is above 0; zero or a negative value
	 * saves nothing. The current time in milliseconds serves both as the entry's id string and as
	 * its time field. The type code comes from the fragment shown: 1 video, 2 playlist, 3 song.
	 * For example, video with keyword abc and pageSize 20 gives an entry with abc, the url, the
	 * total, 20, the time and code 1. saveCacheSearch is inherited and not declared here.
	 */
	public void saveSearchCache(String mUrl, String mTotal, int pageSize) {
		Fragment mFragment = getFragmentManager().findFragmentById(
				R.id.frameSearch);
		// A container holding none of the three fragment types records nothing.
		if (mFragment instanceof FragmentVideoSearch) {
			if (pageSize > 0) {
				long t = Calendar.getInstance().getTimeInMillis();
				ItemSearchModule specification = new ItemSearchModule(""+ t, mTVKeySearch.getText().toString(),mUrl,mTotal,pageSize,t, 1);
				saveCacheSearch(listHistorySearch, specification);
			}
		}
		else if (mFragment instanceof FragmentPlaylistSearch) {
			if (pageSize > 0) {
				long t = Calendar.getInstance().getTimeInMillis();
				ItemSearchModule specification = new ItemSearchModule(""+ t, mTVKeySearch.getText().toString(),mUrl,mTotal,pageSize,t, 2);
				saveCacheSearch(listHistorySearch, specification);
			}
		}
		else if (mFragment instanceof FragmentSongSearch) {
			if (pageSize > 0) {
				long t = Calendar.getInstance().getTimeInMillis();
				ItemSearchModule specification = new ItemSearchModule(""+ t, mTVKeySearch.getText().toString(),mUrl,mTotal,pageSize,t, 3);
				saveCacheSearch(listHistorySearch, specification);
			}
		}
	}
	//Replace Fragment
	public void putFragment(Fragment fm)
	{
		// replace removes whatever fragment is in frameSearch before adding fm; commit schedules
		// the change rather than applying it at once.
		FragmentTransaction ft = fmManager.beginTransaction();
		ft.replace(R.id.frameSearch, fm);
		ft.commit();
	}
	/**
	 * The three search types loadSearch switches on; showSearchHistory and saveSearchCache map
	 * them to the codes 1, 2 and 3.
	 */
	private enum State_Screen {
		video, playlist, song
	}
	/**
	 * Hiển thị loading bar
	 */
	public void showDataLoading() 
	{
		// Null until innitControls has looked the bar up, so early calls do nothing.
		if (mLyLoadingbar != null) {
			mLyLoadingbar.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Ẩn loading bar
	 */
	public void hideDataLoading() {
		// INVISIBLE rather than GONE, which is the exact state the DOWN rule in onKeyDown checks
		// before moving into the results.
		if (mLyLoadingbar != null) {
			mLyLoadingbar.setVisibility(View.INVISIBLE);
		}
	}
}
