/*
 * Builds a configurable, full-screen dialog from plain field values. Content comes from the
 * constructors, setCustomDialogFields and setLinktext, and click handlers come from the three
 * listener setters. onCreateDialog makes a Dialog and passes it to setupDialog, which inflates the
 * layout, runs setDialogView to bind views, attach clicks and apply fonts, then runs
 * setCustomDialog to hide every view and re-show only those whose field is non-null. Content
 * fields are read only when setCustomDialog runs, so they must be set before the dialog is built.
 * Listeners are read at click time, and each callback receives the fragment stored in onCreate.
 */
package com.selnonia.generic.myaccountuilibrary.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.selnonia.generic.myaccountuilibrary.R;

/**
 * This is used for Showing Custom Dialog with some confifgurable items
 */
public class CustomDialogFragment extends DialogFragment {
	/**
	 * The dialog that every view lookup uses. It is set in onCreateDialog or by setupDialog when a
	 * caller passes its own Dialog.
	 */
	Dialog dialog;
	/**
	 * Holds this fragment once onCreate has run, and is passed to each listener callback. It is
	 * null if a click somehow arrives before onCreate.
	 */
	private DialogFragment dialogFragment;
	public final String TAG = "com.selnonia.generic.myaccountlibrary.CustomDialog";
	private final String SIMPLETAG = getClass().getSimpleName();

	private String title;
	private String bodyTop;
	private String bodyBottom;
	private String editTextHint;
	private String editTextInitial;
	private String editTextType;
	private String bodyMiddle;
	private String bodyTitle2;
	private String editText2Hint;
	private String editText2Initial;
	private String editText2Type;
	private String leftNegativeButton;
	private String rightPositiveButton;
	private String bodyBottomLinkLeft;
	private String bodyBottomLinkRight;
	private String textLink;
	private boolean password;
	private boolean password2;

	private Drawable imgTop;
	private Drawable imgBottom;
	private String imgTopTitle;
	private String imgBottomTitle;

	private Typeface Bold;
	private Typeface Medium;
	private Typeface Regular;

	private CustomDialogFragmentListener listener;
	private CustomDialogFragmentListener linkListener;
	private CustomDialogTextLinkLisetner textLinkLisetner;

	private TextViewCustomFont dialogTitle;
	private TextViewCustomFont dialogBodyTop;
	private TextViewCustomFont dialogBodyBottom;
	private TextViewCustomFont dialogBodyTitle2;
	private TextViewCustomFont dialogBottomLinkLeft;
	private TextViewCustomFont dialogBottomLinkRight;
	private TextViewCustomFont dialogBodyMiddle;
	private TextViewCustomFont dialogImgTopTitle;
	private TextViewCustomFont dialogImgBottomTitle;
	private EditTextCustomFont dialogEditText;
	private EditTextCustomFont dialogEditText2;
	private ButtonCustomFont dialogLeftButton;
	private ButtonCustomFont dialogRightButton;
	private TextViewCustomFont dialog_custom_text_link;
	private ImageView dialogImgTop;
	private ImageView dialogImgBottom;

