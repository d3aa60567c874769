/*
 * Host stand-in for the device's documents provider over external storage, which Robolectric
 * lacks; a folder picked with ACTION_OPEN_DOCUMENT_TREE arrives as one of its tree URIs. The
 * start and the tests register it. A document id is a path under external storage. It answers
 * what DocumentFile.fromTreeUri(...).listFiles(), getName() and getUri() ask, and reads.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageDocumentsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";

    /** A tree URI for this folder under external storage, as the folder picker returns it. */
    public static Uri treeUri(String folder) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String documentId = DocumentsContract.getDocumentId(uri);
        MatrixCursor cursor = new MatrixCursor(new String[]{Document.COLUMN_DOCUMENT_ID,
                Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE});
        if (uri.getPath().endsWith("/children")) {
            File[] children = file(documentId).listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                addRow(cursor, documentId + "/" + children[i].getName());
            }
        } else {
            addRow(cursor, documentId);
        }
        return cursor;
    }

    private void addRow(MatrixCursor cursor, String documentId) {
        File file = file(documentId);
        cursor.addRow(new Object[]{documentId, file.getName(), file.length()});
    }

    private File file(String documentId) {
        return new File(Environment.getExternalStorageDirectory(), documentId);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
