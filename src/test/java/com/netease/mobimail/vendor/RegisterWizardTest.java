package com.netease.mobimail.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.StartApp;
import com.netease.mobimail.fragment.RegisterAuthFragment;
import com.netease.mobimail.fragment.RegisterCharacterFragment;
import com.netease.mobimail.fragment.RegisterFragmentListener;
import com.netease.mobimail.fragment.RegisterMobileFragment;
import com.netease.mobimail.fragment.RegisterSMSFragment;
import com.netease.mobimail.fragment.RegisterStepListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.VendorHttpServer;

/**
 * J85: the native registration steps (another generation, that no screen of the app hosts) in a plain host
 * activity implementing their listener, against the registration stand-in. The host only records what the steps
 * report and shows the next step, as the hosting activity would.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterWizardTest {
	private VendorHttpServer vendor;
	private final List<VendorHttpServer.User> created = new ArrayList<VendorHttpServer.User>();

	@Before
	public void startStandIn() throws Exception {
		vendor = new VendorHttpServer();
		vendor.onRegistered = created::add;
		VendorScreensTest.start(vendor);
	}

	@After
	public void stopStandIn() {
		vendor.stop();
	}

	/**
	 * Mobile number (checked free, after the step's view is made again) -> SMS code step: after the resend
	 * countdown the code is sent, a wrong code is refused, the right one creates the mailbox with the password.
	 * The password step comes between in the wizard; its Next can't run here (its arguments share one hidden key,
	 * so its address is null).
	 */
	@Test
	public void registersAMobileMailboxWithTheSmsCode() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		RegisterMobileFragment mobile = RegisterMobileFragment.newInstance(null);
		host.show(mobile);
		// back to the step, as from the back stack: its view is made again
		host.getSupportFragmentManager().beginTransaction().detach(mobile).commitNow();
		host.getSupportFragmentManager().beginTransaction().attach(mobile).commitNow();
		((EditText) host.findViewById(R.id.editor_email)).setText("13800001111");
		host.findViewById(R.id.next_button).performClick();
		assertTrue(StartApp.idleUntil(() -> host.reported != null, 60000));
		assertEquals("13800001111", host.reported);

		host.reported = null;
		host.show(RegisterSMSFragment.newInstance("13800001111@163.com", "Secret42", "Secret42", false, null, null));
		TextView resend = (TextView) host.findViewById(R.id.tv_resend_msg_verify_code);
		assertFalse(resend.isEnabled());
		assertTrue(StartApp.idleUntil(resend::isEnabled, 120000));
		resend.performClick();
		assertTrue(StartApp.idleUntil(() -> !vendor.smsCodes.isEmpty(), 60000));

		EditText code = (EditText) host.findViewById(R.id.et_verify_code);
		((CheckBox) host.findViewById(R.id.agree_check)).setChecked(true);
		code.setText("x1");
		host.findViewById(R.id.next_step).performClick();
		assertTrue(StartApp.idleUntil(() -> "The code is not right.".equals(ShadowToast.getTextOfLatestToast()), 60000));
		assertTrue(created.isEmpty());

		code.setText(vendor.smsCodes.values().iterator().next());
		host.findViewById(R.id.next_step).performClick();
		assertTrue(StartApp.idleUntil(() -> host.reported != null, 60000));
		assertEquals("13800001111@163.com/Secret42", host.reported);
		assertEquals(1, created.size());
		assertEquals("Secret42", created.get(0).password);
	}

	/**
	 * Address with the picture code: the terms link opens its page; tapping the picture opens a session and shows
	 * its picture; a wrong code is refused and the picture renewed; the code it shows then creates the address.
	 */
	@Test
	public void registersAnAddressWithThePictureCode() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.show(RegisterAuthFragment.newInstance("fresh1234", "Secret42", "Secret42", null, false));
		host.findViewById(R.id.terms_of_service).performClick();
		assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(host).getNextStartedActivity().getAction());
		assertEquals(null, host.reported);
		ImageButton picture = (ImageButton) host.findViewById(R.id.iv_verify_code);
		picture.performClick();
		assertTrue(StartApp.idleUntil(() -> picture.getDrawable() != null, 60000));
		Object first = picture.getDrawable();

		EditText code = (EditText) host.findViewById(R.id.et_input_verify_code);
		((CheckBox) host.findViewById(R.id.agree_check)).setChecked(true);
		code.setText("x1");
		host.findViewById(R.id.btn_register).performClick();
		assertTrue(StartApp.idleUntil(() -> dialogText().equals("The code is not right."), 60000));
		assertTrue(StartApp.idleUntil(() -> picture.getDrawable() != first, 60000));
		assertTrue(created.isEmpty());

		code.setText(vendor.pictureCodes.values().iterator().next());
		host.findViewById(R.id.btn_register).performClick();
		assertTrue(StartApp.idleUntil(() -> host.reported != null, 60000));
		assertEquals("fresh1234/Secret42", host.reported);
		assertEquals("fresh1234@163.com", created.get(0).email);
	}

	/** Refusals the service names: a mobile number that has a mailbox, a taken name; a malformed number never leaves. */
	@Test
	public void refusesATakenNumberAndATakenName() throws Exception {
		vendor.addUser("13800002222@163.com", "x");
		vendor.addUser("takenname@163.com", "x");
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.show(RegisterMobileFragment.newInstance(null));
		EditText number = (EditText) host.findViewById(R.id.editor_email);
		number.setText("23800002222");
		host.findViewById(R.id.next_button).performClick();
		assertTrue(StartApp.idleUntil(() -> dialogText().equals("This mobile number is not valid."), 10000));
		number.setText("13800002222");
		host.findViewById(R.id.next_button).performClick();
		assertTrue(StartApp.idleUntil(() -> dialogText().equals("This mobile number already has a mail account."), 60000));

		host.show(RegisterCharacterFragment.newInstance(null));
		((EditText) host.findViewById(R.id.editor_email)).setText("takenname");
		host.findViewById(R.id.next_button).performClick();
		assertTrue(StartApp.idleUntil(() -> dialogText().equals("This account already exists."), 60000));
		assertEquals(null, host.reported);
		assertEquals(1, vendor.pictureCodes.size());
		// only the domain, as the picker shows it, typed in: no name is left
		((TextView) host.findViewById(R.id.text_domain)).setText("@163.com");
		((EditText) host.findViewById(R.id.editor_email)).setText("@163.com");
		host.findViewById(R.id.next_button).performClick();
		assertTrue(StartApp.idleUntil(() -> dialogText().equals("The name must start with a letter."), 10000));
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.alert_dialog_content_msg);
		return message == null ? "" : message.getText().toString();
	}

	/** A plain host of the steps: records what they report. */
	public static class Host extends FragmentActivity implements RegisterStepListener, RegisterFragmentListener {
		String reported;

		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			FrameLayout frame = new FrameLayout(this);
			frame.setId(android.R.id.content + 1);
			setContentView(frame);
		}

		void show(Fragment step) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content + 1, step).commitNow();
		}

		@Override
		public void onNextStep(String uri, String value, boolean reactivate) {
			reported = value;
		}

		@Override
		public void onRegisterStep(String uri, String first, String second) {
			reported = first + "/" + second;
		}

		@Override
		public void onRegisterStep(String uri, Editable code) {
		}

		@Override
		public void onNextStep(String uri, String code) {
			reported = code;
		}

		@Override
		public void onRegisterComplete(String uri, String email, String password) {
			reported = email + "/" + password;
		}
	}
}
