/*
 * Consumes WebView console messages by returning true and accepts every JavaScript alert without
 * showing a dialog.
 */
package app.grades;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class WebViewChromeClient extends WebChromeClient {
	@Override
	public final boolean onConsoleMessage(ConsoleMessage message) {
		int lineNum = message.lineNumber();
		message.message();
		message.sourceId();
		Integer.toString(lineNum);
		return true;
	}

  @Override
  public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    // Calling confirm lets the page's alert call return.
    result.confirm();
    return true;
  }
}
