/*
 * Turns query rows into ExamRow items. accept walks the cursor, takes columns 0 and 1 as the two
 * integer ids, and builds the title from the label column, the subtitle from readValue and the
 * detail from readLabel. It also copies every integer and string column, by name, into the row's
 * maps. Columns 2, 3 and 4 are used by default, and a column beyond the cursor's width yields an
 * empty string.
 */
package app.grades;

import android.database.Cursor;

import java.util.ArrayList;

import app.db.CursorConsumer;
import app.util.SqlBuilder;
import app.util.AppUtils;
import app.util.StringUtils;
import app.util.TimeFormatUtils;

/**
 * Builds a list of rows from a query result.
 */
public class CursorRowList extends ArrayList<ExamRow> implements CursorConsumer {
	public final String prefix;
	public final String emptyMarker;
	public final int labelColumn;
	public final int valueColumn;
	public final int typeColumn;
	
	
	/**
	 * With prefix and emptyMarker both empty, integers in the value and type columns are formatted
	 * as date-time rather than date.
	 */
	public CursorRowList() {
		prefix = "";
		emptyMarker = "";
		labelColumn = 2;
		valueColumn = 3;
		typeColumn = 4;
	}
	
	
	
	/**
	 * Reads the column at typeColumn (4 by default). Text is trimmed. An integer in a column named
	 * "ttp" becomes a test type name, and any other integer is formatted as a prefixed date when
	 * emptyMarker is not blank, otherwise as a date-time. Other cell types give "".
	 */
	public String readLabel(Cursor cursor) {
		int columns = cursor.getColumnCount();
		if (typeColumn >= columns) {
			return "";
		}
		
		String v = null;
		
		switch (cursor.getType(typeColumn)) {
			case Cursor.FIELD_TYPE_STRING: {
				v = cursor.getString(typeColumn);
				v = ExamRow.trimOrEmpty(v);
				break;
			}
			
			case Cursor.FIELD_TYPE_INTEGER: {
				boolean typeName = cursor.getColumnName(typeColumn).equals("ttp");
				int value = cursor.getInt(typeColumn);
				if (typeName) {
					v = AppUtils.getTestTypeName(value);
					v = ExamRow.trimOrEmpty(v);
					break;
				}
				
				if (StringUtils.isNotBlank(emptyMarker)) {
					v = prefix + TimeFormatUtils.formatDate(value);
				}
				else {
					v = TimeFormatUtils.formatDateTime(value);
				}
				break;
			}
			
			default:
				v = "";
		}
		
		return v;
	}

	/**
	 * Reads the column at valueColumn (3 by default) the same way, except that the date-only form
	 * is chosen when prefix is not blank. Blob, float and null cells leave the result "".
	 */
	public String readValue(Cursor cursor) {
		int columns = cursor.getColumnCount();
		if (valueColumn >= columns) {
			return "";
		}
		
		String v = "";
		
		switch (cursor.getType(valueColumn)) {
			case Cursor.FIELD_TYPE_BLOB:
				break;
			
			case Cursor.FIELD_TYPE_FLOAT:
				break;
				
			case Cursor.FIELD_TYPE_INTEGER: {
				boolean typeName = cursor.getColumnName(valueColumn).equals("ttp");
				int value = cursor.getInt(valueColumn);
				if (typeName) {
					v = AppUtils.getTestTypeName(value);
					v = ExamRow.trimOrEmpty(v);
					break;
				}
				
				if (StringUtils.isNotBlank(prefix)) {
					v = SqlBuilder.start(prefix).append(TimeFormatUtils.formatDate(value)).toString();
				}
				else {
					v = TimeFormatUtils.formatDateTime(value);
				}
				break;
			}
			
			case Cursor.FIELD_TYPE_NULL:
				break;
			
			case Cursor.FIELD_TYPE_STRING: {
				v = cursor.getString(valueColumn);
				v = ExamRow.trimOrEmpty(v);
				break;
			}
			
			default:
		}
		
		return v;
	}
	
	@Override
	public void accept(Cursor cursor) {
		// An empty result set adds nothing.
		if (!cursor.moveToFirst()) {
			return;
		}
				
		final int columns = cursor.getColumnCount();
		// The type check looks only at the first row, yet it decides for the whole result; for
		// example, a cursor whose column 0 holds text adds no rows at all.
		if (columns < 2 || cursor.getType(0) != Cursor.FIELD_TYPE_INTEGER
				|| cursor.getType(1) != Cursor.FIELD_TYPE_INTEGER) {
			return;
		}
		
		do {
			final int dbn = cursor.getInt(0);
			final int id = cursor.getInt(1);
			
			String title = null;
			// The title is trimmed text, an integer formatted as a date-time, or "" for other
			// types and for a missing column.
			if (labelColumn < columns) {
				switch (cursor.getType(labelColumn)) {
					case Cursor.FIELD_TYPE_STRING: {
						String v = cursor.getString(labelColumn);
						title = ExamRow.trimOrEmpty(v);
						break;
					}
					
					case Cursor.FIELD_TYPE_INTEGER: {
						int v = cursor.getInt(labelColumn);
						title = TimeFormatUtils.formatDateTime(v);
						break;
					}
					
					default:
						title = "";
				}
			
			}	
			else {
				title = "";	
			}
			
			String description = readValue(cursor);
			String info = readLabel(cursor);
			
			ExamRow row = new ExamRow(dbn, id, title, description, info);
			add(row);
			
			// Every column, including the ones already read above, is stored under its name:
			// integers in intValues and strings in stringValues. Null, float and blob cells are
			// left out, so getIntValue returns -1 and getStringValue returns "" for them.
			for (int index = 0, n = cursor.getColumnCount(); index < n; index++) {
				final String fieldName = cursor.getColumnName(index);

				Object value;
				switch (cursor.getType(index)) {
					case Cursor.FIELD_TYPE_INTEGER: {
						value = cursor.getInt(index);
						row.intValues.put(fieldName, (Integer)value);
						break;
					}
					
					case Cursor.FIELD_TYPE_STRING: {
						value = cursor.getString(index);
						row.stringValues.put(fieldName, (String)value);
						break;						
					}
				}
			
			} // for each column
			
		} while (cursor.moveToNext());
	}
}
