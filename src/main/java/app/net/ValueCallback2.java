package app.net;

import app.grades.Result;

public interface ValueCallback2
{
    void onQuestion(Result handler);
    void onScore(Float value);
}
