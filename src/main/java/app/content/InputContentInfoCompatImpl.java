/*
 * Exposes an input method's content item: its content and link URIs, its MIME description, a
 * permission request, and the object behind it.
 */
package app.content;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Lets callers work with content info without referring to the platform class.
 */
public interface InputContentInfoCompatImpl {

    void requestPermission();

    Uri getLinkUri();

    ClipDescription getDescription();

    Object getInfoObject();

    Uri getContentUri();
}
