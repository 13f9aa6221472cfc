package loader;

import android.content.Context;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

/** Loads a cursor of the local cache and reloads it when its rows change. */
public class ContentCursorLoader extends CursorLoader {
    /**
     * Arguments go to CursorLoader unchanged; its content observer triggers the reload when rows
     * change.
     */
    public ContentCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }
}
