/*
 * A raw ArrayList that holds one of two item kinds: a fixed catalog of QuizChooserItem entries,
 * built by populateCatalog and its add helpers, or CheckableListItem rows read from a database
 * cursor by accept. The final itemType field is fixed at construction and tells getItemsByType
 * which element class to cast to when it copies the list into a typed list. Callers must therefore
 * fill the list only with items that match its type. The Set and array constructors set itemType
 * to 2, which getItemsByType treats the same as every other non-zero type.
 */
package app.grades;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.dorralia.tqmobclient.R;

import app.data.CursorReader;
import app.db.CursorConsumer;
import app.util.StringUtils;

public final class CatalogList extends ArrayList implements CursorConsumer
{
    /**
     * Zero selects CheckableListItem in getItemsByType; any other value selects QuizChooserItem.
     */
    public final int itemType;

    public CatalogList(int type)
    {
        super();
        itemType = type;
    }

    public CatalogList(Set set)
    {
        super(set);
        itemType = 2;
    }

    public CatalogList(Object[] items)
    {
        super();
        itemType = 2;
        addAll(Arrays.asList(items));
    }

    /**
     * A header row passes the resolved label as both the first and third constructor argument,
     * uses a transparent drawable, and leaves the fourth and fifth arguments empty. It is the only
     * add path here that passes true as the last argument.
     */
    public final void addSectionHeader(int labelId)
    {
        String label = "";

        label = StringUtils.appendString(label, labelId);
        add(new QuizChooserItem(label, R.drawable.transparent, label, "", "", true));
    }

    /**
     * Image-map entries pass the fixed tag "imgmap" and the map name in the fourth and fifth
     * slots. addItem instead repeats displayName in the fourth slot and leaves the fifth empty.
     */
    public final void addImageMapItem(int labelId, int imageName, String displayName, String mapName)
    {
        String label = "";
        label = StringUtils.appendString(label, labelId);
        add(new QuizChooserItem(label, imageName, displayName, "imgmap", mapName, false));
    }

    public final void addItem(String displayName, int labelId, int imageName)
    {
        String label = "";
        label = StringUtils.appendString(label, labelId);
        add(new QuizChooserItem(label, imageName, displayName, displayName, "", false));
    }

    /**
     * Copies every element into a new typed list, casting each one to the class chosen by
     * itemType, so an element of the other class throws ClassCastException. For example, a type 0
     * list filled through accept returns CheckableListItem entries, while a list filled by
     * populateCatalog needs a non-zero type.
     */
    public final ArrayList getItemsByType()
    {
        switch (itemType)
        {
            case 0:
                ArrayList<CheckableListItem> checkables = new ArrayList<CheckableListItem>();

                for (Object o : this)
                    checkables.add((CheckableListItem) o);

                return checkables;

            default:
                ArrayList<QuizChooserItem> quizItems = new ArrayList<QuizChooserItem>(size());

                for (Object o : this)
                    quizItems.add((QuizChooserItem) o);

                return quizItems;
        }
    }

