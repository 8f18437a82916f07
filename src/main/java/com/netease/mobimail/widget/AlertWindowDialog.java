/*
 * Shows one of four dialog layouts, chosen in onCreate from a bit mask: a column of buttons built
 * from a list of strings, a list bound to an adapter, a view passed in by the caller, or a title,
 * message and OK/cancel buttons. The setters only store values in fields, and onCreate reads them,
 * so they must be called before the dialog is first created. Once the layout is built, resizeViews
 * sets its width to a share of the screen width, capped by a dimension resource.
 */
package com.netease.mobimail.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.util.UiUtils;

import java.util.List;

public class AlertWindowDialog extends Dialog {

	/**
	 * Only the constructor taking a list sets this; the 0x10 layout calls size() on it and casts
	 * each element to CharSequence.
	 */
	private List items;
	private LayoutInflater inflater;
	private CharSequence title;
	private CharSequence message;
	private ListAdapter adapter;
	// flags: 0x10 菜单, 8 列表, 0x20 自定义视图, 4 显示取消按钮, 2 显示确定按钮, 1 显示标题
	private int flags = 7;
	private CharSequence okText;
	private CharSequence cancelText;
	/**
	 * These three are package-private so that the click listener classes built in onCreate can
	 * reach them; AlertWindowItemClickListener reads itemListener.
	 */
	DialogButtonListener rightListener;
	DialogButtonListener leftListener;
	ItemClickListener itemListener;
	private boolean cancelable = true;

	private TextView titleText;
	private TextView contentMessage;
	private ImageView titleDivider;
	private Button cancelButton;
	private Button okButton;

	LinearLayout titleLayout;
	private LinearLayout contentLayout;
	ListView listView;

	private View contentView;
	private View customView;

	// 用于计算dialog组件的最大宽度
	int maxWidth;

	public AlertWindowDialog(Context context, int flags) {
		super(context, R.style.mail_dialog);
		initWindow(context, flags);
	}

	public AlertWindowDialog(Context context, int flags, View content) {
		super(context, R.style.mail_dialog);
		initWindow(context, flags);
		this.customView = content;
	}

	public AlertWindowDialog(Context context, int flags, int theme, List items) {
		super(context, theme);
		initWindow(context, flags);
		this.items = items;
	}

	private void initWindow(Context context, int flags) {
		this.flags = flags;

		// Pixel size from a dimension resource; sizeView never makes a view wider than this.
		maxWidth = context.getResources().getDimensionPixelSize(
				R.dimen.alertwindow_max_width);
		// Window features must be requested before any content is set, which is why this runs in
		// the constructor rather than in onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.inflater = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Bits are tested in a fixed order (menu, list, custom view, then the default layout), so
		// the first matching test wins; flags 0x18, for example, builds the menu.
		if ((this.flags & 0x10) != 0) {
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			for (int i = 0; i < this.items.size(); i++) {
				View view = this.inflater.inflate(
						R.layout.alert_window_menu_item, null);
				ImageView divider = (ImageView) view.findViewById(R.id.divider);
				Button btn = (Button) view.findViewById(R.id.btn);
				if (i == 0) {
					divider.setVisibility(View.GONE);
				}
				btn.setText((CharSequence) items.get(i));
				// Each button's click carries its position in items on to itemListener.
				btn.setOnClickListener(new AlertWindowItemClickListener(this, btn, i));
				linearLayout.addView(view);
			}
			this.setContentView(linearLayout);
			contentView = linearLayout;
		} else if ((this.flags & 8) != 0) {
			this.contentView = this.inflater.inflate(R.layout.alert_window_list,
					null);
			this.setContentView(contentView);
			this.titleLayout = (LinearLayout) this
					.findViewById(R.id.alert_dialog_title);
			this.titleText = (TextView) this
					.findViewById(R.id.alert_dialog_title_content);
			this.titleDivider = (ImageView) this
					.findViewById(R.id.alert_dialog_title_divider);
			this.listView = (ListView) this
					.findViewById(R.id.alert_dialog_listview);

			// This is whatever setAdapter stored before onCreate; a later setAdapter call does not
			// reach the list.
			listView.setAdapter(adapter);
			// setOverScrollMode exists only from API level 9, hence the version check.
			if(Build.VERSION.SDK_INT >= 9) listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

			listView.setDivider(new ColorDrawable(Color.rgb(76, 106, 141)));
			listView.setDividerHeight(1);
			listView.setOnItemClickListener(new ListItemClickListener(this));
			if (UiUtils.isLargeScreen(getContext())) {
				setOnShowListener(new DialogShowListener(this));
			}
		} else if ((this.flags & 0x20) != 0) {
			// With no custom view, this layout sets no content view at all.
			if (this.customView != null) {
				// The 250 dp width is temporary: resizeViews at the end of onCreate resets it
				// through sizeView.
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						UiUtils.dpToPx(250), ViewGroup.LayoutParams.WRAP_CONTENT);
				this.setContentView(this.customView, layoutParams);
			}
		} else {
			this.contentView = this.inflater.inflate(R.layout.alert_window,
					null);
			this.setContentView(contentView);

			this.titleLayout = (LinearLayout) this
					.findViewById(R.id.alert_dialog_title);
			this.contentLayout = (LinearLayout) this
					.findViewById(R.id.alert_dialog_content);
			this.titleText = (TextView) this
					.findViewById(R.id.alert_dialog_title_content);
			this.contentMessage = (TextView) this
					.findViewById(R.id.alert_dialog_content_msg);

			this.titleDivider = (ImageView) this
					.findViewById(R.id.alert_dialog_title_divider);

			this.cancelButton = (Button) this
					.findViewById(R.id.alert_dialog_btnCancel);
			this.okButton = (Button) this.findViewById(R.id.alert_dialog_btnOK);

			// Bit 2 clear hides the OK button, bit 4 clear the cancel button.
			if ((flags & 2) == 0) {
				this.okButton.setVisibility(View.GONE);
			}
			if ((flags & 4) == 0) {
				this.cancelButton.setVisibility(View.GONE);
			}

			// A null or empty text keeps the label the layout already gives the button.
			if (this.okText != null && !this.okText.equals("")) {
				this.okButton.setText(this.okText);
			}

			if (this.cancelText != null && !this.cancelText.equals("")) {
				this.cancelButton.setText(this.cancelText);
			}
			this.contentMessage.setText(this.message);
		}

