package bookingin;

import common.BaseFragment;

/**
 * A drawer destination of the main screen; its screen is not part of this program, so it is empty.
 */
public class BookingInFragment extends BaseFragment {
}
