package com.netease.mobimail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.adapter.FileExplorerAdapter;
import com.netease.mobimail.command.Engine;
import com.netease.mobimail.module.cache.PictureCache;
import com.netease.mobimail.util.AttachmentInfo;
import com.netease.mobimail.widget.MailAddressViewContainer;
import com.netease.mobimail.widget.SwitchCtrl;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.shadows.ShadowMediaStore;

/** Pictures, camera, files and attachments (J76-J83) through the screens as compose and the mail centre open them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
	/** The device's media store: the pictures the test put on the card, one album ("Camera"). */
	public static class DeviceMedia extends ContentProvider {
		static final List<Object[]> rows = new ArrayList<Object[]>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		ProviderInfo contacts = new ProviderInfo();
		contacts.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(com.netease.mobimail.contacts.PhoneContacts.class).create(contacts);
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(DeviceMedia.class).create(media);
		DeviceMedia.rows.clear();
		// the media store's thumbnails
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
		Engine.start();
		Engine.account.getCurrentIdentity().setDisplayName("Ann");
	}

	@After
	public void tearDown() throws Exception {
		PictureCache.getInstance().cancelAll();
		Engine.stop();
		MobiMailApplication.getActivities().clear();
	}

	/** A 400 x 300 picture on the card, listed in the media store's camera album. */
	static File picture(String name, int color) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		DeviceMedia.rows.add(new Object[] {DeviceMedia.rows.size() + 1L, file.getPath(), 0, "camera", "Camera"});
		return file;
	}

	static MailComposeActivity compose() {
		return Robolectric.buildActivity(MailComposeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MailComposeActivity.class)).setup().get();
	}

	/** The screen the activity started for a result, built from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(type, started.intent).setup().visible().get();
	}

	/** Hands the finished screen's result back to the activity that started it. */
	static void back(Activity from, Activity to) {
		assertTrue(to.isFinishing());
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	static void click(AdapterView<?> list, int position) throws Exception {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		StartApp.idleUntil(() -> false, 200);
	}

	static int position(ListView list, String name) {
		FileExplorerAdapter entries = (FileExplorerAdapter) list.getAdapter();
		for (int i = 0; entries != null && i < entries.getCount(); i++) {
			if (name.equals(entries.getPath(i))) {
				return i;
			}
		}
		return -1;
	}

	static List<String> attached(MailComposeActivity compose) {
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < compose.attachAdapter.getCount(); i++) {
			paths.add(((AttachmentInfo) compose.attachAdapter.getItem(i)).getPath());
		}
		return paths;
	}

	@Test
	public void twoShrunkPicturesAndAFileAreSentAndReceived() throws Exception { // J76, J77, J79, J80, J83
		File red = picture("red.jpg", Color.RED);
		File blue = picture("blue.jpg", Color.BLUE);
		File notes = new File(Environment.getExternalStorageDirectory(), "Download/notes.txt");
		notes.getParentFile().mkdirs();
		Files.write(notes.toPath(), "the notes".getBytes());
		MailComposeActivity compose = compose();

		compose.findViewById(R.id.btn_attach_image).performClick();
		GalleryPickerActivity picker = next(compose, GalleryPickerActivity.class, 3);
		click((GridView) picker.findViewById(R.id.albums), 0);
		SwitchCtrl shrink = (SwitchCtrl) picker.findViewById(R.id.sw_compress);
		shrink.getChildAt(0).performClick();
		assertTrue(shrink.isChecked());
		GridView thumbnails = (GridView) picker.findViewById(R.id.thumbnails);
		assertEquals(2, thumbnails.getCount());
		click(thumbnails, 0); // red
		// J83: the thumbnail comes through the loader onto the row
		View row = thumbnails.getAdapter().getView(1, null, thumbnails);
		assertTrue(StartApp.idleUntil(() -> row.findViewById(R.id.thumbnail).getBackground() != null, 5000));
		// the second one through the full-screen preview's select toggle
		row.findViewById(R.id.preview).performClick();
		GalleryViewActivity preview = next(picker, GalleryViewActivity.class, 0);
		preview.findViewById(R.id.btn_select).performClick();
		assertEquals("selected", preview.findViewById(R.id.btn_select).getTag());
		assertTrue(StartApp.idleUntil(() -> !PictureCache.getInstance().hasLoadedEntry(), 10000));
		preview.findViewById(R.id.btn_done).performClick();
		back(picker, preview);
		assertEquals(2, shadowOf(picker).getResultIntent().getStringArrayListExtra("selected_path").size());
		back(compose, picker);
		assertEquals(attached(compose).toString(), 2, attached(compose).size());

		compose.findViewById(R.id.btn_attach_file).performClick();
		FileExplorerActivity files = next(compose, FileExplorerActivity.class, 0);
		ListView list = (ListView) files.findViewById(R.id.file_explorer_listview);
		for (String name : new String[] {Environment.DIRECTORY_DOWNLOADS, "notes.txt"}) {
			int[] at = {-1};
			assertTrue(name, StartApp.idleUntil(() -> (at[0] = position(list, name)) >= 0, 5000));
			click(list, at[0]);
		}
		back(compose, files);

		List<String> paths = attached(compose);
		assertEquals(paths.toString(), 3, paths.size());
		assertEquals(notes.getPath(), paths.get(2));
		for (int i = 0; i < 2; i++) { // shrunk copies in the app's image folder, not the originals
			assertTrue(paths.get(i), !paths.get(i).equals(red.getPath()) && !paths.get(i).equals(blue.getPath()));
			assertEquals(200, BitmapFactory.decodeFile(paths.get(i)).getWidth());
		}

		MailAddressViewContainer to = (MailAddressViewContainer) compose.findViewById(R.id.mailcompose_to)
				.findViewById(R.id.mailcompose_address_view);
		to.getInputView().requestFocus();
		to.getInputView().append("bob@other.test ");
		compose.subjectEdit.setText("Pictures");
		compose.findViewById(R.id.mailcompose_top_ibtn_send).performClick();
		Engine.await(() -> Engine.server.getReceivedMessages().length == 1);
		MimeMessage mail = Engine.server.getReceivedMessages()[0];
		Multipart parts = (Multipart) mail.getContent();
		assertEquals(4, parts.getCount());
		assertEquals("red.jpg", MimeUtility.decodeText(parts.getBodyPart(1).getFileName()));
		assertEquals("blue.jpg", MimeUtility.decodeText(parts.getBodyPart(2).getFileName()));
		Bitmap sent = BitmapFactory.decodeStream(parts.getBodyPart(1).getInputStream());
		assertEquals(200, sent.getWidth());
		assertEquals("the notes", parts.getBodyPart(3).getContent());
	}

	@Test
	public void aPhotoTakenWithTheCameraIsAttached() throws Exception { // J78
		MailComposeActivity compose = compose();
		compose.findViewById(R.id.btn_attach_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(compose).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(2, camera.requestCode);
		// the camera app writes the photo where it was asked to
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull(output);
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(compose).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(List.of(output.getPath()), attached(compose));
	}
}
