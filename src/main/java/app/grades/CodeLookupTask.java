package app.grades;

import android.net.Uri;

import app.net.ApiResponse;
import app.net.ListQuery;
import app.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

//  Looks a code up on the server and hands the parsed response to the callback.
public final class CodeLookupTask extends BackgroundTask
{
    public ResponseCallback callback;

    public boolean publicOnly;

    public String code;

    /**
     * For an invalid code nothing is stored, no request starts, and the callback never runs.
     */
    public CodeLookupTask(String code, ResponseCallback callback, boolean publicOnly)
    {
        if( StringUtils.isValid(code) == true ) {
            
            this.code = code;
            this.publicOnly = publicOnly;
            this.callback = callback;
            // The fields are set before execute so the background step and onPostExecute can read
            // them.
            this.execute(code);

        }   //  end if

    }   //  end constructor

    @Override
    public final Object doInBackground(Object code)
    {

        String testCode = (String)code;
        Uri.Builder uriBuilder = Uri.parse("https://www.classwork.example/tq/mob/").buildUpon();
        uriBuilder.appendPath("codelookup");
        uriBuilder.appendQueryParameter("ccd", testCode);
        
        HashMap queryParams = ListQuery.commonParams();

        // A public lookup sends only pbl=1. Otherwise every entry of the ListQuery.commonParams() map
        // becomes a query parameter.
        if( this.publicOnly == true ) {
            uriBuilder.appendQueryParameter("pbl", "1");
        } else {
    
            Iterator it = queryParams.keySet().iterator();

            while( it.hasNext() ) {
                String key = (String)it.next();
                uriBuilder.appendQueryParameter(key, (String)queryParams.get(key));
            }   

        }   //  end if

        String url = uriBuilder.toString();

        // A malformed URL makes the empty string the text that gets parsed.
        try {
            url = app.util.AppUtil.readUrl(new URL(url));

        } catch (MalformedURLException e) {
            StringUtils.clean(url);

            url = "";

        }   //  end catch

        ApiResponse response = ApiResponse.parse(url);

        return response;
    }   //  end function

    @Override
    public final void onPostExecute(Object obj)
    {
        ApiResponse response = (ApiResponse)obj;
        // If parsing yields null, the callback is never called.
        if( response != null ) {
            boolean hasError = response.hasError();
            //  A response without an error and without a key counts as a failed lookup.
            if( !hasError && !response.has("kei") ) {
                response.putInt("error_code", 8006);
            }   //  end if

            this.callback.onResult(this.code, response);

        }   //  end if

    }   //  end function

}   //  end class
