/*
 * Hosts one fragment at a time in common_container, swapping it when one of three tab views is
 * tapped and showing MainFragment on a fresh start. Permission results are relayed to every
 * attached fragment.
 */
package com.valnerix.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.valnerix.R;
import com.valnerix.ui.main.MainFragment;
import com.valnerix.ui.menu.MenuFragment;
import com.valnerix.ui.profile.ProfileFragment;

/** The main window: home, menu and profile, one at a time, switched by the bottom tabs. */
public class CommonActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // Each tap builds a new fragment and replaces the current one, so a tab's state is not
        // kept when it is left and revisited.
        findViewById(R.id.tab_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new MainFragment());
            }
        });
        findViewById(R.id.tab_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new MenuFragment());
            }
        });
        findViewById(R.id.tab_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new ProfileFragment());
            }
        });
        // Skipped after recreation, because the FragmentManager restores the fragment that was
        // shown and replacing it would drop that restored state.
        if (savedInstanceState == null)
            show(new MainFragment());
    }

    private void show(Fragment fragment) {
        // commit() schedules the swap rather than running it at once, and throws if called after
        // the activity has saved its state.
        getSupportFragmentManager().beginTransaction().replace(R.id.common_container, fragment).commit();
    }

    // The fragments ask for permissions through this activity, so the results come here.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every attached fragment receives every result, so each must check requestCode to pick
        // out its own requests.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
