/*
 * Runs the mail compose screen. onCreate inflates the layout and wires the views and listeners in
 * initViews, then uses the intent action to choose how recipients, subject, body and attachments
 * are prefilled: reply, reply-all, forward, draft, outbox or sent-mail edit, mailto and feedback
 * links, or share intents. The To, Cc and Bcc inputs, the subject and content editors, a WebView
 * holding quoted or signature HTML and an attachment grid all feed buildDraft, which fills the
 * shared draftMail used for size checks, saving and sending. The draftNeedsSaving, contentLoading
 * and forwardLoading flags and the downloadTasks map gate the send button and decide whether
 * leaving the screen saves a draft. Attachment downloads report back through onProgressChanged,
 * onAttachmentDone and onAttachmentFailed, matched by the download manager's key, while a fold
 * view animates the collapsed Cc/Bcc rows from bitmaps cached in the app's files directory.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.AttachAnimator;
import com.netease.mobimail.adapter.AttachmentAdapter;
import com.netease.mobimail.adapter.AttachmentItem;
import com.netease.mobimail.adapter.PopupMenuAdapter;
import com.netease.mobimail.adapter.PopupMenuItem;
import com.netease.mobimail.command.ThreadPoolTask;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.db.entity.FlaggedMailAddress;
import com.netease.mobimail.db.entity.FolderInfo;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailTemplate;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.fragment.ContactListFragment;
import com.netease.mobimail.fragment.ContactListListener;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.module.attachdownload.Attachment;
import com.netease.mobimail.module.attachdownload.DownloadRequest;
import com.netease.mobimail.module.cache.NotificationHelper;
import com.netease.mobimail.module.cache.PictureCache;
import com.netease.mobimail.module.cache.StringPairRegistry;
import com.netease.mobimail.module.cache.SyncState;
import com.netease.mobimail.module.guide.LaunchTracker;
import com.netease.mobimail.module.guide.TipPopup;
import com.netease.mobimail.module.lock.LockManager;
import com.netease.mobimail.module.mime.MimeUtil;
import com.netease.mobimail.module.stat.StatItemFactory;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.compose.MailDraft;
import com.netease.mobimail.util.AttachmentInfo;
import com.netease.mobimail.util.DateFormatter;
import com.netease.mobimail.util.EmailAddressValidator;
import com.netease.mobimail.util.FileIconUtil;
import com.netease.mobimail.util.HtmlTextUtils;
import com.netease.mobimail.util.MailUtils;
import com.netease.mobimail.util.NetworkTypeHelper;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.AutoCompleteChosenListener;
import com.netease.mobimail.widget.AlertWindowDialog;
import com.netease.mobimail.widget.FoldAnimationView;
import com.netease.mobimail.widget.ListPopupMenu;
import com.netease.mobimail.widget.LoadingDialog;
import com.netease.mobimail.widget.MailComposeAddressInputView;
import com.netease.mobimail.widget.MailComposeSubjectEdit;
import com.netease.mobimail.widget.ScrollChangeListener;
import com.netease.mobimail.widget.SizeChangeScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

public class MailComposeActivity extends LockAwareActivity implements View.OnClickListener, ContactListListener {

	ImageView fromIcon;

	private TextView addressesCombineView;

	/**
	 * Holds the separate Cc and Bcc inputs. showCcBcc makes it visible and hides the combined row
	 * and the fold view; showFoldView reverses that only when both inputs are empty.
	 */
	View ccBccContainer;

	MailComposeSubjectEdit subjectEdit;

	Button addAttachmentButton;

	View attachContainer;

	private View attachButtons;

	HorizontalScrollView attachScrollView;

	private ImageButton attachImageButton;

	private ImageButton attachCameraButton;

	private ImageButton attachFileButton;

	private LinearLayout attachLayout;

	GridView attachGrid;

	AttachmentAdapter attachAdapter;

	EditText contentEdit;

	/**
	 * Shows quotedHtml (reply or forward header, signature) or the rendered source mail below the
	 * plain-text editor. Whether it is shown at the moment buildDraft runs decides if the source
	 * body is merged into the draft.
	 */
	WebView originalWebView;

	View editOriginalView;

	private ImageButton editOriginalButton;

	TextView waitingText;

	View contactListView;

	ContactListFragment contactListFragment;

	/**
	 * Refreshed from UiUtils in initViews and on every configuration change, so it follows the
	 * current orientation.
	 */
	int screenHeight;

	int keyboardHeight;

	private int screenWidth;

	/**
	 * Half of screenHeight, computed once in initViews. layoutAttachGrid uses it as a fallback
	 * height and stores it in attachLayoutHeight, and expandAttachments compares the two to decide
	 * whether a relayout is needed.
	 */
	int halfScreenHeight;

	/**
	 * Set to halfScreenHeight only after layoutAttachGrid completes a layout; while it differs,
	 * expandAttachments schedules another layout pass.
	 */
	int attachLayoutHeight;

	/**
	 * The shorter screen side in landscape and the longer side in portrait, set by
	 * updateAttachLayout. expandAttachments subtracts the scroll view and top bar heights from it
	 * to judge whether the soft keyboard is open.
	 */
	private int displayHeight;

	FoldAnimationView foldView;

	private GestureDetector foldGestureDetector;

	View foldDividerTop;

	View foldDividerBottom;

	View rootView;

	private Animation showFromBottomAnim;

	private Animation hideToBottomAnim;

	Animation scaleDownAnim;

	/**
	 * View that had focus when the attachment panel opened; collapseAttachments hands focus back
	 * to it.
	 */
	View focusBeforeAttach;

	private EmailAddressValidator addressValidator;

	/**
	 * Created on the first buildDraft call and reused after that. Id, state, generated id, mailbox
	 * key and reply references are set only on that first build, while sender, recipients,
	 * subject, extras and body are rewritten on every build.
	 */
	MailMessage draftMail;

	MailAccount account;

	/**
	 * Intent action captured in onCreate. Prefilling, the save-dialog wording, body merging and
	 * every statistics report branch on it; it is null for a plain new mail.
	 */
	String action;

	/**
	 * HTML kept below the editor: the reply or forward header, with the signature in front of it
	 * when the account has a server template. It is null when the original was hidden on restore,
	 * and buildDraft then merges no quote.
	 */
	String quotedHtml;

	/**
	 * Message being replied to, forwarded or edited again. It stays null for new mail and shares,
	 * which turns off the JavaScript bridge, body loading and inline-part copying.
	 */
	MailMessage sourceMail;

	/**
	 * Online forward draft whose content replaces the body for an online forward sent to the
	 * outbox, and whose attachment sizes count toward the size limit.
	 */
	MailDraft forwardDraft;

	/**
	 * Folder name of the online forward draft, read from the FolderInfo in loadForwardAttachments
	 * and written back by buildFolderInfo.
	 */
	String forwardDraftId;

	private LoadingDialog savingDialog;

	private int addressItemHeight;

	private int addressContainerMarginBottom;

	ListPopupMenu senderMenu;

	GestureDetector webGestureDetector;

	/**
	 * Result of the keyboard-height guess made when the attachment panel opened.
	 * collapseAttachments uses it to reopen the keyboard and to skip the hide animation.
	 */
	boolean keyboardWasShown;

	/**
	 * Mailbox the reply or forward source was opened from. It is used to look up the source mail,
	 * to detect replies from the sent box and to tag new attachment downloads.
	 */
	private String mailboxKey;

	private ImageButton backButton;

	Button sendButton;

	private ViewGroup topBar;

	private ViewGroup mainContainer;

	ViewGroup contactListContainer;

	SizeChangeScrollView scrollView;

	MailComposeAddressInputView toInput;

	MailComposeAddressInputView ccInput;

	MailComposeAddressInputView bccInput;

	/**
	 * Address input that the contact picker result (request 1) and showMail from the contact list
	 * write into; while it is null both are ignored.
	 */
	MailComposeAddressInputView pickingInput;

	private View fromView;

	private TextView fromText;

	/**
	 * Marks unsaved edits. isDraftChanged and saveDraftOnExit both require it, and it is cleared
	 * after a successful synchronous save, after prefilling a new or reply/forward mail, and when
	 * sending starts.
	 */
	boolean draftNeedsSaving = false;

	/**
	 * Set once doSendMail has handed the draft off, so further send taps only log a message.
	 */
	private boolean sending = false;

	/**
	 * True when forwarded attachments are handled by the server rather than downloaded. It
	 * switches the save dialog wording, the size check, the forward body and buildFolderInfo.
	 */
	boolean forwardOnline = false;

	int pendingAttachCount = 0;

	/**
	 * Ids of online-forward attachments the user removed. They are excluded from the size total
	 * and passed back through FolderInfo; the list is replaced wholesale on restore and by
	 * loadForwardAttachments.
	 */
	ArrayList<Integer> deletedAttachmentIds = new ArrayList<>();

	/**
	 * Read together with downloadTasks and forwardLoading; while set, sending is disabled and
	 * isDraftChanged reports no change.
	 */
	private boolean contentLoading = false;

	boolean forwardLoading = false;

	/**
	 * Set when attachment paths came back from saved state. addDownloadedAttachments then returns
	 * at once, so source attachments are not added a second time.
	 */
	private boolean attachmentsRestored = false;

	/**
	 * True after a restore in which the original WebView was hidden; quotedHtml is dropped in that
	 * case.
	 */
	boolean originalHidden = false;

	/**
	 * File the camera app writes to. It is saved and restored with instance state so the camera
	 * result (request 2) can still find it after the activity is recreated.
	 */
	private Uri cameraOutputUri = null;

	/**
	 * Every non-empty attachment path in the grid, used by addAttachmentInfo to reject duplicates
	 * and saved with instance state. Placeholder items with an empty path are never listed here.
	 */
	ArrayList<String> attachmentPaths = new ArrayList<>();

	/**
	 * Maps a download manager key to the grid item that shows its progress; entries are removed
	 * when the download completes or fails.
	 */
	private HashMap<String, AttachmentItem> downloadItemsByKey = new HashMap<>();

	/**
	 * Pending attachment downloads. While it is non-empty, sending is disabled and isDraftChanged
	 * is false; onDestroy cancels whatever is left in it.
	 */
	HashMap<AttachmentItem, ThreadPoolTask> downloadTasks = new HashMap<>();

	/**
	 * The three fold flags are cleared together at the end of finishFoldAnimation, which runs on
	 * each touch release.
	 */
	boolean foldInProgress = false;

	boolean foldTouched = false;

	boolean foldCancelled = false;

	/**
	 * Snapshots of the Cc row and of the flipped Bcc row that the fold view draws. They come from
	 * cacheSignatureBitmaps or from the cached PNG files and are recycled in onDestroy.
	 */
	Bitmap ccBitmap = null;

	Bitmap bccBitmap = null;

	/**
	 * Shared timer that runs the scroll task started by startScrollTimer. java.util.Timer runs its
	 * tasks on its own background thread.
	 */
	Timer scrollTimer = new Timer();

	/**
	 * Posts the delayed runnables and the numbered messages used throughout the screen; handler
	 * messages 1 and 2 come from showKeyboardOrTip.
	 */
	Handler handler = new MailComposeHandler(this);

	/**
	 * Raised in onConfigurationChanged and handed to a runnable posted 600 ms later.
	 */
	boolean configChanging = false;

	private final ScrollChangeListener sizeChangeListener = new MailComposeKeyboardListener(this);

	private AutoCompleteChosenListener addressShowListener = new MailComposeAutoCompleteListener(this);

	private View.OnFocusChangeListener focusChangeListener = new MailComposeFocusChangeListener(this);

	private View.OnTouchListener inputTouchListener = new MailComposeTouchListener(this);

	private View.OnClickListener addressClickListener = new MailComposeClickListener(this);

	private final TextWatcher textWatcher = new MailComposeTextWatcher(this);

	private final TextView.OnEditorActionListener editorActionListener = new RecipientEditorActionListener(this);

	private final View.OnClickListener addContactClickListener = new AddContactClickListener(this);

	private final View.OnTouchListener webTouchListener = new ComposeTouchListener(this);

	/**
	 * True only while the body of collapseAttachments runs.
	 */
	boolean closingAttachments = false;

	ThreadPoolTask loadTask = null;

	/**
	 * Callback given to UICommand.saveDraft for ordinary draft saves from saveDraft; sending uses
	 * a separate ComposeSaveCallback.
	 */
	PickerCallback saveCallback = new DraftSaveCallback(this);

	PickerCallback sendCallback = new ComposeSendCallback(this);

	// Accessors used by the compose helper classes.
	static int access$4300(MailComposeActivity activity, View view) {
		return activity.getScrollPositionFor(view);
	}

	static void access$5200(MailComposeActivity activity, int height, long delay) {
		activity.postHeight(height, delay);
	}

	static void access$5300(MailComposeActivity activity, View view, long delay) {
		activity.postFocus(view, delay);
	}

	static void access$5400(MailComposeActivity activity, View view, boolean initScroll, long delay) {
		activity.postScroll(view, initScroll, delay);
	}

	static void access$5500(MailComposeActivity activity, MailAddress address) {
		activity.setSenderView(address);
	}

	static void access$5600(MailComposeActivity activity, AttachmentInfo info) {
		activity.addAttachmentInfo(info);
	}

	static boolean access$5700(MailComposeActivity activity, MotionEvent event) {
		return activity.isTouchInFoldArea(event);
	}

	static void access$9300(MailComposeActivity activity, MailMessage mail) {
		activity.addDownloadedAttachments(mail);
	}

	static void access$9700(MailComposeActivity activity, int resultCode) {
		activity.reportForwardFailed(resultCode);
	}

	static void access$9800(MailComposeActivity activity, String name) {
		activity.saveSenderName(name);
	}

	static void access$10100(MailComposeActivity activity, int resultCode) {
		activity.reportNetStats(resultCode);
	}

	static void access$10600(MailComposeActivity activity, boolean waiting) {
		activity.setSendingState(waiting);
	}

	static void access$10800(MailComposeActivity activity, boolean toOutbox) {
		activity.buildDraft(toOutbox);
	}

	static void access$11000(MailComposeActivity activity, boolean show) {
		activity.showSaveDialog(show);
	}

	/**
	 * Creation order matters: initViews must run first because it reads the current account. With
	 * no account, the user is sent to LaunchActivity and this screen finishes. Otherwise the
	 * action picks a prefill path; a plain new mail just gets the signature, after which
	 * draftNeedsSaving is cleared so the signature alone does not leave the draft marked for
	 * saving.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater().inflate(R.layout.mail_compose, null);
		setContentView(rootView);
		initViews();
		if (account == null) {
			UICommand.startActivityWithTransition(this, new Intent(this, LaunchActivity.class));
			finish();
		} else {
			Intent intent = getIntent();
			action = intent.getAction();

			if ("com.netease.mobimail.intent.action.REPLY".equals(action)
					|| "com.netease.mobimail.intent.action.REPLY_ALL".equals(action)
					|| "com.netease.mobimail.intent.action.FORWARD".equals(action)) {
				mailboxKey = intent.getStringExtra("mailbox_key");
				loadSourceMail(intent.getLongExtra("mail_id", -1L));
			} else if ("com.netease.mobimail.intent.action.EDIT_DRAFT".equals(action)) {
				loadDraftForEdit(intent.getLongExtra("mail_id", -1L));
			} else if ("com.netease.mobimail.intent.action.EDIT_SENDING".equals(action)) {
				loadSendingMail(intent.getLongExtra("mail_id", -1L));
			} else if ("com.netease.mobimail.intent.action.ACTION_EDIT_SENT".equals(action)) {
				loadSentMailForEdit(intent.getLongExtra("mail_id", -1L));
			} else if ("android.intent.action.SEND".equals(action) || "android.intent.action.SENDTO".equals(action)
					|| "android.intent.action.VIEW".equals(action)) {
				// Only the mailto and feedbackto schemes are handled as links; any other scheme,
				// or none, falls through to the MIME type checks below.
				String scheme = intent.getScheme();
				if (scheme != null && (scheme.equals("mailto") || scheme.equals("feedbackto"))) {
					if (scheme.equals("mailto")) {
						String dataString = intent.getDataString();
						if (dataString != null && MailTo.isMailTo(dataString)) {
							applyMailtoIntent(MailTo.parse(dataString));
						}
					} else {
						applyFeedbackIntent();
					}
				} else {
					String type = intent.getType();
					if (type != null) {
						if (type.startsWith("image/")) {
							applyImageShare(intent);
						} else if (type.equals("text/html")) {
							applyHtmlShare(intent.getStringExtra("android.intent.extra.HTML_TEXT"));
						} else if (type.equals("text/plain")) {
							applyTextShare(intent.getStringExtra("android.intent.extra.TEXT"));
						} else if (!type.equals("*/*") && !type.startsWith("application/")
								&& !type.startsWith("audio/") && !type.startsWith("video/")) {
							applyTextShareWithStream(intent);
						} else if (!applyFileShare(intent)) {
							applyTextShareWithStream(intent);
						}
					}
				}
			} else if ("android.intent.action.SEND_MULTIPLE".equals(action)) {
				String type = intent.getType();
				if (type != null && type.startsWith("image/")) {
					applyMultipleImages(intent);
				} else {
					applyMultipleShare(intent);
				}
			} else {
				appendSignature();
				draftNeedsSaving = false;
			}

			updateSendButton();
			// The guide path (delayEnableRoot) runs only when all of these hold: the device is not
			// a small screen in landscape, guide 32 is due, the fold view is visible, To is empty
			// and no tip is showing. Any other combination goes straight to the keyboard handling.
			if (!UiUtils.isLargeScreen(this) && (UiUtils.isLargeScreen(this) || UiUtils.isLandscape(this))
					|| !LaunchTracker.getInstance().isGuideDue(32) || foldView.getVisibility() != View.VISIBLE
					|| !TextUtils.isEmpty(toInput.getText()) || TipPopup.getInstance().isShowing(this)) {
				showKeyboardOrTip();
			} else {
				delayEnableRoot();
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			toInput.clearAddresses();
			toInput.addAddresses(MimeUtil.parseAddressesDefault(savedInstanceState.getString("addresses_to")));
			ccInput.clearAddresses();
			ccInput.addAddresses(MimeUtil.parseAddressesDefault(savedInstanceState.getString("addresses_cc")));
			bccInput.clearAddresses();
			bccInput.addAddresses(MimeUtil.parseAddressesDefault(savedInstanceState.getString("addresses_bcc")));
			String from = savedInstanceState.getString("address_from");
			if (from != null) {
				setSenderView(new MailAddress(from));
			}

			boolean showOriginal = savedInstanceState.getBoolean("is_webview_visible", false);
			originalWebView.setVisibility(showOriginal ? View.VISIBLE : View.GONE);
			// When the original was hidden, quotedHtml is dropped as well, so buildDraft will not
			// merge a stale quote into the body.
			originalHidden = !showOriginal;
			if (originalHidden) {
				editOriginalView.setVisibility(View.GONE);
				quotedHtml = null;
			}

			if (savedInstanceState.getBoolean("is_ccbcc_visible", false)) {
				showCcBcc();
			}

			ArrayList<String> restoredPaths = savedInstanceState.getStringArrayList("attachment_path_list");
			if (restoredPaths != null && restoredPaths.size() > 0) {
				for (String path : restoredPaths) {
					addAttachmentInfo(FileIconUtil.fromPath(path));
				}
				// Flags the restore so that addDownloadedAttachments, which may run later from a
				// load callback, does not add the source attachments again.
				attachmentsRestored = true;
			}

			deletedAttachmentIds = savedInstanceState.getIntegerArrayList("attachment_deleted_ids");
			cameraOutputUri = (Uri) savedInstanceState.getParcelable("temp_file_uri");
			draftNeedsSaving = savedInstanceState.getBoolean("draft_needs_saving");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("addresses_to", MailAddress.joinAddresses(toInput.getAddressList()));
		outState.putString("addresses_cc", MailAddress.joinAddresses(ccInput.getAddressList()));
		outState.putString("addresses_bcc", MailAddress.joinAddresses(bccInput.getAddressList()));

		Object tag = fromText.getTag();
		if (tag != null && tag instanceof MailAddress) {
			outState.putString("address_from", ((MailAddress) tag).toString());
		}

		outState.putBoolean("is_webview_visible", originalWebView.getVisibility() == View.VISIBLE);
		outState.putBoolean("is_ccbcc_visible", ccBccContainer.getVisibility() == View.VISIBLE);
		outState.putBoolean("draft_needs_saving", draftNeedsSaving);
		outState.putStringArrayList("attachment_path_list", attachmentPaths);
		outState.putParcelable("temp_file_uri", cameraOutputUri);
		outState.putIntegerArrayList("attachment_deleted_ids", deletedAttachmentIds);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (UICommand.wasDraftSavedInCrash()) {
			UiUtils.showToast(this, R.string.draft_saved_in_crash);
			UICommand.setDraftSavedInCrash(false);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		screenWidth = UiUtils.getScreenWidth(this);
		screenHeight = UiUtils.getScreenHeight(this);

		updateAttachWidth(newConfig.orientation);
		updateBackground(newConfig.orientation);
		updateAttachLayout(newConfig.orientation);
		updateAttachVisibility(newConfig.orientation);
		updateAddressWidths(newConfig.orientation);

		if (contactListView != null && contactListView.getVisibility() == View.VISIBLE && contactListFragment != null) {
			contactListFragment.onConfigurationChanged(newConfig);
		}

		if (senderMenu != null) {
			senderMenu.dismiss();
			senderMenu = null;
		}
		UiUtils.dismissDialog();
		collapseAttachments();
		attachAdapter.setMaxCount(newConfig.orientation);
		configChanging = true;
		handler.postDelayed(new MailComposeResetFlagRunnable(this), 600L);
		if (TipPopup.getInstance().isShowing(this)) {
			TipPopup.getInstance().dismiss();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent motionevent) {
		if (motionevent.getAction() == 1) {
			finishFoldAnimation();
			if (attachContainer.getVisibility() == View.VISIBLE && attachAdapter.isMultiSelect()
					&& !isPointInAttachArea(motionevent.getX(), motionevent.getY())) {
				attachAdapter.setMultiSelect(false);
			}
		}

		if (contactListView.getVisibility() != View.VISIBLE) {
			foldGestureDetector.onTouchEvent(motionevent);
		}

		return super.dispatchTouchEvent(motionevent);
	}

	/**
	 * Returns whether a screen point lies on the attachment grid, or anywhere above the bottom of
	 * the top bar.
	 */
	private boolean isPointInAttachArea(float x, float y) {
		boolean inside = true;
		int statusBarHeight = UiUtils.getTopOffset();
		// everything above the bottom of the top bar counts as inside
		if (!(y <= topBar.getHeight() + statusBarHeight)) {
			// Screen coordinates of the grid are built by adding the status bar offset to the tops
			// of every container from mainContainer down to the grid, since view tops are relative
			// to their parent. For example, offsets 75, 144, 600, 0 and 20 put the grid top at y =
			// 839.
			int gridTop = statusBarHeight + mainContainer.getTop() + attachContainer.getTop() + attachScrollView.getTop()
					+ attachGrid.getTop();
			int gridLeft = mainContainer.getLeft() + attachLayout.getLeft() + attachGrid.getLeft();
			if (!(y > gridTop) || !(y < gridTop + attachGrid.getHeight()) || !(x > gridLeft)
					|| !(x < attachGrid.getWidth() + gridLeft) || !(x < mainContainer.getRight())) {
				inside = false;
			}
		}
		return inside;
	}

	/**
	 * Large screens in landscape get a fixed-width centered column from the compose_main_width
	 * dimension; every other case fills the width.
	 */
	private void updateAttachWidth(int screenOrientation) {
		if (UiUtils.isLandscape(this) && UiUtils.isLargeScreen(this)) {
			mainContainer.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.compose_main_width);
		} else {
			mainContainer.getLayoutParams().width = -1; // MATCH_PARENT
		}
	}

	private void updateBackground(int screenOrientation) {
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top_landscape);
			backButton.setImageResource(R.drawable.btn_mail_read_back_landscape);
			sendButton.setBackgroundResource(R.drawable.bg_top_bar_right_btn_landscape);
		} else {
			topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top);
			backButton.setImageResource(R.drawable.btn_mail_read_back);
			sendButton.setBackgroundResource(R.drawable.bg_top_bar_right_btn);
		}
	}

	private void updateAttachLayout(int screenOrientation) {
		// In landscape on a large screen, the button row is sized to fit the three attach buttons:
		// (icon width + 20dp) × 3, so a 48 px icon at 40 px per 20dp gives (48 + 40) × 3 = 264 px.
		ViewGroup.LayoutParams params = attachButtons.getLayoutParams();
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			displayHeight = Math.min(screenWidth, screenHeight);
			if (UiUtils.isLargeScreen(this)) {
				params.width = (attachImageButton.getDrawable().getIntrinsicWidth() + UiUtils.dpToPx(20)) * 3;
			} else {
				params.width = -1; // MATCH_PARENT
			}
		} else {
			displayHeight = Math.max(screenWidth, screenHeight);
			params.width = -1; // MATCH_PARENT
		}
	}

	private void updateAttachVisibility(int screenOrientation) {
		// Small screens in landscape always show the Cc and Bcc rows. Elsewhere the fold view is
		// tried, and showFoldView only folds when both rows are empty.
		if (!UiUtils.isLargeScreen(this) && UiUtils.isLandscape(this)) {
			showCcBcc();
		} else {
			showFoldView();
		}
	}

	private void updateAddressWidths(int screenOrientation) {
		if (UiUtils.isLandscape(this) && UiUtils.isLargeScreen(this)) {
			int width = getResources().getDimensionPixelSize(R.dimen.compose_main_width);
			// The inputs get the left offset of the centered column. On a 1280 px long side with
			// an 800 px column, (1280 − 800) / 2 = 240 px.
			int paddingWidth = (Math.max(screenHeight, screenWidth) - width) / 2;
			toInput.setInputRange(paddingWidth, width);
			ccInput.setInputRange(paddingWidth, width);
			bccInput.setInputRange(paddingWidth, width);
		} else {
			toInput.setInputRange(0, -1);
			ccInput.setInputRange(0, -1);
			bccInput.setInputRange(0, -1);
		}

		// Inputs whose editors are open are collapsed and refocused so they pick up the new width.
		expandAddressInput(toInput);
		expandAddressInput(ccInput);
		expandAddressInput(bccInput);
	}

	/**
	 * Does nothing unless the input's editor is showing; otherwise it collapses the addresses and
	 * posts AddressInputFocusRunnable for that input after 300 ms.
	 */
	private void expandAddressInput(MailComposeAddressInputView addressInput) {
		if (addressInput.isEditorShowing()) {
			addressInput.collapseAddresses();
			addressInput.postDelayed(new AddressInputFocusRunnable(this, addressInput), 300L);
		}
	}

	/**
	 * Looks up every view and attaches the listeners. Everything after the account lookup depends
	 * on a current account, so without one the sizing, sender row, fold view and animations are
	 * left uninitialised and onCreate leaves the screen.
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.mailcompose_top_ibtn_back);
		sendButton = (Button) findViewById(R.id.mailcompose_top_ibtn_send);
		topBar = (ViewGroup) findViewById(R.id.mailcompose_top);
		fromView = findViewById(R.id.mailcompose_from);
		fromText = (TextView) findViewById(R.id.mailcompose_from_tv);
		fromIcon = (ImageView) findViewById(R.id.mailcompose_from_icon);
		mainContainer = (ViewGroup) findViewById(R.id.mailcompose_main);
		scrollView = (SizeChangeScrollView) findViewById(R.id.mailcompose_scrollview);
		toInput = (MailComposeAddressInputView) findViewById(R.id.mailcompose_to);
		toInput.setTitle(R.string.mailcompose_to);
		toInput.setOnShowListener(addressShowListener);
		addressesCombineView = (TextView) findViewById(R.id.mailcompose_addresses_combine);
		ccBccContainer = findViewById(R.id.mailcompose_addresses_seperate);
		ccInput = (MailComposeAddressInputView) findViewById(R.id.mailcompose_cc);
		ccInput.setTitle(R.string.mailcompose_cc);
		ccInput.setOnShowListener(addressShowListener);
		bccInput = (MailComposeAddressInputView) findViewById(R.id.mailcompose_bcc);
		bccInput.setTitle(R.string.mailcompose_bcc);
		bccInput.setOnShowListener(addressShowListener);
		subjectEdit = (MailComposeSubjectEdit) findViewById(R.id.mailcompose_subject_textedit);
		addAttachmentButton = (Button) findViewById(R.id.mailcompose_btn_add_attachment);
		attachContainer = findViewById(R.id.mailcompose_attach_container);
		attachContainer.setFocusableInTouchMode(true);
		attachContainer.setFocusable(true);
		attachContainer.setOnFocusChangeListener(focusChangeListener);
		attachButtons = findViewById(R.id.mailcompose_attach_btns);
		attachScrollView = (HorizontalScrollView) findViewById(R.id.mailcompose_horizontal_scrollview);
		attachImageButton = (ImageButton) findViewById(R.id.btn_attach_image);
		attachCameraButton = (ImageButton) findViewById(R.id.btn_attach_camera);
		attachFileButton = (ImageButton) findViewById(R.id.btn_attach_file);
		attachLayout = (LinearLayout) findViewById(R.id.attach_container);
		attachGrid = (GridView) findViewById(R.id.attach_gridview);
		contentEdit = (EditText) findViewById(R.id.mailcompose_content);
		originalWebView = (WebView) findViewById(R.id.mailcompose_original);
		editOriginalView = findViewById(R.id.mailcompose_editoriginal);
		editOriginalButton = (ImageButton) findViewById(R.id.mailcompose_editoriginal_btn);
		waitingText = (TextView) findViewById(R.id.mailcompose_waiting);
		contactListView = findViewById(R.id.mailcompose_contactlist);
		contactListContainer = (ViewGroup) findViewById(R.id.mailcompose_contactlist_fragment);

		// Send stays disabled until updateSendButton finds a recipient and nothing pending.
		sendButton.setEnabled(false);
		toInput.requestFocus();

		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		addressesCombineView.setOnClickListener(this);
		addAttachmentButton.setOnClickListener(this);
		attachImageButton.setOnClickListener(this);
		attachCameraButton.setOnClickListener(this);
		attachFileButton.setOnClickListener(this);
		editOriginalButton.setOnClickListener(this);
		originalWebView.setOnTouchListener(webTouchListener);
		webGestureDetector = new GestureDetector(this, new SingleTapGestureListener(this));
		toInput.setOnFocusChangeListener(focusChangeListener);
		ccInput.setOnFocusChangeListener(focusChangeListener);
		bccInput.setOnFocusChangeListener(focusChangeListener);
		subjectEdit.setOnFocusChangeListener(focusChangeListener);
		contentEdit.setOnFocusChangeListener(focusChangeListener);
		toInput.setOnTouchListener(inputTouchListener);
		ccInput.setOnTouchListener(inputTouchListener);
		bccInput.setOnTouchListener(inputTouchListener);
		subjectEdit.setOnTouchListener(inputTouchListener);
		contentEdit.setOnTouchListener(inputTouchListener);
		toInput.setOnClickListener(addressClickListener);
		ccInput.setOnClickListener(addressClickListener);
		bccInput.setOnClickListener(addressClickListener);
		addressValidator = new EmailAddressValidator();
		// To gets its own AddressTextWatcher instance, while Cc and Bcc share this one.
		AddressTextWatcher addressTextWatcher = new AddressTextWatcher(this);
		toInput.addTextChangedListener(new AddressTextWatcher(this));
		toInput.setOnEditorActionListener(editorActionListener);
		toInput.setOnButtonClickListener(addContactClickListener);
		toInput.setOnHeightChangedListener(new ComposeStateListener(this));
		ccInput.addTextChangedListener(addressTextWatcher);
		ccInput.setOnEditorActionListener(editorActionListener);
		ccInput.setOnButtonClickListener(addContactClickListener);
		bccInput.addTextChangedListener(addressTextWatcher);
		bccInput.setOnEditorActionListener(editorActionListener);
		bccInput.setOnButtonClickListener(addContactClickListener);
		subjectEdit.addTextChangedListener(textWatcher);
		contentEdit.addTextChangedListener(textWatcher);
		subjectEdit.setOnCreateContextMenuListener(new ComposeContextMenuListener(this));
		subjectEdit.setOnContextMenuItemSelectedListener(new ComposeContextMenuHideListener(this));
		screenWidth = UiUtils.getScreenWidth(this);
		screenHeight = UiUtils.getScreenHeight(this);
		halfScreenHeight = screenHeight / 2;

		scrollView.setOnSizeChanged(sizeChangeListener);
		attachAdapter = new AttachmentAdapter(this, null, getResources().getConfiguration().orientation,
				new AttachmentRemoveListener(this));
		attachGrid.setAdapter(attachAdapter);
		account = UICommand.getCurrentAccount();
		if (account != null) {
			updateAttachWidth(getResources().getConfiguration().orientation);
			updateBackground(getResources().getConfiguration().orientation);
			updateAttachLayout(getResources().getConfiguration().orientation);
			updateAddressWidths(getResources().getConfiguration().orientation);
			// The sender row is shown and clickable only when the account has more than one
			// identity; otherwise fromText keeps no tag and buildDraft falls back to the current
			// identity.
			if (account.getIdentities().size() > 1) {
				setSenderView(account.getCurrentIdentity());
				fromView.setVisibility(View.VISIBLE);
				fromView.setOnClickListener(this);
			}
			addressItemHeight = (int) getResources().getDimension(R.dimen.address_item_btn_height);
			addressContainerMarginBottom = (int) getResources().getDimension(R.dimen.address_container_marging_bottom);

			foldDividerTop = findViewById(R.id.divider_fold_top);
			foldDividerBottom = findViewById(R.id.divider_fold_bottom);

			foldView = (FoldAnimationView) findViewById(R.id.fold_animation_view);
			// Fold size is 4dp and 89dp, the minimum and maximum heights that setFoldHeight and
			// finishFoldAnimation clamp against.
			foldView.setFoldSize(UiUtils.dpToPx(4), UiUtils.dpToPx(89));
			foldView.setThreshold(1.0F);

			foldDividerTop.setVisibility(View.GONE);
			foldDividerBottom.setVisibility(View.GONE);
			foldGestureDetector = new GestureDetector(this, new ComposeGestureListener(this));
			foldGestureDetector.setIsLongpressEnabled(false);
			updateAttachVisibility(getResources().getConfiguration().orientation);
			// Bitmaps cached by an earlier session let the fold view draw the rows straight away,
			// without snapshotting the live inputs.
			if (hasCachedImages()) {
				loadCachedBitmaps();
				foldView.setFoldBitmaps(ccBitmap, bccBitmap);
			}

			showFromBottomAnim = AnimationUtils.loadAnimation(this, R.anim.show_from_bottom);
			hideToBottomAnim = AnimationUtils.loadAnimation(this, R.anim.hide_to_bottom);
			scaleDownAnim = AnimationUtils.loadAnimation(this, R.anim.scale_down);
		}
	}

	/**
	 * Builds the drag-down guide overlay and places its image at the subject row's screen
	 * position.
	 */
	final View createUserGuideView() {
		View view = getLayoutInflater().inflate(R.layout.user_guide_content, null);
		ImageView imageview = (ImageView) view.findViewById(R.id.content);
		imageview.setImageResource(R.drawable.img_userguid_compose_dragdown);
		// The space above the root view, such as the status bar, is the screen height minus the
		// root height. For example, with a 1920 screen and a 1845 root, rootTop is 75; adding a
		// 144 top bar gives 219; with a subject parent bottom of 600 and a 96 subject row, the
		// image top is 600 + 219 − 96 = 723.
		int rootTop = UiUtils.getScreenHeight(this) - rootView.getHeight();
		int contentTop = topBar.getHeight() + rootTop;
		int top = ((ViewGroup) subjectEdit.getParent()).getBottom() + contentTop - subjectEdit.getHeight();
		((LinearLayout.LayoutParams) imageview.getLayoutParams()).gravity = 17;
		UiUtils.setMargins2(imageview, 0, top, 0, 0);
		return view;
	}

	/**
	 * A draft being edited keeps the keyboard hidden. Otherwise handler message 1 is sent after 1
	 * s when To already has text, and message 2 after 500 ms when it is empty.
	 */
	final void showKeyboardOrTip() {
		if ("com.netease.mobimail.intent.action.EDIT_DRAFT".equals(action)) {
			UiUtils.hideSoftKeyboard(this, contentEdit);
		} else if (!TextUtils.isEmpty(toInput.getText().toString().trim())) {
			handler.sendEmptyMessageDelayed(1, 1000L);
		} else {
			handler.sendEmptyMessageDelayed(2, 500L);
		}
	}

	/**
	 * Disables the root view and posts ComposeTipRunnable after 500 ms.
	 */
	private void delayEnableRoot() {
		rootView.setEnabled(false);
		rootView.postDelayed(new ComposeTipRunnable(this), 500L);
	}

	/**
	 * Runs the scroll task immediately and then every 20 ms on the shared timer thread, until the
	 * task itself stops.
	 */
	final void startScrollTimer() {
		MailComposeScrollTimerTask composescrolltimertask = new MailComposeScrollTimerTask(this);
		scrollTimer.schedule(composescrolltimertask, 0L, 20L);
	}

	/**
	 * True when the fold was not cancelled and the subject has no text selected, start and end
	 * being the same caret position.
	 */
	final boolean isSelectionCollapsed() {
		return !foldCancelled && subjectEdit.getSelectionStart() == subjectEdit.getSelectionEnd();
	}

	/**
	 * Sizes the attachment thumbnails and the grid from the scroll view's current size. Before the
	 * first layout the height is 0, so the fallback of half the screen minus the 52dp button row
	 * and a 1 px divider is used.
	 */
	final void layoutAttachGrid() {
		int availW = attachScrollView.getWidth();
		int availH = attachScrollView.getHeight();
		if (availH == 0) {
			availH = halfScreenHeight - UiUtils.dpToPx(52) - 1;
		}

		if (availW > 0 && availH > 0) {
			int count = attachAdapter.getCount();
			int gravity;
			int columnWidth;
			int gridW;
			int paddingRight;
			int paddingLeft;
			int spacing;
			int itemH;
			int itemW;

			if (count == 1) {
				// A single attachment gets a wide 16:9 tile. If height/width ≥ 77/128 the tile
				// takes 2/3 of the width, otherwise its width follows from the height. For
				// example, with width 720 and height 500, 500 × 128 = 64000 ≥ 720 × 77 = 55440, so
				// the tile is 480 × 270.
				if (availH * 128 >= availW * 77) {
					itemW = availW * 2 / 3;
				} else {
					itemW = availH * 48 / 43;
				}
				itemH = itemW * 9 / 16;
				columnWidth = itemW + UiUtils.dpToPx(16);
				gridW = columnWidth + UiUtils.dpToPx(10);
				gravity = 17;
				paddingRight = 0;
				paddingLeft = 0;
				spacing = 0;
			} else {
				// Several attachments get 4:3 tiles in one scrolling row. The first guess is 12/13
				// of the height; if two tiles plus a gap would not fit, it drops to 2/5 of the
				// width. With height 390 and width 720, 360 × 8 / 3 + 60 = 1020 > 720, so the tile
				// becomes 288 × 216.
				itemW = availH * 12 / 13;
				if (itemW * 2 * 4 / 3 + itemW / 6 > availW) {
					itemW = availW * 2 / 5;
				}
				itemH = itemW * 3 / 4;
				// Gap and padding come from a sixth of the tile width minus the 16dp item margin.
				// At 2 px per dp with a 288 px tile, the spacing is 48 − 32 = 16 and the right
				// padding is 48; three tiles need (48 + 288) × 3 + 48 = 1056 px, which is wider
				// than 720, so the row scrolls.
				spacing = itemW / 6 - UiUtils.dpToPx(16);
				paddingRight = spacing + UiUtils.dpToPx(16);
				columnWidth = itemW + UiUtils.dpToPx(16);
				int contentW = (itemW / 6 + itemW) * count + paddingRight;
				// The grid is never narrower than the scroll view, so a short row still spans the
				// panel.
				gridW = contentW < attachScrollView.getWidth() ? attachScrollView.getWidth() : contentW;
				gravity = 19;
				paddingLeft = spacing;
			}

			attachAdapter.setThumbSize(itemW, itemH);

			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(gridW, -2);
			attachGrid.setLayoutParams(layoutparams);
			attachGrid.setColumnWidth(columnWidth);
			attachGrid.setHorizontalSpacing(spacing - UiUtils.dpToPx(2));
			attachGrid.setPadding(paddingLeft, 0, paddingRight, 0);

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) attachLayout.getLayoutParams();
			params.gravity = gravity;
			attachLayout.setLayoutParams(params);
			// Records that a layout has been done for the current half-screen height.
			attachLayoutHeight = halfScreenHeight;
		}
	}

	/**
	 * Shows the attachment count on the add button. The background changes only while the panel is
	 * hidden, so an open panel keeps its button look.
	 */
	void updateAttachCount() {
		int count = attachAdapter.getCount();

		if (count > 0) {
			addAttachmentButton.setText("" + count);
			if (attachContainer.getVisibility() != View.VISIBLE) {
				addAttachmentButton.setBackgroundResource(R.drawable.mail_compose_add_attachment_btn_has);
			}
		} else {
			addAttachmentButton.setText("");
			if (attachContainer.getVisibility() != View.VISIBLE) {
				addAttachmentButton.setBackgroundResource(R.drawable.mail_compose_add_attachment_btn);
			}
		}
	}

	final void refreshAttachLayout() {
		layoutAttachGrid();
		updateAttachCount();
	}

	void collapseAddressSection() {
		showCcBcc();
		ccInput.requestFocus();
	}

	/**
	 * With cached bitmaps the rows are shown and the fold view gets the saved images. Without
	 * them, the rows are shown first and CacheFoldBitmapsRunnable runs 100 ms later, once they
	 * have been laid out.
	 */
	final void restoreFoldState() {
		if (hasCachedImages()) {
			collapseAddressSection();
			loadCachedBitmaps();
			foldView.setFoldBitmaps(ccBitmap, bccBitmap);
		} else {
			showCcBcc();
			ccInput.postDelayed(new CacheFoldBitmapsRunnable(this), 100L);
		}
	}

	/**
	 * Settles a fold drag when the finger lifts. At the minimum height nothing more happens. At
	 * the maximum height the rows open for real. Between the two, a countdown timer moves from the
	 * current height by the remaining offset to the maximum over 200 ms in 10 ms ticks.
	 */
	private void finishFoldAnimation() {
		if (foldTouched && foldView.getVisibility() == View.VISIBLE) {
			int start = foldView.getHeight();
			int offset = foldView.getMaxHeight() - start;

			if (start == foldView.getMinHeight()) {
				return;
			}
			if (start == foldView.getMaxHeight()) {
				collapseAddressSection();
				return;
			}

			new MailComposeHeightCountDownTimer(this, 200L, 10L, start, offset).start();
		}

		// Long-clicks are enabled again for the WebView and the subject, and all three fold flags
		// are reset for the next drag.
		originalWebView.setLongClickable(true);
		subjectEdit.setLongClickable(true);

		foldTouched = false;
		foldInProgress = false;
		foldCancelled = false;
	}

	/**
	 * Clamps the requested height between the fold view's limits; with limits 8 and 178, a request
	 * of 300 becomes 178 and one of 2 becomes 8.
	 */
	public void setFoldHeight(int height) {
		if (height > foldView.getMaxHeight()) {
			height = foldView.getMaxHeight();
		}

		if (height < foldView.getMinHeight()) {
			height = foldView.getMinHeight();
		}

		LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) foldView.getLayoutParams();
		if (layoutparams == null) {
			foldView.setLayoutParams(new LinearLayout.LayoutParams(-1, height));
		} else {
			layoutparams.height = height;
		}

		// Changing a LayoutParams field does not trigger a layout by itself, so the scroll view's
		// single child is asked to lay out again.
		if (scrollView != null && scrollView.getChildCount() == 1) {
			scrollView.getChildAt(0).requestLayout();
		}
	}

	/**
	 * Decides whether a touch may start a fold drag. The content band starts below the top bar,
	 * measured from the root's parent on API levels above 10. A touch inside the open attachment
	 * panel's bottom band returns false; otherwise the result is whether y lies inside the band.
	 */
	private boolean isTouchInFoldArea(MotionEvent motionevent) {
		int contentT;
		if (Build.VERSION.SDK_INT > 10) {
			contentT = ((ViewGroup) rootView.getParent()).getTop() + topBar.getHeight();
		} else {
			contentT = rootView.getTop() + topBar.getHeight();
		}
		int contentB = rootView.getBottom() + contentT;
		return attachContainer.isShown() && motionevent.getY() > contentB - contentT - attachContainer.getHeight()
				? false
				: motionevent.getY() > contentT && motionevent.getY() < contentB;
	}

	/**
	 * Appends the feedback prompt and a device line joined by full-width commas, for example
	 * version 5.0 becomes "5.0，<product> <manufacturer>，<release>". With no version name, the line
	 * starts with the product part.
	 */
	private void appendFeedbackTip() {
		contentEdit.append("\n\n");
		contentEdit.append(getResources().getString(R.string.feedback_tip) + "\n");
		String versionInfo = MailUtils.getAppVersionName();
		String deviceInfo = "";
		if (versionInfo != null) {
			deviceInfo = "" + versionInfo;
		}
		String productInfo = Build.PRODUCT + " " + Build.MANUFACTURER + "，" + Build.VERSION.RELEASE;
		if (!TextUtils.isEmpty(productInfo)) {
			if (!TextUtils.isEmpty(deviceInfo)) {
				deviceInfo = deviceInfo + "，" + productInfo;
			} else {
				deviceInfo = productInfo;
			}
		}
		contentEdit.append(deviceInfo);
	}

	/**
	 * Starts with three blank lines so the user types above the signature. The default account's
	 * server template has $date$ replaced by today's date and goes into the WebView ahead of any
	 * quote, separated by two breaks. Other accounts, or a default account without a template, get
	 * the local signature as plain text. The caret is then moved to the start.
	 */
	private void appendSignature() {
		contentEdit.append("\n\n\n");
		if (account.isDefaultAccount()) {
			MailTemplate mailtemplate = account.getSignature();
			if (mailtemplate != null) {
				String template = mailtemplate.getContent();
				if (template != null) {
					String signature = template.replace("$date$", DateFormatter.formatDate(new Date()));
					if (quotedHtml == null) {
						quotedHtml = signature;
					} else {
						quotedHtml = signature + "<br><br>" + quotedHtml;
					}
					setupWebView();
					originalWebView.loadDataWithBaseURL(null, quotedHtml, "text/html", "utf-8", null);
				}
			} else {
				contentEdit.append(account.getLocalSignature());
			}
		} else {
			contentEdit.append(account.getLocalSignature());
		}
		contentEdit.setSelection(0);
	}

	/**
	 * Both sender helpers return an empty string when the mail has no sender, so the header
	 * builders never receive null.
	 */
	private String getSenderName(MailMessage mail) {
		MailAddress from = mail.getSender();
		return from == null ? "" : from.getDisplayName();
	}

	private String getSenderAddress(MailMessage mail) {
		MailAddress from = mail.getSender();
		return from == null ? "" : from.getMailAddress();
	}

	/**
	 * Prefills a reply, reply-all or forward. The mail is taken from the live MailCenterActivity
	 * when one exists, and from UICommand otherwise; a missing mail leaves the screen empty. The
	 * body then loads asynchronously through loadMailBody.
	 */
	private void loadSourceMail(long mailId) {
		MailCenterActivity activity = MailCenterActivity.getInstance();
		MailMessage mail;
		if (activity == null) {
			mail = UICommand.findMail(Long.valueOf(mailId), mailboxKey);
		} else {
			mail = activity.findMail(Long.valueOf(mailId), mailboxKey);
		}
		if (mail == null) {
			return;
		}

		sourceMail = mail;
		String s = "";
		if ("com.netease.mobimail.intent.action.REPLY".equals(action)
				|| "com.netease.mobimail.intent.action.REPLY_ALL".equals(action)) {
			// Replying from the sent box copies the original recipient lists unchanged:
			// getAttachments fills To, getLinks fills Cc and getLabels fills Bcc. The
			// non-short-circuit | makes sure both Cc and Bcc are filled before deciding to show
			// the rows.
			if (FolderType.SENT_BOX.equals(UICommand.getCurrentAccount().getFolderTypeByName(mailboxKey))) {
				addRecipients(toInput, sourceMail.getAttachments());
				if (addRecipients(ccInput, sourceMail.getLinks()) | addRecipients(bccInput, sourceMail.getLabels())) {
					showCcBcc();
				}
			} else {
				fillRecipients(mail, account, toInput, ccInput,
						"com.netease.mobimail.intent.action.REPLY_ALL".equals(action));
			}

			subjectEdit.setText(getString(R.string.mailcompose_reply_pre_subject) + mail.getSubject());
			// The reply header is built as HTML, with the sender turned into a mailto link, and
			// ends in two breaks so the signature and quote stay separate.
			s = getString(R.string.mailcompose_reply_pre_content_1, DateFormatter.formatDateTime(mail.getSentDate()))
					+ HtmlTextUtils.makeMailtoLink(getSenderName(mail), getSenderAddress(mail))
					+ getString(R.string.mailcompose_reply_pre_content_2) + "<br><br>";

			// When the recipients are already known, focus moves to the body and a follow-up focus
			// runnable is posted 350 ms later.
			if (!TextUtils.isEmpty(toInput.getText().toString().trim())) {
				contentEdit.requestFocus();
				handler.postDelayed(new MailComposeFocusRunnable(this), 350L);
			}
		} else if ("com.netease.mobimail.intent.action.FORWARD".equals(action)) {
			subjectEdit.setText(getString(R.string.mailcompose_forward_pre_subject) + mail.getSubject());
			String date = DateFormatter.formatDateTime(mail.getSentDate());

			// The forward header is HTML: a separator line, then From with an escaped display name
			// and a linked address, then the date. The To and Cc lines follow only when those
			// lists are non-empty, and the subject line comes last.
			String header = getString(R.string.mailcompose_forward_pre_split_1) + "&nbsp;"
					+ getString(R.string.mailcompose_forward_pre_split_2) + "&nbsp;"
					+ getString(R.string.mailcompose_forward_pre_split_1) + "<br><b>"
					+ getString(R.string.mailcompose_forward_pre_content_1) + "</b>"
					+ TextUtils.htmlEncode(getSenderName(mail)) + "&lt;"
					+ HtmlTextUtils.makeMailtoLink(getSenderAddress(mail), getSenderAddress(mail))
					+ "&gt;<br><b>"
					+ getString(R.string.mailcompose_forward_pre_content_2) + "</b>"
					+ date + "<br>";
			// Original To recipients, read through getAttachments.
			List toList = mail.getAttachments();
			int size = toList.size();

			if (size > 0) {
				String line = header + "<b>" + getString(R.string.mailcompose_forward_pre_content_3) + "</b>";
				for (int i = 0; i < size; i++) {
					MailAddress addr = (MailAddress) toList.get(i);
					// Display names are HTML-escaped, with null treated as empty; each address
					// becomes a mailto link inside angle-bracket entities. The resource separator
					// goes between entries but not after the last one.
					line = line + TextUtils.htmlEncode(addr.getDisplayName() == null ? "" : addr.getDisplayName()) + "&lt;"
							+ HtmlTextUtils.makeMailtoLink(addr.getMailAddress(), addr.getMailAddress()) + "&gt;";
					if (i != size - 1) {
						line = line + getString(R.string.mail_address_seperator_DB);
					}
				}
				header = line + "<br>";
			}

			// Original Cc recipients, read through getLinks, are formatted the same way.
			List ccList = mail.getLinks();
			int ccSize = ccList.size();
			if (ccSize > 0) {
				String line = header + "<b>" + getString(R.string.mailcompose_forward_pre_content_4) + "</b>";
				for (int i = 0; i < ccSize; i++) {
					MailAddress addr = (MailAddress) ccList.get(i);
					line = line + TextUtils.htmlEncode(addr.getDisplayName() == null ? "" : addr.getDisplayName()) + "&lt;"
							+ HtmlTextUtils.makeMailtoLink(addr.getMailAddress(), addr.getMailAddress()) + "&gt;";
					if (i != ccSize - 1) {
						line = line + getString(R.string.mail_address_seperator_DB);
					}
				}
				header = line + "<br>";
			}
			s = header + "<b>" + getString(R.string.mailcompose_forward_pre_content_5) + "</b>"
					+ TextUtils.htmlEncode(mail.getSubject() == null ? "" : mail.getSubject()) + "<br><br>";
		}
		// The header becomes quotedHtml before appendSignature, so the signature ends up in front
		// of it. draftNeedsSaving is then cleared so the prefill alone does not count as an edit.
		quotedHtml = s;
		appendSignature();
		draftNeedsSaving = false;
		loadMailBody();
	}

	/**
	 * Reopens a draft from the account's draft folder. It needs a live MailCenterActivity and
	 * returns silently without one. No signature or quote is added; the body comes from
	 * loadMailBody.
	 */
	private void loadDraftForEdit(long mailId) {
		MailCenterActivity activity = MailCenterActivity.getInstance();
		if (activity == null) {
			return;
		}
		MailMessage mail = activity.findMail(Long.valueOf(mailId), account.getFolderNameByType(FolderType.DRAFT_BOX));
		if (mail == null) {
			return;
		}
		sourceMail = mail;
		addRecipients(toInput, sourceMail.getAttachments());
		if (addRecipients(ccInput, sourceMail.getLinks()) | addRecipients(bccInput, sourceMail.getLabels())) {
			showCcBcc();
		}
		List list = account.getIdentities();
		// The saved sender is restored only if the account has several identities and still owns
		// that address.
		if (list.size() > 1 && list.contains(sourceMail.getSender())) {
			setSenderView(sourceMail.getSender());
		}
		subjectEdit.setText(sourceMail.getSubject());
		loadMailBody();
	}

	private void loadSendingMail(long mailId) {
		// Outbox edits look the mail up under the local temporary mailbox key.
		MailMessage mail = UICommand.findMail(Long.valueOf(mailId), "163ANDROID-LOCAL-TEMP");
		if (mail == null) {
			return;
		}
		sourceMail = mail;
		addRecipients(toInput, sourceMail.getAttachments());
		if (addRecipients(ccInput, sourceMail.getLinks()) | addRecipients(bccInput, sourceMail.getLabels())) {
			showCcBcc();
		}
		List list = account.getIdentities();
		if (list.size() > 1 && list.contains(sourceMail.getSender())) {
			setSenderView(sourceMail.getSender());
		}
		subjectEdit.setText(sourceMail.getSubject());
		// An empty string rather than null makes buildDraft still run quoteIntoBody, with an empty
		// quote.
		quotedHtml = "";
		loadMailBody();
	}

	private void loadSentMailForEdit(long mailId) {
		// Sent mail is looked up with a null mailbox key; everything else matches the outbox edit
		// path.
		MailMessage mail = UICommand.findMail(Long.valueOf(mailId), (String) null);
		if (mail == null) {
			return;
		}
		sourceMail = mail;
		addRecipients(toInput, sourceMail.getAttachments());
		if (addRecipients(ccInput, sourceMail.getLinks()) | addRecipients(bccInput, sourceMail.getLabels())) {
			showCcBcc();
		}
		List list = account.getIdentities();
		if (list.size() > 1 && list.contains(sourceMail.getSender())) {
			setSenderView(sourceMail.getSender());
		}
		subjectEdit.setText(sourceMail.getSubject());
		quotedHtml = "";
		loadMailBody();
	}

	/**
	 * Fills the screen from a mailto URI. The URI's subject and body win, and the EXTRA_SUBJECT
	 * and EXTRA_TEXT extras are used only when they are empty. The body is set before
	 * appendSignature so the signature follows it.
	 */
	private void applyMailtoIntent(MailTo mailto) {
		List toList = MimeUtil.parseAddressesDefault(mailto.getTo());
		List ccList = MimeUtil.parseAddressesDefault(mailto.getCc());
		String subject = mailto.getSubject();
		CharSequence emailContent = mailto.getBody();

		if (TextUtils.isEmpty(subject)) {
			subject = getIntent().getStringExtra("android.intent.extra.SUBJECT");
		}

		if (TextUtils.isEmpty(emailContent)) {
			emailContent = getIntent().getCharSequenceExtra("android.intent.extra.TEXT");
		}

		addRecipients(toInput, toList);
		// A Cc list in the URI opens the Cc rows and focuses them; Bcc is not read from the URI.
		if (addRecipients(ccInput, ccList)) {
			showCcBcc();
			ccInput.requestFocus();
		}

		subjectEdit.setText(subject);
		contentEdit.setText(emailContent);
		appendSignature();

		if (!TextUtils.isEmpty(toInput.getText().toString().trim())) {
			contentEdit.requestFocus();
		}
	}

	public boolean isFileExists(String s) {
		return new File(s).exists();
	}

	/**
	 * Only file: URIs are checked. The canonical path, which resolves ".." and symbolic links, is
	 * compared with the app data directory, and the separator suffix stops a sibling such as
	 * /data/data/app2 from matching /data/data/app. An IOException counts as private, so the share
	 * is skipped.
	 */
	private boolean isAppPrivateFile(Uri uri) {
		if (!"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
			return false;
		}
		try {
			String path = new File(uri.getPath()).getCanonicalPath();
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Builds a feedback mail to the address from resources. The app log is attached when it
	 * exists, with its path set explicitly on the info; the tip, device line and signature follow.
	 * deleteFeedbackFile later removes the log.
	 */
	private void applyFeedbackIntent() {
		MailAddress receiver = new MailAddress(getString(R.string.pref_feedback_recv_name),
				getString(R.string.pref_feedback_recv_mailaddress));
		String subject = getString(R.string.pref_feedback_subject);

		toInput.addAddress(receiver);
		String attachmentPath = null;
		try {
			attachmentPath = FileManager.getAppLogPath();
		} catch (MailException err) {
			err.printStackTrace();
		}

		if (attachmentPath != null && isFileExists(attachmentPath)) {
			AttachmentInfo info = FileIconUtil.fromUri(getContentResolver(), Uri.parse("file://" + attachmentPath));
			info.setPath(attachmentPath);
			addAttachmentInfo(info);
		}
		subjectEdit.setText(subject);

		appendFeedbackTip();
		appendSignature();
		contentEdit.requestFocus();
	}

	/**
	 * HTML shares are stripped to text and take the plain-text path. Without HTML, only the share
	 * subject and the signature are set.
	 */
	private void applyHtmlShare(String s) {
		if (s != null) {
			applyTextShare(HtmlTextUtils.stripHtml(s));
		} else {
			subjectEdit.setText(getString(R.string.mailcompose_share_content));
			appendSignature();
		}
	}

	/**
	 * The subject is always replaced by the share-content string, even when the shared text is
	 * null.
	 */
	private void applyTextShare(String s) {
		if (s != null) {
			contentEdit.setText(s);
			contentEdit.requestFocus();
		}

		subjectEdit.setText(getString(R.string.mailcompose_share_content));
		appendSignature();
	}

	private void applyImageShare(Intent intent) {
		Uri uri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
		if (uri != null && !isAppPrivateFile(uri)) {
			addAttachmentInfo(FileIconUtil.fromUri(getContentResolver(), uri));
		}
		subjectEdit.setText(getString(R.string.mailcompose_share_image));
		appendSignature();
	}

	/**
	 * Returns false when there is no stream or it points into app-private storage; onCreate then
	 * falls back to applyTextShareWithStream.
	 */
	private boolean applyFileShare(Intent intent) {
		Uri uri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
		boolean happened;
		if (uri != null && !isAppPrivateFile(uri)) {
			addAttachmentInfo(FileIconUtil.fromUri(getContentResolver(), uri));
			subjectEdit.setText(getString(R.string.mailcompose_share_file));
			appendSignature();
			happened = true;
		} else {
			happened = false;
		}
		return happened;
	}

	private void applyTextShareWithStream(Intent intent) {
		String subject = intent.getStringExtra("android.intent.extra.SUBJECT");
		subjectEdit.setText(subject);
		CharSequence emailContent = intent.getCharSequenceExtra("android.intent.extra.TEXT");
		contentEdit.setText(emailContent);

		// The file-share subject is used only when an attachment was accepted and the sender gave
		// no subject.
		Uri uri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
		if (uri != null && !isAppPrivateFile(uri)) {
			addAttachmentInfo(FileIconUtil.fromUri(getContentResolver(), uri));
			if (TextUtils.isEmpty(subject)) {
				subjectEdit.setText(getString(R.string.mailcompose_share_file));
			}
		}
		appendSignature();
	}

	/**
	 * Each stream URI is filtered one by one, so private or null entries are dropped without
	 * rejecting the rest.
	 */
	private void applyMultipleImages(Intent intent) {
		ArrayList arraylist = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
		if (arraylist != null) {
			for (int i = 0; i < arraylist.size(); i++) {
				Uri uri = (Uri) arraylist.get(i);
				if (uri != null && !isAppPrivateFile(uri)) {
					addAttachmentInfo(FileIconUtil.fromUri(getContentResolver(), uri));
				}
			}
		}

		subjectEdit.setText(getString(R.string.mailcompose_share_image));
		appendSignature();
	}

	private void applyMultipleShare(Intent intent) {
		String subject = intent.getStringExtra("android.intent.extra.SUBJECT");
		subjectEdit.setText(subject);
		CharSequence emailContent = intent.getCharSequenceExtra("android.intent.extra.TEXT");
		contentEdit.setText(emailContent);
		ArrayList arraylist = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
		if (arraylist != null) {
			for (Uri uri : (ArrayList<Uri>) arraylist) {
				if (uri != null && !isAppPrivateFile(uri)) {
					addAttachmentInfo(FileIconUtil.fromUri(getContentResolver(), uri));
				}
			}
		}
		appendSignature();
	}

	/**
	 * Forwards show the waiting state until the body arrives, because attachments and body are not
	 * ready yet. MailComposeLoadCallback receives the loaded mail.
	 */
	private void loadMailBody() {
		if (sourceMail != null) {
			if ("com.netease.mobimail.intent.action.FORWARD".equals(action)) {
				setSendingState(true);
			}
			UICommand.loadMailById(sourceMail.getId(), new MailComposeLoadCallback(this));
		}
	}

	/**
	 * Prepares the WebView and makes it visible, with zoom turned off. JavaScript and the
	 * ComposeJsBridge are enabled only when there is a source mail; the edit-original button
	 * relies on them to run getText in the page.
	 */
	private void setupWebView() {
		WebSettings websettings = originalWebView.getSettings();
		websettings.setDefaultTextEncodingName("utf-8");
		websettings.setSupportZoom(false);
		websettings.setBuiltInZoomControls(false);
		originalWebView.setVisibility(View.VISIBLE);
		if (sourceMail != null) {
			websettings.setJavaScriptEnabled(true);
			originalWebView.addJavascriptInterface(new ComposeJsBridge(this), "NETEASE_HELPER");
		}
		originalWebView.setWebViewClient(new MailComposeWebViewClient(this));
		contentEdit.setMinLines(3);
	}

	final void loadWebContent() {
		if (sourceMail != null) {
			setupWebView();
			UICommand.renderMailToWebView(this, sourceMail, null, true, new MailComposeContentCallback(this));
		}
	}

	/**
	 * Builds reply recipients while skipping the user's own addresses, compared in lower case and
	 * trimmed. For example, with own address a@x and a mail from b@y to a@x and c@z, reply-all
	 * gives To b@y and Cc c@z, and a@x is dropped.
	 */
	private void fillRecipients(MailMessage mail, MailAccount mailAccount, MailComposeAddressInputView toView,
			MailComposeAddressInputView ccView, boolean replyAll) {
		ArrayList accounts = new ArrayList<>();
		List localAddresses = mailAccount.getIdentities();
		for (int i = 0; i < localAddresses.size(); i++) {
			accounts.add(((MailAddress) localAddresses.get(i)).getMailAddress().toLowerCase().trim());
		}

		// Reply-To takes priority over the sender as the reply target.
		MailAddress sender = mail.getReplyTo();
		if (sender == null) {
			sender = mail.getSender();
		}

		if (sender != null) {
			List senderAsList = new ArrayList<>();
			senderAsList.add(sender);
			addNewRecipients(toView, senderAsList, accounts);
		}

		if (replyAll) {
			// When the source was sent by one of the user's identities, the exclusion list is
			// cleared and the original To and Cc are copied back into To and Cc. Otherwise both
			// lists go into Cc, without own or repeated addresses.
			if (containsSelf(mail, mailAccount)) {
				accounts.clear();
				addNewRecipients(toView, mail.getAttachments(), accounts);
				addNewRecipients(ccView, mail.getLinks(), accounts);
			} else {
				addNewRecipients(ccView, mail.getAttachments(), accounts);
				addNewRecipients(ccView, mail.getLinks(), accounts);
			}

			if (!TextUtils.isEmpty(ccView.getText())) {
				showCcBcc();
			}
		}

		// If every candidate was filtered out, for example a message sent to oneself, the sender
		// is put back into To so a reply always has a target.
		MailAddress from = mail.getSender();
		if (TextUtils.isEmpty(toView.getText()) && from != null) {
			toView.addAddress(from);
		}
	}

	/**
	 * Adds each address whose lower-cased, trimmed form is not yet in the exclusion list, and
	 * appends that form to the list. Later calls therefore skip it, so nothing lands in both To
	 * and Cc.
	 */
	private void addNewRecipients(MailComposeAddressInputView addressInput, List list, ArrayList arraylist) {
		for (MailAddress addr : (List<MailAddress>) list) {
			String s = addr.getMailAddress().toLowerCase().trim();
			if (!arraylist.contains(s)) {
				arraylist.add(s);
				addressInput.addAddress(addr);
			}
		}
	}

	/**
	 * Returns whether the list was non-empty. Callers use this to decide whether to show the
	 * Cc/Bcc rows.
	 */
	private boolean addRecipients(MailComposeAddressInputView addressInput, List list) {
		boolean flag;
		if (list != null && list.size() > 0) {
			for (MailAddress addr : (List<MailAddress>) list) {
				addressInput.addAddress(addr);
			}
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * True when the mail's sender equals, by MailAddress.equals, one of the account's identities.
	 */
	private boolean containsSelf(MailMessage mail, MailAccount mailAccount) {
		List addrs = mailAccount.getIdentities();
		MailAddress sender = mail.getSender();
		for (MailAddress addr : (List<MailAddress>) addrs) {
			if (addr.equals(sender)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		UiUtils.hideSoftKeyboard(this, scrollView);
		if (isDraftChanged()) {
			saveDraft(true);
		} else {
			cancelAttachTasks();
			deleteSendingDraft();
		}
		if (attachAdapter != null) {
			attachAdapter.release();
		}
		if (ccBitmap != null) {
			ccBitmap.recycle();
		}
		if (bccBitmap != null) {
			bccBitmap.recycle();
		}
		StringPairRegistry.getInstance().clear();
		super.onDestroy();
	}

	/**
	 * Offset to scroll to for a field: Cc sits at the container top, Bcc one Cc row lower, and the
	 * subject uses its parent's top.
	 */
	private int getScrollPositionFor(View view) {
		return view == ccInput ? ccBccContainer.getTop()
				: view == bccInput ? ccBccContainer.getTop() + ccInput.getHeight()
						: view == subjectEdit ? ((View) subjectEdit.getParent()).getTop() : view.getTop();
	}

	private void postScroll(View view, boolean initScroll, long delay) {
		handler.postDelayed(new MailComposeScrollRunnable(this, initScroll, view), delay);
	}

	private void postFocus(View view, long delay) {
		handler.postDelayed(new MailComposeFocusRequestRunnable(this, view), delay);
	}

	/**
	 * Keeps the focused address editor in view. Cc and Bcc tops are relative to ccBccContainer, so
	 * the container's top is added as an offset.
	 */
	final void scrollToFocusedAddress() {
		MailComposeAddressInputView toScroll;
		int off;

		if (toInput.isInputFocused()) {
			toScroll = toInput;
			off = 0;
		} else if (ccInput.isInputFocused()) {
			off = ccBccContainer.getTop();
			toScroll = ccInput;
		} else if (bccInput.isInputFocused()) {
			off = ccBccContainer.getTop();
			toScroll = bccInput;
		} else {
			toScroll = null;
			off = 0;
		}

		// keep the focused input within three and a half address rows of the top
		if (toScroll != null && toScroll.isEditorShowing()
				&& toScroll.getBottom() + off - scrollView.getScrollY() > addressItemHeight * 3 + addressItemHeight / 2) {
			// For example, with rows of 100, margin 20, offset 300, Cc bottom 400 and scrollY 0:
			// 700 > 350, so the view scrolls to 300 + 400 − 300 − 20 = 380.
			scrollView.scrollTo(0, off + toScroll.getBottom() - addressItemHeight * 3 - addressContainerMarginBottom);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_attach_image:
			pickImage();
			break;
		case R.id.btn_attach_camera:
			takeCamera();
			break;
		case R.id.btn_attach_file:
			pickFile();
			break;
		case R.id.mailcompose_top_ibtn_back:
			UiUtils.hideSoftKeyboard(this, scrollView);
			exitCompose();
			break;
		// Tapping the sender row while its menu is open closes the menu instead of opening a new
		// one.
		case R.id.mailcompose_from:
			if (senderMenu != null) {
				senderMenu.dismiss();
				senderMenu = null;
				break;
			}
			showSenderMenu();
			break;
		case R.id.mailcompose_top_ibtn_send:
			sendMail();
			break;
		case R.id.mailcompose_addresses_combine:
			showCcBcc();
			ccInput.requestFocus();
			break;
		case R.id.mailcompose_btn_add_attachment:
			toggleAttachments();
			break;
		// Hides the button and asks the page's getText through the JavaScript bridge; the bridge
		// receives the result.
		case R.id.mailcompose_editoriginal_btn:
			editOriginalView.setVisibility(View.INVISIBLE);
			originalWebView.loadUrl("javascript:getText()");
			break;
		default:
			break;
		}
	}

	/**
	 * Lists the identities with their index as the item id, and preselects the one matching the
	 * sender text, or index 0 when none matches.
	 */
	private void showSenderMenu() {
		UiUtils.hideSoftKeyboard(this, scrollView);

		String current = fromText.getText().toString();
		List list = new ArrayList<>();
		List addrs = account.getIdentities();
		int selected;
		if (addrs != null) {
			selected = 0;
			for (int j = 0; j < addrs.size(); j++) {
				String address = ((MailAddress) addrs.get(j)).getMailAddress();
				list.add(new PopupMenuItem(address, j));
				if (current.equals(address)) {
					selected = j;
				}
			}
		} else {
			selected = 0;
		}

		int menuWidth;
		int offset;
		// On large screens the menu is 300dp wide and centered under the sender row by shifting it
		// left. A 400 px row under a 600 px menu gives offset 100, shown at x = −100. Small
		// screens use the row width plus 1dp on each side.
		if (UiUtils.isLargeScreen(this)) {
			menuWidth = UiUtils.dpToPx(300);
			offset = (menuWidth - fromView.getWidth()) / 2;
		} else {
			offset = UiUtils.dpToPx(1);
			menuWidth = fromView.getWidth() + offset * 2;
		}
		PopupMenuAdapter adapter = new PopupMenuAdapter(this, R.layout.mail_compose_selectsender_menu_item, list);
		adapter.setSelectedId(selected);
		if (senderMenu != null) {
			senderMenu.dismiss();
			senderMenu = null;
		}

		senderMenu = new ListPopupMenu(this, adapter, menuWidth);
		senderMenu.setOnItemClickListener(new ContactPickClickListener(this, addrs));
		senderMenu.getPopupWindow().setAnimationStyle(R.anim.fade_in);
		senderMenu.show(fromView, -offset, 0);
		senderMenu.setOnDismissListener(new FolderDropdownDismissListener(this));
		fromIcon.setImageResource(R.drawable.mail_folder_account_dragup);
	}

	/**
	 * The tag holds the full MailAddress; buildDraft and onSaveInstanceState read it back from
	 * there.
	 */
	private void setSenderView(MailAddress address) {
		fromText.setText(address.getMailAddress());
		fromText.setTag(address);
	}

	final void showCcBcc() {
		addressesCombineView.setVisibility(View.GONE);
		ccBccContainer.setVisibility(View.VISIBLE);
		foldDividerTop.setVisibility(View.VISIBLE);
		foldDividerBottom.setVisibility(View.VISIBLE);
		foldView.setVisibility(View.GONE);
	}

	private void scheduleScrollToEnd() {
		handler.postDelayed(new ScrollToEndRunnable(this), 300L);
	}

	/**
	 * On result 0, the first grid item whose path matches is switched to the compressed cache file
	 * if that file exists, and its size and entry in attachmentPaths are updated. The grid is
	 * refreshed either way; any other result shows a failure toast.
	 */
	public void onAttachmentCompressed(int resultCode, String path) {
		if (resultCode == 0) {
			int i = 0;
			while (i < attachAdapter.getCount()) {
				AttachmentInfo item = (AttachmentInfo) attachAdapter.getItem(i);
				if (!item.getPath().equals(path)) {
					i++;
					continue;
				}
				String compressedPath = PictureCache.getInstance().getCachedPath(path);
				File file = new File(compressedPath);
				if (file.exists()) {
					attachmentPaths.remove(path);
					attachmentPaths.add(compressedPath);
					item.setPath(compressedPath);
					item.setSize(file.length());
				}
				break;
			}
			attachAdapter.notifyDataSetChanged();
			return;
		}
		UiUtils.showToast(this, "压缩失败");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// File explorer result. The registry rejects a path picked before, the parent folder is
		// remembered for the next pick, and the attachment is added.
		case 0:
			if (resultCode == -1 && intent != null) {
				AttachmentInfo info = FileIconUtil.fromUri(getContentResolver(), intent.getData());
				String path = info.getPath();
				if (!StringPairRegistry.getInstance().contains(path)) {
					StringPairRegistry.getInstance().add(path, path);
					if (!TextUtils.isEmpty(path)) {
						UICommand.setLastAttachmentFolder(new File(path).getParent());
					}
					addAttachmentInfo(info);
					scheduleScrollToEnd();
					StatisticsManager.getInstance().recordCount("attach-origin", 1, new Object[] { "folder" });
					break;
				}
				return;
			}
			break;
		case 1:
			// Contact picker result replaces all addresses in the input that started the pick.
			if (resultCode == -1 && intent != null && pickingInput != null) {
				pickingInput.clearAddresses();
				pickingInput.addAddresses(UICommand.getPickedAddress());
				updateSendButton();
				if (!draftNeedsSaving) {
					draftNeedsSaving = true;
				}
			}
			break;
		case 2:
			if (resultCode == -1) {
				// Camera result reads the file through the URI fixed in takeCamera, not through
				// the returned intent.
				addAttachmentInfo(FileIconUtil.fromUri(getContentResolver(), cameraOutputUri));
				scheduleScrollToEnd();
				StatisticsManager.getInstance().recordCount("attach-origin", 1, new Object[] { "camera" });
			}
			break;
		case 3:
			if (resultCode == -1 && intent != null) {
				ArrayList<String> selectedPaths = intent.getStringArrayListExtra("selected_path");
				if (selectedPaths == null) break;
				// Gallery result. The animator is told how many items are arriving, and each path
				// is registered under its cache URL key. The source file, not the cached preview,
				// is attached.
				AttachAnimator animator = attachAdapter.getAnimator();
				animator.setMoving(true);
				animator.setAnimIndex(selectedPaths.size());
				if (selectedPaths != null && selectedPaths.size() > 0) {
					for (String path : selectedPaths) {
						String attachPath = PictureCache.getInstance().getSourcePath(path);
						String key = PictureCache.getInstance().getUrlForPath(path);
						if (!StringPairRegistry.getInstance().contains(key)) {
							StringPairRegistry.getInstance().add(key, path);
							addAttachmentInfo(FileIconUtil.fromPath(attachPath));
						}
					}
					scheduleScrollToEnd();
				}
				StatisticsManager.getInstance().recordCount("attach-origin", selectedPaths.size(), new Object[] { "album" });
			}
			break;
		case 10:
			handler.postDelayed(new ResetPanelsRunnable(this), 100L);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		if (TipPopup.getInstance().isShowing(this)) {
			TipPopup.getInstance().dismiss();
		} else if (attachContainer.getVisibility() == View.VISIBLE) {
			if (attachAdapter.isMultiSelect()) {
				attachAdapter.setMultiSelect(false);
			} else {
				collapseAttachments();
			}
		} else if (contactListView != null && contactListView.getVisibility() == View.VISIBLE) {
			Animation animation = hideContactList();
			if (animation != null) {
				animation.setAnimationListener(new AnimationFocusListener(this));
			}
		} else {
			exitCompose();
		}
	}

	private void exitCompose() {
		closeOrSave();
	}

	/**
	 * Repeat taps after sending started are ignored. Invalid addresses are listed in a dialog, and
	 * an empty subject gets the default text before doSendMail.
	 */
	private void sendMail() {
		if (sending) {
			Log.i("MailComposeActivity", "multiple click while in sending mail");
		} else {
			String invalidAddresses = buildRecipientsAddress();
			if (invalidAddresses != null) {
				showInvalidAddress(invalidAddresses);
			} else {
				if (TextUtils.isEmpty(subjectEdit.getText())) {
					subjectEdit.setText(R.string.mail_subject_empty_def);
				}
				doSendMail();
			}
		}
	}

	@Override
	public void showMails(List list) {
		Animation animation = hideContactList();
		if (animation != null) {
			animation.setAnimationListener(new ContactListAnimationListener(this));
		}
	}

	@Override
	public void refresh() {
		Animation animation = hideContactList();
		if (animation != null) {
			animation.setAnimationListener(new AnimationFocusListener(this));
		}
	}

	/**
	 * Slides the contact list out and returns the animation so callers can attach a listener;
	 * returns null when there is no container.
	 */
	private Animation hideContactList() {
		Animation animation;
		if (contactListContainer != null) {
			animation = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
			contactListContainer.startAnimation(animation);
		} else {
			animation = null;
		}
		return animation;
	}

	@Override
	public void showMail(FlaggedMailAddress address) {
		if (pickingInput != null && contactListFragment != null) {
			if (address.isSelected()) {
				pickingInput.addAddress(address);
			} else {
				pickingInput.removeAddress(address);
			}
		}
	}

	/**
	 * Adds up the local files of attachment and inline parts in draftMail, plus, for an online
	 * forward, the server sizes of non-inline forward attachments that were not deleted. For
	 * example, 30 MB local plus 25 MB forwarded fails the 52428800-byte (50 × 1024 × 1024) limit.
	 * With no draft yet it returns false.
	 */
	private boolean isTotalSizeValid() {
		boolean valid;
		if (draftMail != null) {
			long size = 0L;
			for (MailAttachment attachment : (List<MailAttachment>) draftMail.getExtras()) {
				size = !attachment.isInline() && !attachment.isAttachment() || TextUtils.isEmpty(attachment.getLocalFileName())
						? size
						: size + FileManager.fileLength(attachment.getLocalFileName());
			}
			if (forwardOnline && forwardDraft != null) {
				for (com.netease.mobimail.compose.Attachment attachment
						: (List<com.netease.mobimail.compose.Attachment>) forwardDraft.getAttachments()) {
					if (!attachment.isInlined() && !deletedAttachmentIds.contains(attachment.getId())) {
						size += (long) attachment.getSize();
					}
				}
			}
			// 50 MB limit
			valid = size <= 52428800L;
		} else {
			valid = false;
		}
		return valid;
	}

	/**
	 * Folds the Cc/Bcc rows back only when they are open, the device is not a small screen in
	 * landscape, and both fields are empty, so typed addresses are never hidden.
	 */
	final void showFoldView() {
		if (ccBccContainer.getVisibility() == View.VISIBLE && (UiUtils.isLargeScreen(this) || !UiUtils.isLandscape(this))
				&& TextUtils.isEmpty(ccInput.getText().toString()) && TextUtils.isEmpty(bccInput.getText().toString())) {
			ccBccContainer.setVisibility(View.GONE);
			foldView.setVisibility(View.VISIBLE);
			foldDividerTop.setVisibility(View.GONE);
			foldDividerBottom.setVisibility(View.GONE);
			setFoldHeight(foldView.getMinHeight());
		}
	}

	/**
	 * Opens the attachment panel. The keyboard counts as open when the space left over exceeds 200
	 * px: with displayHeight 1920, a scroll view of 1000 and a top bar of 144, 776 > 200. The
	 * keyboard is hidden, the slide-in runs on the handler, and a relayout is scheduled if the
	 * grid was sized for another height.
	 */
	private void expandAttachments() {
		int height = scrollView.getHeight();
		focusBeforeAttach = getWindow().getCurrentFocus();
		keyboardWasShown = displayHeight - height - topBar.getHeight() > 200;
		UiUtils.hideSoftKeyboard(this, scrollView);
		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.attachmenu_fade_in);
		Animation moveUp = AnimationUtils.loadAnimation(this, R.anim.attachmenu_move_up);
		handler.post(new AttachmentAnimationRunnable(this, fadeIn, height, moveUp));
		if (attachLayoutHeight != halfScreenHeight) {
			handler.postDelayed(new MailComposeLayoutRunnable(this), 50L);
		}
	}

	private void postHeight(int height, long delay) {
		scrollView.postDelayed(new ResizeHeightRunnable(this, height), delay);
	}

	/**
	 * Closes the panel. Focus returns to the earlier view, except when that view was an empty
	 * Cc/Bcc input. The hide animation plays only if the keyboard was not open, and the scroll
	 * view gets its full height back.
	 */
	final void collapseAttachments() {
		closingAttachments = true;
		if (focusBeforeAttach != null
				&& (!ccInput.isInputView(focusBeforeAttach) && !bccInput.isInputView(focusBeforeAttach)
						|| !TextUtils.isEmpty(ccInput.getText()) || !TextUtils.isEmpty(bccInput.getText()))) {
			focusBeforeAttach.requestFocus();
			if (keyboardWasShown) {
				UiUtils.showSoftKeyboard(this, focusBeforeAttach);
			}
		}
		attachContainer.setVisibility(View.GONE);
		if (!keyboardWasShown) {
			attachContainer.startAnimation(hideToBottomAnim);
		}
		if (attachAdapter.getCount() > 0) {
			addAttachmentButton.setBackgroundResource(R.drawable.mail_compose_add_attachment_btn_has);
		} else {
			addAttachmentButton.setBackgroundResource(R.drawable.mail_compose_add_attachment_btn);
		}
		ViewGroup.LayoutParams layoutparams = scrollView.getLayoutParams();
		layoutparams.height = -1;
		scrollView.setLayoutParams(layoutparams);
		attachAdapter.setMultiSelect(false);
		closingAttachments = false;
	}

	private void toggleAttachments() {
		if (attachContainer.getVisibility() == View.VISIBLE) {
			collapseAttachments();
		} else {
			expandAttachments();
		}
	}

	private void pickImage() {
		try {
			UICommand.startActivityForResultWithTransition(this, new Intent(this, GalleryPickerActivity.class), 3);
		} catch (ActivityNotFoundException activitynotfoundexception) {
			activitynotfoundexception.printStackTrace();
			UiUtils.showToast(this, R.string.mailcompose_error_addattachment_no_app);
		}
	}

	/**
	 * The photo path is the camera directory plus a timestamped .jpg name. The lock flag is set
	 * before the camera starts and reset if the start fails; the exception is rethrown so the
	 * outer handler shows the no-camera toast.
	 */
	private void takeCamera() {
		try {
			String cameraPath = UICommand.getCameraDir();
			if (TextUtils.isEmpty(cameraPath)) {
				UiUtils.showToast(this, R.string.sdcard_error_unmount);
			} else {
				cameraOutputUri = Uri.fromFile(new File(cameraPath + DateFormatter.formatFileTimestamp(null) + ".jpg"));
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra("output", cameraOutputUri);
				intent.setFlags(0x80000);
				try {
					LockManager.getInstance().setLocked(true);
					startActivityForResult(intent, 2);
				} catch (ActivityNotFoundException activitynotfoundexception) {
					activitynotfoundexception.printStackTrace();
					LockManager.getInstance().setLocked(false);
					throw activitynotfoundexception;
				}
			}
		} catch (ActivityNotFoundException activitynotfoundexception) {
			activitynotfoundexception.printStackTrace();
			UiUtils.showToast(this, R.string.mailcompose_error_attachcamera_no_app);
		}
	}

	private void pickFile() {
		FileExplorerActivity.start(this, 0, UICommand.getLastAttachmentFolder());
	}

	/**
	 * Rejects a null info or null path with a toast, and ignores a path already attached.
	 * Empty-path placeholders for pending downloads are never put into attachmentPaths, so several
	 * of them can be added.
	 */
	private void addAttachmentInfo(AttachmentInfo info) {
		if (info != null && info.getPath() != null) {
			String path = info.getPath();
			if (!attachmentPaths.contains(path)) {
				if (!path.equals("")) {
					attachmentPaths.add(path);
				}

				if (info instanceof AttachmentItem) {
					attachAdapter.addAttachment((AttachmentItem) info);
				} else {
					AttachmentItem item = new AttachmentItem(info);
					attachAdapter.addAttachment(item);
				}
				refreshAttachLayout();
				// The first attachment names an empty subject: images get a fixed subject, other
				// files their base name.
				if (attachAdapter.getCount() == 1 && TextUtils.isEmpty(subjectEdit.getText().toString())) {
					String name = info.getName();
					if (FileIconUtil.isImage(name)) {
						subjectEdit.setText("发送图片");
					} else {
						subjectEdit.setText(UiUtils.getFileBaseName(name));
					}
				}
				if (!draftNeedsSaving) {
					draftNeedsSaving = true;
				}
			}
		} else {
			UiUtils.showToast(this, R.string.mailcompose_attachment_unsupport);
		}
	}

	/**
	 * Leaves at once when nothing would be saved; otherwise ComposeUpdateRunnable runs 100 ms
	 * later.
	 */
	private void closeOrSave() {
		if (!isDraftChanged()) {
			UICommand.finishWithTransition(this);
		} else {
			handler.postDelayed(new ComposeUpdateRunnable(this), 100L);
		}
	}

	/**
	 * True only when there are unsaved edits, at least one field or attachment has content, and no
	 * download, body load or forward load is still running.
	 */
	private boolean isDraftChanged() {
		return draftNeedsSaving && (!TextUtils.isEmpty(toInput.getText().toString().trim())
				|| !TextUtils.isEmpty(ccInput.getText().toString().trim())
				|| !TextUtils.isEmpty(bccInput.getText().toString().trim())
				|| !TextUtils.isEmpty(subjectEdit.getText().toString().trim())
				|| !TextUtils.isEmpty(contentEdit.getText().toString().trim()) || attachAdapter.getCount() > 0)
				&& downloadTasks.size() <= 0 && !contentLoading && !forwardLoading;
	}

	private void showSaveDialog(boolean show) {
		if (show) {
			savingDialog = LoadingDialog.show(this, null, getString(R.string.mailcompose_save_draft), false, false);
		} else if (savingDialog != null && savingDialog.isShowing()) {
			savingDialog.dismiss();
		}
	}

	/**
	 * checkMailSize rebuilds the draft and shows its own dialog when the mail is too large, so
	 * nothing more happens here in that case. The wording then depends on whether this is an
	 * online forward or outbox edit, an edit of a mail in the draft folder, or anything else.
	 * Offline mail with attachments gets a title and a network warning.
	 */
	final void confirmSaveDraft() {
		String title = null;
		if (checkMailSize(false)) {
			String saveText;
			String discardText;
			String message;
			// This condition reads as: not an online forward and not an online outbox edit. Both
			// forward-style actions with forwardOnline set use the forward texts below.
			if (!"com.netease.mobimail.intent.action.FORWARD".equals(action)
					&& !"com.netease.mobimail.intent.action.EDIT_SENDING".equals(action) || !forwardOnline) {
				if ("com.netease.mobimail.intent.action.EDIT_DRAFT".equals(action) && sourceMail != null
						&& account.getDraftFolderName().equals(sourceMail.getMailboxKey())) {
					if (!NetworkTypeHelper.getInstance().isConnected() && attachAdapter.getCount() > 0) {
						title = getString(R.string.mailcompose_wanna_save_modified_draft);
						message = getString(R.string.mailcompose_wanna_save_modified_draft_neterr);
					} else {
						message = getString(R.string.mailcompose_wanna_save_modified_draft);
					}
					saveText = getString(R.string.mailcompose_button_modified_save);
					discardText = getString(R.string.mailcompose_button_modified_discard);
				} else {
					if (!NetworkTypeHelper.getInstance().isConnected() && attachAdapter.getCount() > 0) {
						title = getString(R.string.mailcompose_wanna_save_draft);
						message = getString(R.string.mailcompose_wanna_save_draft_neterr);
					} else {
						message = getString(R.string.mailcompose_wanna_save_draft);
					}
					saveText = getString(R.string.mailcompose_button_save);
					discardText = getString(R.string.mailcompose_button_discard);
				}
			} else {
				if (NetworkTypeHelper.getInstance().isConnected()) {
					String forwardMessage = getString(R.string.mailcompose_wanna_save_forward_draft);
					String forwardSave = getString(R.string.mailcompose_button_forward_save);
					String forwardDiscard = getString(R.string.mailcompose_button_forward_discard);
					// Online and connected, the forward dialog has no title, so the method returns
					// here instead of reaching the shared call below.
					UiUtils.showChoiceDialog(this, null, forwardMessage, forwardSave, new ConditionalCloseListener(this),
							forwardDiscard, new CloseWithoutSaveListener(this));
					return;
				}
				message = getString(R.string.mailcompose_wanna_save_forward_neterr_draft);
				saveText = getString(R.string.mailcompose_button_forward_save);
				discardText = getString(R.string.mailcompose_button_forward_discard);
			}
			UiUtils.showChoiceDialog(this, title, message, saveText, new ConditionalCloseListener(this), discardText,
					new CloseWithoutSaveListener(this));
		}
	}

	/**
	 * Decides how forwarded attachments arrive. With none, the waiting state ends. Accounts whose
	 * address belongs to a common mail domain forward them on the server and keep the waiting
	 * state until AttachmentLoadCallback responds. All others download them locally through
	 * addDownloadedAttachments.
	 */
	final void forwardAttachments() {
		if (sourceMail != null) {
			int count = 0;
			int flags = 0;
			for (MailAttachment attachment : (List<MailAttachment>) sourceMail.getExtras()) {
				if (attachment.isAttachment()) {
					count++;
					flags |= 1;
				} else if (attachment.isInline() && !attachment.isDownloaded()) {
					flags |= 2;
				}
			}
			StatisticsManager.getInstance().recordCount("attach-origin", count, new Object[] { "forward" });
			if ((flags & 1) == 0) {
				setSendingState(false);
			} else if (MailUtils.isCommonMailDomain(UICommand.getCurrentAccount().getEmail())) {
				forwardOnline = true;
				forwardLoading = true;
				setSendingState(true);
				UICommand.loadMailOnline(account, sourceMail, new AttachmentLoadCallback(this));
			} else {
				addDownloadedAttachments(sourceMail);
				if (downloadTasks.size() <= 0 && !contentLoading) {
					setSendingState(false);
				}
				if (!draftNeedsSaving) {
					draftNeedsSaving = true;
				}
			}
		}
	}

	private void reportForwardFailed(int resultCode) {
		StatisticsManager.getInstance().recordCount("op-forward_online_failed", 1, new Object[0]);
		StatisticsManager.getInstance().recordCount("op-forward-online-failed-reason", 1,
				new Object[] { StatItemFactory.forwardFailReason(resultCode) });
	}

	/**
	 * Restores an online forward: a FolderInfo stored for this mail brings back the forward draft
	 * id and deleted attachment ids, and the forward draft is then loaded. Local copies of the
	 * attachments are added whenever the source has any.
	 */
	final void loadForwardAttachments() {
		if (sourceMail != null) {
			int flags = 0;
			for (MailAttachment attachment : (List<MailAttachment>) sourceMail.getExtras()) {
				if (attachment.isAttachment()) {
					flags |= 1;
					continue;
				}
				if (attachment.isInline() && !attachment.isDownloaded()) {
					flags |= 2;
				}
			}

			FolderInfo info = UICommand.loadFolderItem(account, sourceMail.getId().longValue());
			if (info != null) {
				forwardOnline = true;
				forwardDraftId = info.getFolderName();
				deletedAttachmentIds = (ArrayList) info.getItems();
				UICommand.loadMailOnlineTask2(account, forwardDraftId, new ForwardContactCallback(this, info));
			}
			if ((flags & 1) != 0) {
				addDownloadedAttachments(sourceMail);
			}
		}
	}

	private void showInvalidAddress(String s) {
		UiUtils.showChoiceDialog(this, null, getString(R.string.mailcompose_invalidaddress_msg, s),
				getString(R.string.mailcompose_invalidaddress_ok), null, null, null);
	}

	/**
	 * Adds each real attachment of the mail to the grid, unless attachments came from saved state.
	 * Downloaded files go in with progress position −1, meaning complete. Others get an empty path
	 * and position 0, and are matched to an existing download by key or start a new one.
	 */
	private void addDownloadedAttachments(MailMessage mail) {
		if (mail != null && !attachmentsRestored) {
			for (MailAttachment attachment : (List<MailAttachment>) mail.getExtras()) {
				if (attachment.isAttachment()) {
					AttachmentItem item = new AttachmentItem();
					item.setName(attachment.getName());
					item.setSize(attachment.getSize().longValue());
					if (attachment.isDownloaded()) {
						item.setPath(attachment.getLocalFileName());
						item.setPosition(-1);
						addAttachmentInfo(item);
						continue;
					}
					setSendingState(true);
					item.setPath("");
					item.setPosition(0);
					addAttachmentInfo(item);
					// The key is built from the account, mail and part ids, so re-entering the
					// screen reuses a download still running in the manager instead of starting
					// another.
					String key = UICommand.getAttachDownloadManager().buildAttachmentKey(account.getAccountId().longValue(),
							mail.getId().longValue(), attachment.getPartId());
					Attachment download = UICommand.getAttachDownloadManager().findAttachment(key);
					ThreadPoolTask task;
					if (download == null) {
						Attachment newDownload = new Attachment();
						String fileName = attachment.getName();
						newDownload.setAccountId(account.getAccountId().longValue());
						newDownload.setMailId(mail.getId().longValue());
						try {
							newDownload.setSavePath(FileManager.getAttachmentsDir(account.getAccountId()));
						} catch (MailException e) {
							e.printStackTrace();
						}
						newDownload.setFileName(fileName);
						newDownload.setDownloaded(attachment.isDownloaded());
						newDownload.setImage(FileIconUtil.isImage(fileName));
						newDownload.setPartId(attachment.getPartId());
						newDownload.setPreview(attachment.getPreview());
						newDownload.setMailboxKey(mailboxKey);
						newDownload.setSize(attachment.getSize().longValue());
						DownloadRequest listener = new DownloadRequest();
						listener.setKey(key);
						listener.setAttachment(attachment);
						task = UICommand.downloadAttachmentForCurrent(this, mail, attachment, listener);
						newDownload.setRequest(listener);
						newDownload.setTask(task);
						UICommand.getAttachDownloadManager().addAttachment(key, newDownload);
					} else {
						task = download.getTask();
					}
					// Both maps are filled so that progress callbacks can find the item by key,
					// and so that sending and cancelling can see the task.
					downloadItemsByKey.put(key, item);
					downloadTasks.put(item, task);
					sendButton.setEnabled(false);
				}
			}
		}
	}

	final void refreshSendState() {
		updateSendButton();
		if (downloadTasks.size() <= 0 && !contentLoading) {
			setSendingState(false);
		}
	}

	/**
	 * Waiting hides the editor and the WebView behind the waiting text. Leaving the waiting state
	 * undoes that only if the text is shown; the WebView stays hidden when editing sent mail.
	 */
	private void setSendingState(boolean waiting) {
		if (waiting) {
			waitingText.setText(R.string.mailcompose_waiting);
			waitingText.setVisibility(View.VISIBLE);
			contentEdit.setVisibility(View.GONE);
			originalWebView.setVisibility(View.GONE);
			addAttachmentButton.setEnabled(false);
		} else if (waitingText.getVisibility() == View.VISIBLE) {
			waitingText.setVisibility(View.GONE);
			contentEdit.setVisibility(View.VISIBLE);
			if (!"com.netease.mobimail.intent.action.ACTION_EDIT_SENT".equals(action)) {
				originalWebView.setVisibility(View.VISIBLE);
			}
			addAttachmentButton.setEnabled(true);
		}
	}

	final boolean hasNoRecipients() {
		return TextUtils.isEmpty(toInput.getText().toString().trim())
				&& TextUtils.isEmpty(ccInput.getText().toString().trim())
				&& TextUtils.isEmpty(bccInput.getText().toString().trim());
	}

	/**
	 * Enables send only with at least one recipient and no download, body load or forward load in
	 * progress; returns the resulting state.
	 */
	final boolean updateSendButton() {
		boolean enabled = true;
		if (downloadTasks.size() <= 0 && !contentLoading && !hasNoRecipients() && !forwardLoading) {
			sendButton.setEnabled(true);
		} else {
			sendButton.setEnabled(false);
			enabled = false;
		}
		return enabled;
	}

	/**
	 * Assembles draftMail from the screen. toOutbox selects the local outbox mailbox on the first
	 * build only, and adds three newlines after the text when the source body is merged.
	 */
	private void buildDraft(boolean toOutbox) {
		if (draftMail == null) {
			draftMail = new MailMessage();
			draftMail.setId(Long.valueOf(-1L));
			draftMail.setState(2);
			// setFrom receives a newly generated message id.
			draftMail.setFrom(MimeUtil.generateMessageId());
			if (toOutbox) {
				draftMail.setMailboxKey("163ANDROID-LOCAL-OUT-BOX");
			} else {
				draftMail.setMailboxKey(account.getDraftFolderName());
			}
			draftMail.addHeader("X-Mailer", "Example Mail Client");
			draftMail.setPriority(3);
			// For replies, the source's getFrom value is stored with setCc and appended, after a
			// space, to the source's getTo chain stored with setTo. For example, "A B" followed by
			// "C" gives "A B C".
			if (sourceMail != null && ("com.netease.mobimail.intent.action.REPLY".equals(action)
					|| "com.netease.mobimail.intent.action.REPLY_ALL".equals(action))) {
				String messageId = sourceMail.getFrom();
				draftMail.setCc(messageId);
				String references = sourceMail.getTo();
				String newReferences = references != null ? references + " " + messageId : messageId;
				draftMail.setTo(newReferences);
			}
		}

		Object tag = fromText.getTag();
		if (tag != null && tag instanceof MailAddress) {
			draftMail.setSender((MailAddress) tag);
		} else {
			draftMail.setSender(account.getCurrentIdentity());
		}

		draftMail.setAttachments(addressListOf(toInput));
		draftMail.setLinks(addressListOf(ccInput));
		draftMail.setLabels(addressListOf(bccInput));
		draftMail.setSubject(subjectEdit.getText().toString());
		List fullList = draftMail.getExtras();
		// Extras are rebuilt from scratch on every call, so removed attachments disappear;
		// setHidden(true) is called when at least one attachment file was added.
		fullList.clear();
		addAttachmentsToList(fullList);
		if (fullList.size() > 0) {
			draftMail.setHidden(true);
		}

		addInlineParts(fullList);
		draftMail.setExtras(fullList);
		String text = contentEdit.getText().toString();
		draftMail.setName(text);
		String html = quotedHtml;
		// The source body is merged only while the WebView is shown. An online forward to the
		// outbox uses the forward draft's content; other cases take the stored body. Draft and
		// outbox edits keep only the second part of the split editor content before the quote is
		// applied.
		if (sourceMail != null && originalWebView.isShown()) {
			if ("com.netease.mobimail.intent.action.FORWARD".equals(action) && forwardOnline && toOutbox) {
				html = forwardDraft.getContent();
			} else {
				html = UICommand.getMailBodyText(account, sourceMail);
			}
			if ("com.netease.mobimail.intent.action.EDIT_DRAFT".equals(action)
					|| "com.netease.mobimail.intent.action.EDIT_SENDING".equals(action)) {
				html = HtmlTextUtils.splitEditorContent(html)[1];
			}
			if (quotedHtml != null) {
				html = HtmlTextUtils.quoteIntoBody(html, quotedHtml, isReplyOrReplyAll());
			}
			if (toOutbox) {
				text = text + "\n\n\n";
			}
		}

		// The plain text and the HTML are combined into one stored body; the sent date is reset on
		// every build.
		draftMail.setDescription(HtmlTextUtils.wrapEditorContent(html, text, true));
		draftMail.setSentDate(new Date());
	}

	/**
	 * Items with an empty path, which are still downloading or failed, are left out of the draft.
	 */
	private void addAttachmentsToList(List fullList) {
		int count = attachAdapter.getCount();
		for (int i = 0; i < count; i++) {
			AttachmentInfo item = (AttachmentInfo) attachAdapter.getItem(i);
			if (!TextUtils.isEmpty(item.getPath())) {
				MailAttachment attachment = new MailAttachment();
				attachment.setAttachment();
				attachment.setFileName(item.getName());
				attachment.setName(item.getName());
				attachment.setLocalFileName(item.getPath());
				attachment.setSize(Long.valueOf(item.getSize()));
				attachment.setDownloaded(true);
				attachment.setContentType(FileIconUtil.getMimeType(item.getName()));
				fullList.add(attachment);
			}
		}
	}

	/**
	 * Copies the source's downloaded inline parts, apart from the two internal body content types,
	 * so inline images stay in the draft.
	 */
	private void addInlineParts(List list) {
		if (sourceMail != null) {
			for (MailAttachment attachment : (List<MailAttachment>) sourceMail.getExtras()) {
				if (attachment.isInline() && attachment.isDownloaded()
						&& !attachment.getContentType().equalsIgnoreCase("androidmail/html")
						&& !attachment.getContentType().equalsIgnoreCase("androidmail/text")) {
					list.add(attachment);
				}
			}
		}
	}

	final void deleteEditDraft() {
		if ("com.netease.mobimail.intent.action.EDIT_DRAFT".equals(action) && sourceMail != null) {
			UICommand.deleteDraft(sourceMail);
		}
	}

	final void deleteSendingDraft() {
		if ("com.netease.mobimail.intent.action.EDIT_SENDING".equals(action) && sourceMail != null) {
			UICommand.deleteSendingMail(sourceMail);
		}
	}

	/**
	 * Removes the app log only for a SEND intent with the feedbackto scheme.
	 */
	final void deleteFeedbackFile() {
		if ("android.intent.action.SEND".equals(action)) {
			String scheme = getIntent().getScheme();
			if (scheme != null && scheme.equals("feedbackto")) {
				try {
					FileManager.deletePath(FileManager.getAppLogPath());
				} catch (MailException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isSafeToClose() {
		return saveDraftOnExit(false);
	}

	public boolean saveDraftOnExit() {
		return saveDraftOnExit(true);
	}

	/**
	 * Saves synchronously through UICommand.saveMail. On result 0, the draft or outbox copy being
	 * edited is deleted and the dirty flag cleared; when inCrash is set, the crash toast is
	 * flagged for onResume. Both public wrappers always return true, whether or not the save
	 * worked.
	 */
	private boolean saveDraftOnExit(boolean inCrash) {
		if (draftNeedsSaving) {
			buildDraft(false);
			if (UICommand.saveMail(account, draftMail) == 0) {
				deleteEditDraft();
				deleteSendingDraft();
				if (inCrash) {
					UICommand.setDraftSavedInCrash(true);
				}
				draftNeedsSaving = false;
			}
		}
		return true;
	}

	/**
	 * Asynchronous save whose result goes to saveCallback; rebuild is false when checkMailSize has
	 * just built the draft.
	 */
	public void saveDraft(boolean rebuild) {
		StatisticsManager.getInstance().recordCount("op-save-draft", 1, new Object[0]);
		if (rebuild) {
			buildDraft(false);
		}
		UICommand.saveDraft(account, draftMail, saveCallback);
	}

	/**
	 * Buckets the attachment count for statistics: 7 gives the 4-10 key and 11 the more-than-10
	 * key.
	 */
	private String attachCountKey(int i) {
		return i == 0 ? "send-mail-with-attach-0"
				: 1 == i ? "send-mail-with-attach-1"
						: 2 == i ? "send-mail-with-attach-2"
								: 3 == i ? "send-mail-with-attach-3"
										: 4 <= i && 10 >= i ? "send-mail-with-attach-4-10"
												: "send-mail-with-attach-more-than-10";
	}

	/**
	 * Runs for new mail, SEND shares and forwards. It counts attachments that have a local file
	 * under their type key, and records the count bucket.
	 */
	final void reportAttachStats() {
		if (action == null || "android.intent.action.SEND".equals(action)
				|| "com.netease.mobimail.intent.action.FORWARD".equals(action)) {
			List list = draftMail.getExtras();
			HashMap<String, Integer> map = new HashMap<>();
			StatisticsManager stats = StatisticsManager.getInstance();
			int count = 0;
			for (MailAttachment attachment : (List<MailAttachment>) list) {
				if (attachment.isAttachment() && attachment.getLocalFileName() != null) {
					count++;
					String key = FileIconUtil.getStatKey(attachment.getLocalFileName());
					if (key != null) {
						if (map.containsKey(key)) {
							map.put(key, map.get(key).intValue() + 1);
							continue;
						}
						map.put(key, 1);
					}
				}
			}

			Set<String> set = map.keySet();
			for (String key : set) {
				stats.recordCount(key, map.get(key).intValue(), new Object[0]);
			}

			stats.recordCount(attachCountKey(count), 1, new Object[0]);
			// When every counted attachment is an image, the receiver is classified. Several
			// recipients give multi-other. A single one gives single-self for the account's own
			// address, ignoring case; single-client for another account or identity (the current
			// email is removed from that set); and single-other otherwise.
			if (1 == set.size() && set.contains("send-image-attach")) {
				stats.recordCount("image-attach-count-status", 1, new Object[] { StatItemFactory.countBucket(count) });
				List recipients = new ArrayList<>();
				recipients.addAll(draftMail.getAttachments());
				recipients.addAll(draftMail.getLinks());
				recipients.addAll(draftMail.getLabels());
				String status = "";
				if (recipients.size() > 1) {
					status = "multi-other";
				} else if (recipients.size() == 1) {
					MailAddress receiver = (MailAddress) recipients.get(0);
					List accounts = UICommand.getAllAccounts();
					Set ownAddresses = new HashSet<>();
					for (MailAccount mailAccount : (List<MailAccount>) accounts) {
						ownAddresses.add(mailAccount.getEmail());
					}
					for (MailAddress address : (List<MailAddress>) account.getIdentities()) {
						ownAddresses.add(address.getMailAddress());
					}
					ownAddresses.remove(account.getEmail());
					if (receiver.getMailAddress().equalsIgnoreCase(account.getEmail())) {
						status = "single-self";
					} else if (ownAddresses.contains(receiver.getMailAddress())) {
						status = "single-client";
					} else {
						status = "single-other";
					}
				}
				if (!TextUtils.isEmpty(status)) {
					stats.recordCount("image-attach-receiver-status", 1, new Object[] { status });
				}
			}
		}
	}

	/**
	 * Only new mail, forwards and SEND shares add their To, Cc and Bcc to recent contacts.
	 */
	void addRecentContacts() {
		if (action == null || "com.netease.mobimail.intent.action.FORWARD".equals(action)
				|| "android.intent.action.SEND".equals(action)) {
			List list = new ArrayList<>();
			list.addAll(draftMail.getAttachments());
			list.addAll(draftMail.getLinks());
			list.addAll(draftMail.getLabels());
			UICommand.addRecentContacts(list);
		}
	}

	/**
	 * Packs the online forward state into a FolderInfo: account id through setUidNext, draft id
	 * through setModSeq, forward draft id and deleted ids. loadForwardAttachments reads the same
	 * folder name and item fields back; for a normal mail it returns null.
	 */
	final FolderInfo buildFolderInfo() {
		FolderInfo info = null;
		if (forwardOnline) {
			info = new FolderInfo();
			info.setUidNext(account.getAccountId().longValue());
			info.setModSeq(draftMail.getId().longValue());
			info.setFolderName(forwardDraftId);
			if (deletedAttachmentIds != null) {
				info.setItems(deletedAttachmentIds);
			}
		}
		return info;
	}

	/**
	 * Always rebuilds the draft first, so callers can use draftMail afterwards. When too large,
	 * the save flow offers a choice whose discard wording depends on editing an existing draft,
	 * and the send flow shows the 50 MB alert. Returns false in both cases.
	 */
	private boolean checkMailSize(boolean sending) {
		boolean valid = true;
		buildDraft(sending);
		if (!isTotalSizeValid()) {
			if (!sending) {
				String message = getString(R.string.mailcompose_message_mail_size_invailid);
				String okText = getString(R.string.mailcompose_button_mail_size_invailid_ok);
				String title = getString(R.string.mailcompose_title_mail_size_invailid);
				String discardText = "com.netease.mobimail.intent.action.EDIT_DRAFT".equals(action) && sourceMail != null
						&& account.getDraftFolderName().equals(sourceMail.getMailboxKey())
								? getString(R.string.mailcompose_button_mail_size_invailid_discard)
								: getString(R.string.mailcompose_button_mail_size_invailid_delete_draft);
				UiUtils.showChoiceDialog(this, title, message, okText, new ComposeDismissListener(this), discardText,
						new ComposeExitConfirmListener(this));
			} else {
				UiUtils.showAlertDialog(this, false, "", getString(R.string.invalid_mail_size_tips, Long.valueOf(50L)),
						new ComposeCloseDialogListener(this));
			}
			valid = false;
		}
		return valid;
	}

	/**
	 * Sending waits while PictureCache reports a loaded entry, which the toast reports as
	 * compression in progress.
	 */
	final boolean checkCompressing() {
		boolean ready;
		if (PictureCache.getInstance().hasLoadedEntry()) {
			UiUtils.showToast(this, getString(R.string.mailcompose_compressing));
			ready = false;
		} else {
			ready = true;
		}
		return ready;
	}

	/**
	 * Returns false and opens a name dialog when the sender has no display name, which stops
	 * doSendMail. The dialog's listeners take over from there.
	 */
	private boolean checkSenderName() {
		boolean hasName;
		if (draftMail == null) {
			hasName = false;
		} else {
			MailAddress from = draftMail.getSender();
			if (from != null && !TextUtils.isEmpty(from.getDisplayName())) {
				hasName = true;
			} else {
				ViewGroup viewgroup = (ViewGroup) ((LayoutInflater) getSystemService("layout_inflater"))
						.inflate(R.layout.dialog_input_sendername, null);
				EditText edittext = (EditText) viewgroup.findViewById(R.id.input_name);
				((Button) viewgroup.findViewById(R.id.alert_dialog_btnOK))
						.setOnClickListener(new SenderNameConfirmListener(this, edittext));
				((Button) viewgroup.findViewById(R.id.alert_dialog_btnCancel))
						.setOnClickListener(new SenderNameSkipListener(this));
				AlertWindowDialog dialog = UiUtils.showViewDialog(this, viewgroup, false);
				dialog.setOnKeyListener(new ComposeBackKeyListener(this, dialog));
				hasName = false;
			}
		}
		return hasName;
	}

	private void saveSenderName(String name) {
		if (TextUtils.isEmpty(name)) {
			String email = account.getEmail();
			name = email.substring(0, email.indexOf("@"));
		}
		MailAddress address = account.getCurrentIdentity();
		address.setDisplayName(name);
		setSenderView(address);
		try {
			UICommand.saveAccount(account);
		} catch (MailException e) {
			e.printStackTrace();
		}
		UICommand.loadMailDetailTask(account, name, (ResultCallback) null);
	}

	/**
	 * The checks short-circuit in order: compression, size (which builds the draft for the
	 * outbox), then sender name. The mail is sent by saving the draft through ComposeSaveCallback.
	 * Clearing draftNeedsSaving before finishing stops onDestroy from saving a second copy.
	 */
	final void doSendMail() {
		StatisticsManager.getInstance().recordCount("send-mail", 1, new Object[0]);
		if (checkCompressing() && checkMailSize(true) && checkSenderName()) {
			NotificationHelper.getInstance(this).cancelSending();
			addRecentContacts();
			SyncState.forAccount(account).setFlag(true);
			UICommand.saveDraft(account, draftMail, new ComposeSaveCallback(this));
			sending = true;
			draftNeedsSaving = false;
			UICommand.finishWithTransition(this);
		}
	}

	/**
	 * Records the network type for a successful send, and an extra counter for an online forward.
	 * Codes 4 and 18 map to the two failure counters; other codes, or an empty type name, record
	 * nothing.
	 */
	private void reportNetStats(int resultCode) {
		Log.i("MailComposeActivity", "do statistics for send mail net type");
		String netType = StatItemFactory.networkTypeName(NetworkTypeHelper.getInstance().getNetworkType());
		if (!TextUtils.isEmpty(netType)) {
			if (resultCode == 0) {
				StatisticsManager.getInstance().recordCount("op-send-mail-net-type", 1, new Object[] { netType });
				if ("com.netease.mobimail.intent.action.FORWARD".equals(action) && forwardOnline) {
					StatisticsManager.getInstance().recordCount("op-forward_online_success", 1, new Object[0]);
				}
			} else if (4 == resultCode) {
				StatisticsManager.getInstance().recordCount("op-send-mail-failed-net-type", 1, new Object[] { netType });
			} else if (18 == resultCode) {
				StatisticsManager.getInstance().recordCount("op-send-mail-failed-by-server-error", 1, new Object[0]);
			}
		}
	}

	final void reportSendType() {
		String key = null;
		if (action == null) {
			key = "op-send-new-mail";
		} else if ("com.netease.mobimail.intent.action.REPLY".equals(action)) {
			key = "op-send-reply-mail";
		} else if ("com.netease.mobimail.intent.action.REPLY_ALL".equals(action)) {
			key = "op-send-reply-all-mail";
		} else if ("com.netease.mobimail.intent.action.FORWARD".equals(action)) {
			key = "op-send-forward-mail";
		} else if ("com.netease.mobimail.intent.action.EDIT_DRAFT".equals(action)) {
			key = "op-send-draft-mail";
		} else if ("com.netease.mobimail.intent.action.ACTION_EDIT_SENT".equals(action)) {
			key = "op-send-resend-mail";
		} else if ("android.intent.action.SEND".equals(action) || "android.intent.action.SENDTO".equals(action)
				|| "android.intent.action.VIEW".equals(action)) {
			key = "op-send-share-mail";
		}

		if (key != null) {
			StatisticsManager.getInstance().recordCount(key, 1, new Object[0]);
		}
	}

	/**
	 * Only new mail and forwards report recipient count buckets and contact sources.
	 */
	final void reportRecipients() {
		if (draftMail != null && (action == null || "com.netease.mobimail.intent.action.FORWARD".equals(action))) {
			reportRecipientCount(draftMail.getAttachments(), "op-send-mail-to");
			reportRecipientCount(draftMail.getLinks(), "op-send-mail-cc");
			reportRecipientCount(draftMail.getLabels(), "op-send-mail-bcc");
			List arraylist = new ArrayList<>();
			arraylist.addAll(draftMail.getAttachments());
			arraylist.addAll(draftMail.getLinks());
			arraylist.addAll(draftMail.getLabels());
			reportContactSource(arraylist);
		}
	}

	private void reportRecipientCount(List list, String key) {
		int count = list == null ? 0 : list.size();
		StatisticsManager.getInstance().recordCount(key, 1, new Object[] { StatItemFactory.countBucket(count) });
	}

	/**
	 * Never returns null, so the draft's recipient lists can be appended to safely.
	 */
	private List addressListOf(MailComposeAddressInputView addressInput) {
		List list = addressInput.getAddressList();
		return list == null ? new ArrayList<>() : list;
	}

	/**
	 * Counts recipients by flag, checked in this order: flag 128 counts as another account, flag
	 * 64 or 65 as phone, and otherwise flag 32 as the current account. Addresses that are not
	 * flagged are not counted.
	 */
	private void reportContactSource(List list) {
		int phoneCount = 0;
		int otherAccountCount = 0;
		int currentAccountCount = 0;
		for (MailAddress address : (List<MailAddress>) list) {
			if (address instanceof FlaggedMailAddress) {
				FlaggedMailAddress flagged = (FlaggedMailAddress) address;
				if (flagged.isFlag128Set()) {
					otherAccountCount++;
				} else if (!flagged.isFlag64Set() && !flagged.isFlag65Set()) {
					if (flagged.isFlag32Set()) {
						currentAccountCount++;
					}
				} else {
					phoneCount++;
				}
			}
		}

		StatisticsManager stats = StatisticsManager.getInstance();
		stats.recordCount("contact-select-way-status", currentAccountCount, new Object[] { "curAcc" });
		stats.recordCount("contact-select-way-status", otherAccountCount, new Object[] { "otherAcc" });
		stats.recordCount("contact-select-way-status", phoneCount, new Object[] { "phone" });
	}

	private String buildRecipientsString(String s) {
		String result;
		if (TextUtils.isEmpty(s)) {
			result = "";
		} else {
			StringBuffer buffer = new StringBuffer("");
			Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(s);
			for (Rfc822Token token : tokens) {
				String address = token.getAddress();
				// collect only addresses that fail validation
				if (!TextUtils.isEmpty(address) && !addressValidator.isValid2(address)) {
					buffer.append(',');
					buffer.append('"');
					buffer.append(address);
					buffer.append('"');
				}
			}
			result = buffer.toString();
		}
		return result;
	}

	/**
	 * Joins the invalid addresses of all three fields and drops the leading comma, so ,"x","y"
	 * becomes "x","y"; returns null when every address is valid.
	 */
	private String buildRecipientsAddress() {
		String s = buildRecipientsString(toInput.getText().toString())
				+ buildRecipientsString(ccInput.getText().toString())
				+ buildRecipientsString(bccInput.getText().toString());
		return s.length() > 0 ? s.substring(1) : null;
	}

	/**
	 * Cancels every pending download task that is not already cancelled, then forgets them all.
	 */
	private void cancelAttachTasks() {
		if (downloadTasks.size() > 0) {
			for (AttachmentItem item : downloadTasks.keySet()) {
				ThreadPoolTask task = downloadTasks.get(item);
				if (task != null && !task.isCancelled()) {
					task.cancel(true);
				}
			}
			downloadTasks.clear();
		}
	}

	private static Intent createIntent(Context context, String action, long mailId) {
		Intent intent = new Intent(context, MailComposeActivity.class);
		intent.setAction(action);
		intent.putExtra("mail_id", mailId);
		return intent;
	}

	private static void startAction(Context context, String action, long mailId) {
		Intent intent = createIntent(context, action, mailId);
		UICommand.startActivityWithTransition((Activity) context, intent);
	}

	public static void startReply(Context context, long mailId, boolean replyAll, String mailboxKey) {
		Intent intent = createIntent(context,
				replyAll ? "com.netease.mobimail.intent.action.REPLY_ALL" : "com.netease.mobimail.intent.action.REPLY",
				mailId);
		intent.putExtra("mailbox_key", mailboxKey);
		UICommand.startActivityWithTransition((Activity) context, intent);
	}

	/**
	 * Besides the action and id, the forward intent carries the attach flag and the mailbox key.
	 */
	public static void startForward(Context context, long id, boolean attach, String mailboxKey) {
		Intent intent = createIntent(context, "com.netease.mobimail.intent.action.FORWARD", id);
		intent.putExtra("forward_attach", attach);
		intent.putExtra("mailbox_key", mailboxKey);
		UICommand.startActivityWithTransition((Activity) context, intent);
	}

	public static void startResend(Context context, long mailId) {
		startAction(context, "com.netease.mobimail.intent.action.ACTION_EDIT_SENT", mailId);
	}

	public static void startEditDraft(Context context, long mailId) {
		startAction(context, "com.netease.mobimail.intent.action.EDIT_DRAFT", mailId);
	}

	public static void startEditSending(Context context, long mailId) {
		startAction(context, "com.netease.mobimail.intent.action.EDIT_SENDING", mailId);
	}

	private AttachmentItem getAttachmentItem(String key) {
		return downloadItemsByKey.get(key);
	}

	/**
	 * Redraws the grid only when the progress value actually changed.
	 */
	public void onProgressChanged(String key, int progress) {
		AttachmentItem item = getAttachmentItem(key);
		if (item != null && item.getPosition() != progress) {
			item.setPosition(progress);
			attachAdapter.refresh();
		}
	}

	/**
	 * Ignored once the screen is finishing. A known item is unlinked from both maps and takes its
	 * final name, size and path from the download manager. Success redraws it; failure removes it
	 * from the grid. refreshSendState may then end the waiting state. The download is always
	 * removed from the manager.
	 */
	public void onAttachmentDone(String key, MailAttachment attachment, int resultCode) {
		if (!isFinishing()) {
			AttachmentItem item = getAttachmentItem(key);
			if (item != null) {
				downloadItemsByKey.remove(key);
				downloadTasks.remove(item);
				Attachment download = UICommand.getAttachDownloadManager().findAttachment(key);
				item.setName(download.getFileName());
				item.setSize(download.getSize());
				item.setPath(attachment.getLocalFileName());
				item.setPosition(-1);
				if (resultCode == 0) {
					attachAdapter.refresh();
				} else {
					attachAdapter.removeAttachment(item);
					refreshAttachLayout();
				}
				refreshSendState();
			}
			if (17 == resultCode) {
				UiUtils.showChoiceDialog(this, null, getString(R.string.sdcard_error), getString(R.string.dialog_button_ok),
						null, null, null);
			} else if (4 == resultCode) {
				UiUtils.showChoiceDialog(this, null, getString(R.string.mailcompose_dlg_msg_download_attach_neterr),
						getString(R.string.dialog_button_ok), new ComposeDiscardConfirmListener(this), null, null);
			}
			UICommand.getAttachDownloadManager().removeAttachment(key);
		}
	}

	/**
	 * A failed item stays in the grid but with an empty path, so buildDraft leaves it out; the
	 * pending maps are cleared and the send state rechecked.
	 */
	public void onAttachmentFailed(String key) {
		AttachmentItem item = getAttachmentItem(key);
		if (item != null) {
			downloadItemsByKey.remove(key);
			downloadTasks.remove(item);
			Attachment download = UICommand.getAttachDownloadManager().findAttachment(key);
			item.setName(download.getFileName());
			item.setSize(download.getSize());
			item.setPath("");
			refreshSendState();
		}
	}

	/**
	 * Both cached PNGs must exist; one on its own is ignored.
	 */
	private boolean hasCachedImages() {
		return FileManager.fileExists(getFilesDir() + "/cc.png") && FileManager.fileExists(getFilesDir() + "/bcc.png");
	}

	/**
	 * Decodes only when either bitmap is missing.
	 */
	private void loadCachedBitmaps() {
		if (ccBitmap == null || bccBitmap == null) {
			ccBitmap = BitmapFactory.decodeFile(getFilesDir() + "/cc.png");
			bccBitmap = BitmapFactory.decodeFile(getFilesDir() + "/bcc.png");
		}
	}

	/**
	 * Snapshots the Cc and Bcc inputs through their drawing caches and writes them to the files
	 * directory for later sessions.
	 */
	final void cacheSignatureBitmaps() {
		ccInput.setDrawingCacheEnabled(true);
		ccInput.buildDrawingCache();
		ccBitmap = ccInput.getDrawingCache();
		if (ccBitmap != null) {
			saveBitmap(ccBitmap, getFilesDir() + "/cc.png");
		}
		bccInput.setDrawingCacheEnabled(true);
		bccInput.buildDrawingCache();
		bccBitmap = bccInput.getDrawingCache();
		if (bccBitmap != null) {
			// store the bcc row flipped upside down for the fold animation
			int i = (int) (bccBitmap.getHeight() / 2 + 0.5F);
			Matrix matrix = new Matrix();
			Camera camera = new Camera();
			camera.save();
			camera.translate(0.0F, -i, 0.0F);
			camera.rotateX(180.0F);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-bccBitmap.getWidth() / 2, 0.0F);
			matrix.postTranslate(bccBitmap.getWidth() / 2, 0.0F);
			bccBitmap = Bitmap.createBitmap(bccBitmap, 0, 0, bccBitmap.getWidth(), bccBitmap.getHeight(), matrix, false);
		}
		if (bccBitmap != null) {
			saveBitmap(bccBitmap, getFilesDir() + "/bcc.png");
		}
	}

	/**
	 * Replaces any existing file with a PNG; write errors are only printed, which leaves no cached
	 * image.
	 */
	private void saveBitmap(Bitmap bitmap, String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passed to quoteIntoBody so that replies and forwards quote the source differently.
	 */
	final boolean isReplyOrReplyAll() {
		return "com.netease.mobimail.intent.action.REPLY".equals(action)
				|| "com.netease.mobimail.intent.action.REPLY_ALL".equals(action);
	}
}