		// Title views are looked up only by the list and default layouts, so for the menu and
		// custom layouts both branches find null and do nothing.
		if ((this.flags & 1) == 0) {
			if (this.titleLayout != null) {
				this.titleLayout.setVisibility(View.GONE);
			}
		} else {
			if (this.titleText != null) {
				this.titleText.setText(this.title);
			}
		}

		if (this.titleDivider != null) {
			ColorDrawable dr = new ColorDrawable(Color.rgb(76, 106, 141));
			dr.setBounds(0, 0, 1, 2);
			titleDivider.setImageDrawable(dr);

		}

		// Listeners are attached even to buttons that the flags above hid.
		if (this.cancelButton != null) {
			this.cancelButton
					.setOnClickListener(new NegativeClickListener(this));
		}
		if (this.okButton != null) {
			this.okButton.setOnClickListener(new PositiveClickListener(this));
		}

		// The back key and touches outside the dialog both follow the one flag set by
		// setCancelableFlag.
		if (this.cancelable) {
			setCancelable(true);
			setCanceledOnTouchOutside(true);
		} else {
			setCancelable(false);
			setCanceledOnTouchOutside(false);
		}

		// A message shown without a title is drawn at 18 sp in black; contentMessage exists only
		// in the default layout.
		if ((flags & 1) == 0
				&& this.contentMessage != null) {
			contentMessage.setTextSize(18);
			contentMessage.setTextColor(0xFF000000);
		}

		resizeViews();
	}

	public void setCancelableFlag(boolean flag) {
		this.cancelable = flag;
	}

	private void sizeView(View v, DisplayMetrics metrics) {
		// The width is 286/360 of the screen width, multiplied before dividing to keep integer
		// precision: a 1080 px wide screen gives 1080*286/360 = 858, which is then cut to maxWidth
		// if larger.
		int width = (metrics.widthPixels * 286) / 360;
		if (width > maxWidth) {
			width = maxWidth;
		}

		// Existing layout params are edited in place; a view without any gets new ones with the
		// same width and a wrap-content height.
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp != null) {
			lp.width = width;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			v.setLayoutParams(new ViewGroup.LayoutParams(width,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void resizeViews() {
		// Metrics are read again on each call, so each call uses the display width current at that
		// moment.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// Title and content are sized together only in the default layout, where both exist; the
		// list layout sizes its list, the custom layout its view, and the menu layout nothing.
		if (this.contentLayout != null && this.titleLayout != null) {
			sizeView(titleLayout, metrics);
			sizeView(contentLayout, metrics);
		} else if (listView != null) {
			sizeView(listView, metrics);
		} else if (this.customView != null) {
			sizeView(customView, metrics);
		}
	}

	/** The title to display in the Dialog. */
	@Override
	public void setTitle(CharSequence title) {
		// Does not call the superclass, so only the stored text changes; it reaches titleText in
		// onCreate, and only if bit 1 is set.
		this.title = title;
	}

	public void setMessage(CharSequence message) {
		this.message = message;
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}

	public void setButtons(DialogButtonListener positiveListener, DialogButtonListener nagtiveListener) {
		// The positive listener is stored as leftListener and the negative one as rightListener,
		// the same pairing that setPositiveButton and setNegativeButton use.
		this.leftListener = positiveListener;
		this.rightListener = nagtiveListener;
	}

	public void setButtonTexts(CharSequence positiveText, CharSequence negativeText) {
		this.okText = positiveText;
		this.cancelText = negativeText;
	}

	public void setPositiveButton(CharSequence text, DialogButtonListener listener) {
		this.okText = text;
		this.leftListener = listener;
	}

	public void setNegativeButton(CharSequence text, DialogButtonListener listener) {
		this.cancelText = text;
		this.rightListener = listener;
	}

	public void setItemListener(ItemClickListener listener) {
		this.itemListener = listener;
	}
}
