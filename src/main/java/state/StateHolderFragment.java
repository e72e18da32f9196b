package state;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * A headless fragment kept across configuration changes (retained) that holds a screen's saved
 * state Bundle in memory, so the state need not go into the system's bundle.
 */
public class StateHolderFragment extends Fragment {

    /**
     * The tag under which the one holder per manager is added and found.
     */
    private static final String TAG = "StateHolderFragment";

    private Bundle savedState;

    public StateHolderFragment() {
        // Retained, so this instance and its Bundle outlive the activity's recreation.
        setRetainInstance(true);
    }

    /**
     * The holder the fragment manager has, added to it first if it has none.
     */
    public static StateHolderFragment getInstance(FragmentManager fragmentManager) {
        StateHolderFragment holder = (StateHolderFragment) fragmentManager.findFragmentByTag(TAG);
        if (holder == null) {
            holder = new StateHolderFragment();
            // commitNow adds the holder before returning, so a second call finds it instead of
            // adding another.
            fragmentManager.beginTransaction().add(holder, TAG).commitNow();
        }
        return holder;
    }

    public Bundle getSavedState() {
        return savedState;
    }

    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }
}
