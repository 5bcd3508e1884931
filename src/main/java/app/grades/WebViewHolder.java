/*
 * Holds a recycler row's web view and its next and previous buttons. The constructor assigns none
 * of them, so they stay null until set.
 */
package app.grades;

import android.view.View;
import android.webkit.WebView;

import org.dorralia.tqmobclient.view.IndexedImageButton;

public final class WebViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder
{
	public WebView webView;

	public IndexedImageButton nextButton;
	public IndexedImageButton prevButton;

    public WebViewHolder(View v) {
    		super(v);
    }
}
