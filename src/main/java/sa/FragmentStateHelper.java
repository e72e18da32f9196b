package sa;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * A retained headless fragment that keeps an activity's saved state, so the activity can clear
 * the bundle the system keeps and get its state back from here when it is created again.
 */
public class FragmentStateHelper extends Fragment {

    /**
     * The tag under which the one helper per manager is added and found.
     */
    private static final String TAG = "FragmentStateHelper";

    private Bundle savedState;

    public FragmentStateHelper() {
        // Retained, so this instance and its savedState outlive the activity's recreation.
        setRetainInstance(true);
    }

    /**
     * The helper held by this fragment manager, added to it first if it holds none.
     */
    public static FragmentStateHelper forManager(FragmentManager manager) {
        FragmentStateHelper helper = (FragmentStateHelper) manager.findFragmentByTag(TAG);
        if (helper == null) {
            helper = new FragmentStateHelper();
            manager.beginTransaction().add(helper, TAG).commit();
        }
        return helper;
    }

    /**
     * The state last saved, or null.
     */
    public Bundle restore() {
        // Null until save is called. The state is kept only in memory, so it does not outlive the
        // process.
        return savedState;
    }

    public void save(Bundle state) {
        savedState = state;
    }
}