    /**
     * Appends the whole catalog in display order, where each addSectionHeader call opens a group
     * that runs until the next header. Nothing is cleared first, so calling this twice appends a
     * second copy.
     */
    public final void populateCatalog()
    {
        String averagesSets = "averages_sets";

        // General math

        addSectionHeader(R.string.label_integers);
        addItem("arithmetic", R.string.label_arithmetic, R.drawable.arithmetic);
        addItem("inequality", R.string.label_inequality, R.drawable.inequality);

        String averageDetail = "";
        averageDetail = StringUtils.appendString(averageDetail, R.string.label_averages);
        // This entry is built directly rather than through addItem because its fourth argument is
        // "sets" and not a repeat of the display name.
        add(new QuizChooserItem(averageDetail, R.drawable.averages, averagesSets, "sets", "", false));

        addItem("exponent", R.string.label_exponents, R.drawable.exponents);
        addItem("factors", R.string.label_factors, R.drawable.factor);
        addItem("algebra", R.string.label_algebra, R.drawable.algebra);
        addItem("calculus", R.string.label_calculus, R.drawable.calculus);

        addSectionHeader(R.string.label_fractions);
        addItem("idfraction", R.string.label_identify, R.drawable.identifyfraction);
        addItem("fraction", R.string.label_arithmetic, R.drawable.arithmetic);
        addItem("fracineq", R.string.label_inequality, R.drawable.inequality);

        // averageDetail is reset before appending so the fraction entry's label starts from an
        // empty string rather than from the earlier text.
        averageDetail = "";
        averageDetail = StringUtils.appendString(averageDetail, R.string.label_averages);
        // Same shape as the integer averages entry, but with its own fixed display name.
        add(new QuizChooserItem(averageDetail, R.drawable.averages, "fraction+averages_sets-jgg00", "sets", "", false));

        addItem("reducef", R.string.label_simplify, R.drawable.reducefraction);
        addItem("probability", R.string.label_probability, R.drawable.probability);

        // Concepts

        addSectionHeader(R.string.label_concepts);
        addItem("time", R.string.label_time, R.drawable.timeclock);
        addItem("money", R.string.label_money, R.drawable.money);
        addItem("measurement", R.string.label_measure, R.drawable.measure);
        addItem("placevalue", R.string.label_placevalue, R.drawable.placevalue);
        addItem("graphs", R.string.label_graphs, R.drawable.graphs);
        addItem("sets", R.string.label_sets, R.drawable.set);

        // Geometry

        addSectionHeader(R.string.label_geometry);
        addItem("triangle", R.string.label_triangles, R.drawable.triangle);
        addItem("shapes", R.string.label_shapes, R.drawable.shape);
        addItem("geometry", R.string.label_geometry, R.drawable.geometry);
        addItem("idpoints", R.string.label_points, R.drawable.points);
        addItem("angles", R.string.label_angles, R.drawable.angles);
        addItem("numberline", R.string.label_numberline, R.drawable.numberline);
        addItem("trigonometry", R.string.label_trigonometry, R.drawable.trig);

        // Science

        addSectionHeader(R.string.label_science);
        addImageMapItem(R.string.label_cells, R.drawable.cells, "cells_imgmap", "cells");
        addImageMapItem(R.string.label_anatomy, R.drawable.anatomy, "anatomy_imgmap", "anatomy");
        addItem("periodictable", R.string.label_periodictable, R.drawable.elements);
        addItem("convertunits", R.string.label_conversion, R.drawable.conversion);

        // Geography

        addSectionHeader(R.string.label_geography);
        addImageMapItem(R.string.label_americas, R.drawable.americas, "americas_imgmap", "americas");
        addImageMapItem(R.string.label_europe, R.drawable.europe, "europe_imgmap", "europe");
        addImageMapItem(R.string.label_africa, R.drawable.africa, "africa_imgmap", "africa");
        addImageMapItem(R.string.label_asia, R.drawable.asia, "asia_imgmap", "asia");

    }

    @Override
    public void accept(Cursor cursor)
    {
        // Rows are read only when the cursor has at least one row and three or more columns;
        // otherwise the list is left unchanged. Columns are read by position: 0 is the id, 1 the
        // label and 2 the checked flag.
        if (cursor.moveToFirst() && cursor.getColumnCount() >= 3)
        {
            int    id;
            String label;
            int    checked;

            CursorReader cr = new CursorReader(23, cursor);

            do
            {
                id = cr.getInt(0, -1);
                label = cr.getString(1);
                checked = cr.getInt(2, -1);

                CheckableListItem statusItem = new CheckableListItem();

                statusItem.id = id;
                statusItem.label = label;
                // Only values above zero count as checked, so 0 and negative values such as -1
                // leave the box unchecked.
                statusItem.checked = checked > 0;

                // Rows are appended after any existing elements and nothing is cleared, so
                // repeated calls accumulate rows.
                add(statusItem);
            }
            while (cursor.moveToNext());
        }

    }

}
