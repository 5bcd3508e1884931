package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertController$RecycleListView;
import androidx.appcompat.app.f_2;
import androidx.appcompat.app.j_2;
import androidx.appcompat.app.k_2;

import grades.DialogClickHandler;

import common.AppUtil;

import app.util.StringUtils;

import java.util.ArrayList;

import org.dorralia.tqmobclient.R;

/**
 * A dialog to select from a list of items
 *
 */
public class ChoiceListDialog extends j_2 {

    /**
     * -1 means no preselection. Set it before i() runs, because only i() reads it.
     */
    public int selectedIndex = -1;

    public ChoiceListDialog(Context context, ArrayList<String> data, DialogInterface.OnClickListener listener) {
        super(context, R.style.DialogTheme);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.dialog_list_text_view);
        adapter.addAll(data);

        f_2 alertParams =(f_2) this.d;
        alertParams.p = adapter;
        alertParams.q = listener;

        c(StringUtils.getString("",R.string.dialog_cancel), new DialogClickHandler(6));
    }

    @Override
    public final k_2 i() {
        k_2 dialog = super.i();
        // Large screens keep the default size. Only smaller screens get the fixed height and the
        // scroll to the selection.
        if(!AppUtil.isLargeScreen()){
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            if(window != null) {
                params.copyFrom(window.getAttributes());
                // The current width is kept, so only the height changes.
                int width = params.width;
                int dialogHeight = AppUtil.getDialogHeight();
                dialog.getWindow().setLayout(width, dialogHeight);
                // Ensures the selected item is visible when the dialog opens
                AlertController$RecycleListView listView = dialog.h.g;
                // Out-of-range or negative indexes are ignored rather than passed to setSelection.
                if(listView != null && this.selectedIndex >= 0 && this.selectedIndex < listView.getCount()){
                    listView.setSelection(selectedIndex);
                }
            }
        }
        return dialog;
    }
}
