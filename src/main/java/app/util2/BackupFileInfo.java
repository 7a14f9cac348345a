/*
 * Holds an immutable description of one file to back up: its source path, up to two destination
 * paths, its length and an optional nested BackupFileInfo. Each overloaded constructor delegates
 * down to the five-argument one and fills any argument it lacks with null.
 */
package app.util2;

public class BackupFileInfo {
    public final int fileLength;
    public final BackupFileInfo backupModel;
    public final String srcPath;
    public final String dstPath;
    public final String backupDstPath;

    public BackupFileInfo(String srcPath, int fileLength) {
        this(srcPath, fileLength, null);
    }

    public BackupFileInfo(String srcPath, int fileLength, BackupFileInfo model) {
        this(srcPath, null, fileLength, model);
    }

    public BackupFileInfo(String srcPath, String dstPath, int fileLength) {
        this(srcPath, dstPath, fileLength, null);
    }

    /**
     * dstPath2 ends up in backupDstPath. For example, new BackupFileInfo("a", 10) yields srcPath
     * "a", fileLength 10, and null for both destinations and the model.
     */
    public BackupFileInfo(String srcPath, String dstPath, int fileLength, BackupFileInfo model) {
        this(srcPath, dstPath, null, fileLength, model);
    }

    public BackupFileInfo(String srcPath, String dstPath, String dstPath2, int fileLength) {
        this(srcPath, dstPath, dstPath2, fileLength, null);
    }

    public BackupFileInfo(String srcPath, String dstPath, String dstPath2, int fileLength, BackupFileInfo model) {
        this.srcPath = srcPath;
        this.dstPath = dstPath;
        this.backupDstPath = dstPath2;
        this.fileLength = fileLength;
        this.backupModel = model;
    }

    @Override
    public String toString() {
        return "{" +
                "mSrcPath: " + srcPath +
                ", mDstPath: " + dstPath +
                ", mDstPath2: " + backupDstPath +
                ", mFileLength: " + fileLength +
                ", mBackupModel: " + backupModel +
                "}";
    }
}
