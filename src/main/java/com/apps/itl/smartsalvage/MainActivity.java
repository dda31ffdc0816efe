/*
 * Main screen: shows the salvage list as the root fragment of main_frame, puts My Bids on top of
 * it from the menu, opens Settings as its own activity, and starts MyService each time it is
 * created.
 */
package com.apps.itl.smartsalvage;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.apps.itl.smartsalvage.fragments.HomeFragment;
import com.apps.itl.smartsalvage.fragments.MyBidsFragment;
import com.apps.itl.smartsalvage.services.MyService;

/**
 * Main screen: the open salvages first, My Bids and Settings from the menu. It also starts
 * MyService.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start; after recreation the fragment manager restores the shown
        // fragments, and adding another root would replace them.
        if (savedInstanceState == null) {
            new FragmentStackManager(this).addFragment(new HomeFragment(), R.id.main_frame, true, 0, false);
        }
        startService(new Intent(this, MyService.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_my_bids) {
            // Stacked rather than root, so Back returns to the salvage list.
            new FragmentStackManager(this).addFragment(new MyBidsFragment(), R.id.main_frame, false, 0, false);
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
