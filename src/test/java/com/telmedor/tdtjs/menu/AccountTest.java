/*
 * Covers the account screens: the sign-up form's checks and its success, log-in with good, empty
 * and wrong passwords, and log-out from the menu's user button. submit() fills fields by id in
 * order, clears the toast record and clicks, so the toast it returns comes from that click alone.
 * signUp and logIn wrap submit() for their two forms, and openMenu and start come from MenuTest.
 */
package com.telmedor.tdtjs.menu;

import static com.telmedor.tdtjs.menu.MenuTest.openMenu;
import static com.telmedor.tdtjs.menu.MenuTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telmedor.tdtjs.AppTestSupport;
import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.MainActivity;
import com.telmedor.tdtjs.activities.child.LoginActivity;
import com.telmedor.tdtjs.activities.child.SignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up with its checks, log in, a wrong password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

	/** Types the texts into the fields, taps the button and gives the toast it shows at once. */
	private static String submit(Activity a, int button, int[] ids, String... texts) {
		// Texts are matched to ids by position; passing fewer texts than ids throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < ids.length; i++)
			((EditText) a.findViewById(ids[i])).setText(texts[i]);
		// Without this reset, an earlier toast would be returned when the click shows none.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static String signUp(Activity a, String... texts) {
		return submit(a, R.id.buttonComplete, new int[] { R.id.editTextTel, R.id.editTextPassword,
				R.id.editTextPassword2 }, texts);
	}

	private static LoginActivity logIn(String... texts) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(a, R.id.buttonLogin, new int[] { R.id.editTextUserName, R.id.editTextPassword }, texts);
		return a;
	}

	@Test
	public void signUpChecksFormThenLogsInAndHidesMenu() {
		ActivityController<MainActivity> main = openMenu();
		main.get().findViewById(R.id.imageButtonUser).performClick();
		LoginActivity login = start(main.get(), LoginActivity.class);
		login.findViewById(R.id.textViewSignup).performClick();
		SignUpActivity a = start(login, SignUpActivity.class);

		// Each bad form gets its own message and nothing is sent. The cases are a 10-digit number,
		// an empty password, a 7-character password, and a repeat that differs only in case; 11
		// digits and 8 characters pass.
		assertEquals("请输入正确的手机号", signUp(a, "1390000000", "abcd1234", "abcd1234"));
		assertEquals("请输入登录密码", signUp(a, "13900000000", "", ""));
		assertEquals("请输入超过8位的登录密码", signUp(a, "13900000000", "abcd123", "abcd123"));
		assertEquals("两次输入的密码不一致", signUp(a, "13900000000", "abcd1234", "Abcd1234"));
		assertTrue(ws.received("/s/users/signup").isEmpty());

		// The valid form is posted with the number. The test then waits for user id "2", checks
		// the stored token, and hands the isLogin intent back to the main screen, whose menu must
		// then close.
		signUp(a, "13900000000", "abcd1234", "abcd1234");
		assertTrue(received("/s/users/signup").contains("\"tel\":\"13900000000\""));
		waitFor(() -> "2".equals(g.USERID));
		assertEquals("13900000000", g.getStorageUserToken());
		Intent toMain = shadowOf(a).getNextStartedActivity();
		assertTrue(toMain.getBooleanExtra("isLogin", false));
		main.newIntent(toMain);
		waitFor(() -> main.get().findViewById(R.id.imageButtonUser) == null);
		// the POI panel outlives the menu (BaseActivity.hideMenu): closing a search still works
		main.get().findViewById(R.id.imageButtonSrchClose).performClick();
	}

	@Test
	public void logInWithStoredAccount() {
		// A stored account gives user id "1" and the number as token, and the next screen is
		// started with isLogin set.
		LoginActivity a = logIn("13800000000", "tdtjs2024");
		waitFor(() -> "1".equals(g.USERID));
		assertEquals("13800000000", g.getStorageUserToken());
		assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("isLogin", false));
	}

	@Test
	public void wrongPasswordOrEmptyFieldGetsNoId() {
		// An empty password is refused at once. A wrong one waits for the failure toast, after
		// which user id and token are both empty and nothing has been started.
		logIn("13800000000", "");
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		LoginActivity a = logIn("13800000000", "wrong-pass");
		waitFor(() -> "登录失败，用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", g.USERID + g.getStorageUserToken());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void logoutDialogClearsUserAndOpensLogin() {
		// With a token stored, the menu shows it. The first dialog button leaves the token in
		// place; the button labelled 确定 clears it, opens log-in and closes the menu.
		g.storageUserToken("13800000000");
		MainActivity act = openMenu().get();
		assertEquals("13800000000", ((TextView) act.findViewById(R.id.textView1)).getText().toString());
		act.findViewById(R.id.imageButtonUser).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_post).performClick();
		assertEquals("13800000000", g.getStorageUserToken());
		act.findViewById(R.id.imageButtonUser).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定", ((TextView) d.findViewById(R.id.dialog_nega)).getText().toString());
		d.findViewById(R.id.dialog_nega).performClick();
		assertEquals("", g.getStorageUserToken());
		start(act, LoginActivity.class);
		waitFor(() -> act.findViewById(R.id.imageButtonUser) == null);
	}
}