	/**
	 * Accepted values for editTextType and editText2Type. They are compared with equals in
	 * setCustomDialog; any other value, or null, leaves the field's default input type.
	 */
	public static final String PHONE_NUMBER = "PHONE_NUMBER";
	public static final String NUMBER_4_DIG = "NUMBER_4_DIG";
	public static final String NUMBER_5_DIG = "NUMBER_5DIG";
	public static final String ALPHA_NUMBER = "ALPHA_NUMBER";

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured here so that the anonymous click handlers in setDialogView can hand the
		// fragment to listeners.
		dialogFragment = this;
	}

	public CustomDialogFragment() {
	}

	/**
	 * Leaves imgTop, imgBottom and their titles null, so setCustomDialog keeps all four image
	 * views hidden.
	 */
	public CustomDialogFragment(String title, String bodyTop, String bodyBottom, boolean password, String editTextHint, String editTextInitial, String editTextType, String bodyMiddle,
			String bodyTitle2, boolean password2, String editText2Hint, String editText2Initial, String editText2Type, String leftNegativeButton, String rightPositiveButton,
			String bodyBottomLinkLeft, String bodyBottomLinkRight) {
		this.title = title;
		this.bodyTop = bodyTop;
		this.bodyBottom = bodyBottom;
		this.editTextHint = editTextHint;
		this.editTextInitial = editTextInitial;
		this.editTextType = editTextType;
		this.bodyMiddle = bodyMiddle;
		this.bodyTitle2 = bodyTitle2;
		this.editText2Hint = editText2Hint;
		this.editText2Initial = editText2Initial;
		this.editText2Type = editText2Type;
		this.leftNegativeButton = leftNegativeButton;
		this.rightPositiveButton = rightPositiveButton;
		this.bodyBottomLinkLeft = bodyBottomLinkLeft;
		this.bodyBottomLinkRight = bodyBottomLinkRight;
		this.password = password;
		this.password2 = password2;
	}

	/**
	 * Same as the shorter constructor, plus the two images and their captions. Any of these left
	 * null keeps its view hidden.
	 */
	public CustomDialogFragment(String title, String bodyTop, String bodyBottom, boolean password, String editTextHint, String editTextInitial, String editTextType, String bodyMiddle,
			String bodyTitle2, boolean password2, String editText2Hint, String editText2Initial, String editText2Type, String leftNegativeButton, String rightPositiveButton,
			String bodyBottomLinkLeft, String bodyBottomLinkRight, Drawable imgTop, Drawable imgBottom, String imgTopTitle, String imgBottomTitle) {
		this.title = title;
		this.bodyTop = bodyTop;
		this.bodyBottom = bodyBottom;
		this.editTextHint = editTextHint;
		this.editTextInitial = editTextInitial;
		this.editTextType = editTextType;
		this.bodyMiddle = bodyMiddle;
		this.bodyTitle2 = bodyTitle2;
		this.editText2Hint = editText2Hint;
		this.editText2Initial = editText2Initial;
		this.editText2Type = editText2Type;
		this.leftNegativeButton = leftNegativeButton;
		this.rightPositiveButton = rightPositiveButton;
		this.bodyBottomLinkLeft = bodyBottomLinkLeft;
		this.bodyBottomLinkRight = bodyBottomLinkRight;
		this.password = password;
		this.password2 = password2;
		this.imgTop = imgTop;
		this.imgBottom = imgBottom;
		this.imgTopTitle = imgTopTitle;
		this.imgBottomTitle = imgBottomTitle;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The dialog is built on the hosting activity, so the fragment must be attached when this
		// runs.
		dialog = new Dialog(getActivity());

		// Hide the notification bar
		setupDialog(dialog);
		return dialog;
	}

	/**
	 * Sets the same fields as the shorter constructor. Images, image titles and link text are left
	 * as they were. Views change only when setCustomDialog runs next.
	 */
	public void setCustomDialogFields(String title, String bodyTop, String bodyBottom, boolean password, String editTextHint, String editTextInitial, String editTextType, String bodyMiddle,
			String bodyTitle2, boolean password2, String editText2Hint, String editText2Initial, String editText2Type, String leftNegativeButton, String rightPositiveButton,
			String bodyBottomLinkLeft, String bodyBottomLinkRight) {
		this.title = title;
		this.bodyTop = bodyTop;
		this.bodyBottom = bodyBottom;
		this.editTextHint = editTextHint;
		this.editTextInitial = editTextInitial;
		this.editTextType = editTextType;
		this.bodyMiddle = bodyMiddle;
		this.bodyTitle2 = bodyTitle2;
		this.editText2Hint = editText2Hint;
		this.editText2Initial = editText2Initial;
		this.editText2Type = editText2Type;
		this.leftNegativeButton = leftNegativeButton;
		this.rightPositiveButton = rightPositiveButton;
		this.bodyBottomLinkLeft = bodyBottomLinkLeft;
		this.bodyBottomLinkRight = bodyBottomLinkRight;
		this.password = password;
		this.password2 = password2;
	}

	public void setupDialog(final Dialog dialog) {
		this.dialog = dialog;
		// requestFeature must come before setContentView, because Android refuses window features
		// once content has been added.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.custom_dialog_layout);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawableResource(R.color.customdialogbackground);

		// The order matters: setDialogView needs the layout set above for findViewById, and
		// setCustomDialog needs the view fields that setDialogView fills.
		setDialogView();
		setCustomDialog();
	}

	/**
	 * Returns the left bottom-link view so callers can change it directly. It is null until
	 * setDialogView has run.
	 */
	public TextViewCustomFont return_ForgotPassword() {
		return dialogBottomLinkLeft;
	}

	public void setDialogView() {
		dialogTitle = (TextViewCustomFont) dialog.findViewById(R.id.custom_dialog_title);
		dialogBodyTop = (TextViewCustomFont) dialog.findViewById(R.id.custom_dialog_body_top);
		dialogBodyBottom = (TextViewCustomFont) dialog.findViewById(R.id.custom_dialog_body_bottom);
		dialogImgTop = (ImageView) dialog.findViewById(R.id.custom_dialog_imgTop);
		dialogImgBottom = (ImageView) dialog.findViewById(R.id.custom_dialog_imgBottom);
		dialogImgTopTitle = (TextViewCustomFont) dialog.findViewById(R.id.custom_dialog_imgTop_title);
		dialogImgBottomTitle = (TextViewCustomFont) dialog.findViewById(R.id.custom_dialog_imgBottom_title);
		dialogBodyTitle2 = (TextViewCustomFont) dialog.findViewById(R.id.custom_dialog_body_et2title);
		dialogBodyMiddle = (TextViewCustomFont) dialog.findViewById(R.id.custom_dialog_body_middle);
		dialogEditText = (EditTextCustomFont) dialog.findViewById(R.id.custom_dialog_body_et);
		dialogEditText2 = (EditTextCustomFont) dialog.findViewById(R.id.custom_dialog_body_et2);
		dialogLeftButton = (ButtonCustomFont) dialog.findViewById(R.id.custom_dialog_body_btn_left);
		dialogRightButton = (ButtonCustomFont) dialog.findViewById(R.id.custom_dialog_body_btn_right);
		dialogBottomLinkLeft = (TextViewCustomFont) dialog.findViewById(R.id.custom_dialog_body_bottom_link_left);
		// The underline flag is ORed in so the view's other paint flags stay set.
		dialogBottomLinkLeft.setPaintFlags(dialogBottomLinkLeft.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		dialogBottomLinkRight = (TextViewCustomFont) dialog.findViewById(R.id.custom_dialog_body_bottom_link_right);
		dialogBottomLinkRight.setPaintFlags(dialogBottomLinkRight.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// This input type is replaced later in setCustomDialog when editTextType matches one of
		// the four type constants.
		dialogEditText.setInputType(524288); // set auto correction to off
		dialogEditText2.setInputType(524288); // set auto correction to off

		dialogLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons report to listener; the bottom links below report to linkListener
				// through the same interface.
				listener.onDialogLeftNegativeClick(dialogFragment);
			}
		});

		dialogRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDialogRightPositiveClick(dialogFragment);
			}
		});

		dialogBottomLinkLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				linkListener.onDialogLeftNegativeClick(dialogFragment);
			}
		});

		dialogBottomLinkRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				linkListener.onDialogRightPositiveClick(dialogFragment);
			}
		});

		dialog_custom_text_link = (TextViewCustomFont) dialog.findViewById(R.id.custom_text_link);
		dialog_custom_text_link.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				textLinkLisetner.onClickTextLink(dialogFragment);
			}
		});

		// The font file names come from string resources and are loaded from the app's assets each
		// time setDialogView runs.
		Bold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), getResources().getString(R.string.customdialog_bold_font));
		Medium = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), getResources().getString(R.string.customdialog_medium_font));
		Regular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), getResources().getString(R.string.customdialog_regular_font));

		dialogTitle.setTypeface(Bold);
		dialogBodyTop.setTypeface(Medium);
		dialogBodyMiddle.setTypeface(Medium);
		dialogBodyTitle2.setTypeface(Medium);
		dialogBodyBottom.setTypeface(Medium);
		dialogImgTopTitle.setTypeface(Medium);
		dialogImgBottomTitle.setTypeface(Medium);
		dialogEditText.setTypeface(Medium);
		dialogEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.customdialogtextcolor));
		dialogEditText2.setTypeface(Medium);
		dialogEditText2.setTextColor(ContextCompat.getColor(getContext(), R.color.customdialogtextcolor));
		dialogLeftButton.setTypeface(Regular);
		dialogRightButton.setTypeface(Regular);
		dialogBottomLinkLeft.setTypeface(Medium);
		dialogBottomLinkRight.setTypeface(Medium);
	}

	@Override
	public void onDestroyView() {
		// Dismisses the dialog before the view is torn down, but only if it is still showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroyView();
	}
	public void setCustomDialog(){
		// Every view is hidden first, so a field left null keeps its view out of the layout. The
		// text link is not in this list because the branch below sets its visibility either way.
		dialogTitle.setVisibility(View.GONE);
		dialogBodyTop.setVisibility(View.GONE);
		dialogBodyMiddle.setVisibility(View.GONE);
		dialogBodyTitle2.setVisibility(View.GONE);
		dialogBodyBottom.setVisibility(View.GONE);
		dialogImgTopTitle.setVisibility(View.GONE);
		dialogImgBottomTitle.setVisibility(View.GONE);
		dialogEditText.setVisibility(View.GONE);
		dialogEditText2.setVisibility(View.GONE);
		dialogLeftButton.setVisibility(View.GONE);
		dialogRightButton.setVisibility(View.GONE);
		dialogBottomLinkLeft.setVisibility(View.GONE);
		dialogBottomLinkRight.setVisibility(View.GONE);
		dialogImgTop.setVisibility(View.GONE);
		dialogImgBottom.setVisibility(View.GONE);
		// validation for text link
		// this text link description required
		if (getLinktext() == null) {
			dialog_custom_text_link.setVisibility(View.GONE);
		} else {
			dialog_custom_text_link.setVisibility(View.VISIBLE);
			// display test link with underline.
			String htmlString = "<u>" + getLinktext() + "</u>";
			dialog_custom_text_link.setText(Html.fromHtml(htmlString));
		}
		if (title != null) {
			dialogTitle.setVisibility(View.VISIBLE);
			dialogTitle.setText(title);
		}
		if (bodyTop != null) {
			dialogBodyTop.setVisibility(View.VISIBLE);
			// Only bodyTop is passed through Html.fromHtml; the other texts are set as plain
			// strings.
			dialogBodyTop.setText(Html.fromHtml(bodyTop));
		}
		if (bodyMiddle != null) {
			dialogBodyMiddle.setVisibility(View.VISIBLE);
			dialogBodyMiddle.setText(bodyMiddle);
		}
		if (bodyTitle2 != null) {
			dialogBodyTitle2.setVisibility(View.VISIBLE);
			dialogBodyTitle2.setText(bodyTitle2);
		}
		if (imgTop != null) {
			dialogImgTop.setVisibility(View.VISIBLE);
			dialogImgTop.setImageDrawable(imgTop);
		}
		if (imgBottom != null) {
			dialogImgBottom.setVisibility(View.VISIBLE);
			dialogImgBottom.setImageDrawable(imgBottom);
		}
		if (bodyBottom != null) {
			dialogBodyBottom.setVisibility(View.VISIBLE);
			dialogBodyBottom.setText(bodyBottom);
		}
		if (imgTopTitle != null) {
			dialogImgTopTitle.setVisibility(View.VISIBLE);
			dialogImgTopTitle.setText(imgTopTitle);
		}
		if (imgBottomTitle != null) {
			dialogImgBottomTitle.setVisibility(View.VISIBLE);
			dialogImgBottomTitle.setText(imgBottomTitle);
		}
		// The edit text appears only when a hint is given. Without a hint, its initial text and
		// password flag are not applied, although its type is still set further down.
		if (editTextHint != null) {
			dialogEditText.setVisibility(View.VISIBLE);
			dialogEditText.setHint(editTextHint);
			if (editTextInitial != null) {
				dialogEditText.setText(editTextInitial);
			}
			if (password) {
				dialogEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		}

		if (editText2Hint != null) {
			dialogEditText2.setVisibility(View.VISIBLE);
			dialogEditText2.setHint(editText2Hint);
			if (editText2Initial != null) {
				dialogEditText2.setText(editText2Initial);
			}
			if (password2) {
				dialogEditText2.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		}

		// A lone left button is centred. When both buttons exist, each shrinks its own long label.
		if (leftNegativeButton != null) {
			if (rightPositiveButton == null) {
				dialogLeftButton.setVisibility(View.VISIBLE);
				dialogLeftButton.setText(leftNegativeButton);
				dialogLeftButton.setGravity(Gravity.CENTER);
			} else {
				dialogLeftButton.setVisibility(View.VISIBLE);
				dialogLeftButton.setText(leftNegativeButton);
				int len = leftNegativeButton.length();
				// The length checked is that of the left button's text, and the text size set is
				// the left button's. setTextSize takes sp, so labels over 15 chars drop to 12 sp.
				if (len > 15) {
					dialogLeftButton.setTextSize(12);
				}
			}
		}
		// For example, with both buttons set, a right label "Continue to payment" has 19
		// characters, which is over 15, so its text drops to 12 sp.
		if (rightPositiveButton != null) {
			if (leftNegativeButton == null) {
				dialogRightButton.setVisibility(View.VISIBLE);
				dialogRightButton.setText(rightPositiveButton);
				dialogRightButton.setGravity(Gravity.CENTER);
			} else {
				dialogRightButton.setVisibility(View.VISIBLE);
				dialogRightButton.setText(rightPositiveButton);
				int len = rightPositiveButton.length();
				if (len > 15) {
					dialogRightButton.setTextSize(12);
				}
			}
		}
			// The bottom links and both edit-text input types are applied whether or not a
			// right button is set.
			if (bodyBottomLinkLeft != null) {
				// A lone bottom link is left-aligned. When both exist, neither link's gravity is
				// changed.
				if (bodyBottomLinkRight == null) {
					dialogBottomLinkLeft.setVisibility(View.VISIBLE);
					dialogBottomLinkLeft.setText(bodyBottomLinkLeft);
					dialogBottomLinkLeft.setGravity(Gravity.LEFT);
				} else {
					dialogBottomLinkLeft.setVisibility(View.VISIBLE);
					dialogBottomLinkLeft.setText(bodyBottomLinkLeft);
				}
			}
			if (bodyBottomLinkRight != null) {
				if (bodyBottomLinkLeft == null) {
					dialogBottomLinkRight.setVisibility(View.VISIBLE);
					dialogBottomLinkRight.setText(bodyBottomLinkRight);
					dialogBottomLinkRight.setGravity(Gravity.LEFT);
				} else {
					dialogBottomLinkRight.setVisibility(View.VISIBLE);
					dialogBottomLinkRight.setText(bodyBottomLinkRight);
				}
			}

			// The four constants are distinct strings, so at most one branch matches for each edit
			// text, and each edit text is checked independently.
			if (editTextType != null && editTextType.equals(PHONE_NUMBER)) {
				setPhoneNumberType(dialogEditText);
			}

			if (editTextType != null && editTextType.equals(NUMBER_4_DIG)) {
				setNumber4Type(dialogEditText);
			}

			if (editTextType != null && editTextType.equals(NUMBER_5_DIG)) {
				setNumber5Type(dialogEditText);
			}

			if (editTextType != null && editTextType.equals(ALPHA_NUMBER)) {
				setAlphaNumberType(dialogEditText);
			}

			if (editText2Type != null && editText2Type.equals(PHONE_NUMBER)) {
				setPhoneNumberType(dialogEditText2);
			}

			if (editText2Type != null && editText2Type.equals(NUMBER_4_DIG)) {
				setNumber4Type(dialogEditText2);
			}

			if (editText2Type != null && editText2Type.equals(NUMBER_5_DIG)) {
				setNumber5Type(dialogEditText2);
			}

			if (editText2Type != null && editText2Type.equals(ALPHA_NUMBER)) {
				setAlphaNumberType(dialogEditText2);
			}

	}

	/**
	 * Formats digits as "(xxx)xxx-xxxx" while the user types. Typing 5 gives "(5". Reaching
	 * "(5551" (length 5) inserts ")" to give "(555)1". Reaching "(555)1234" (length 9) inserts "-"
	 * to give "(555)123-4". The setText calls re-enter the watcher at lengths 2, 6 and 10, where
	 * nothing fires. The cursor is moved to the end after each insertion.
	 */
	protected void setPhoneNumberType(final EditText et_min) {
		et_min.setImeOptions(EditorInfo.IME_ACTION_DONE);
		et_min.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_min.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Thirteen is exactly the length of a full "(555)123-4567". The filter is set
				// again on every change and replaces any other filters on the view.
				int maxLength = 13;
				et_min.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
				String curr_min = et_min.getText().toString();
				int curr_length = et_min.getText().length();
				if (curr_length == 1 && curr_min.charAt(0) != '(') {
					curr_min = "(" + curr_min;
					et_min.setText(curr_min);
					et_min.setSelection(et_min.getText().length());
				}
				if (curr_length == 5 && curr_min.charAt(4) != ')') {
					curr_min = curr_min.substring(0, 4) + ")" + curr_min.substring(4);
					et_min.setText(curr_min);
					et_min.setSelection(et_min.getText().length());
				}
				if (curr_length == 9 && curr_min.charAt(8) != '-') {
					curr_min = curr_min.substring(0, 8) + "-" + curr_min.substring(8);
					et_min.setText(curr_min);
					et_min.setSelection(et_min.getText().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * setFilters replaces any earlier filters, leaving only a four-character limit on a numeric
	 * keypad.
	 */
	protected void setNumber4Type(final EditText et_number) {
		et_number.setImeOptions(EditorInfo.IME_ACTION_DONE);
		et_number.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] filter = new InputFilter[1];
		filter[0] = new InputFilter.LengthFilter(4);
		et_number.setFilters(filter);
	}

	protected void setNumber5Type(final EditText et_number) {
		et_number.setImeOptions(EditorInfo.IME_ACTION_DONE);
		et_number.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] filter = new InputFilter[1];
		filter[0] = new InputFilter.LengthFilter(5);
		et_number.setFilters(filter);
	}

	/**
	 * Accepts any text up to 15 characters; the name aside, the input class is general text and no
	 * characters are filtered.
	 */
	protected void setAlphaNumberType(final EditText et_number) {
		et_number.setImeOptions(EditorInfo.IME_ACTION_DONE);
		et_number.setInputType(InputType.TYPE_CLASS_TEXT);
		InputFilter[] filter = new InputFilter[1];
		filter[0] = new InputFilter.LengthFilter(15);
		et_number.setFilters(filter);
	}

	/**
	 * Shared by the two buttons and the two bottom links. The left view calls the negative method
	 * and the right view calls the positive one.
	 */
	public interface CustomDialogFragmentListener {
		public void onDialogLeftNegativeClick(DialogFragment dialog);
		public void onDialogRightPositiveClick(DialogFragment dialog);
	}

	public void setCustomDialogFragmentListener(CustomDialogFragmentListener listener) {
		this.listener = listener;
	}

	public void setCustomDialogFragmentBottomLinkListener(CustomDialogFragmentListener linkListener) {
		this.linkListener = linkListener;
	}

	public void setCustomDialogTextLinkList(CustomDialogTextLinkLisetner listener) {
		this.textLinkLisetner = listener;
	}

	/********************************* custom_text_Link ************************************************************************************************************* textLinkLisetner Listener **/
	public interface CustomDialogTextLinkLisetner {
		public void onClickTextLink(DialogFragment dialog);
	}

	/**
	 * A null value hides the underlined text link in setCustomDialog.
	 */
	public String getLinktext() {
		return textLink;
	}

	public void setLinktext(String linktext) {
		this.textLink = linktext;
	}

}
