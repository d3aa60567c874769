/*
 * An immutable value for one row of a listing. The directory flag becomes a FileType, which
 * isDirectory reads back; the path is reachable only through its getter.
 */
package com.galtara.fungif.adapter;

/**
 * One entry of the output folder listing.
 */
public class FileInfo {

    public enum FileType {
        FILE, DIRECTORY
    }

    public final String fileName;
    public final long fileDatetime;
    public final FileType fileType;
    private final String filePath;

    public FileInfo(String filePath, String fileName, boolean isDirectory, long fileDatetime) {
        this.filePath = filePath;
        this.fileName = fileName;
        // The boolean is kept as an enum, so each entry is exactly one of FILE or DIRECTORY.
        this.fileType = isDirectory ? FileType.DIRECTORY : FileType.FILE;
        this.fileDatetime = fileDatetime;
    }

    public boolean isDirectory() {
        return fileType == FileType.DIRECTORY;
    }

    public String getFilePath() {
        return filePath;
    }
}
