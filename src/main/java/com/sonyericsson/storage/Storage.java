/*
 * Persists Root trees as binary files and bitmaps as PNG files under the app's files directory.
 * Root reads, all writes and all deletes are queued as Task objects on the background Worker,
 * while readBitmap decodes at once on the caller's thread. Each root file holds a magic int, a
 * format version and then the tree's own encoding from Root.write. read parses a file only when
 * both header ints match. AtomicFile wraps every file, so a failed write rolls back with failWrite
 * instead of leaving a partial file. Each task does its file work in execute and hands results to
 * callbacks in finish.
 */
package com.sonyericsson.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;
import android.util.AtomicFile;
import android.util.Log;

import com.sonyericsson.util.Task;
import com.sonyericsson.util.Worker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores named Root trees and keyed bitmaps in the app's private files. Reads and writes of roots
 * run in order on one background worker; callbacks run on the thread that made the first call
 * (the main thread).
 */
public final class Storage {
    private static final String TAG = "Storage";
    private static final String ROOT_DIR = "storage";
    private static final String BITMAP_DIR = "bitmaps";
    /**
     * Written first in every root file and checked first on read; a file whose first int differs
     * reads as null and is not parsed further.
     */
    private static final int MAGIC = 0x4e4f4445;
    /**
     * Second header int; read parses only an exact match, so changing this value makes every
     * existing root file read as null.
     */
    private static final int FORMAT_VERSION = 1;

    public interface OnReadCompletedCallback {
        /**
         * The root read, or null when nothing (readable) is stored under the name.
         */
        void onRootRead(Root root);
    }

    public interface OnWriteCompletedCallback {
        void onWriteCompleted();
    }

    private Storage() {
    }

