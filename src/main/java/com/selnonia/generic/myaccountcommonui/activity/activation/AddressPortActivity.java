/*
 * Hosts one of three fragments in an otherwise empty toolbar screen, chosen by the FragmentTag
 * string extra: an address list, a more-address form, or an interaction-required screen. Each
 * branch builds an arguments bundle from whichever of the intent's user-entered address, reference
 * address list and data holder that fragment needs. It then replaces the container's content with
 * the fragment. A static context field points at the current instance while it is alive.
 */
package com.selnonia.generic.myaccountcommonui.activity.activation;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.BaseUIActivity;
import com.selnonia.generic.myaccountcommonui.fragment.AddresslistFragment;
import com.selnonia.generic.myaccountcommonui.fragment.InteractionRequiredFragment;
import com.selnonia.generic.myaccountcommonui.fragment.MoreAddressFragment;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.ParsedAddress;

import java.util.ArrayList;

public class AddressPortActivity extends BaseUIActivity {
    Bundle extras;
    private String FragmentTag;

    private ActivationRequestDataHolder activationRequestDataHolder;

    private ParsedAddress userEnteredAddress;
    ArrayList<Parcelable> parsedAddress;
    /**
     * Static, so it is shared by every instance of this activity; see onDestroy for how it is
     * cleared.
     */
    static Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_toolbar);
        context = this;
        setActionBarTitle(getResources().getString(R.string.portability_requirements_title));
        extras = getIntent().getExtras();

         /*------  Getting data from the calling page */
         FragmentTag = extras.getString("FragmentTag");
        activationRequestDataHolder = extras.getParcelable("DATA_HOLDER");

        userEnteredAddress = extras.getParcelable("userEnteredaddress");

        // Any tag other than the three compared here adds no fragment, leaving the container
        // empty.
        if (FragmentTag.equals("AddressListFragment")) {

            // Read as a parcelable list but stored with putSerializable, which the bundle accepts
            // because ArrayList is Serializable. The list fragment gets the user's address and the
            // reference addresses, but not the data holder.
            parsedAddress = extras.getParcelableArrayList("referenceAddress");
            Bundle bundle = new Bundle();
            AddresslistFragment fr = new AddresslistFragment();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            bundle.putParcelable("userEnteredaddress", userEnteredAddress);
            bundle.putSerializable("referenceAddress", parsedAddress);
            fr.setArguments(bundle);
            fragmentTransaction.replace(R.id.container, fr);
            fragmentTransaction.commit();

        } else if (FragmentTag.equals("MoreAddress")) {
            Bundle bundle = new Bundle();
            MoreAddressFragment fr = new MoreAddressFragment();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // The more-address fragment receives only the data holder.
            bundle.putParcelable("DATA_HOLDER", activationRequestDataHolder);
            fr.setArguments(bundle);
            fragmentTransaction.replace(R.id.container, fr);
            fragmentTransaction.commit();

        } else if (FragmentTag.equals("InteractionRequired")) {
            Bundle bundle = new Bundle();
            InteractionRequiredFragment fr = new InteractionRequiredFragment();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            bundle.putParcelable("DATA_HOLDER", activationRequestDataHolder);
            // The interaction-required fragment receives both the data holder and the user-entered
            // address.
            bundle.putParcelable("userEnteredaddress", userEnteredAddress);
            fr.setArguments(bundle);
            fragmentTransaction.replace(R.id.container, fr);
            fragmentTransaction.commit();
        }

    }

    @Override
    public void onDestroy() {
        // Clears the static reference only when it still points at this instance. If a newer
        // instance has already overwritten it, that newer reference is kept.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    /**
     * Public so code holding this activity can retitle the toolbar; onCreate uses it for the
     * initial title.
     */
    public void setActionBarTitle(String title) {

        setActionBarToolBar(title);
    }

}
