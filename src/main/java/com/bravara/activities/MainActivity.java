/*
 * Runs the main screen: each drawer item opens a NavigationDestination as a fragment in the
 * container, and the toolbar follows the fragment in front. A click either signs out or calls
 * show. show swaps the fragment and then refreshes the toolbar through onBackStackChanged, which
 * the listener also calls after pops. Back first closes an open drawer, then pops the back stack,
 * and finishes the activity once the stack is empty.
 */
package com.bravara.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravara.R;
import com.bravara.data.NavigationDestination;
import com.bravara.data.user.UserData;
import com.bravara.views.ToolBar;

import common.BaseFragment;
import helpers.DatabaseInit;

/**
 * The main screen: a drawer of NavigationDestinations, each shown as a fragment under the
 * ToolBar, which is titled after the fragment in front.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        FragmentManager.OnBackStackChangedListener {

    private DrawerLayout drawerLayout;
    private ToolBar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        toolBar = findViewById(R.id.toolbar);
        // The drawer header shows the signed-in user's name; with no stored user it keeps the
        // layout's own text.
        UserData user = DatabaseInit.getUserData();
        if (user != null) {
            ((TextView) findViewById(R.id.txt_drawer_name)).setText(user.getName());
        }
        // Destinations whose view is not in this layout are skipped, so an enum entry without a
        // drawer item gets no listener.
        for (NavigationDestination destination : NavigationDestination.values()) {
            View item = findViewById(destination.resId);
            if (item != null) {
                item.setOnClickListener(this);
            }
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // On a fresh start the dashboard is shown; after recreation the fragment manager has
        // already restored the fragments, so only the toolbar is refreshed.
        if (savedInstanceState == null) {
            show(NavigationDestination.DASHBOARD);
        } else {
            onBackStackChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // An id that matches no destination gives null, and the click then only closes the drawer.
        NavigationDestination destination = NavigationDestination.findItemByResId(view.getId());
        closeDrawer();
        if (destination == NavigationDestination.SIGN_OUT) {
            // Signing out clears local data and finishes this screen instead of showing a
            // fragment.
            DatabaseInit.clearLocal();
            finish();
        } else if (destination != null) {
            show(destination);
        }
    }

    private void show(NavigationDestination destination) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.getFragmentFactory()
                .instantiate(getClassLoader(), destination.clazz.getName());
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment);
        // Only destinations flagged addToBackStack can be left with back; the entry is named after
        // the enum constant.
        if (destination.addToBackStack) {
            transaction.addToBackStack(destination.name());
        }
        transaction.commit();
        // The replace runs now so that findFragmentById in onBackStackChanged sees the new
        // fragment. The call after it is needed because a replace kept off the back stack does not
        // fire the listener.
        fragmentManager.executePendingTransactions();
        onBackStackChanged();
    }

    /**
     * Titles the toolbar after the fragment in front; inside the back stack the left button goes
     * back, at its bottom it opens the drawer.
     */
    @Override
    public void onBackStackChanged() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current instanceof BaseFragment) {
            toolBar.setTitleForClass(((BaseFragment) current).getClass());
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            toolBar.setBackButton(false);
        } else {
            toolBar.setHamburgerLeftButton(false);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press before any navigation.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            navigateBack();
        }
    }

    public void navigateBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    public void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }
}
