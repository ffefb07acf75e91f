/*
 * Drives the login, register and change-password pages through their views and reads the error
 * each field's EditText shows after the submit button is tapped. Each test starts the app, waits
 * for the login page, then swaps in the page under test. As the login test shows, a later field's
 * error stays null when an earlier field fails, so the checks stop at the first bad field.
 */
package com.evlanix.shaiwei.gui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evlanix.android.gui.page.ActivityPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.shaiwei.AppTestCase;
import com.evlanix.shaiwei.R;

import org.junit.Test;

/** The account pages check their fields in order and send nothing until all pass. */
public class AccountChecksTest extends AppTestCase {
	/**
	 * For a LoginPage, the view of the launched page is returned and the given instance is used
	 * only for its type. Any other page is set in place, and the main looper is idled so that its
	 * view exists.
	 */
	private View show(ActivityPage page) {
		launch();
		idleUntil("the login page", () -> page() instanceof LoginPage);
		if (!(page instanceof LoginPage)) {
			PageActivity.setPage(page, true);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return page().getView();
	}

	private static CharSequence error(View root, int id) {
		return ((EditText) root.findViewById(id)).getError();
	}

	@Test
	public void loginChecksThePhoneThenAPasswordOfSix() {
		View login = show(new LoginPage());
		type(login, R.id.account_name_editor, "1391234567");
		type(login, R.id.password_editor, "12345");
		click(login, R.id.sign_in_button);
		// The phone has only ten digits, so its error shows, and the password is not checked even
		// though it is also too short.
		assertEquals("请输入11位手机号", String.valueOf(error(login, R.id.account_name_editor)));
		assertNull(error(login, R.id.password_editor));

		type(login, R.id.account_name_editor, "13912345678");
		click(login, R.id.sign_in_button);
		assertNull(error(login, R.id.account_name_editor));
		assertEquals("密码至少6位", String.valueOf(error(login, R.id.password_editor)));
	}

	@Test
	public void registerChecksThePhoneAndACodeOfSix() {
		View register = show(new RegisterPage());
		type(register, R.id.account_name_editor, "1391234567");
		// Asking for a code checks only the phone number.
		click(register, R.id.get_auth_code_botton);
		assertEquals("手机号无效", String.valueOf(error(register, R.id.account_name_editor)));

		type(register, R.id.account_name_editor, "13912345678");
		type(register, R.id.auth_code_editor, "12345");
		type(register, R.id.password_editor, "123456");
		click(register, R.id.sign_in_button);
		// The phone now passes, and the five-character code is rejected.
		assertEquals("至少6个字符", String.valueOf(error(register, R.id.auth_code_editor)));
	}

	@Test
	public void aNewPasswordNeedsSixCharactersAndTheSameConfirmation() {
		View modify = show(new ModifyPasswordPage());
		type(modify, R.id.oldPasswd, "12345");
		click(modify, R.id.confrimBtn);
		assertEquals("密码至少6位", String.valueOf(error(modify, R.id.oldPasswd)));

		type(modify, R.id.oldPasswd, "123456");
		type(modify, R.id.newPasswd, "abcde");
		click(modify, R.id.confrimBtn);
		assertEquals("密码至少6位", String.valueOf(error(modify, R.id.newPasswd)));

		type(modify, R.id.newPasswd, "abcdef");
		// The two entries differ only in the case of their last letter, and that is enough for the
		// match to fail.
		type(modify, R.id.confirmNewPasswd, "abcdeF");
		click(modify, R.id.confrimBtn);
		assertEquals("两次输入的新密码不一致", String.valueOf(error(modify, R.id.confirmNewPasswd)));
	}
}
