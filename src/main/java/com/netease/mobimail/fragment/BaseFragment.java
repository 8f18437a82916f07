/*
 * Base fragment for step-by-step screens: it holds a title, a result Bundle that each step fills
 * through addResult and callers read through getResult, the step's next button, and empty hook
 * methods that subclasses override.
 */
package com.netease.mobimail.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.netease.mobimail.widget.RegisterNextButton;

public class BaseFragment extends Fragment {
    private String mTitle;
    /**
     * getResult returns this same Bundle rather than a copy, so later addResult calls show up in a
     * Bundle the caller already holds.
     */
    private Bundle mResult = new Bundle();
    /** A registration step's next button. */
    RegisterNextButton mNextButton;
	/**
	 * test the widget has been created or not by whether the view is null
	 */
	public boolean isCreated(){
		// getView is non-null only between onCreateView and onDestroyView, so this is false before
		// the view is built and after it is torn down.
		return	getView()!=null;
	}
	
	/**
	 * These hooks are empty by default; a subclass overrides only the ones it needs.
	 */
	public void onReInit(){};
	
	public void onUpdate(Bundle bundle){};
	
	public void onBeforeGoBack() {};
	
	public void onFinishClicked() {};
	
	public void onCanceled() {};
	
    /**
     * Any earlier value under the key, whatever its type, is removed first, so the key ends up
     * holding only the new String.
     */
    public void addResult(String key, String value) {
        if (mResult.containsKey(key)) {
            mResult.remove(key);
        }
        mResult.putString(key, value);
    }
    
    public void addResult(String key, int value) {
        if (mResult.containsKey(key)) {
            mResult.remove(key);
        }
        mResult.putInt(key, value);
    }
    
    public void addResult(String key, boolean value) {
        if (mResult.containsKey(key)) {
            mResult.remove(key);
        }
        mResult.putBoolean(key, value);
    }
    
    public void addResult(String key, long value) {
        if (mResult.containsKey(key)) {
            mResult.remove(key);
        }
        mResult.putLong(key, value);
    }

    public Bundle getResult() {
        return mResult;
    }
    
    public void setTitle(String title) {
    	mTitle = title;
    }
    
    public String getTitle() {
    	return mTitle;
    }

    public void setRegisterNextButton(RegisterNextButton button) {
        mNextButton = button;
    }
}
