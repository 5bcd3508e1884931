/*
 * List fragment for searching a public exam directory. In onActivityCreated it gets an
 * activity-scoped ExamSearchViewModel, sets the search language, observes its results and
 * registers it as a text watcher on the search field. Each new result value rebuilds the adapter.
 * Reaching the end of the list asks the view model for more, at most once every 500 ms. onStart
 * opens a disk cache under a class lock, and onStop clears it. Tapping a row with a valid code
 * opens that exam when the host is a TeacherTabbedActivity.
 */
package app.grades;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import app.cache.CacheHolder;
import app.dialog.ChoiceListDialog;
import app.quiz.Language;
import app.quiz.TextBundle;
import app.search.ExamSearchViewModel;
import app.util.AppUtil;
import app.util.AppUtils;
import app.util.StringUtils;
import org.dorralia.tqmobclient.PublicExamIndividualActivity;
import org.dorralia.tqmobclient.TeacherTabbedActivity;

public class PublicDirectorySearchFragment extends ListFragmentBase implements 
  Observer,
  AdapterView.OnItemClickListener, AbsListView.OnScrollListener, TextWatcher {
    
    public ExamSearchViewModel viewModel;
    public EditText searchField;
    public TextView languageButton;
    /**
     * Time in ms of the last loadMore trigger. Starting at 0 lets the first trigger pass the
     * throttle.
     */
    public long lastScrollLoad = 0L;
    /**
     * Static, so it is shared by every instance of this fragment. It is the list getItems returns.
     */
    public static final ArrayList<TextBundle> searchResults = new ArrayList<>();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view itself.
        return inflater.inflate(org.dorralia.tqmobclient.R.layout.public_directory_list_view, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ListView listView = getListView();
        if (listView != null) {
            listView.setContentDescription("Public exam list");
            listView.setOnItemClickListener(this);        
            listView.setOnScrollListener(this);
        }
        View v = getView();
        if (v != null) {
            Language language = getSearchLanguage();
            // The button shows the current language code. The dialog's names are built in
            // Language.ALL order, so a chosen position indexes the same list given to
            // ChoiceDialogListener.
            languageButton = (TextView) v.findViewById(org.dorralia.tqmobclient.R.id.public_directory_search_language_button);
            languageButton.setText(language.getCode());
            languageButton.setOnClickListener(button -> {
                ArrayList<String> names = new ArrayList<>();
                for (Language l : Language.ALL) {
                    names.add(l.displayName);
                }
                new ChoiceListDialog(getContext(), names, new ChoiceDialogListener(Arrays.asList(Language.ALL), 2, this)).show();
            });
        }
    }

    @Override
    public final boolean allowsRefresh() { return false; }

    @Override
    public final void postAction(Callback<Object> task) {
        Collection ret = null;
        if (viewModel != null) {
            // the live data holds no value until one has been set
            ret = viewModel.results.getValue();
        }
        // The task always gets a collection: the current results, or an empty list when there is
        // no view model or no value yet.
        task.onResult(ret == null ? new ArrayList() : ret);
    }

    @Override
    public final SelectableListAdapter createAdapter(Context context) {
        return new PublicExamSearchResultAdapter(context, org.dorralia.tqmobclient.R.layout.public_exam_search_result);
    }

    @Override
    public final String getEmptyText() {
        return StringUtils.resString("", org.dorralia.tqmobclient.R.string.label_search);
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // This watcher only checks connectivity. The search itself is driven by the view model,
        // which is registered as a watcher on the same field.
        boolean searchEnabled = AppUtil.isOnline();
        if (!searchEnabled) {
            AppUtils.checkNetworkAndToast(this); 
        }

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }
    
    @Override
    public final void onChanged(Object data) {
        // Any new results value rebuilds the adapter.
        initAdapter(getContext());
    }
    
    @Override
    public final boolean isEnabled() { return false; }

    @Override
    public final List getItems() { return searchResults; }

    @Override
    public final int getEmptyTextResId() { return org.dorralia.tqmobclient.R.string.label_search; }
    
    public final Language getSearchLanguage() {
        // The "hl" argument falls back to the asset_directory string with "tq" replaced by "en".
        // Only the first 17 entries of Language.ALL are checked. If the argument matches none of
        // them, the resource-derived code is tried, and ENGLISH is returned last.
        String code = arguments.getString("hl", 
               StringUtils.resString("", org.dorralia.tqmobclient.R.string.asset_directory).replace("tq", "en"));
        for (int i = 0; i < 17; i++) 
            if (Language.ALL[i].code.equals(code)) return Language.ALL[i];
        code = StringUtils.resString("", org.dorralia.tqmobclient.R.string.asset_directory).replace("tq", "en");
        for (int i = 0; i < 17; i++) 
            if (code.equals(Language.ALL[i].code)) return Language.ALL[i];
        return Language.ENGLISH;
    }

    @Override
    public final void onItemClick(@SuppressWarnings("rawtypes") AdapterView parent, 
                View view, int position, long id) {
        FragmentActivity activity = getActivity();
        if (activity instanceof TeacherTabbedActivity) {
            // The row's title is used as the exam code and its body as the exam name. A row whose
            // code fails isValidCode does nothing.
            TextBundle item = (TextBundle) getListView().getItemAtPosition(position);
            String code = item.title;
            if (StringUtils.isValidCode(code)) {
                // The exam activity starts only when checkNetworkAndToast returns false.
                if (!AppUtils.checkNetworkAndToast(this)) {
                    Intent intent = new Intent(activity, PublicExamIndividualActivity.class);
                    intent.putExtra("ExamIndividualAction", 6);
                    intent.putExtra("IsInitialOpen", true);
                    intent.putExtra("ccd", code);
                    intent.putExtra("tnm", item.body);
                    startActivityForResult(intent, 12);
                }
            }
        }
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Using the activity as the ViewModelStoreOwner means every fragment of this activity
            // gets the same ExamSearchViewModel instance.
            viewModel = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory())
                .get(ExamSearchViewModel.class);
            
            Language language = getSearchLanguage();
            viewModel.setLanguage(language.code);
            
            // Observing with the view's lifecycle owner stops updates once the view is destroyed.
            viewModel.results.observe(getViewLifecycleOwner(), this);
            
            searchField = getView() == null ?
              null : (EditText) getView().findViewById(org.dorralia.tqmobclient.R.id.input_public_directory_search);
            if (searchField != null) {
                // The view model is added before this fragment, so it sees each edit first.
                searchField.addTextChangedListener(viewModel);
                searchField.addTextChangedListener(this);
            }
        }
        
    }
    
    
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }


    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        
        // The end is reached when first + visible == total. For example, first 20, visible 10,
        // total 30 triggers a load. The total > 0 check keeps an empty list, where 0 + 0 == 0,
        // from triggering.
        if (totalItemCount > 0)
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
               long now = System.currentTimeMillis();
               long period = now - lastScrollLoad;
               long scrollLoadInterval = 500L;
               if (period >= scrollLoadInterval) {
                   lastScrollLoad = now;
                   viewModel.loadMore();
               }
               
            }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Takes the same class lock as the reopen in onStart, so clearing and opening never interleave.
        synchronized (CacheHolder.class) {
            CacheHolder.cache = null;
        }
    }


    @Override
    public final void onStart() {
        super.onStart();
        Context context = getContext();
        if (context != null) {
            synchronized (CacheHolder.class) {
                // The cache lives in a "tqspc" folder under the app cache dir. mkdir's result is
                // ignored, so an existing folder is fine.
                File cacheDir = new File(context.getCacheDir(), "tqspc");
                cacheDir.mkdir();
                CacheHolder.open(cacheDir.toURI());
            }
            
            if (viewModel != null)
                if (searchField != null) {
                    // An empty field produces no edit event, so the empty text is passed to the
                    // view model by hand whenever onStart runs.
                    if (searchField.getText().toString().isEmpty()) {
                        viewModel.afterTextChanged(searchField.getText());
                    }
                }
        }
    
    
    }
    

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }
    

}
