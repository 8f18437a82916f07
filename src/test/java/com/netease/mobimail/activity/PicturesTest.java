/*
 * Drives the picture, camera, file and attachment flows through real activities under Robolectric
 * with native graphics. Compose picks pictures through the gallery picker and its full-screen
 * preview, picks a file through the file explorer, and sends to the mail server in Engine.server;
 * the mail centre then opens a delivered mail whose read pane downloads, views, saves and shares
 * pictures. Each screen started for a result is built from the intent its caller recorded (next),
 * and its result is handed back by hand (back), so every hop checks its target and request code.
 * DeviceMedia answers media store queries from rows that picture() appends; setUp registers it and
 * clears those rows, and tearDown settles pending tasks before stopping the engine and the mail
 * centre.
 */
package com.netease.mobimail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.netease.mobimail.StartApp.field;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.netease.mobimail.MailServers;
import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.adapter.FileExplorerAdapter;
import com.netease.mobimail.command.Engine;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.fragment.MailReadFragment;
import com.netease.mobimail.mailcentre.MailCentre;
import com.netease.mobimail.module.attachdownload.Attachment;
import com.netease.mobimail.module.cache.PictureCache;
import com.netease.mobimail.module.maillist.MailListView;
import com.netease.mobimail.util.AttachmentInfo;
import com.netease.mobimail.util.FileIconUtil;
import com.netease.mobimail.widget.MailAddressViewContainer;
import com.netease.mobimail.widget.MailListItemCtrl;
import com.netease.mobimail.widget.SwitchCtrl;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;