    /**
     * Each call asks Worker.forThread for the background-priority worker rather than holding one
     * in a field.
     */
    private static Worker getWorker() {
        return Worker.forThread(Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * Roots live apart from bitmaps: the name "home" gives <filesDir>/storage/home.
     */
    private static File rootFile(Context context, String name) {
        return new File(new File(context.getFilesDir(), ROOT_DIR), name);
    }

    /**
     * The key becomes the file name with a .png suffix: key "icon" gives
     * <filesDir>/bitmaps/icon.png.
     */
    private static File bitmapFile(Context context, String key) {
        return new File(new File(context.getFilesDir(), BITMAP_DIR), key + ".png");
    }

    /**
     * Reads the root in the background; the callback gets it later. The returned handle can be
     * passed to {@link #cancelTask} to drop the callback.
     */
    public static Object readRoot(Context context, String name, OnReadCompletedCallback callback) {
        // The task is returned as a plain Object, so callers can do nothing with it except hand it
        // back to cancelTask.
        Task task = new ReadTask(rootFile(context, name), name, callback);
        getWorker().enqueue(task);
        return task;
    }

    public static void writeRoot(Context context, Root root) {
        writeRootWithCallback(context, root, null);
    }

    /**
     * The callback, if any, runs after the root is written.
     */
    public static void writeRootWithCallback(Context context, Root root,
            OnWriteCompletedCallback callback) {
        // The target file comes from root.getName(), so two Root objects with the same name write
        // to the same file.
        getWorker().enqueue(new WriteTask(rootFile(context, root.getName()), root, callback));
    }

    public static void deleteRoot(Context context, String name) {
        // The delete goes through the worker like reads and writes rather than happening at once,
        // so it takes its place in that queue.
        getWorker().enqueue(new DeleteTask(rootFile(context, name)));
    }

    /**
     * Drops the callback of a pending read; a finished handle is ignored.
     */
    public static void cancelTask(Object handle) {
        // The handle must be an Object returned by readRoot, or the cast throws
        // ClassCastException.
        getWorker().cancel((Task) handle);
    }

    public static void writeBitmap(Context context, String key, Bitmap bitmap) {
        getWorker().enqueue(new BitmapWriteTask(bitmapFile(context, key), bitmap));
    }

    /**
     * Reads at once on the calling thread; null when nothing is stored under the key.
     */
    public static Bitmap readBitmap(Context context, String key) {
        File file = bitmapFile(context, key);
        // writeBitmap only enqueues, so a bitmap whose write is still queued is not found yet. The
        // exists check avoids decoding a missing file.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static void remove(Context context, String key) {
        // Deletes only the bitmap file for the key; deleteRoot handles roots.
        getWorker().enqueue(new DeleteTask(bitmapFile(context, key)));
    }

    /**
     * Returns null for a missing file, a wrong magic or version, or an IOException; only the
     * IOException is logged. If root.read throws partway, the catch resets root to null, so the
     * half-filled tree is discarded.
     */
    static Root read(File file, String name) {
        Root root = null;
        AtomicFile atomicFile = new AtomicFile(file);
        try {
            DataInputStream in = new DataInputStream(
                    new BufferedInputStream(atomicFile.openRead()));
            try {
                if (in.readInt() == MAGIC && in.readInt() == FORMAT_VERSION) {
                    root = new Root(name);
                    root.read(in);
                }
            } finally {
                // Closed in finally, so the stream is released whether the header check fails or
                // parsing throws.
                in.close();
            }
        } catch (FileNotFoundException e) {
            root = null;
        } catch (IOException e) {
            Log.w(TAG, "Could not read " + name, e);
            root = null;
        }
        return root;
    }

    /**
     * The header and tree go into AtomicFile's scratch copy. finishWrite makes that copy the real
     * file only after everything is flushed, so a failure keeps the previous contents.
     */
    static void write(File file, Root root) {
        // Nothing else in this class creates the storage directory, so the first write needs
        // mkdirs.
        file.getParentFile().mkdirs();
        AtomicFile atomicFile = new AtomicFile(file);
        FileOutputStream stream = null;
        try {
            stream = atomicFile.startWrite();
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(stream));
            out.writeInt(MAGIC);
            out.writeInt(FORMAT_VERSION);
            root.write(out);
            // Pushes the buffered bytes into stream before finishWrite closes it; without this the
            // tail of the tree could be lost.
            out.flush();
            atomicFile.finishWrite(stream);
        } catch (IOException e) {
            Log.w(TAG, "Could not write " + root.getName(), e);
            // stream is still null when startWrite itself threw, and then there is nothing to roll
            // back.
            if (stream != null) {
                atomicFile.failWrite(stream);
            }
        }
    }

    private static final class ReadTask extends Task {
        private final File file;
        private final String name;
        private final OnReadCompletedCallback callback;
        /**
         * Set by execute and read by finish; it stays null when nothing readable is stored.
         */
        private Root root;

        ReadTask(File file, String name, OnReadCompletedCallback callback) {
            super("read " + name);
            this.file = file;
            this.name = name;
            this.callback = callback;
        }

        @Override
        public void execute() {
            root = read(file, name);
        }

        @Override
        public void finish() {
            // Called without a null check, so readRoot needs a non-null callback.
            callback.onRootRead(root);
        }
    }

    private static final class WriteTask extends Task {
        private final File file;
        private final Root root;
        private final OnWriteCompletedCallback callback;

        WriteTask(File file, Root root, OnWriteCompletedCallback callback) {
            super("write " + root.getName());
            this.file = file;
            this.root = root;
            this.callback = callback;
        }

        @Override
        public void execute() {
            write(file, root);
        }

        @Override
        public void finish() {
            // The callback is null for plain writeRoot calls.
            if (callback != null) {
                callback.onWriteCompleted();
            }
        }

        /**
         * A queued write of the same root is superseded, unless it waits for a completion notice.
         */
        @Override
        public boolean replaces(Task task) {
            // Only the queued task's callback is checked. Two writeRoot calls for "home" in a row:
            // the second replaces the first. If the earlier one came from writeRootWithCallback,
            // it is kept so its callback still fires.
            return task instanceof WriteTask && ((WriteTask) task).callback == null
                    && ((WriteTask) task).file.equals(file);
        }
    }

    private static final class DeleteTask extends Task {
        private final File file;

        DeleteTask(File file) {
            super("delete " + file.getName());
            this.file = file;
        }

        @Override
        public void execute() {
            // AtomicFile.delete also removes the backup copy, so a later read cannot fall back to
            // an older version.
            new AtomicFile(file).delete();
        }

        @Override
        public void finish() {
        }
    }

    private static final class BitmapWriteTask extends Task {
        private final File file;
        private final Bitmap bitmap;

        BitmapWriteTask(File file, Bitmap bitmap) {
            super("write " + file.getName());
            this.file = file;
            this.bitmap = bitmap;
        }

        @Override
        public void execute() {
            // Creates the bitmaps directory on first use, as write does for roots.
            file.getParentFile().mkdirs();
            AtomicFile atomicFile = new AtomicFile(file);
            FileOutputStream stream = null;
            try {
                stream = atomicFile.startWrite();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                atomicFile.finishWrite(stream);
            } catch (IOException e) {
                Log.w(TAG, "Could not write " + file.getName(), e);
                if (stream != null) {
                    atomicFile.failWrite(stream);
                }
            }
        }

        @Override
        public void finish() {
        }
    }
}
