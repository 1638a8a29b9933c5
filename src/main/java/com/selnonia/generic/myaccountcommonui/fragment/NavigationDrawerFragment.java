/*
 * Runs a navigation drawer whose content is a ListView with one header row and a list of menu
 * entries, each carrying a label, an icon and an integer item code. onCreateView decides whether
 * the host is the login popup activity. That flag picks which of two menu builders fills the list,
 * and item clicks forward the row's Integer tag to NavigationDrawerItemCalls. The host must call
 * setUp after the view exists; it connects the DrawerLayout and toolbar toggle, builds the menu
 * once, and makes the toggle rebuild the menu each time the drawer opens. Before setUp, the drawer
 * layout is null, so isDrawerOpen returns false and the other drawer calls have no layout to act
 * on.
 */
package com.selnonia.generic.myaccountcommonui.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnonia.generic.myaccountcommonui.NavigationDrawer.NavigationDrawerItemCalls;
import com.selnonia.generic.myaccountcommonui.NavigationDrawer.NavigationViewHolder;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.adapter.NavigationMenuListAdapter;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.SelnoniaLogger;
import com.selnonia.generic.myaccountlibrary.oauth2serviceconnection.GlobalOauthValues;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

import java.util.ArrayList;

public class NavigationDrawerFragment extends Fragment {

	 /**
	  * Used as the log tag in onOptionsItemSelected.
	  */
	 private static final String TAG = NavigationDrawerFragment.class.getName();
	 private final String SIMPLETAG = this.getClass().getSimpleName();
	 /**
	  * Created in onCreate and written to only from onOptionsItemSelected.
	  */
	 private SelnoniaLogger tfLogger;
	 private NavigationMenuListAdapter listAdapter;
	 
	 /**
	  * Set in onCreateView and read by setUp and onDrawerOpened to choose between the login menu
	  * and the home menu.
	  */
	 private boolean isActivityLogin;
	 
	 /**
	     * Helper component that ties the action bar to the navigation drawer.
	     */
	    private ActionBarDrawerToggle mDrawerToggle;

	    /**
	     * Null until setUp runs; isDrawerOpen guards for that, but openDrawer and closeDrawer do
	     * not.
	     */
	    private DrawerLayout mDrawerLayout;
	    private ListView mDrawerListView;
	    private View mFragmentContainerView;
	    private LayoutInflater mLayoutInflater;
	    
	    /**
	     * Receives the integer code of each clicked row.
	     */
	    NavigationDrawerItemCalls navigationDrawerItemCalls;

	    public NavigationDrawerFragment() {
	    }

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
            tfLogger = new SelnoniaLogger("MyAccount.txt");
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        // The layout's root is the ListView itself, which is why the inflated view can be cast
	        // and returned directly.
	        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
	        mLayoutInflater = inflater;

	        navigationDrawerItemCalls = new NavigationDrawerItemCalls(getActivity());

            // Compares the exact fully qualified class name, so any other activity class,
            // subclasses included, gets the home menu.
            if(getActivity().getClass().getName().equals("com.selnonia.generic.myaccountcommonui.activity.LoginPopupActivity"))
                isActivityLogin = true;
            else
                isActivityLogin = false;

	        // Adds the header before any menu builder calls setAdapter, keeping the
	        // header-before-adapter order that older ListView versions require.
	        setNaviHeaderView();
	       
