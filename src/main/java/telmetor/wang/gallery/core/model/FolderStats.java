package telmetor.wang.gallery.core.model;

/**
 * Count and total size in bytes of a set of files.
 */
public class FolderStats {
    public int fileCount;
    public long totalSize;
}
