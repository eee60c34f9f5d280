// Stand-in for the install4j runtime API (com.install4j.api.update.UpdateDescriptorEntry): one available update.
package com.install4j.api.update;

/**
 * Holds one update's version, file name, size and comment as given, and formats the size for
 * display.
 */
public class UpdateDescriptorEntry {

    private final String newVersion;
    private final String fileName;
    private final long fileSize;
    private final String comment;

    UpdateDescriptorEntry(String newVersion, String fileName, long fileSize, String comment) {
        this.newVersion = newVersion;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.comment = comment;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The file size for display, e.g. "12.3 MB"; empty when unknown.
     */
    public String getFileSizeVerbose() {
        if (fileSize < 0) {
            return "";
        }
        if (fileSize < 1024) {
            return fileSize + " bytes";
        }
        final String[] units = {"KB", "MB", "GB", "TB"};
        double size = fileSize / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format("%.1f %s", size, units[unit]);
    }

    public String getComment() {
        return comment;
    }
}