	        // On a first creation the drawer layout is still null, so this evaluates to false and
	        // closeDrawer is not reached.
	        if (isDrawerOpen())
	        	closeDrawer();
	        
	        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Only rows with a tag are dispatched, and that tag must be an Integer because
					// of the cast; the header view built in this class never gets a tag set.
					if(view.getTag() != null){
						navigationDrawerItemCalls.initiateCall((Integer) view.getTag());
					}
				}
			});
	        

	        return mDrawerListView;
	    }

	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        // Without this, the fragment would not receive toolbar item events in
	        // onOptionsItemSelected.
	        setHasOptionsMenu(true);
	    }

	    /**
	     * Must be called by the host after onCreateView, because the menu builders it calls write
	     * to the ListView created there. fragmentId must name the drawer's container view in the
	     * activity layout.
	     */
	    public void setUp(int fragmentId, DrawerLayout drawerLayout) 
	    {
	        mFragmentContainerView = getActivity().findViewById(fragmentId);
	        mDrawerLayout = drawerLayout;

	        // set a custom shadow that overlays the main content when the drawer opens
	        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

	        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.my_toolbar);

	        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
	                R.string.navigation_drawer_open, R.string.navigation_drawer_close)
	        {
	            @Override
	            public void onDrawerClosed(View drawerView)
	            {
	                super.onDrawerClosed(drawerView);
	                // Drawer callbacks can arrive after the fragment has been detached, when
	                // getActivity and getResources are no longer usable.
	                if (!isAdded())
	                {
	                    return;
	                }
	                ActivityCompat.invalidateOptionsMenu(getActivity());
	            }

	            @Override
	            public void onDrawerOpened(View drawerView)
	            {
	                super.onDrawerOpened(drawerView);
	                if (!isAdded())
	                {
	                    return;
	                }

                    // Rebuilds the list on every open, so, for example, the home menu switches
                    // between its login and logout entry when the login state has changed. Passing
                    // false leaves the open drawer alone.
                    if(isActivityLogin)
                    {
                        ActivityLoginScreen_updateMenu(false);
                    }
                    else
                    {
                        ActivityHomeScreen_updateMenu(false);
                    }

	                ActivityCompat.invalidateOptionsMenu(getActivity());
	            }
	            
	         };
	        // The default indicator is switched off and a custom icon is shown, so the navigation
	        // click listener below is what opens the drawer.
	        mDrawerToggle.setDrawerIndicatorEnabled(false);
	        mDrawerToggle.setHomeAsUpIndicator(R.drawable.button_dash_menu);
	        
	        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDrawerLayout.openDrawer(mFragmentContainerView);				
				}
			});

	        // Defer code dependent on restoration of previous instance state.
	        if(mDrawerToggle != null){
	        	// syncState is posted so it runs after the drawer layout has finished laying out
	        	// and restoring its open or closed state.
	        	mDrawerLayout.post(new Runnable() {
	        		@Override
	        		public void run() {
	        			mDrawerToggle.syncState();
	        		}
	        	});
	        	mDrawerLayout.addDrawerListener(mDrawerToggle);

	        }

            // Builds the initial menu with true, which also closes the drawer.
            if(isActivityLogin)
            {
                ActivityLoginScreen_updateMenu(true);
            }
            else
            {
                ActivityHomeScreen_updateMenu(true);
            }
	    }

	    public void openDrawer()
	    {
	    	mDrawerLayout.openDrawer(mFragmentContainerView);
	    }

	    public void closeDrawer()
	    {
	    	mDrawerLayout.closeDrawer(mFragmentContainerView);
	    }

	    public boolean isDrawerOpen()
	    {
	    	// The null check lets onCreateView call this before setUp has supplied a layout.
	    	return (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView));
	    }

        //Login Screen Drawer Items
        public void ActivityLoginScreen_updateMenu(boolean mustShowDrawer)
        {
            // Each entry takes a label, an icon and an integer item code; list order is display
            // order. The same action can carry different codes here and in the home menu, for
            // example add airtime is 23 here but 15 there.
            ArrayList<NavigationViewHolder> mDrawerList = new ArrayList<NavigationViewHolder>();

            mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_addairtime), R.drawable.menu_ic_airtimeguest, 23));
            // Entries guarded by global flags appear only when those flags are set, so the list
            // length changes between builds.
            if(CommonUIGlobalValues.isActivation_brandconstants()) {
                mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_actdevice), R.drawable.menu_ic_activation, 25));
            }

            mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_noti_history), R.drawable.menu_item_notification_selector, 13));
            mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_wifi), R.drawable.hamburger_wifioptimizer, 16));
            mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_support), R.drawable.menu_ic_techsupport, 17));

            // The feedback entry is left out for one specific brand value.
            if(!GlobalLibraryValues.getBrand().equals("GO_SMART")) {
                mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_feedback), R.drawable.menu_ic_feedback, 18));
            }

            if(CommonUIGlobalValues.isOtherProducts()) {
                mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_otherproduct), R.drawable.menu_ic_otherproducts, 19));
            }
            mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_storeloc), R.drawable.menu_ic_storelocator, 20));

            // A new adapter replaces the previous one on every call; no item state carries over
            // between builds.
            listAdapter = new NavigationMenuListAdapter(getActivity(), mDrawerList);
            mDrawerListView.setAdapter(listAdapter);

            // True closes the drawer; false, passed from onDrawerOpened, leaves it as it is.
            if(mustShowDrawer)
                closeDrawer();
        }

        //Active Screen Drawer Items
        public void ActivityHomeScreen_updateMenu(boolean mustShowDrawer)
        {
            ArrayList<NavigationViewHolder> mDrawerList = new ArrayList<NavigationViewHolder>();

            mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_dashboard), R.drawable.menu_item_dashboard_selector, 12));
            if(CommonUIGlobalValues.isActivation_brandconstants()) {
                mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_actdevice), R.drawable.menu_ic_activation, 25));
            }

            mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_profile), R.drawable.menu_item_profile_selector, 21));
            mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_noti_history), R.drawable.menu_item_notification_selector, 13));

            // The add-device entry is left out for one specific brand value.
            if(!GlobalLibraryValues.getBrand().equals("TOTAL_WIRELESS")) {
                mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_addnewdevice), R.drawable.menu_item_add_device_selector, 14));
            }

            mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_addairtime), R.drawable.menu_item_add_airtime_selector, 15));
            mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_managecredit), R.drawable.menu_item_credit_cards_selector, 22));
            mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_wifi), R.drawable.menu_item_wifi_selector, 16));
            mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_support), R.drawable.menu_item_tech_support_selector, 17));

            if(!GlobalLibraryValues.getBrand().equals("GO_SMART")) {
                mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_feedback), R.drawable.menu_item_feedback_selector, 18));
            }

            if(CommonUIGlobalValues.isOtherProducts()) {
                mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_otherproduct), R.drawable.menu_item_other_brands_selector, 19));
            }

            mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.menu_storeloc), R.drawable.menu_item_store_locator_selector, 24));

            // The final entry is decided by login state: code 27 with the logout label, or code 26
            // with the login label, both using the same icon.
            if(GlobalOauthValues.isLoggedIn()){
                mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.navigation_logout), R.drawable.menu_item_logout_selector, 27));
            }
            else{
                mDrawerList.add(new NavigationViewHolder(getResources().getString(R.string.navigation_login), R.drawable.menu_item_logout_selector, 26));
            }

            listAdapter = new NavigationMenuListAdapter(getActivity(), mDrawerList);
            mDrawerListView.setAdapter(listAdapter);

            if(mustShowDrawer)
                closeDrawer();

        }

	    private void setNaviHeaderView()
	    {
	        // Inflated without a parent because the ListView attaches it as a header row.
	        View headerLayout = mLayoutInflater.inflate(R.layout.adapter_navigation_section_header, null);
	        TextView tv_header = (TextView)headerLayout.findViewById(R.id.navi_body_section_header_title);
	        tv_header.setText(getResources().getString(R.string.drawer_items_header_titles));

	        // Adds the header only when none is present, so repeated calls on the same ListView do
	        // not stack headers.
	        if(mDrawerListView.getHeaderViewsCount() == 0)
	            mDrawerListView.addHeaderView(headerLayout);
	    }

	    
	    @Override
	    public void onAttach(Context context) {
	    	super.onAttach(context);
	    }
	    
	    @Override
	    public void onSaveInstanceState(Bundle outState) {
	   	 	super.onSaveInstanceState(outState);
	    }
	    
	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        // Forwards the new configuration so the toggle can update its indicator.
	        mDrawerToggle.onConfigurationChanged(newConfig);
	    }
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item)
	    {
	    	 // The toggle handles the home/navigation item first; any other item is logged and
	    	 // then passed to the default handling.
	    	 if (mDrawerToggle.onOptionsItemSelected(item)) {
	             return true;
	         }

	         tfLogger.add(TAG, "onOptionsItemSelected ", item.toString());

	         return super.onOptionsItemSelected(item);
	    }


}
