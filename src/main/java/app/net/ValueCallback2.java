package app.net;

import app.grades.ApiResultHandler;

public interface ValueCallback2
{
    void onQuestion(ApiResultHandler handler);
    void onScore(Float value);
}
