/*
 * Builds the expandable device-type list for activation, where each group is a header row with an
 * icon and a title, and every group expands to a single form child. Group titles come from string
 * resource ids in dataHeader and icons from listimage, both indexed by group position. Group 0
 * shows the brand name instead of its resource. The child form collects a SIM number for group 1
 * or an IMEI/MEID for any other group, and requires the terms checkbox. It then hands the input to
 * DeviceTypeActivity, which also supplies resources, the fragment manager, the window manager and
 * navigation.
 */
package com.selnonia.generic.myaccountcommonui.adapter;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.activation.DeviceTypeActivity;
import com.selnonia.generic.myaccountuilibrary.ui.CustomDialogFragment;
import com.selnonia.generic.myaccountuilibrary.ui.CustomToast;

import java.util.List;

/**
 * Adapter with one group per dataHeader entry and exactly one child per group, so child data is
 * simply the group's own entry.
 */
public class DeviceTypeActivityExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * String resource ids, one per group; they are compared against R.string constants below and
     * passed to setText(int).
     */
    private List<Integer> dataHeader;
    private Boolean groupPos = false;
    private DeviceTypeActivity activity;
    /**
     * Drawable ids parallel to dataHeader; it needs at least groupPosition + 1 entries for every
     * shown group, or the icon loops throw IndexOutOfBoundsException.
     */
    private List<Integer> listimage;
    private String brandName;


    public DeviceTypeActivityExpandableAdapter(Context context, List<Integer> dataHeader, List<Integer> listImage,
                                               DeviceTypeActivity activity, String brandName) {


        this.context = context;
        this.dataHeader = dataHeader;
        this.activity = activity;
        // The suffix is appended once here, so a brand "B" is stored as "B Phone" and every later
        // use (header title, child heading, SIM prompt) already includes it.
        this.brandName = brandName + " Phone";
        this.listimage = listImage;


    }

    @Override
    public int getGroupCount() {
        // Get header size
        return dataHeader.size();
    }

    /**
     * Every group expands to one form child regardless of position.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // return children count
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dataHeader.get(groupPosition);
    }

    /**
     * The single child has no data of its own, so it reuses the group's resource id.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Get child
        return dataHeader.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Always 0 here, since each group has only child 0; hasStableIds is false, so these ids are
     * not treated as stable identities.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Unboxes the stored Integer; a null entry in dataHeader would throw NullPointerException
        // here.
        int headerTitle = (int) getGroup(groupPosition);


        // Recycles the row view when the list supplies one and inflates a new header layout only
        // when none is given.
        if (convertView == null) {

            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.device_type_activity_header, null);
        }

        TextView txtListHeader = (TextView) convertView.findViewById(R.id.deviceTypeListHeader);
        ImageView imageHeader = (ImageView) convertView.findViewById(R.id.imageHeader);
        ImageView arrowDeviceType=convertView.findViewById(R.id.arrow_deviceType);

        // Both branches set an image because a recycled row keeps whatever arrow it showed for its
        // previous group.
        if(isExpanded) {
            arrowDeviceType.setImageResource(R.drawable.arrow_ic_down);
        }else {
            arrowDeviceType.setImageResource(R.drawable.arrow_ic_right);
        }

        // The last pass wins, so the header ends up showing listimage.get(groupPosition); for
        // group 2 it sets indices 0, 1, 2 and keeps index 2.
        for (int i=0;i<=groupPosition; i++) {
            int imgID = listimage.get(i);
            imageHeader.setImageResource(imgID);
        }

        // Position 0 uses the brand string, while other positions resolve their title through the
        // resource-id overload of setText.
        if(groupPosition == 0){
            txtListHeader.setText(brandName);
        } else {
            txtListHeader.setText(headerTitle);
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView_Child, ViewGroup parent) {


        // The child form is recycled the same way as the header row.
        if (convertView_Child == null) {

            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView_Child = infalInflater.inflate(R.layout.device_type_activity_child, null);
        }

        // Declared final so the click listeners created below capture this group's resource id and
        // position.
        final int headerTitle = (int) getGroup(groupPosition);
        final int headerID = groupPosition;
        TextView textDescription = convertView_Child.findViewById(R.id.text_description);
        TextView deviceTypeListItem = convertView_Child.findViewById(R.id.deviceTypeListItem);
        final EditText imeiMeid = convertView_Child.findViewById(R.id.imei_meid);
        final EditText enterSimNumber = convertView_Child.findViewById(R.id.enterSim_number);
        final Button continueBtn = convertView_Child.findViewById(R.id.continue_btn_deviceType);
        Button selectBtnDeviceType = convertView_Child.findViewById(R.id.select_btn_deviceType);
        TextView textForByopSelectButton = convertView_Child.findViewById(R.id.textfor_byopSelectButton);
        TextView brandPhone_description_one = convertView_Child.findViewById(R.id.brandPhone_description_one);
        TextView termsConditionsText = convertView_Child.findViewById(R.id.terms_conditions_text);
        ImageView imgActivationCard = convertView_Child.findViewById(R.id.img_deviceType_activationCard);
        TextView enterEsnDesc= convertView_Child.findViewById(R.id.enter_esn_desc);
        final CheckBox terms_conditions_ckbox = convertView_Child.findViewById(R.id.terms_conditions_ckbox);
        RelativeLayout layoutOrSeparator = convertView_Child.findViewById(R.id.layout_Orseparator);
        ImageView imgDeviceType = convertView_Child.findViewById(R.id.img_deviceType);
        ImageView helpSimCard = convertView_Child.findViewById(R.id.help_sim_card);

        // As in the header, the loop leaves the image at index groupPosition in place.
        for (int i=0;i<=groupPosition; i++) {
            int imgID = listimage.get(i);
            imgDeviceType.setImageResource(imgID);
        }


        helpSimCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // The four device types matched here get the MEID/no-keypad help text, and every
                // other type gets the IMEI help text; both dialogs use the same exit button and
                // image.
                if (headerTitle == R.string.mobile_HotSpot || headerTitle == R.string.car_Connection ||
                        headerTitle == R.string.home_Alert || headerTitle == R.string.home_Phone) {

                    CustomDialogFragment helpBox = new CustomDialogFragment(

                            activity.getResources().getString(R.string.help_find_mied), null,

                            activity.getResources().getString(R.string.help_deviceTypeNoKeypad), false, null, null, null, null, null, false, null, null, null, null,

                            activity.getResources().getString(R.string.btn_dialog_exit), null, null, null, ContextCompat.getDrawable(context, R.drawable.ic_devicetype_ic_activationcard), null, null);

                    // The shared listener only dismisses the dialog on its right/positive click.
                    helpBox.setCustomDialogFragmentListener(helpBoxListener);
                    helpBox.show(activity.getSupportFragmentManager(), null);


                }
                else {

                    CustomDialogFragment helpBox = new CustomDialogFragment(

                            activity.getResources().getString(R.string.help_find_Imei), null,

                            activity.getResources().getString(R.string.help_deviceType), false, null, null, null, null, null, false, null, null, null, null,

                            activity.getResources().getString(R.string.btn_dialog_exit), null, null, null, ContextCompat.getDrawable(context, R.drawable.ic_devicetype_ic_activationcard), null, null);

                    helpBox.setCustomDialogFragmentListener(helpBoxListener);
                    helpBox.show(activity.getSupportFragmentManager(), null);


                }
            }
        });

        // The terms text is made spannable so a ClickableSpan can route a tap to the activity;
        // LinkMovementMethod is what delivers clicks to spans.
        String myString = activity.getResources().getString(R.string.terms_conditions_textbox);
        // The span starts at the first "Te" in the resource string; if the text has no "Te",
        // indexOf returns -1 and setSpan rejects the range.
        final int  termsStart =  myString.indexOf("Te");
        termsConditionsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsConditionsText.setText(myString, TextView.BufferType.SPANNABLE);
        // This cast holds because the text was set with BufferType.SPANNABLE.
        Spannable mySpannable = (Spannable)termsConditionsText.getText();
        ClickableSpan myClickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                activity.termsandConditionsUrl();

            }
        };
        mySpannable.setSpan(myClickableSpan, termsStart, 38, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The heading mirrors the group title: the brand name for group 0, otherwise the group's
        // resource.
        if(groupPosition == 0){
            brandPhone_description_one.setText(brandName.toUpperCase());
        } else {
            brandPhone_description_one.setText(headerTitle);
        }
        // Uppercases once more so the resource-based text from the else branch is also shown in
        // capitals.
        brandPhone_description_one.setText(brandPhone_description_one.getText().toString().toUpperCase());

        /* Request focus on the input fields */
        imeiMeid.requestFocus();
        enterSimNumber.requestFocus();

        /* Getting the height of the device screen */
        Display display = activity.getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        final int screenHeight = size.y;

        /* check for headers sim / byop*/
        if (headerID == 1) {
            /* Description for only imei not for sim and byop */
            layoutOrSeparator.setVisibility(View.VISIBLE);
            // Group 1 is the SIM path. It shows the SIM field, the separator and the select button
            // with its caption, and hides the IMEI field, description, activation card and help
            // icon.
            enterSimNumber.setVisibility(View.VISIBLE);
            String simText = "I already have a "+brandName+" compatible SIM Card ";
            enterEsnDesc.setText(simText);
            imeiMeid.setVisibility(View.GONE);
            textDescription.setVisibility(View.GONE);
            enterSimNumber.setHint(R.string.enter_simCard_Number);
            selectBtnDeviceType.setVisibility(View.VISIBLE);
            textForByopSelectButton.setVisibility(View.VISIBLE);
            imgActivationCard.setVisibility(View.GONE);
            helpSimCard.setVisibility(View.GONE);

        } else {

            // Any other group is the IMEI path. Every view toggled in the SIM branch is toggled
            // back here, because a recycled child may still carry the SIM layout.
            layoutOrSeparator.setVisibility(View.GONE);
            enterSimNumber.setVisibility(View.GONE);
            imeiMeid.setVisibility(View.VISIBLE);

            enterEsnDesc.setText(R.string.enter_esn_hint);
            textDescription.setVisibility(View.VISIBLE);
            imeiMeid.setHint(R.string.enter_imei_meid);
            selectBtnDeviceType.setVisibility(View.GONE);
            imgActivationCard.setVisibility(View.VISIBLE);
            textForByopSelectButton.setVisibility(View.GONE);
            helpSimCard.setVisibility(View.VISIBLE);
        }

        // Runs after the branch above, so for these four no-keypad types it overrides whichever
        // description the branch set.
        if (headerTitle == R.string.mobile_HotSpot || headerTitle == R.string.car_Connection ||
                headerTitle == R.string.home_Alert || headerTitle == R.string.home_Phone) {
            enterEsnDesc.setText(R.string.enter_esn_hintNoKeypad);

        }

        selectBtnDeviceType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The select button is only visible in group 1 and leads to the BYOP service
                // provider screen.
                activity.redirecttoBYOPServiceProviderActivity();
            }
        });

        // Validation order is terms checkbox first, then the field for this group's path. Empty
        // input only shows a toast, and non-empty text is passed to the activity unchanged.
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (terms_conditions_ckbox.isChecked()) {

                    // Uses the captured position, not the title, to pick the SIM path, matching
                    // the layout choice above.
                    if (headerID == 1) {
                        if (!enterSimNumber.getText().toString().isEmpty()) {

                            activity.redirectToBYOPSimCollection(enterSimNumber.getText().toString());
                        } else {

                            CustomToast.toastNow(context, "Please Enter your sim number", true);
                        }
                    } else {
                        if (!imeiMeid.getText().toString().isEmpty()) {

                            activity.redirectToActivateDeviceActivity(imeiMeid.getText().toString());

                        } else {


                            CustomToast.toastNow(context, "Please Enter your IMEI number", true);
                        }
                    }
                } else {

                    CustomToast.toastNow(context, "Please Accept the Terms and Conditions", true);
                }

            }
        });

        return convertView_Child;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable as list items; all interaction goes through the buttons and
        // fields inside the form.
        return false;
    }

    /**
     * One listener is shared by both help dialogs: left/negative does nothing and right/positive
     * closes the dialog.
     */
    private final CustomDialogFragment.CustomDialogFragmentListener helpBoxListener = new CustomDialogFragment.CustomDialogFragmentListener() {

        @Override
        public void onDialogLeftNegativeClick(DialogFragment dialogFrag) {

        }

        @Override
        public void onDialogRightPositiveClick(DialogFragment dialogFrag) {

            dialogFrag.dismiss();
        }

    };
}
