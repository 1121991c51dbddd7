/*
 * Scans the internal data directory and external storage breadth-first and saves through the
 * Service each file that meets three tests. Its last-modified time lies within the period given as
 * the two execute arguments, its name contains a dot, and its path is not already stored for that
 * period. Each saved file gets a type flag derived from its extension. After each directory
 * listing, progress is published as the number of entries seen and the number of files saved.
 * onPostExecute closes the Service and calls the optional handler.
 */
package com.galnolio.antoine.phonehistory.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.galnolio.antoine.phonehistory.data_access.Service;
import com.galnolio.antoine.phonehistory.model.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public class DocumentsTask extends AsyncTask<Long, Integer, Void> {

    private static final String TAG = "DocumentsTask";

    private Service service;

    private long startTime;
    private long endTime;

    private ResultHandler resultHandler;

    public DocumentsTask(Context context) {
        this.service = new Service(context, false);
    }

    public DocumentsTask setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        return this;
    }

    @Override
    protected Void doInBackground(Long... longs) {
        long time = System.currentTimeMillis();

        // longs[0] is the period start and longs[1] its end, compared with File.lastModified
        // values, so both are milliseconds since the epoch.
        startTime = longs[0];
        endTime = longs[1];

        // Paths already stored for this period; files with these paths are skipped, so a rescan
        // does not save them twice.
        Set<String> totalFiles = service.getPathsInPeriod(startTime, endTime);
        // actions[0] counts every entry visited, directories included, and actions[1] counts saved
        // files. Passing an array lets both scanFile calls update the same counters, so progress
        // keeps rising across the two roots.
        int[] actions = {0, 0};
        scanFile(Environment.getDataDirectory(), actions, totalFiles);
        scanFile(Environment.getExternalStorageDirectory(), actions, totalFiles);
        Log.i(TAG, "end execute. elapsed = " + (System.currentTimeMillis() - time) + "ms.");
        return null;
    }

    /**
     * Breadth-first walk: files holds the current level of directories and folders gathers the
     * next one; the lists swap after each level until a level adds no folders. The root is always
     * listed, but subdirectories starting with '.' or named exactly "data" are not entered, and a
     * directory whose listFiles returns null is skipped.
     */
    private void scanFile(File file, int[] actions, Set<String> fileExceptions) {
        ArrayList<File> files = new ArrayList<>();
        ArrayList<File> folders = new ArrayList<>();
        files.add(file);
        while (!files.isEmpty()) {
            for (File f : files) {
                File[] subFiles = f.listFiles();
                if (subFiles != null) {
                    for (File subFile : subFiles) {
                        if (subFile.isDirectory()) {
                            if (!subFile.getName().startsWith(".") && !subFile.getName().equals("data"))
                                folders.add(subFile);
                        } else {
                            // For example, photo.jpg modified inside the range and not yet stored
                            // is saved, while README is skipped because its name has no dot.
                            if (isIntoTimeRange(subFile.lastModified())
                                    && subFile.getName().contains(".")
                                    && !fileExceptions.contains(subFile.getPath())) {
                                service.saveDocument(subFile.getPath(), subFile.getName(), subFile.length(),
                                        findFlag(subFile), subFile.lastModified());
                                actions[1]++;
                            }
                        }
                        // Counted for every entry, including skipped files and directories, which
                        // is what the first progress value reports.
                        actions[0]++;
                    }
                    publishProgress(actions[0], actions[1]);
                }
            }
            // Refilling files only after the for loop ends avoids changing the list while it is
            // being iterated.
            files.clear();
            files.addAll(folders);
            folders.clear();
        }
    }

    /**
     * Inclusive at both ends, so a file modified exactly at startTime or endTime is kept.
     */
    private boolean isIntoTimeRange(long time) {
        return startTime <= time && time <= endTime;
    }

    // Flags: 1 = other, 2 = image, 4 = audio, 8 = video
    private static int findFlag(File file) {
        // The extension is checked with equals against the image, audio and video lists in that
        // order, so the first list that contains it decides the flag; no extension or no match
        // gives 1.
        String typeFile = fileExtension(file.getName());
        if (typeFile == null)
            return 1;
        for (String image_extension : Document.IMAGE_EXTENSIONS) {
            if (typeFile.equals(image_extension))
                return 2;
        }
        for (String audio_extension : Document.AUDIO_EXTENSIONS) {
            if (typeFile.equals(audio_extension))
                return 4;
        }
        for (String video_extension : Document.VIDEO_EXTENSIONS) {
            if (typeFile.equals(video_extension))
                return 8;
        }
        return 1;
    }

    /**
     * Takes the text after the last dot, cuts it at the first '%' and then at the first '/', and
     * lowercases it; "Clip.MP4%20x" gives "MP4%20x", then "MP4", then "mp4", and "dir.v2/file"
     * gives "v2". A name with no dot gives null and a name ending in a dot gives "".
     */
    public static String fileExtension(String file) {
        if (file.lastIndexOf(".") < 0)
            return null;
        String res = file.substring(file.lastIndexOf(".") + 1);
        if (res.contains("%"))
            res = res.substring(0, res.indexOf("%"));
        if (res.contains("/"))
            res = res.substring(0, res.indexOf("/")).toLowerCase();
        else
            res = res.toLowerCase();
        return res;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread once the scan has finished, and closes the Service whether or not
        // a handler was set.
        service.close();
        if (resultHandler != null) {
            resultHandler.onResult();
        }
    }

    public interface ResultHandler {
        void onResult();
    }
}
