package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selnonia.generic.myaccountcommonui.MyApplication;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.OauthConstants;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseSecurityQuestionList;
import com.selnonia.generic.myaccountlibrary.restpojos.ResponseStatus;
import com.selnonia.generic.myaccountlibrary.restrequest.CreateAccountRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.OauthTokenRequest;
import com.selnonia.generic.myaccountlibrary.restrequest.SecurityQuestionsRequest;
import com.selnonia.generic.myaccountuilibrary.ui.CustomProgressDialog;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;

/**
 * Creates an account for the phone in the "Details Bundle" extra (Min, and from the purchase path
 * accountID, Esn, Sim, Zipcode): e-mail and password, and a security question and PIN when the
 * bundle asks for them ("securityQuestionCheck"/"securityPinCheck" = "true"). The new account is
 * then signed in; with "Retrun_result" the caller gets result 81, otherwise Home opens.
 */
public class CreateNewAccountActivity extends BaseUIActivity {

    private Bundle details;
    private EditText emailEdit, passwordEdit, confirmEdit, answerEdit, pinEdit;
    private Spinner questionSpinner;
    private ResponseSecurityQuestionList.SecurityQuestionList securityQuestionList;
    private CustomProgressDialog progress;
    private String email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_account);
        context = this;
        details = getIntent().getBundleExtra("Details Bundle");
        if (details == null) {
            details = new Bundle();
        }
        String title = getIntent().getStringExtra("Title");
        setActionBarToolBar(title != null ? title : getResources().getString(R.string.create_account_title));

        emailEdit = (EditText) findViewById(R.id.create_account_email);
        passwordEdit = (EditText) findViewById(R.id.create_account_password);
        confirmEdit = (EditText) findViewById(R.id.create_account_confirm_password);
        questionSpinner = (Spinner) findViewById(R.id.create_account_security_question);
        answerEdit = (EditText) findViewById(R.id.create_account_security_answer);
        pinEdit = (EditText) findViewById(R.id.create_account_security_pin);
        progress = new CustomProgressDialog(this, false);

        if ("true".equals(details.getString("securityQuestionCheck"))) {
            progress.startCustomProgressDialog();
            MyApplication.getInstance().getSpiceManager().execute(new SecurityQuestionsRequest(), new SecurityQuestionsListener());
        } else {
            findViewById(R.id.create_account_security_question_layout).setVisibility(View.GONE);
        }
        if (!"true".equals(details.getString("securityPinCheck"))) {
            pinEdit.setVisibility(View.GONE);
        }

        Button submit = (Button) findViewById(R.id.create_account_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        email = emailEdit.getText().toString().trim();
        password = passwordEdit.getText().toString();
        String questionId = null;
        String answer = null;
        if (securityQuestionList != null) {
            questionId = securityQuestionList.getSecurityQuestions().get(questionSpinner.getSelectedItemPosition()).getSecurityQuestionId();
            answer = answerEdit.getText().toString().trim();
        }
        String pin = pinEdit.getVisibility() == View.VISIBLE ? pinEdit.getText().toString().trim() : null;

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            CustomToast.toastNow(this, getResources().getString(R.string.create_account_invalid_email), true);
        } else if (password.isEmpty() || !password.equals(confirmEdit.getText().toString())) {
            CustomToast.toastNow(this, getResources().getString(R.string.create_account_password_mismatch), true);
        } else if ((answer != null && answer.isEmpty()) || (pin != null && pin.isEmpty())) {
            CustomToast.toastNow(this, getResources().getString(R.string.create_account_missing_fields), true);
        } else {
            String accountId = details.containsKey("accountID") ? String.valueOf(details.getInt("accountID")) : null;
            CreateAccountRequest request = new CreateAccountRequest(email, password, questionId, answer, pin,
                    details.getString("Min"), details.getString("Esn"), details.getString("Sim"), details.getString("Zipcode"), accountId);
            request.setPriority(50);
            request.setRetryPolicy(null);
            progress.startCustomProgressDialog();
            MyApplication.getInstance().getSpiceManager().execute(request, new CreateAccountListener());
        }
    }

    /** The reply as a JSON tree, or null when it cannot be read. */
    private static JsonNode readReply(String result) {
        try {
            return new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readTree(result);
        } catch (Exception e) {
            return null;
        }
    }

    private class SecurityQuestionsListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            progress.stopCustomProgressDialog();
            requestFailureExceptionCheck(spiceException);
        }

        @Override
        public void onRequestSuccess(String result) {
            progress.stopCustomProgressDialog();
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                ResponseSecurityQuestionList response = mapper.readValue(result, ResponseSecurityQuestionList.class);
                if (!response.getCommon().getResponseType().equals(ResponseStatus.SUCCESS)) {
                    doNothingErrorDialog(Integer.parseInt(response.getCommon().getResponseCode()), response.getCommon().getResponseDescription());
                    return;
                }
                response.validateSecurityQuestionsList();
                securityQuestionList = response.getResponse();
                String[] questions = new String[securityQuestionList.getSecurityQuestions().size()];
                for (int i = 0; i < questions.length; i++) {
                    questions[i] = securityQuestionList.getSecurityQuestions().get(i).getSecurityQuestionText();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(CreateNewAccountActivity.this, android.R.layout.simple_spinner_item, questions);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                questionSpinner.setAdapter(adapter);
            } catch (Exception e) {
                tfLogger.add(getClass().toString(), "SecurityQuestionsListener", e.toString());
                doNothingErrorDialog(90014);
            }
        }
    }

    private class CreateAccountListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            progress.stopCustomProgressDialog();
            requestFailureExceptionCheck(spiceException);
        }

        @Override
        public void onRequestSuccess(String result) {
            JsonNode reply = readReply(result);
            if (reply == null || !reply.has("common")) {
                progress.stopCustomProgressDialog();
                doNothingErrorDialog(90014);
            } else if (!ResponseStatus.SUCCESS.equals(reply.path("common").path("responseType").asText())) {
                progress.stopCustomProgressDialog();
                doNothingErrorDialog(reply.path("common").path("responseCode").asInt(90014),
                        reply.path("common").path("responseDescription").asText(null));
            } else {
                GlobalOauthValues.setAccountId(reply.path("response").path("accountId").asText());
                OauthTokenRequest login = new OauthTokenRequest(email, password, OauthConstants.RO_TOKEN);
                login.setPriority(50);
                login.setRetryPolicy(null);
                MyApplication.getInstance().getSpiceManager().execute(login, new LoginListener());
            }
        }
    }

    private class LoginListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            progress.stopCustomProgressDialog();
            requestFailureExceptionCheck(spiceException);
        }

        @Override
        public void onRequestSuccess(String result) {
            progress.stopCustomProgressDialog();
            JsonNode reply = readReply(result);
            if (reply == null) {
                doNothingErrorDialog(90014);
                return;
            }
            if (reply.has("error")) {
                doNothingErrorDialog(90014, reply.path("error_description").asText(null));
                return;
            }
            if (reply.has("common") && !ResponseStatus.SUCCESS.equals(reply.path("common").path("responseType").asText())) {
                doNothingErrorDialog(reply.path("common").path("responseCode").asInt(90014),
                        reply.path("common").path("responseDescription").asText(null));
                return;
            }
            CustomToast.toastNow(CreateNewAccountActivity.this, getResources().getString(R.string.create_account_done), false);
            if (getIntent().getBooleanExtra("Retrun_result", false)) {
                setResult(81, null);
            } else {
                Intent home = new Intent(CreateNewAccountActivity.this, HomeActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
            }
            finish();
        }
    }
}
