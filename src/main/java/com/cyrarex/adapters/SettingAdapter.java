/*
 * Renders the settings list as rows with a square lyContent, inflating a new row from the caller's
 * layout on every call. Row 0 shows an image named by its item. Row 1 is the quality switch: its
 * checkbox and on/off text follow the boolean stored under PREFRS_KEY_SETTING_QUALITY through
 * PrefsUltis. Later rows only get their name. The count and items come from ArrayAdapter, which is
 * given the same list.
 */
package com.cyrarex.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.SettingItem;
import com.cyrarex.utils.PrefsUltis;

import java.util.List;

import vn.dordevia.tv.R;

public class SettingAdapter extends ArrayAdapter<SettingItem> {
     private Activity context = null;
    private int layoutId;
    private List<SettingItem> items = null;
    private int mHeight;
    public SettingAdapter(Activity context, int layoutid, List<SettingItem> arr, int height) {
    	// ArrayAdapter receives the same list, so its count and getItem read the entries that
    	// items holds.
    	super(context, layoutid, arr);
       this.context = context;
       this.layoutId=layoutid;
        this.items = arr;
        this.mHeight=height;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) { 
        LayoutInflater inflater=context.getLayoutInflater();
        // A new view on every call means the visibility changes made for rows 0 and 1 can never
        // carry over into another row through recycling.
        View itemView=inflater.inflate(layoutId, parent,false);
        
        	RelativeLayout lyContent=(RelativeLayout)itemView.findViewById(R.id.lyContent);
        	TextViewCustomFont tvName=(TextViewCustomFont)itemView.findViewById(R.id.tvSettingName);
        	tvName.setFontName("Roboto-Bold.ttf");
        	TextViewCustomFont tvState = (TextViewCustomFont) itemView.findViewById(R.id.tvState);
        	TextViewCustomFont tvNotice=(TextViewCustomFont) itemView.findViewById(R.id.tvNotice);
        	ImageView img=(ImageView)itemView.findViewById(R.id.imgSettingItem);
        	CheckBox ckb = (CheckBox) itemView.findViewById(R.id.ckb_setting);
        	
        	DisplayMetrics metrics = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
        	RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) lyContent
    				.getLayoutParams();
    		// Both sides take mHeight, giving a square area; a height of 180 gives 180 x 180.
    		ly.width = mHeight;
    		ly.height = mHeight;
        	// A position past the list's end returns a row with only its size set.
        	if(position < items.size()){
        	   SettingItem mi = items.get(position);
        			tvName.setText(mi.getName());
        			// Only positions 0 and 1 are handled, and any other row keeps the visibilities
        			// from its layout.
        			switch(position){
        			case 0:
        				ckb.setVisibility(View.GONE);
        				img.setVisibility(View.VISIBLE);
        				// The item's image is a drawable name resolved through getImageId.
        				img.setImageResource(getImageId(context, mi.getImage()));
        				break;
        			case 1:                // for setting quality
        				ckb.setVisibility(View.VISIBLE);
        				tvState.setVisibility(View.VISIBLE);
        				tvNotice.setVisibility(View.VISIBLE);
        				img.setVisibility(View.GONE);
        				// Both reads use the same key with default false, so a setting that was
        				// never saved shows the off text and an unchecked box.
        				if (PrefsUltis.loadFromPrefs(context,"PREFRS_KEY_SETTING_QUALITY",
								false)) {
        					tvState.setText(context.getResources().getString(R.string.setting_quality_on));
        				} else {
        					tvState.setText(context.getResources().getString(R.string.setting_quality_off));
        				}
        				ckb.setChecked((PrefsUltis.loadFromPrefs(context,"PREFRS_KEY_SETTING_QUALITY",
								false)));
        				break;
        			}
     			
        }
        return itemView;
    }
  /**
   * Looks up a drawable by name in this app's package and returns 0 when no drawable has that
   * name.
   */
  public int getImageId(Context context, String imageName) {
      return context.getResources().getIdentifier(imageName, "drawable",context.getPackageName());
  }
}
