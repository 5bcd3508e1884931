/*
 * Holds the toggle switch of a recycler row and wires it to the adapter's publicSettingListener
 * when one is set. Every holder of one adapter gets that same listener object, and with none set
 * the switch gets no listener here.
 */
package app.grades;

import android.view.View;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.dorralia.tqmobclient.ExamRecyclerViewAdapter;
import org.dorralia.tqmobclient.R;

public final class ToggleViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder
{
	public final SwitchMaterial toggleSwitch;

	public ToggleViewHolder(ExamRecyclerViewAdapter adapter, View view)
	{
		super(view);

		SwitchMaterial toggleSwitch = (SwitchMaterial)view.findViewById(R.id.toggle_switch);
		this.toggleSwitch = toggleSwitch;

		android.widget.CompoundButton.OnCheckedChangeListener listener = 
					adapter.publicSettingListener;
		if( listener != null ) {
			toggleSwitch.setOnCheckedChangeListener(listener);
		}
	}

}
