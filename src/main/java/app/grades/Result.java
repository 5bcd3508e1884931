/*
 * Collects what a server response reports: error code and message, a result total, the filters of
 * the returned items, and exam ids from rows of the tas table. readResponse fills these fields,
 * and getErrorMessage, hasError and buildResultIntent read them afterwards. ids and subjects are
 * only appended to and never cleared, so repeated readResponse calls accumulate.
 */
package app.grades;

import android.content.Intent;

import app.db.Filter;
import app.net.ApiResponse;
import app.net.ResultItem;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.dorralia.tqmobclient.R;

public final class Result
{
    public ArrayList ids = new ArrayList();

    public String errorMessage;
    public int total;
    public int errorCode;

    public HashSet subjects = new HashSet();

    public ApiResponse response;
    public Exception exception;

    public final void readResponse(ApiResponse response) 
    {
        if (response != null) {
            this.response = response;
            // Error fields are copied only when the response reports an error, so earlier values
            // survive an error-free response.
            if( response.hasError() ) {
            	this.errorCode = response.getErrorCode();
            	this.errorMessage = response.getErrorMessage();
            }

            int resultCount = response.getResultCount();
            // total changes only for a positive result count. A count of zero or less leaves the
            // previous total, which starts at 0.
            if( resultCount > 0 ) {
                response.getResultCount();
                this.total = response.getResultCount();
            }

            java.util.Iterator it = response.items.iterator();
            while( it.hasNext() ) {
                app.net.ResultItem resultItem = 
                    (app.net.ResultItem)it.next();
                Filter filter = resultItem.findFilter();
                // Items without a filter are skipped entirely, and added filters collapse as the
                // HashSet's equality decides.
                if( filter != null ) {
                    this.subjects.add(filter);

                    if( filter.table.equals("tas") ) {
                        ArrayList ids = this.ids;

                        ArrayList newids = new ArrayList();
                        //  Collect the exam id column of every row.
                        if( resultItem.indexMap.containsKey("eid") == true ) {
                            int eidIndex = ((Integer)resultItem.indexMap.get("eid")).intValue();
                            JSONArray rows = resultItem.array;
                            int rowCount = rows.length();
                            for(int row = 0; row < rowCount; row++ ) {

                                JSONArray rowArray = rows.optJSONArray(row);
                                Integer valueAt;
                                // A missing row array or a null eid cell adds nothing, while
                                // optInt yields 0 for a value that cannot be read as a number.
                                if( (rowArray == null) || rowArray.isNull(eidIndex) ) {
                                    valueAt = null;
                                } else {
                                    valueAt = rowArray.optInt(eidIndex);
                                }

                                if( valueAt != null ) {
                                    newids.add(valueAt);
                                }
                                
                            }
                            
                        }
                        ids.addAll(newids);
            	    }
    	        }
        	}
    	}
    }

    public final String getErrorMessage()
    {
        // A positive errorCode takes precedence over exception: the server message is returned, or
        // the generic error string when that message is empty.
        boolean hasError = (this.errorCode > 0) ? true : false;
        String resultText = "";
        if( hasError != false ) {
            if( StringUtils.isEmpty(this.errorMessage) == true ) {
                resultText = StringUtils.getString(resultText, R.string.message_dorralia_error);
                return resultText;
            }
            resultText = this.errorMessage;
            return resultText;
        } else {
            Throwable exception = this.exception;
            if( exception != null ) {
                // Without an error code, the exception's localized message is preferred, then its
                // plain message. With no exception the result is an empty string.
                if( StringUtils.notEmpty(this.exception.getLocalizedMessage()) == true ) {
                    resultText = this.exception.getLocalizedMessage();
                } else if( StringUtils.notEmpty(this.exception.getMessage()) == true ) {
                    resultText = this.exception.getMessage();
                } else {
                    resultText = "";
                }

            }
        }

        return resultText;
    }

    public final Intent buildResultIntent()
    {
        ArrayList ktn;
        Intent intent = new Intent();

        ktn = new ArrayList();
        // The ktn extra lists the table name of each collected filter, in the HashSet's
        // unspecified iteration order.
        Iterator it = this.subjects.iterator();

        while(it.hasNext())
        {
            ktn.add(((Filter)it.next()).table);
        }

        intent.putStringArrayListExtra("ktn", ktn);
        return intent;
    }

    public final boolean hasError()
    {
        return this.exception != null || this.errorCode > 0;
    }

}
