/*
 * Stand-in for Android's media store (the system's MediaProvider under the "media" authority),
 * which is part of a phone's Android and which Robolectric does not have. It answers the images
 * query the tool set's picture compression makes (MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
 * a selection of "column=?" terms joined by "or", sorted by one column) from the picture files
 * in the emulated external storage's pictures folder: each file's path, a MIME type from its
 * extension and its modified date in seconds. A picture saved to the album (insertImage) becomes a
 * file in that folder. The tests and the start register it for "media".
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Works from the files in the pictures folder with no database, so unlike Android's media provider
 * a row's _ID is just its place among the matching files and an inserted picture's URI ends in its
 * file name, not a numeric id.
 */
public class MediaStoreProvider extends ContentProvider {

	private static final List<String> COLUMNS = Arrays.asList(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED);

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
			return null;
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		File[] files = pictures().listFiles();
		for (File file : files == null ? new File[0] : files) {
			String mime = URLConnection.guessContentTypeFromName(file.getName());
			Object[] row = {(long) rows.size() + 1, file.getPath(), mime, file.lastModified() / 1000};
			if (file.isFile() && mime != null && mime.startsWith("image/") && matches(row, selection, selectionArgs)) {
				rows.add(row);
			}
		}
		if (sortOrder != null) {
			int column = COLUMNS.indexOf(sortOrder.trim());
			rows.sort((a, b) -> ((Comparable<Object>) a[column]).compareTo(b[column]));
		}
		String[] columns = projection == null ? COLUMNS.toArray(new String[0]) : projection;
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Object[] row : rows) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row[COLUMNS.indexOf(columns[i])];
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	/** Whether the row meets one of the selection's "column=?" terms (joined by "or"); no selection: yes. */
	private static boolean matches(Object[] row, String selection, String[] selectionArgs) {
		if (selection == null) {
			return true;
		}
		// Only "column=?" terms joined by "or" are read, unlike Android's provider, which takes
		// any SQL selection.
		String[] terms = selection.split("(?i)\\s+or\\s+");
		for (int i = 0; i < terms.length; i++) {
			String column = terms[i].replaceAll("\\s*=\\s*\\?\\s*$", "").trim();
			if (String.valueOf(row[COLUMNS.indexOf(column)]).equals(selectionArgs[i])) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI, unlike Android's provider, which names a MIME type for its image
		// URIs.
		return null;
	}

	/** A new picture (MediaStore.Images.Media.insertImage): an empty file named after its title, written through openFile. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
			return null;
		}
		File pictures = pictures();
		String name = values.getAsString(MediaStore.Images.Media.DISPLAY_NAME);
		File file = new File(pictures, name + ".jpg");
		for (int i = 1; file.exists(); i++) {
			file = new File(pictures, name + "-" + i + ".jpg");
		}
		try {
			pictures.mkdirs();
			file.createNewFile();
		} catch (IOException e) {
			return null;
		}
		return uri.buildUpon().appendPath(file.getName()).build();
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(picture(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return picture(uri).delete() ? 1 : 0;
	}

	/** Marks an inserted picture done (IS_PENDING): the file is the picture, so nothing else changes. */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return picture(uri).exists() ? 1 : 0;
	}

	private static File picture(Uri uri) {
		return new File(pictures(), uri.getLastPathSegment());
	}

	/** The emulated external storage's pictures folder, where the store's pictures are. */
	private static File pictures() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}
}
