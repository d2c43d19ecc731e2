package com.brivenor.rsi.ibazaar;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * Root screen with three tabs: wallet, newsstand and credits. It runs fullscreen, and the
 * orientation is locked to landscape on tablets and portrait on phones.
 */
public class IBazarActivity extends TabActivity implements TabHost.OnTabChangeListener {
	/** Called when the activity is first created. */
	TabHost tabHost;
	
	static final int WALLET = 0;
	static final int EDICOLA = 1;
    static final int IMPOSTAZIONI = 2;
    static final int CREDITS = 3;
	String tipo_device ="phone";
	int width=0;
	int height=0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Display display = getWindowManager().getDefaultDisplay(); 
		// Screen size in pixels, read once at creation. It is not updated if the display changes
		// later.
		width = display.getWidth();
		height = display.getHeight();
		
		if (Utils.isTablet(getApplicationContext())) {
			tipo_device="tablet";
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		} else {
			tipo_device="phone";
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


		}
        
        
        
        
        setContentView(R.layout.main);
        
        tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, Wallet.class);

		// Wallet reads "scelta" to choose what it shows; WALLET is passed for this tab.
		intent.putExtra("scelta", WALLET);


        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("Wallet");
        
        // Each tab gets its own inflated indicator, because one view cannot be attached to two
        // tabs.
        LayoutInflater mInflater = LayoutInflater.from(this); // Gets the
        // layout
        // inflater
        // for the
        // application
        // context

        View tabIndicator = mInflater.inflate(
                R.layout.tab_indicator, // Tab indicator layout
                getTabWidget(), // The view this layout is for
                false // Attach the layout to the parent (false indicates the layout will be attached to the parent view in code)
        );

        TextView title = (TextView) tabIndicator.findViewById(R.id.title);
        String testo="i miei titoli";
        title.setText(testo);

        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_tab);

        spec.setIndicator(tabIndicator);        
        // FLAG_ACTIVITY_CLEAR_TOP is added to the wallet and newsstand intents only. The credits
        // intent is added without it.
        spec.setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        tabHost.addTab(spec);
        

        // Do the same for the other tabs
        intent = new Intent().setClass(this, Edicola.class);
        // The newsstand list address comes from a string resource, so it can change without
        // touching code.
        intent.putExtra("urlpath", getString(R.string.listoff_url));
        spec = tabHost.newTabSpec("Edicola");
        
        
        mInflater = LayoutInflater.from(this);
        
        View tabIndicator2 = mInflater.inflate(
                R.layout.tab_indicator, // Tab indicator layout
                getTabWidget(), // The view this layout is for
                false // Attach the layout to the parent (false indicates the layout will be attached to the parent view in code)
        );
     
        title = (TextView) tabIndicator2.findViewById(R.id.title);
        title.setText("edicola RSI");
        icon = (ImageView) tabIndicator2.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_tab);
        
        spec.setIndicator(tabIndicator2);   
        spec.setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        tabHost.addTab(spec);

        
        intent = new Intent().setClass(this, Credits.class);
        
        
        spec = tabHost.newTabSpec("Credits");
        
        
        mInflater = LayoutInflater.from(this);
        
        View tabIndicator3 = mInflater.inflate(
                R.layout.tab_indicator, // Tab indicator layout
                getTabWidget(), // The view this layout is for
                false // Attach the layout to the parent (false indicates the layout will be attached to the parent view in code)
        );

        title = (TextView) tabIndicator3.findViewById(R.id.title);
        title.setText("credits");
        icon = (ImageView) tabIndicator3.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_tab);

        
        spec.setIndicator(tabIndicator3);   
        
        
        // The tab tag "Credits" and the others must stay unique, because TabHost identifies tabs
        // by tag.
        spec.setContent(intent);
        tabHost.addTab(spec);
        tabHost.setOnTabChangedListener(this);

    }

	@Override
	public void onTabChanged(String tabId) {

		// Resets every indicator before marking the current one. Reversing the order would
		// overwrite the highlight.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
		    tabHost.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.drawable.white)); // unselected
		}
		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(getResources().getColor(R.drawable.black));
		
	}
	
    /**
     * Adds two items, close and suggestions. Returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem comando1=menu.add(R.string.label_close);
		
		comando1.setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Finishing the tab host also ends the screens shown inside its tabs.
						finish();
						return true;
					}

				}
		);
		MenuItem comando2=menu.add(R.string.label_suggerimenti);
		comando2.setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// open suggestion
						Intent i = new Intent(
								getApplicationContext(),
								Suggerimenti.class);
						startActivity(i);

						return true;
					}

				}
		);
		
		return true;
			
	}

}
