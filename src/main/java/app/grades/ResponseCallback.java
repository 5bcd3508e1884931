package app.grades;

import app.net.ApiResponse;

//  Receives the result of a code lookup.
public interface ResponseCallback 
{
    /**
     * CodeLookupTask only calls this with a non-null response and the code it was built with.
     */
    void onResult(String code, ApiResponse response);
}
