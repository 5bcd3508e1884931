/*
 * Activity base that remembers the ids of EditTexts bound through bindEditText. When a field is
 * bound, its text is restored from the saved Bundle. On save, the text of each remembered field is
 * written back under a class-scoped key. bindEditText relies on findViewById, so it must run after
 * the content view is set.
 */
package app.grades;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

public abstract class EditTextStateBase extends BaseQuizActivity {
    public final ArrayList savedIds;

    public EditTextStateBase() {
        savedIds = new ArrayList();
    }
    
    /**
     * Nested subclasses such as anonymous ones use their enclosing class name, so their keys match
     * those of the outer activity. For example, id 42 in app.Foo gives "app.Foo_42".
     */
    public final String keyFor(Integer id) {
        Class declaringClass = this.getClass().getEnclosingClass();
        Class objectClass = declaringClass == null ? 
                this.getClass() : declaringClass;
        return objectClass.getName() + "_" + id.toString();
    }

    public EditText bindEditText(int id, Bundle savedInstanceState) {
        EditText field = (EditText) findViewById(id);
        // Binding the same id twice adds it twice, so its key is simply written twice on save.
        savedIds.add(field.getId());
        String key = keyFor(field.getId());
        // A missing key leaves the field's current text untouched.
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            String restoredValue = savedInstanceState.getString(key, "");
            field.setText(restoredValue);
        }
        return field;
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        
        for(Integer id : (ArrayList<Integer>) savedIds) {
            View field = findViewById(id);
            // Ids whose view is gone or is no longer an EditText are skipped.
            if (field != null && field instanceof EditText) {
                String text = ((EditText)field).getText().toString();
                String key = keyFor(id);
                bundle.putString(key, text);
            }
        }
        super.onSaveInstanceState(bundle);
    }

}
