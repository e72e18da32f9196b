package common;

import androidx.fragment.app.Fragment;

/**
 * Base of the screens the main screen's drawer opens (NavigationDestination).
 */
public class BaseFragment extends Fragment {
}
