package picking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.bravara.R;

/**
 * Lets the picker choose between the card view and the list view of a batch; the current one is
 * checked. A choice goes to the Listener and closes the dialog.
 */
public class ViewSelectionDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Told true for the list view and false for the card view.
     */
    public interface Listener {

        void onViewSelected(boolean useList);
    }

    private final boolean useList;
    private final Listener listener;

    public ViewSelectionDialog(boolean useList, Listener listener) {
        this.useList = useList;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picking_method_selection_fragment, container, false);
        RadioButton cardView = view.findViewById(R.id.rb_card_view);
        RadioButton listView = view.findViewById(R.id.rb_list_view);
        // Exactly one button starts checked: the view in use now.
        cardView.setChecked(!useList);
        listView.setChecked(useList);
        cardView.setOnClickListener(this);
        listView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // A click on the button that is already checked is still reported, and the dialog still
        // closes.
        listener.onViewSelected(view.getId() == R.id.rb_list_view);
        dismiss();
    }
}
