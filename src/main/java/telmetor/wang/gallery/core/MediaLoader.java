/*
 * Walks storage directories on a fixed thread pool and reports either the folders that hold
 * supported image files or a date-grouped timeline of the image files themselves. Both public
 * entry points store the listener, set externalMode and build a list of starting entries.
 * dispatchScan then splits that list into slices and runs one ScanTask per slice. Each task fills
 * the shared folderPaths set or imageFiles list through methods that lock on the class object,
 * then calls onTaskDone, which counts down pendingTasks and calls the listener from the last
 * task's pool thread. A second scan started before the first finishes replaces those collections
 * and the counter.
 */
package telmetor.wang.gallery.core;

import android.os.Environment;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import telmetor.wang.gallery.bean.ConstantHolder;
import telmetor.wang.gallery.bean.TimeLineImage;
import telmetor.wang.gallery.core.util.TimeLineBuilder;
import telmetor.wang.gallery.util.AppLog;
import telmetor.wang.gallery.util.CpuUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 扫描存储,收集图片文件或包含图片的文件夹
 */
public class MediaLoader {

    /**
     * Picks the mode for running tasks and for onTaskDone: true collects parent folders, false
     * collects image files.
     */
    private boolean externalMode;
    /**
     * Absolute paths of folders holding at least one supported file; a set, so a folder with many
     * images is recorded once. Recreated by dispatchScan for each scan.
     */
    private HashSet<String> folderPaths;
    /**
     * Every supported image file found in image mode, later sorted and grouped by TimeLineBuilder;
     * filled from several threads under the class lock.
     */
    private List<File> imageFiles;

    /**
     * Number of ScanTasks still running; dispatchScan sets it before submitting them, and
     * onTaskDone decrements it and reports when it reaches zero.
     */
    private int pendingTasks = 1;
    /**
     * Overwritten by initPool with the real pool size, so dispatchScan splits work by the number
     * of threads the pool has.
     */
    private int threadCount = 3;
    /**
     * Created once by initPool and reused by every later scan of this instance.
     */
    private ThreadPoolExecutor pool;
    private LoadListener listener;

    private int maxFiles = 500;

    /**
     * noMedia标记文件,默认不添加
     */
    private boolean includeNoMediaDirs = false;

    /**
     * 是否包含隐藏文件
     */
    private boolean includeHiddenFiles = false;

    /**
     * 是否包含隐藏目录
     */
    private boolean includeHiddenDirs = false;

    /**
     * Folder mode: starts from every top-level entry of primary external storage and, when
     * present, of the removable card root, so the tasks walk both volumes. A null listing of
     * primary storage is reported to the crash reporter, and the scan goes on with whatever the
     * card supplied.
     */
    public void scanExternalStorage(LoadListener listener) {
        MediaLoader.this.listener = listener;
        this.externalMode = true;
        File phoneExternalStorage = Environment.getExternalStorageDirectory();
        File sdcard = FileCompatUtils.getExternalSdCardFile();
        ArrayList<File> dir = new ArrayList<>();
        File[] phoneFiles = phoneExternalStorage.listFiles();
        if (phoneFiles != null) {
            dir.addAll(Arrays.asList(phoneFiles));
        } else {
            CrashReport.postCatchedException(new Throwable("startLoadFolders: " +
                    "Environment.getExternalStorageDirectory() result is empty file"));
        }
        // 获取sdcard目录
        if (sdcard != null) {
            File[] sdcardFiles = sdcard.listFiles();
            if (sdcardFiles != null) {
                dir.addAll(Arrays.asList(sdcardFiles));
            }
        }
        dispatchScan(dir);
    }

    /**
     * Image mode: scans only DCIM, Pictures and Download on primary storage and, when a card is
     * found, the same three names under its root. The paths are added whether or not they exist; a
     * missing one is not a directory and its name has no dot, so collectImages ignores it.
     */
    public void scanPublicFolders(LoadListener loadListener) {
        listener = loadListener;
        externalMode = false;
        ArrayList<File> dir = new ArrayList<>();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.add(dcim);
        dir.add(pictures);
        dir.add(download);

        //# 获取sdcard目录
        File sdcard = FileCompatUtils.getExternalSdCardFile();
        if (sdcard != null) {
            File dcimSdcard = new File(sdcard, Environment.DIRECTORY_DCIM);
            File picturesSdcard = new File(sdcard, Environment.DIRECTORY_PICTURES);
            File downloadSdcard = new File(sdcard, Environment.DIRECTORY_DOWNLOADS);
            dir.add(dcimSdcard);
            dir.add(picturesSdcard);
            dir.add(downloadSdcard);
        }
        dispatchScan(dir);
    }

