package app.net;

import app.grades.Result;

public interface ValueCallback2
{
    void onResult(Result result);
    void onProgress(Float value);
}
