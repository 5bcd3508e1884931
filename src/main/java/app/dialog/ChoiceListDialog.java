/*
 * Builds an alert dialog that lists the given strings, passes each tap to the caller's listener
 * and adds a cancel button. On screens that are not large, show() keeps the window's width, sets
 * its height from the app's dialog height and scrolls to selectedIndex if that index lies inside
 * the list.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.grades.CancelOnClickListener;
import app.util.AppUtil;

import app.util.StringUtils;

import java.util.ArrayList;

import org.dorralia.tqmobclient.R;

/**
 * A dialog to select from a list of items
 *
 */
public class ChoiceListDialog extends AlertDialog.Builder {

    /**
     * -1 means no preselection. Set it before show() runs, because only show() reads it.
     */
    public int selectedIndex = -1;

    public ChoiceListDialog(Context context, ArrayList<String> data, DialogInterface.OnClickListener listener) {
        super(context, R.style.DialogTheme);
        // Items keep the order of data, so the position passed to the listener is an index into
        // data.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.dialog_list_text_view);
        adapter.addAll(data);

        setAdapter(adapter, listener);

        setNegativeButton(StringUtils.getString("",R.string.dialog_cancel), new CancelOnClickListener());
    }

    @Override
    public final AlertDialog show() {
        AlertDialog dialog = super.show();
        if(!AppUtil.isLargeScreen()){
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            if(window != null) {
                params.copyFrom(window.getAttributes());
                int width = params.width;
                int dialogHeight = AppUtil.getDialogHeight();
                dialog.getWindow().setLayout(width, dialogHeight);
                // Ensures the selected item is visible when the dialog opens
                ListView listView = dialog.getListView();
                // The count check means -1, or an index past the end such as 5 in a three-item
                // list, leaves the list at the top; large screens skip this scroll entirely.
                if(listView != null && this.selectedIndex >= 0 && this.selectedIndex < listView.getCount()){
                    listView.setSelection(selectedIndex);
                }
            }
        }
        return dialog;
    }
}