    /**
     * Callback for one scan result: folder mode reports through onFoldersLoaded, image mode
     * through onImagesLoaded. On failure the list is null and msg holds the reason; success calls
     * arrive on a pool thread.
     */
    public interface LoadListener {
        void onImagesLoaded(boolean success, List<TimeLineImage> timeLineImages, String msg);

        void onFoldersLoaded(boolean success, List<String> folders, String msg);
    }

    /**
     * Sizes the pool as CPU count plus one, capped at 6: 2 cores give 3 threads, 8 cores give 9,
     * capped to 6. Only the first call builds the pool; later scans reuse it and the threadCount
     * it set.
     */
    private void initPool() {
        //初始化扫描的线程使用的线程池
        if (pool == null) {
            int cpuCount = CpuUtils.getCpuCount();
            threadCount = cpuCount + 1;
            if (threadCount > 6) {
                threadCount = 6;
            }
            pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadCount);
        }
    }

    /**
     * Locks on MediaLoader.class rather than the instance, so every loader shares one lock with
     * onTaskDone; ArrayList cannot take concurrent adds.
     */
    private void addImage(File imageFile) {
        synchronized (MediaLoader.class) {
            imageFiles.add(imageFile);
        }
    }

    /**
     * Same class-level lock as addImage; the set discards a path already present.
     */
    private void addFolder(String folderPath) {
        synchronized (MediaLoader.class) {
            folderPaths.add(folderPath);
        }
    }

    /**
     * 按线程数拆分文件列表,并提交扫描任务
     */
    private void dispatchScan(ArrayList<File> files) {
        initPool();
        // Both early exits report failure through the callback for the current mode and return
        // before the previous results are replaced.
        if (threadCount <= 0) {
            AppLog.print("MediaLoader", "当前可用线程为0");
            if (listener != null) {
                String error = "当前可用线程为0";
                if (externalMode) {
                    listener.onFoldersLoaded(false, null, error);
                } else {
                    listener.onImagesLoaded(false, null, error);
                }
            }
            return;
        }
        AppLog.print("MediaLoader", "当前可用线程为: " + threadCount);
        int size = files.size();
        if (size <= 0) {
            AppLog.print("MediaLoader", "没有任何文件！");
            if (listener != null) {
                String error = "没有任何文件！";
                if (externalMode) {
                    listener.onFoldersLoaded(false, null, error);
                } else {
                    listener.onImagesLoaded(false, null, error);
                }
            }
            return;
        }
        // Fresh collections for this scan; they must exist before any task is submitted, because
        // tasks add to them as soon as they start.
        folderPaths = new HashSet<>();
        imageFiles = new ArrayList<>();
        // More than 9 entries are split into threadCount slices of size / threadCount, and the
        // last slice takes the remainder. With 20 entries and 3 threads, count is 6 and the slices
        // are 0-5, 6-11 and 12-19. pendingTasks is set before any submit, so a task that finishes
        // early cannot reach zero too soon.
        if (size > 9) {//有足够的长度
            pendingTasks = threadCount;
            int count = size / threadCount;
            for (int i = 0; i < threadCount; i++) {
                List<File> temp = new ArrayList<>();
                int end;
                if (i == threadCount - 1) {//最后一个
                    end = size;
                } else {
                    end = (i + 1) * count;
                }
                for (int j = i * count; j < end; j++) {
                    temp.add(files.get(j));
                }
                pool.execute(new ScanTask(temp));
            }
        } else {//长度太小,直接扫描吧
            // Up to 9 entries run as one task over the caller's list itself, so one completion
            // finishes the scan.
            pendingTasks = 1;
            pool.execute(new ScanTask(files));
        }
    }

    /**
     * Runs at the end of every ScanTask on that task's pool thread. The lock makes the decrement
     * and the zero check one step, so only the last task of a scan calls the listener. In image
     * mode the timeline is built while the lock is held.
     */
    private void onTaskDone() {
        synchronized (MediaLoader.class) {
            pendingTasks--;
            if (pendingTasks <= 0) {
                Log.d("MediaLoader", "所有的都完成了");
                if (externalMode) {
                    // The listener gets a copy of the set, so folders come in HashSet order, not
                    // in scan order.
                    listener.onFoldersLoaded(true, new ArrayList<>(folderPaths), "Success");
                } else {
                    TimeLineBuilder builder = new TimeLineBuilder();
                    List<TimeLineImage> images = builder.buildTimeline(imageFiles);
                    listener.onImagesLoaded(true, images, "Success");
                }
            }
        }
    }

    /**
     * ScanTask扫描一组文件或目录
     */
    private class ScanTask implements Runnable {
        /**
         * The slice of starting entries this task walks; for small scans it is the list passed to
         * dispatchScan.
         */
        private final List<File> files;

        public ScanTask(List<File> files) {
            this.files = files;
        }

        /**
         * Folder-mode walk: a directory rejected by isSkipped is dropped together with everything
         * below it; subdirectories are walked recursively; a file with a supported extension
         * records its parent folder. A starting entry that is a plain file is ignored, and hidden
         * files are not filtered in this mode.
         */
        private void collectFolders(File dir) {
            if (dir.isDirectory()) {
                if (isSkipped(dir)) {
                    return;
                }
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            collectFolders(file);
                        } else {//可能是文件
                            String name = file.getName();
                            // The extension is the text after the last dot, and only when that dot
                            // is not the last character: 'a.b.JPG' gives 'JPG', which matches a
                            // type 'jpg' case-insensitively; 'photo.' is skipped.
                            if (name.contains(".")) {
                                int index = name.lastIndexOf(".");
                                if (index < name.length() - 1) {
                                    String last = name.substring(index + 1, name.length());//获取点后面的字符串
                                    List<String> types = AppSettings.getInstance().getSupportedTypes();
                                    for (String type : types) {
                                        if (type.equalsIgnoreCase(last)) {
                                            addFolder(file.getParentFile().getAbsolutePath());//记录它的父目录
                                            // Stops checking types for this file only; other files
                                            // in the same folder add the same path again, which
                                            // the set ignores.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Image-mode walk: directories are filtered as in isSkipped and then walked child by
         * child; each file is kept when it is not hidden, or hidden files are allowed, and its
         * extension matches a supported type.
         */
        private void collectImages(File dir) {
            //# 判断是否是文件夹
            if (dir.isDirectory()) {
                if (!includeHiddenDirs && dir.getName().startsWith(".")) {//过滤掉隐藏的文件夹
                    return;
                }
                // When includeNoMediaDirs is false, a directory holding a plain .nomedia file is
                // skipped along with all its subdirectories. When it is true, the marker is
                // ignored.
                if (!includeNoMediaDirs) {
                    File noMediaFile = new File(dir, ConstantHolder.NO_MEDIA);
                    //# 查看是否有.nomedia文件.
                    // 如果有,且是文件,则不处理该目录
                    if (noMediaFile.exists() && noMediaFile.isFile()) {
                        return;
                    }
                }
                File[] files = dir.listFiles();
                // A directory that cannot be listed is reported to the crash reporter and skipped,
                // and the walk goes on with its siblings.
                if (files == null) {
                    Log.d("MediaLoader", "listFiles 返回了null");
                    CrashReport.postCatchedException(new Throwable("file.listFiles() is null " +
                            "---> " + dir.getAbsolutePath()));
                } else {
                    for (File file : files) {
                        //# 继续递归访问
                        collectImages(file);
                    }
                }
            } else {//是文件
                if (!includeHiddenFiles && dir.getName().startsWith(".")) {//过滤掉隐藏文件
                    return;
                }
                //# 文件,查看是否是自己认识的东西
                String name = dir.getName();
                // Same extension rule as collectFolders: text after the last dot, compared
                // case-insensitively.
                if (name.contains(".")) {
                    int index = name.lastIndexOf(".");
                    if (index < name.length() - 1) {
                        String last = name.substring(index + 1, name.length());//获取点后面的字符串
                        List<String> types = AppSettings.getInstance().getSupportedTypes();
                        for (String type : types) {
                            if (type.equalsIgnoreCase(last)) {
                                //# 是自己认识的东西
                                addImage(dir);
                                break;
                            }
                        }
                    }
                }
            }
        }


        /**
         * True for a hidden directory when hidden folders are excluded, or for one holding a
         * NO_MEDIA marker file when such folders are excluded; the same checks open collectImages.
         */
        private boolean isSkipped(File dir) {
            if (!includeHiddenDirs && dir.getName().startsWith(".")) {//过滤掉隐藏的文件夹
                return true;
            }
            if (!includeNoMediaDirs) {
                File noMediaFile = new File(dir, ConstantHolder.NO_MEDIA);
                //# 查看是否有.nomedia文件.
                // 如果有,且是文件,则不处理该目录
                if (noMediaFile.exists() && noMediaFile.isFile()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void run() {
            // The mode is read when the task runs; onTaskDone follows the whole slice, even an
            // empty one.
            for (File file : files) {
                if(externalMode){
                    collectFolders(file);
                }else {
                    collectImages(file);
                }
            }
            onTaskDone();
        }
    }
}
