/*
 * Lists the practice catalog, with section headers and topics as rows; tapping a topic opens
 * PracticeActivity with that item's bundle as extras.
 */
package org.dorralia.tqmobclient;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import app.grades.BaseQuizActivity;
import app.grades.CatalogList;
import app.grades.IconTextRowAdapter;
import app.grades.QuizChooserItem;

/**
 * Lists the practice catalog to choose from.
 */

public class PracticeChooserListActivity extends BaseQuizActivity {

    public CatalogList chooserModel;
    public ListView listView;

    @Override
    public final void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.layout_list_view);
        setTitleFromResource(R.string.label_practice);

        // The catalog is populated before the adapter is built from getItemsByType.
        this.chooserModel = new CatalogList(1);
        chooserModel.populateCatalog();

        final IconTextRowAdapter listAdapter = new IconTextRowAdapter(this, chooserModel.getItemsByType());
        listView = findViewById(R.id.list);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Every row must be a QuizChooserItem, because the item is cast without a check.
            final QuizChooserItem item = (QuizChooserItem) parent.getItemAtPosition(position);
            // Section headers are rows of the same list; only topics open a practice.
            if (!item.isHeader) {
                startActivity(new Intent(this, PracticeActivity.class).putExtras(item.toBundle()));
            }
        });
    }

}
