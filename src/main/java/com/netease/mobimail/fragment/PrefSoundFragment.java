/*
 * Notification sound preference screen. It builds an ordered label list, with a default entry
 * first, then one entry per file in the system notifications folder. mMapSound maps each label to
 * a file path, and mListSound keeps the display order. initUI adds one selectable row per label
 * and marks the row whose path equals the saved notification sound. That row's label is kept in
 * mCurSound and read through getCurSound.
 */
package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.PrefBlockContainer;
import com.netease.mobimail.widget.PrefSingleLineItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PrefSoundFragment extends BaseFragment{
    
    MailPreferenceExActivity mActivity;
    String mCurSound;
    
    private PrefBlockContainer mBcSound;    
    /**
     * Maps each label to a path. Initially only the default label and the files found in the
     * system folder are added.
     */
    HashMap mMapSound = new HashMap();
	private String mDefaultSoundPath;
	private ArrayList mListSound = new ArrayList();
	/**
	 * Appended to the system root directory from Environment.getRootDirectory to form the folder
	 * that is scanned.
	 */
	private static final String SYSTEM_SOUND_PATH = "/media/audio/notifications";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pref_sound, container, false);
    	// The inflater's context must be a MailPreferenceExActivity, or this cast throws
    	// ClassCastException.
    	mActivity = (MailPreferenceExActivity)inflater.getContext();
        
    	mBcSound = (PrefBlockContainer)view.findViewById(R.id.pref_block_sound);
		init();
        return view;
	}

    public void init()
	{
		// init must run after mActivity and mBcSound are set, as onCreateView does before calling
		// it.
		mMapSound.clear();
		mListSound.clear();
		mDefaultSoundPath = UICommand.getDefaultNotificationSound(mActivity);
		// The default entry is always first in the list, so it becomes row 0 in initUI.
		mListSound.add("默认");
		mMapSound.put("默认", mDefaultSoundPath);
		getSystemSound();
		initUI();
	}
	
    public void initUI()
    {
        String path = UICommand.getNotificationSound(mActivity);
		// An unset or empty saved path falls back to the default sound's path, so the default row
		// is the one that matches.
		if(path == null || TextUtils.isEmpty(path))
			path = mDefaultSoundPath;

        int count = mListSound.size();
        
        PrefSingleLineItem item, selectedItem = null;
    	Iterator it = mListSound.iterator();
    	while(it.hasNext()){
    		item = new PrefSingleLineItem(mActivity);
    		String str = (String) it.next();
    		item.setItemTitle(str);
            item.setSelectMode(true);
            item.setItemPosition(1);
            item.setItemClickable(true);
            
        	mBcSound.addView(item);
        	
        	// If several labels map to the same path, the last one wins. If none matches,
        	// selectedItem stays null and setSelectedItem clears every row.
        	if(path.equals(mMapSound.get(str))){
        		mCurSound = str;
        		selectedItem = item;
        	}
        	
        	item.setOnClickListener(new SoundItemClickListener(this, str, item));
        }
    	
    	setSelectedItem(selectedItem);	
        
        // Example: if only the default entry exists, count is 1 and that row gets the standalone
        // background. With three entries, row 0 gets the top background, row 2 the bottom one, and
        // the middle row keeps its own. These indexes assume mBcSound had no rows before this
        // call.
        if(count == 1) {
            mBcSound.getChildAt(0).setBackgroundResource(R.drawable.bg_pref_block_clickable);
        } else {
            mBcSound.getChildAt(0).setBackgroundResource(R.drawable.bg_pref_item_top);
            mBcSound.getChildAt(count - 1).setBackgroundResource(R.drawable.bg_pref_item_bottom);
        }
    }

    final void setSelectedItem(PrefSingleLineItem item) {
        int count = mBcSound.getChildCount();
        for(int i = 0; i < count; ++ i) {
        	PrefSingleLineItem child = (PrefSingleLineItem)mBcSound.getChildAt(i);
            if(child == item) {
                child.setSelect(true);
            } else {
                child.setSelect(false);
            }
        }
        
    }

    /**
     * 查找系统的声音
     */
	private void getSystemSound()
	{
		String rootPath = Environment.getRootDirectory().getAbsolutePath();
		File f = new File(rootPath + SYSTEM_SOUND_PATH);
		// If the folder is missing, is not a directory, cannot be listed (listFiles returns null)
		// or is empty, only the default entry remains.
		if (f.isDirectory()) {
			File[] sysSounds = f.listFiles();
			if (sysSounds != null && sysSounds.length != 0) {
				for (int i = 0; i < sysSounds.length; i++) {
					File sound = sysSounds[i];
					// The label is the file name without its extension; two files with the same
					// base name share one map entry, while both labels stay in the list.
					String soundName = UiUtils.stripExtension(sound.getName());
					mListSound.add(soundName);
					mMapSound.put(soundName, sound.getAbsolutePath());
				}
			}
		}
	}

	public String getCurSound() {
		return mCurSound;
	}
}