/** Pictures, camera, files and attachments (J76-J83) through the screens as compose and the mail centre open them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
	/** The device's media store: the pictures the test put on the card, one album ("Camera"). */
	public static class DeviceMedia extends ComposeTest.DeviceContacts {
		/**
		 * Static and shared across the class, so setUp clears it; each row holds five values and
		 * is returned for every query.
		 */
		static final List<Object[]> rows = new ArrayList<Object[]>();

		/**
		 * The uri, selection, arguments and order are all ignored. MatrixCursor.addRow needs
		 * exactly as many values as columns, so a caller asking for other than five columns gets
		 * an IllegalArgumentException.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}
	}

	@Before
	public void setUp() throws Exception {
		ProviderInfo contacts = new ProviderInfo();
		contacts.authority = ContactsContract.AUTHORITY;
		// Registers the contacts provider under the contacts authority, and on the next lines
		// DeviceMedia under the media store authority, so the app's queries reach them.
		Robolectric.buildContentProvider(com.netease.mobimail.contacts.PhoneContacts.class).create(contacts);
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(DeviceMedia.class).create(media);
		DeviceMedia.rows.clear();
		// the media store's thumbnails
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
		// Must run before the next line, which reads Engine.account; the display name "Ann" is set
		// on the current identity.
		Engine.start();
		Engine.account.getCurrentIdentity().setDisplayName("Ann");
	}

	@After
	public void tearDown() throws Exception {
		// as a process ends only after its tasks: a late one would leave its results in the next test's app
		StartApp.settle();
		// Cancels picture loads still queued, then stops the engine, forgets the tracked
		// activities and stops the mail centre.
		PictureCache.getInstance().cancelAll();
		Engine.stop();
		MobiMailApplication.getActivities().clear();
		MailCentre.stop();
	}

	/** A 400 x 300 picture on the card, listed in the media store's camera album. */
	static File picture(String name, int color) throws Exception {
		// mkdirs is harmless when the folder already exists, as it does for the second picture in
		// a test.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a 400 x 300 JPEG at quality 90, filled with the given colour.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Ids count up from 1: red.jpg then blue.jpg get 1 and 2. The path comes second, and every
		// row lands in the one "Camera" album.
		DeviceMedia.rows.add(new Object[] {DeviceMedia.rows.size() + 1L, file.getPath(), 0, "camera", "Camera"});
		return file;
	}

	/**
	 * setup() runs create, start, resume and visible on the compose screen.
	 */
	static MailComposeActivity compose() {
		return Robolectric.buildActivity(MailComposeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MailComposeActivity.class)).setup().get();
	}

	/** The screen the activity started for a result, built from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) {
		// Takes the oldest recorded start-for-result off the shadow's queue, so calls must follow
		// the order in which the screens were started.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		// The target is built from the very intent that was started, so any extras the caller put
		// in reach it.
		return Robolectric.buildActivity(type, started.intent).setup().visible().get();
	}

	/** Hands the finished screen's result back to the activity that started it. */
	static void back(Activity from, Activity to) {
		// The screen must have finished before its result is handed back.
		assertTrue(to.isFinishing());
		// Passing the started intent lets the shadow find that start's request code and call
		// onActivityResult on the caller with it.
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	static void click(AdapterView<?> list, int position) throws Exception {
		// getView(position, null, list) builds a fresh row that is not taken from the list's
		// children; the row id passed is the position itself.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		// The condition is never true, so this just runs queued work for 200 ms before returning.
		StartApp.idleUntil(() -> false, 200);
	}

	static int position(ListView list, String name) {
		// The adapter may not be set yet while the folder is loading, so a null adapter gives -1
		// like a name that is not listed.
		FileExplorerAdapter entries = (FileExplorerAdapter) list.getAdapter();
		for (int i = 0; entries != null && i < entries.getCount(); i++) {
			// Matches getPath(i) exactly against the given name, such as "Download" or
			// "notes.txt".
			if (name.equals(entries.getPath(i))) {
				return i;
			}
		}
		return -1;
	}

	static List<String> attached(MailComposeActivity compose) {
		List<String> paths = new ArrayList<String>();
		// Paths in the order the compose screen lists its attachments: the two pictures first,
		// then the file.
		for (int i = 0; i < compose.attachAdapter.getCount(); i++) {
			paths.add(((AttachmentInfo) compose.attachAdapter.getItem(i)).getPath());
		}
		return paths;
	}

	@Test
	public void twoShrunkPicturesAndAFileAreSentAndReceived() throws Exception { // J76, J77, J79, J80, J83
		// Red and blue become media rows 1 and 2, so thumbnail 0 is red and thumbnail 1 is blue.
		File red = picture("red.jpg", Color.RED);
		File blue = picture("blue.jpg", Color.BLUE);
		File notes = new File(Environment.getExternalStorageDirectory(), "Download/notes.txt");
		notes.getParentFile().mkdirs();
		Files.write(notes.toPath(), "the notes".getBytes());
		MailComposeActivity compose = compose();

		compose.findViewById(R.id.btn_attach_image).performClick();
		// The picker is started with request code 3.
		GalleryPickerActivity picker = next(compose, GalleryPickerActivity.class, 3);
		// Position 0 is the only album, "Camera".
		click((GridView) picker.findViewById(R.id.albums), 0);
		SwitchCtrl shrink = (SwitchCtrl) picker.findViewById(R.id.sw_compress);
		// The switch is toggled through its first child, as a tap on it would do.
		shrink.getChildAt(0).performClick();
		assertTrue(shrink.isChecked());
		GridView thumbnails = (GridView) picker.findViewById(R.id.thumbnails);
		assertEquals(2, thumbnails.getCount());
		click(thumbnails, 0); // red
		// J83: the thumbnail comes through the loader onto the row
		View row = thumbnails.getAdapter().getView(1, null, thumbnails);
		// Waits up to 5000 ms for the loaded thumbnail to be set as the row image's background.
		assertTrue(StartApp.idleUntil(() -> row.findViewById(R.id.thumbnail).getBackground() != null, 5000));
		// the second one through the full-screen preview's select toggle
		row.findViewById(R.id.preview).performClick();
		// The preview is started from the picker with request code 0.
		GalleryViewActivity preview = next(picker, GalleryViewActivity.class, 0);
		preview.findViewById(R.id.btn_select).performClick();
		assertEquals("selected", preview.findViewById(R.id.btn_select).getTag());
		// Waits up to 10000 ms for the picture cache to have no loaded entry left.
		assertTrue(StartApp.idleUntil(() -> !PictureCache.getInstance().hasLoadedEntry(), 10000));
		preview.findViewById(R.id.btn_done).performClick();
		// Results go back in reverse order: preview to picker, then picker to compose.
		back(picker, preview);
		assertEquals(2, shadowOf(picker).getResultIntent().getStringArrayListExtra("selected_path").size());
		back(compose, picker);
		assertEquals(attached(compose).toString(), 2, attached(compose).size());

		compose.findViewById(R.id.btn_attach_file).performClick();
		// The file explorer is started from compose with request code 0.
		FileExplorerActivity files = next(compose, FileExplorerActivity.class, 0);
		ListView list = (ListView) files.findViewById(R.id.file_explorer_listview);
		for (String name : new String[] {Environment.DIRECTORY_DOWNLOADS, "notes.txt"}) {
			// A one-slot array, because the lambda can only write through an effectively final
			// reference.
			int[] at = {-1};
			// The listing loads asynchronously, so each name is waited for up to 5000 ms before
			// clicking into Download and then onto notes.txt.
			assertTrue(name, StartApp.idleUntil(() -> (at[0] = position(list, name)) >= 0, 5000));
			click(list, at[0]);
		}
		back(compose, files);

		List<String> paths = attached(compose);
		assertEquals(paths.toString(), 3, paths.size());
		// The file keeps its original path and comes after the two pictures.
		assertEquals(notes.getPath(), paths.get(2));
		for (int i = 0; i < 2; i++) { // shrunk copies in the app's image folder, not the originals
			assertTrue(paths.get(i), !paths.get(i).equals(red.getPath()) && !paths.get(i).equals(blue.getPath()));
			// The 400-pixel-wide originals were shrunk to half, 200 pixels wide.
			assertEquals(200, BitmapFactory.decodeFile(paths.get(i)).getWidth());
		}

		MailAddressViewContainer to = (MailAddressViewContainer) compose.findViewById(R.id.mailcompose_to)
				.findViewById(R.id.mailcompose_address_view);
		to.getInputView().requestFocus();
		// The recipient is typed into the To field's input view once it has focus.
		to.getInputView().append("bob@other.test ");
		compose.subjectEdit.setText("Pictures");
		compose.findViewById(R.id.mailcompose_top_ibtn_send).performClick();
		// Returns once the server has received exactly one message.
		Engine.await(() -> Engine.server.getReceivedMessages().length == 1);
		MimeMessage mail = Engine.server.getReceivedMessages()[0];
		Multipart parts = (Multipart) mail.getContent();
		// One body part, then red.jpg, blue.jpg and notes.txt.
		assertEquals(4, parts.getCount());
		// MimeUtility.decodeText undoes any encoding of the header, and the names are the
		// originals even though copies were attached.
		assertEquals("red.jpg", MimeUtility.decodeText(parts.getBodyPart(1).getFileName()));
		assertEquals("blue.jpg", MimeUtility.decodeText(parts.getBodyPart(2).getFileName()));
		Bitmap sent = BitmapFactory.decodeStream(parts.getBodyPart(1).getInputStream());
		assertEquals(200, sent.getWidth());
		// The text file's content comes back as the string that was written.
		assertEquals("the notes", parts.getBodyPart(3).getContent());
	}

	@Test
	public void aPhotoTakenWithTheCameraIsAttached() throws Exception { // J78
		MailComposeActivity compose = compose();
		compose.findViewById(R.id.btn_attach_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(compose).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Request code 2 goes with the capture intent.
		assertEquals(2, camera.requestCode);
		// the camera app writes the photo where it was asked to
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull(output);
		// Writes a 64 x 48 JPEG to the output path, as the camera app would.
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data intent, since the photo's location was fixed by EXTRA_OUTPUT.
		shadowOf(compose).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Exactly one attachment, at the output path.
		assertEquals(List.of(output.getPath()), attached(compose));
	}

	static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality, so pixels decode back to the exact colour.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A field of the object (or of the class, for a static one). */
	/**
	 * A mail from bob with this HTML and these parts ({name, bytes, content id or null}) in the inbox, opened from the
	 * mail centre's list in the reading pane, whose page the web view has finished.
	 */
	static MailReadFragment openMail(String html, String shown, Object[]... files) throws Exception {
		// GreenMailUtil.createTextEmail addresses the mail to MailServers.EMAIL from bob; its
		// content is replaced below.
		MimeMessage mail = GreenMailUtil.createTextEmail(MailServers.EMAIL, "bob@other.test", "Pictures", "",
				Engine.server.getSmtp().getServerSetup());
		MimeMultipart parts = new MimeMultipart();
		MimeBodyPart body = new MimeBodyPart();
		body.setContent(html, "text/html; charset=utf-8");
		parts.addBodyPart(body);
		for (Object[] file : files) {
			MimeBodyPart part = new MimeBodyPart();
			// The MIME type comes from the file name, so "sea.png" goes out as a picture.
			part.setContent(file[1], FileIconUtil.getMimeType((String) file[0]));
			part.setFileName((String) file[0]);
			// A content id makes the part inline as <id>, which the HTML can reference as cid:id;
			// parts without one stay plain attachments.
			if (file[2] != null) {
				part.setContentID("<" + file[2] + ">");
				part.setDisposition(MimeBodyPart.INLINE);
			}
			parts.addBodyPart(part);
		}
		mail.setContent(parts);
		mail.saveChanges();
		// Delivers straight into the user's mailbox without going through SMTP.
		Engine.server.getUserManager().getUser(MailServers.EMAIL).deliver(mail);
		MailCenterActivity centre = Robolectric.buildActivity(MailCenterActivity.class).setup().visible().get();
		MailListView list = centre.getMailListView();
		// Waits up to 60000 ms for the list to hold exactly one mail and to have more than one
		// child view.
		assertTrue(StartApp.idleUntil(() -> list.getMailList() != null && list.getMailList().size() == 1
				&& list.getChildCount() > 1, 60000));
		StartApp.settle(); // the list's background sync has stored the mail's body
		View row = null;
		// Keeps the last MailListItemCtrl among the children, so at least one child must be a mail
		// row.
		for (int i = 0; i < list.getChildCount(); i++) {
			row = list.getChildAt(i) instanceof MailListItemCtrl ? list.getChildAt(i) : row;
		}
		// A tap at the row's centre: down, then up 50 ms later at the same point.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		WebView[] web = {null};
		// The web view is read from the read fragment's webView field. The wait ends once its last
		// loaded page contains the text given as shown.
		assertTrue(StartApp.idleUntil(() -> centre.getReadFragment() != null
				&& (web[0] = (WebView) field(centre.getReadFragment(), "webView")) != null
				&& shadowOf(web[0]).getLastLoadDataWithBaseURL() != null
				&& shadowOf(web[0]).getLastLoadDataWithBaseURL().data.contains(shown), 60000));
		// Robolectric's WebView renders nothing, so the page-finished callback is invoked by hand
		// and given 200 ms to act.
		shadowOf(web[0]).getWebViewClient().onPageFinished(web[0], null);
		StartApp.idleUntil(() -> false, 200);
		return centre.getReadFragment();
	}

	@Test
	public void aMailsPictureIsDownloadedInTheViewerAndZoomed() throws Exception { // J81
		// the device's gallery opens pictures
		ResolveInfo gallery = new ResolveInfo();
		// Registers an app that handles ACTION_VIEW for image/png, so a PNG attachment counts as
		// one the device can open.
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "gallery.test";
		gallery.activityInfo.name = "gallery.test.View";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT).setType("image/png"), gallery);
		String preview = "http://preview.test/big.bin";
		// The HTML holds an attachment block whose link for big.bin points at the preview URL. The
		// parts are a blue 400 x 300 sea.png and a big.bin of 12 << 20 = 12,582,912 zero bytes.
		MailReadFragment pane = openMail("<p>sea</p><div class=\"netease-attDown\"><div class=\"t\"></div><div class=\"l\">"
				+ "<dl><dt title=\"big.bin\"></dt><dd><span></span><a href=\"" + preview + "\">view</a></dd></dl></div></div>", "sea", new Object[] {"sea.png", png(Color.BLUE), null},
				new Object[] {"big.bin", new byte[12 << 20], null});
		ViewGroup attachments = (ViewGroup) field(pane, "attachmentContainer");
		// One attachment view per part, in part order.
		assertEquals(2, attachments.getChildCount());
		attachments.getChildAt(0).performClick();
		// The viewer is built from the activity the click started, which was not started for a
		// result.
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
		File sea = new File(FileManager.getMailDir(), "sea.png");
		ImageView picture = (ImageView) viewer.findViewById(R.id.imageview);
		// Waits up to 60000 ms for the downloaded picture to be shown; the file in the mail folder
		// keeps its 400-pixel width.
		assertTrue(StartApp.idleUntil(() -> picture.getDrawable() != null, 60000));
		assertEquals(400, BitmapFactory.decodeFile(sea.getPath()).getWidth());
		assertEquals("100%", ((TextView) viewer.findViewById(R.id.txt_progress)).getText().toString());
		// a double tap zooms in
		float before = picture.getImageMatrix().mapRadius(1f);
		// mapRadius(1f) measures the image matrix's scale. Two down/up pairs 100 ms apart, each 30
		// ms long, form a double tap at (100, 100).
		long down = SystemClock.uptimeMillis();
		for (int tap = 0; tap < 2; tap++, down += 100) {
			picture.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
			picture.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, 100, 100, 0));
		}
		assertTrue(picture.getImageMatrix().mapRadius(1f) > before);
		viewer.finish();

		// a file the device can't open: downloaded on request, with progress and cancel
		attachments.getChildAt(1).performClick();
		viewer = Robolectric.buildActivity(ImageViewActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
		// The download shows the progress view, and cancel is clicked right after it.
		viewer.findViewById(R.id.btn_download).performClick();
		View progress = viewer.findViewById(R.id.progress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		viewer.findViewById(R.id.btn_cancel_download).performClick();
		File big = new File(FileManager.getMailDir(), "big.bin");
		String key = ((Attachment) viewer.attachments.get(0)).getKey();
		// Waits up to 60000 ms for the download manager to drop the task for this attachment's
		// key; the partial file must then be gone.
		assertTrue(StartApp.idleUntil(() -> UICommand.getAttachDownloadManager().findTask(key) == null, 60000));
		assertTrue(!big.exists());
		// or previewed online
		viewer.findViewById(R.id.btn_previewonline).performClick();
		// The preview URL is loaded with the two query parameters appended after "?&".
		assertEquals(preview + "?&keyfrom=androidmail_plugin&pagefrom=androidmail_webview",
				shadowOf((WebView) viewer.findViewById(R.id.mail_attchment_webview)).getLastLoadedUrl());
	}

	@Test
	public void aPictureInAMailIsSavedToDownloadsAndShared() throws Exception { // J82
		// a picture on a web server, linked from the mail
		HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		byte[] moon = png(Color.GRAY);
		host.createContext("/moon.png", exchange -> {
			// Sends status 200 with the exact body length, then the PNG bytes.
			exchange.sendResponseHeaders(200, moon.length);
			exchange.getResponseBody().write(moon);
			exchange.close();
		});
		host.start();
		String moonUrl = "http://127.0.0.1:" + host.getAddress().getPort() + "/moon.png";
		try {
			saveAndShare(moonUrl);
		} finally {
			// stop(0) shuts the server down without waiting, even when the test fails.
			host.stop(0);
		}
	}

	void saveAndShare(String moonUrl) throws Exception {
		// sun.png is inline under content id sun@test and referenced as cid:sun@test; the second
		// image links to the local server.
		MailReadFragment pane = openMail("<p>sun<img src=\"cid:sun@test\"><img src=\"" + moonUrl + "\"></p>", "sun",
				new Object[] {"sun.png", png(Color.YELLOW), "sun@test"});
		// off Wi-Fi the pictures come when asked for
		pane.getView().findViewById(R.id.mailread_btn_show_pictures).performClick();
		WebView web = (WebView) field(pane, "webView");
		assertTrue(StartApp.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("file://"), 60000));
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		String url = html.substring(html.indexOf("file://"), html.indexOf("sun.png", html.indexOf("file://")) + 7);
		// a long press on the picture: the web view reports the picture under the finger
		WebView.HitTestResult hit = new WebView.HitTestResult();
		hit.setType(WebView.HitTestResult.IMAGE_TYPE);
		hit.setExtra(url);
		shadowOf(web).setHitTestResult(hit);
		// Menu item 0 saves the picture on the first pass, and item 1 shares it on the second.
		for (int action = 0; action < 2; action++) {
			web.showContextMenu(); // as the web engine does on a long press
			ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_listview);
			click(menu, action);
		}
		File saved = new File(FileManager.getMailDir(), "sun.png");
		assertTrue(saved.exists());
		// PNG is lossless, so pixel (10, 10) is exactly yellow.
		assertEquals(Color.YELLOW, BitmapFactory.decodeFile(saved.getPath()).getPixel(10, 10));
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The share intent is wrapped in the started chooser's EXTRA_INTENT, with the picture's
		// file address as its stream.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.parse(url), share.getParcelableExtra(Intent.EXTRA_STREAM));
		// the linked one is downloaded there
		hit.setExtra(moonUrl);
		web.showContextMenu();
		click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_listview), 0);
		File moon = new File(FileManager.getMailDir(), "moon.png");
		assertTrue(StartApp.idleUntil(() -> moon.length() > 0, 60000));
		// The wait ends as soon as some bytes exist, so settle lets the download finish before the
		// file is decoded.
		StartApp.settle();
		assertEquals(Color.GRAY, BitmapFactory.decodeFile(moon.getPath()).getPixel(10, 10));
	}
}
