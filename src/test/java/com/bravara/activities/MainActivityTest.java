/*
 * Tests MainActivity's navigation. A fresh MainActivity starts for each test, because JUnit builds
 * a new test instance per method. tap clicks a view and then runs a second of looper time so
 * fragment transactions and toolbar title switches finish. After each step, the fragment in the
 * container and the toolbar title are checked.
 */
package com.bravara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bravara.AppTestBase;
import com.bravara.R;
import com.bravara.data.NavigationDestination;
import com.bravara.data.user.UserData;
import com.bravara.views.ToolBar;

import org.junit.Test;

import java.time.Duration;

import helpers.DatabaseInit;
import orders.NewOrderFragment;
import picking.PickingFragment;
import pickingintro.PickingIntroFragment;
import stocktake.StockTakeFragment;

public class MainActivityTest extends AppTestBase {

    private MainActivity main = start(new Intent(app(), MainActivity.class));

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String title() {
        ToolBar toolBar = main.findViewById(R.id.toolbar);
        // The toolbar title lives in a TextSwitcher, which holds two TextViews; getCurrentView is
        // the one being shown.
        return ((TextView) toolBar.getTextSwitcher().getCurrentView()).getText().toString();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void drawerEntriesOpenTheirDestinationsAndBackReturnsThroughTheStack() {
        assertEquals("Dashboard", title());

        tap(R.id.ib_picking);
        assertTrue(shown() instanceof PickingFragment);
        assertEquals("Select picking", title());

        tap(R.id.ib_newOrder);
        assertTrue(shown() instanceof NewOrderFragment);
        assertEquals("New order", title());

        // With New order stacked on Picking, this left button goes back one step; on the Dashboard
        // the same id toggles the drawer.
        tap(R.id.btn_toolbar_left);
        assertTrue(shown() instanceof PickingFragment);
        assertEquals("Select picking", title());

        tap(R.id.ib_stock_take);
        assertTrue(shown() instanceof StockTakeFragment);
        assertEquals("Start stock take", title());
    }

    @Test
    public void sharedIdsAndClassesResolveToTheirFirstDestination() {
        // Lookups by resource id and by fragment class return a destination, and an id no
        // destination uses returns null.
        assertSame(NavigationDestination.PICKING, NavigationDestination.findItemByResId(R.id.ib_picking));
        assertSame(NavigationDestination.NEW_ORDER, NavigationDestination.findItemByClass(NewOrderFragment.class));
        assertEquals("Picking", NavigationDestination.findTitleByClass(PickingIntroFragment.class));
        assertNull(NavigationDestination.findItemByResId(R.id.toolbar));
    }

    /** Runs the drawer's slide to its end; nothing draws the window here, which would drive it. */
    private static void settle(DrawerLayout drawer) {
        // Forty 20 ms frames give 800 ms of looper time. computeScroll on each frame moves the
        // drawer's slide forward.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void hamburgerTogglesTheDrawer() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        ImageView hamburger = main.findViewById(R.id.btn_toolbar_left);
        // Checks the hamburger icon is drawn fully opaque: alpha 255.
        assertEquals("drawn opaque", 255, hamburger.getImageAlpha());

        tap(R.id.btn_toolbar_left);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        tap(R.id.btn_toolbar_left);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void signOutClearsTheLocalStore() {
        // A saved user makes the null check after signing out show a deletion, not a store that
        // was empty to begin with.
        DatabaseInit.saveUser(new UserData());

        tap(R.id.txt_sign_out);

        assertNull(DatabaseInit.getUserData());
        assertTrue(main.isFinishing());
    }
}
