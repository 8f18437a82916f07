/*
 * Shows one contact's details, with the host activity as a ContactViewCallback that supplies the
 * contact and its flags. onCreateView inflates the layout, binds the buttons and applies the
 * orientation styling. Each onResume then reads the contact again, rebuilds the name and detail
 * rows, and sets the save and edit buttons. Rows can be clicked only when the host reports
 * isFromRead. applyLayout is public and can be called again when the orientation changes.
 */
package com.netease.mobimail.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.module.contact.ContactViewCallback;
import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.ContactDetailView;

import java.util.List;

/**
 * Displays contact details.
 */
public class ContactDetailFragment extends Fragment {
	
	private LinearLayout detailLayout;
    private ViewGroup topBar;
    private ViewGroup contentView;
	
	/**
	 * Refreshed from the host on every resume; it is read by showName and fillDetails.
	 */
	ContactCard contact;
	/**
	 * Set in onCreateView, so methods that use it must not run before the view is created.
	 */
	ContactViewCallback activity;
	private View rootView;
	/**
	 * One listener instance is shared by every detail row; rows are told apart by their view tag.
	 */
	private View.OnClickListener itemClickListener = new ContactDetailClickListener(this);
	private View.OnLongClickListener itemLongClickListener = new ContactCopyLongClickListener(this);
	private Button saveButton;
	private Button editButton;
    private ImageButton backButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.contact_detail, container, false);
		// This cast means the fragment can only be hosted by a ContactViewCallback; any other host
		// throws ClassCastException here.
		activity = (ContactViewCallback) getActivity();
		
		initViews();
		
		return rootView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reloading on resume shows the contact's current data each time the fragment becomes
		// visible again.
		refreshContact();
	}

	private void initViews() {
	    topBar = (ViewGroup) rootView.findViewById(R.id.contact_view_top);
	    contentView = (ViewGroup) rootView.findViewById(R.id.content);
	    
		detailLayout = (LinearLayout)rootView.findViewById(R.id.contact_detail);
		saveButton = (Button) rootView.findViewById(R.id.contact_btn_save);
		saveButton.setOnClickListener(new ListOpsClickListener(this));
		
		editButton = (Button) rootView.findViewById(R.id.contact_view_top_ibtn_edit);
		editButton.setOnClickListener(new FooterClickListener(this));
        
		backButton = (ImageButton) rootView.findViewById(
                R.id.contact_view_top_ibtn_back);
		backButton.setOnClickListener(new FragmentClickListener(this));
		
        // Buttons must be bound before this call, since applyLayout changes their drawables.
        applyLayout(UiUtils.isLandscape(getActivity()));
	}
	
	public void applyLayout(boolean isLand) {
	    if (isLand) {
	        backButton.setImageResource(R.drawable.btn_mail_read_back_landscape);
            topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top_landscape);
            editButton.setBackgroundResource(R.drawable.bg_top_bar_right_btn_landscape);
	    }else {
	        backButton.setImageResource(R.drawable.btn_mail_read_back);
            topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top);
            editButton.setBackgroundResource(R.drawable.bg_top_bar_right_btn);
	    }
	    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
	    // The width and margins change only on large screens; elsewhere the XML params stay as
	    // they are.
	    if (lp != null && UiUtils.isLargeScreen(getActivity())) {
	        if (isLand) {
	            lp.width = getResources().getDimensionPixelSize(R.dimen.tablet_land_max_content_width);
	        } else {
	            // In portrait the content fills the width, and the landscape cap is undone.
	            lp.width = ViewGroup.LayoutParams.MATCH_PARENT; 
	        }
	        lp.leftMargin = UiUtils.dpToPx(10);
	        // The margins are symmetric: 10 dp on each side.
	        lp.rightMargin = lp.leftMargin;
	        contentView.setLayoutParams(lp);
	    }
	}
	
	private void refreshContact(){
		contact = activity.getContact();
		// With a null contact the views keep whatever they last showed.
		if(contact!= null){
			showName();
			fillDetails();
			// For a new contact, saving is offered and editing is hidden.
			if(activity.isNewContact()){
				saveButton.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.INVISIBLE);
			}else{
				saveButton.setVisibility(View.GONE);
				editButton.setEnabled(true);
				// For an existing contact, edit is shown only when isPersonal is true.
				if(!activity.isPersonal()){
					editButton.setVisibility(View.INVISIBLE);
				}else{
					editButton.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}

	private void showName(){
	    TextView name = (TextView)rootView.findViewById(R.id.contact_detail_name);
		name.setText(contact.getDisplayNameOrPhone());
	}
	
	private void fillDetails() {
		// Clearing first stops repeat resumes from stacking duplicate rows.
		detailLayout.removeAllViews();
		//add email
		List emails = contact.getEmailAddresses();
		for(int i=0;i<emails.size();i++) {
			detailLayout.addView(createDetailItem(R.string.contact_email,(String)emails.get(i), "tag_email"));
		}
		//add telephone
		List tels = contact.getPhoneNumbers(null);
		for(int i=0;i<tels.size();i++) {
			detailLayout.addView(createDetailItem(R.string.contact_telephone,(String)tels.get(i), "tag_telephone"));
		}
		//add phone
		List phones = contact.getNonCellPhoneNumbers();
		for(int i=0;i<phones.size();i++) {
			detailLayout.addView(createDetailItem(R.string.contact_phone,(String)phones.get(i), "tag_phone"));
		}
		int count = detailLayout.getChildCount();
		// Example: three rows get top, mid, bottom; two rows get top, bottom. With one row or
		// none, only the container's own background is cleared.
		if (count>=2) {
			for (int i = 0; i < count; i++) {
				if (i==0) {
					detailLayout.getChildAt(0).setBackgroundResource(R.drawable.bg_pref_item_top);
				} else if (i == count-1){
					detailLayout.getChildAt(count-1).setBackgroundResource(R.drawable.bg_pref_item_bottom);
				}
				else {
					detailLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_pref_item_mid);
				}
			}
		} else {
			detailLayout.setBackgroundResource(0);
		}
	}
	
	private View createDetailItem(int titleId, String content, String tagType) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.contact_detail_item, null);
		TextView title = (TextView) view.findViewById(R.id.title_tv);
		ContactDetailView contentView = (ContactDetailView) view.findViewById(R.id.content_tv);
		// Only telephone rows get the special content type.
		if(tagType.equals("tag_telephone")){
			contentView.setType(1);
		}
		title.setText(titleId);
		contentView.setText(content);
		// When not from a read context, rows get no listeners and use black text.
		if(activity.isFromRead()){
			view.setClickable(true);
			view.setTag(tagType);
			view.setOnClickListener(itemClickListener);
			view.setOnLongClickListener(itemLongClickListener);
		}else{
			contentView.setTextColor(Color.BLACK);
		}
		
		return view;
	}
}
