/*
 * Keeps images as empty files in the app's cache directory, numbered from 1 in insertion order,
 * and answers URIs by that number. insert creates the next file and returns its content URI, and
 * openFile maps a URI's id back to that file so a writer can fill it. query lists every image
 * newest first with the columns asked for.
 */
package com.mimevan.handring;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store, which Robolectric lacks: images kept as files, for the camera, the
 * photo picker and the cropper.
 */
public class PhoneMediaStore extends ContentProvider {
    /**
     * Index i holds the image with id i + 1; nothing is ever removed, so ids stay stable.
     */
    private final List<File> images = new ArrayList<File>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private File file(Uri uri) throws FileNotFoundException {
        int id = (int) ContentUris.parseId(uri);
        // Ids outside 1..size throw: with two images, ids 0 and 3 both give FileNotFoundException.
        if (id < 1 || id > images.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return images.get(id - 1);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Named after the id it is about to get, e.g. media1.jpg for the first insert; the passed
        // values are ignored.
        File file = new File(getContext().getCacheDir(), "media" + (images.size() + 1) + ".jpg");
        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        images.add(file);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Rows run newest first; each column is filled by name, DATA with the file path, SIZE with
        // its length in bytes, any other column with the id; selection, arguments and order are
        // ignored.
        for (int i = images.size() - 1; i >= 0; i--) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                String column = projection[c];
                row[c] = MediaStore.Images.Media.DATA.equals(column) ? images.get(i).getAbsolutePath()
                        : MediaStore.Images.Media.SIZE.equals(column) ? images.get(i).length() : (Object) (i + 1);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Reports one row changed without storing anything.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
