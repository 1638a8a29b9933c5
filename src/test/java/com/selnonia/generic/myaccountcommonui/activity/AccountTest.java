package com.selnonia.generic.myaccountcommonui.activity;

import static com.selnonia.generic.myaccountcommonui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in and the account's own screens, from the login screen and the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void launcherSignsInAndGoesHome() {
        LoginPopupActivity login = startNext(launchHome().get(), LoginPopupActivity.class);
        typeLogin(login, USER, PASSWORD);
        waitFor(login::isFinishing);
        assertTrue(GlobalOauthValues.isLoggedIn());
        assertEquals("100200300", GlobalOauthValues.getAccountId());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheError() {
        LoginPopupActivity login = openLogin();
        typeLogin(login, USER, "Cloudy#2024");
        waitFor(() -> !dialogTexts().isEmpty());
        assertTrue(dialogTexts().toString(), dialogTexts().contains("The e-mail address or password is not correct."));
        assertFalse(GlobalOauthValues.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void passwordResetByEmail() {
        LoginPopupActivity login = openLogin();
        login.findViewById(R.id.et_forgot_password).performClick();
        PasswordResetActivity reset = startNext(login, PasswordResetActivity.class);
        ((EditText) reset.findViewById(R.id.et_password_reset_email)).setText(USER);
        reset.findViewById(R.id.password_reset_send_btn).performClick();
        waitForDialog(reset.getString(R.string.password_reset_dialog_body));
    }

    @Test
    public void userNameRecoveryByPhoneNumber() {
        AccountRecoveryNumberActivity number = recoveryFor("(305)555-0101");
        AccountRecoverySecurityQuestionActivity question = startNext(number, AccountRecoverySecurityQuestionActivity.class);
        ((EditText) question.findViewById(R.id.et_acc_validation_security_pin)).setText("4321");
        question.findViewById(R.id.acc_validation_btn).performClick();
        // the account's e-mail is the user name shown
        waitForDialog(USER);
    }

    /** A line whose account has no login yet is checked by the texted code: a wrong code shows the error, the right one leads to account creation for that account. */
    @Test
    public void userNameRecoveryByCode() {
        AccountRecoveryNumberActivity number = recoveryFor("(305)555-0180");
        AccountRecoveryVerificationCodeActivity code = startNext(number, AccountRecoveryVerificationCodeActivity.class);
        ((EditText) code.findViewById(R.id.et_forgotemail_verification)).setText("135791");
        code.findViewById(R.id.forgotemail_verification_continue_btn).performClick();
        waitForDialog("The verification code is not correct");
        ((EditText) code.findViewById(R.id.et_forgotemail_verification)).setText("246810");
        code.findViewById(R.id.forgotemail_verification_continue_btn).performClick();
        waitFor(() -> shadowOf(code).peekNextStartedActivity() != null);
        AccountRecoverySecurityQuestionActivity question = startNext(code, AccountRecoverySecurityQuestionActivity.class);
        ((EditText) question.findViewById(R.id.et_acc_validation_security_pin)).setText("6060");
        question.findViewById(R.id.acc_validation_btn).performClick();
        waitFor(() -> shadowOf(question).peekNextStartedActivity() != null);
        Intent create = shadowOf(question).getNextStartedActivity();
        assertEquals(CreateNewAccountActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(100200600, create.getBundleExtra("Details Bundle").getInt("accountID"));
    }

    /** From the login screen's "forgot user name?", the phone number sent and answered. */
    private static AccountRecoveryNumberActivity recoveryFor(String phoneNumber) {
        LoginPopupActivity login = openLogin();
        login.findViewById(R.id.et_forgot_email).performClick();
        AccountRecoveryNumberActivity number = startNext(login, AccountRecoveryNumberActivity.class);
        ((EditText) number.findViewById(R.id.et_email_reset)).setText(phoneNumber);
        number.findViewById(R.id.email_reset_send_btn).performClick();
        waitFor(() -> shadowOf(number).peekNextStartedActivity() != null);
        return number;
    }
}
