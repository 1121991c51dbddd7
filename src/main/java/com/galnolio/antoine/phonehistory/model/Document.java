/*
 * Document origin: file path, label, size and a kind flag whose values the field comment lists;
 * the three extension lists give the lower-case extensions counted as image, audio and video.
 */
package com.galnolio.antoine.phonehistory.model;

public class Document extends EventOrigin {
    // Lower case and without the dot, as DocumentsTask.fileExtension gives them.
    public static String[] IMAGE_EXTENSIONS = { "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic" };
    public static String[] AUDIO_EXTENSIONS = { "mp3", "wav", "ogg", "m4a", "aac", "flac", "amr" };
    public static String[] VIDEO_EXTENSIONS = { "mp4", "3gp", "mkv", "webm", "avi", "mov" };

    private String path;
    private String label;
    private long size;
    // 1 = other, 2 = image, 4 = audio, 8 = video
    private int flag;

    public Document(long id, boolean hidden, String path, String label, long size, int flag) {
        super(id, hidden);
        this.path = path;
        this.label = label;
        this.size = size;
        // Stored as given; nothing here checks it against 1, 2, 4 or 8.
        this.flag = flag;
    }

    public String getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }

    public long getSize() {
        return size;
    }

    public int getFlag() {
        return flag;
    }
}
