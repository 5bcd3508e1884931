package app.content;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/**
 * {@link InputContentInfoCompatImpl} backed by a platform {@link InputContentInfo}.
 */
public final class InputContentInfoImpl implements InputContentInfoCompatImpl {
    /**
     * The platform InputContentInfo class exists from API 25, and the callers shown only build
     * this class there.
     */
    public final InputContentInfo info;

    /**
     * @param contentUri  Content URI to be provided to the target application.
     * @param description Metadata of the content
     * @param linkUri     Optional link URI to be provided to the target application.
     */
    public InputContentInfoImpl(Uri contentUri, ClipDescription description,
                                Uri linkUri) {
        info = new InputContentInfo(contentUri, description, linkUri);
    }

    @Override
    public void requestPermission() {
        info.requestPermission();
    }

    @Override
    public Uri getLinkUri() {
        return info.getLinkUri();
    }

    @Override
    public ClipDescription getDescription() {
        return info.getDescription();
    }

    @Override
    public Object getInfoObject() {
        return info;
    }

    @Override
    public Uri getContentUri() {
        return info.getContentUri();
    }

    /**
     * The argument must be an InputContentInfo, or a ClassCastException is thrown.
     */
    public InputContentInfoImpl(Object o) {
        info = (InputContentInfo) o;
    }
}
