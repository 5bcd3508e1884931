/*
 * Keeps the owner adapter's selectedItems list in step with one row's checkbox and notifies the
 * owner after each change.
 */
package app.grades;

import android.widget.CompoundButton;

import java.util.ArrayList;

public final class CheckedSelectionListener implements CompoundButton.OnCheckedChangeListener {
  public final Integer itemId;
  public final SelectableListAdapter owner;

  public CheckedSelectionListener(SelectableListAdapter owner, Integer itemId) {
    this.owner = owner;
    this.itemId = itemId;
  }

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean checked) {
    ArrayList selectedItems = owner.selectedItems;
    Integer id = itemId;
    boolean multiSelect = owner.multiSelect;
    if(checked) {
      // A check adds the id only in multi-select mode and only if it is not already listed, which
      // prevents duplicates. An uncheck removes it, and single-select mode ignores both.
      if(multiSelect && id != null && !selectedItems.contains(id)) {
        selectedItems.add(id);
        owner.notifySelectionChanged();
      }
    }
    else if(multiSelect && id != null) {
      selectedItems.remove(id);
      owner.notifySelectionChanged();
    }
  }
}
