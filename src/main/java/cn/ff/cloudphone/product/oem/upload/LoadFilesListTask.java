/*
 * Builds a list of FileElement entries on a background thread and hands it to an
 * OnAsyncTaskFinished callback, choosing the source by the OpenMode given at construction. FILE
 * lists one directory's visible subdirectories and APK files, sorted by FileListSorter.
 * APK_INSTALL lists installed packages without FLAG_SYSTEM. APK_UNNSTALL walks external storage
 * depth first for APK archives whose package PackageManager cannot find. doInBackground,
 * onPostExecute and onProgressUpdate delegate to loadItems, deliverResult and reportProgress, so
 * the storage scan streams each match through onItem before the whole list arrives through
 * onItems. The mode travels back with the list in the result pair.
 */
package cn.ff.cloudphone.product.oem.upload;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.util.Pair;

import cn.ff.cloudphone.base.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Progress values are single FileElements published by the storage scan; the result pairs the mode
 * with the list, which is null when FILE mode cannot read its directory.
 */
public class LoadFilesListTask extends AsyncTask<Void, FileElement, Pair<LoadFilesListTask.OpenMode, ArrayList<FileElement>>> {
    private Context context;
    private String path; // 加载路径
    /**
     * Chooses which loader loadItems runs and is returned as the first element of the result pair.
     */
    private OpenMode mode;
    /**
     * deliverResult calls onItems on this without a null check, while reportProgress skips a null
     * callback.
     */
    private OnAsyncTaskFinished<FileElement> callback;


    public enum OpenMode {
        FILE,
        APK_INSTALL,
        APK_UNNSTALL;

        /**
         * Maps an ordinal back to a constant: 0 is FILE, 1 APK_INSTALL, 2 APK_UNNSTALL, and any
         * other index throws ArrayIndexOutOfBoundsException. Reordering the constants changes what
         * stored ordinals mean.
         */
        public static OpenMode getOpenMode(int i) {
            return OpenMode.values()[i];
        }
    }

    /**
     * onItem receives each APK as the storage scan finds it; onItems receives the finished list
     * once.
     */
    public interface OnAsyncTaskFinished<T> {
        void onItem(T item);

        void onItems(ArrayList<T> items);
    }

    public LoadFilesListTask(Context context, String path, OpenMode mode, OnAsyncTaskFinished<FileElement> callback) {
        this.context = context;
        this.path = path;
        this.mode = mode;
        this.callback = callback;
    }


    @Override
    protected Pair<OpenMode, ArrayList<FileElement>> doInBackground(Void... voids) {
        return loadItems(voids);
    }

    @Override
    protected void onPostExecute(Pair<OpenMode, ArrayList<FileElement>> openModeArrayListPair) {
        deliverResult(openModeArrayListPair);
    }

    @Override
    protected void onProgressUpdate(FileElement... values) {
        reportProgress(values);
    }

    /**
     * Runs on the worker thread. If mode matches no branch, as when it is null, the pair carries a
     * null list.
     */
    protected Pair<OpenMode, ArrayList<FileElement>> loadItems(Void... params) {
        ArrayList<FileElement> items = null;
        if (mode == OpenMode.FILE) {
            items = listDirectory(path, mode);
        } else if (mode == OpenMode.APK_INSTALL) {
            items = loadInstalledApps();
        } else if (mode == OpenMode.APK_UNNSTALL) {
            items = loadStorageApks();
        }

        return new Pair<>(mode, items);
    }


    /**
     * Runs on the UI thread after doInBackground; results.second is passed on as is, including
     * null from an unreadable FILE path.
     */
    protected void deliverResult(Pair<OpenMode, ArrayList<FileElement>> results) {
        super.onPostExecute(results);
        callback.onItems(results.second);
    }

    /**
     * Only the first element is forwarded, which matches scanApkFiles publishing one element per
     * call.
     */
    protected void reportProgress(FileElement... items) {
        super.onProgressUpdate(items);
        if (callback != null) {
            callback.onItem(items[0]);
        }
    }

    /**
     * 读取路径下所有的文件
     */
    private ArrayList<FileElement> listDirectory(String path, OpenMode mode) {
        // An unreadable or non-directory path yields null rather than an empty list, so onItems
        // can receive null, while an empty folder gives an empty list.
        if (!canReadDirectory(new File(path))) {
            return null;
        }

        File file = new File(path);
        ArrayList<FileElement> items = new ArrayList<>();

        if (file.exists() && file.isDirectory()) {
            for (File child : file.listFiles()) {
                // Directories keep length 0; only files report their byte size.
                long length = 0;

                if (!child.isDirectory()) {
                    length = child.length();
                }

                if (mode == OpenMode.FILE) {
                    // Keeps subdirectories and files that Util.isApkFile accepts; hidden entries
                    // of either kind are skipped.
                    if (child.isDirectory() || Util.isApkFile(child.getPath())) {
                        if (child.isHidden()) {
                            continue;
                        }

                        FileElement item = new FileElement(child.getName(), length, child.getPath(), child.isDirectory());
                        items.add(item);
                    }
                }
            }
        }
        // Sorting after the loop makes the order depend only on FileListSorter, not on the order
        // listFiles returns.
        Collections.sort(items, new FileListSorter());

        return items;
    }


    private ArrayList<FileElement> loadStorageApks() {
        ArrayList<FileElement> items = new ArrayList<>();
        scanStorageApks(items);

        return items;
    }

    /**
     * Appends matches to the caller's list, starting at the external storage root.
     */
    public void scanStorageApks(ArrayList<FileElement> items) {
        File sdcard = new File(Environment.getExternalStorageDirectory().getPath());
        scanApkFiles(sdcard.listFiles(), items);
    }

    /***
     * 扫描SDCARD上的所有apk文件
     */
    private void scanApkFiles(File[] files, ArrayList<FileElement> items) {
        // listFiles returns null for unreadable directories, which ends that branch without error.
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                // Recursion depth follows the nesting depth of the directory tree.
                scanApkFiles(file.listFiles(), items);
            } else if (file.isFile()) {
                String path = file.getPath();

                if (Util.isApkFile(path)) {
                    // createFileElement returns null for hidden files and getApkInfo returns null
                    // for archives it cannot parse; either case drops the file.
                    FileElement fileElement = createFileElement(new File(path));
                    PackageInfo packageInfo = getApkInfo(path);
                    // Only archives whose package name is unknown to PackageManager are kept; each
                    // is added and published at once, so onItem sees it before onItems.
                    if (fileElement != null && packageInfo != null && !isPackageInstalled(packageInfo.packageName)) {
                        fileElement.setInstalled(true);
                        fileElement.setAppInfo(packageInfo.applicationInfo);
                        items.add(fileElement);
                        publishProgress(fileElement);
                    }
                }
            }
        }
    }


    /**
     * Keeps packages whose ApplicationInfo lacks FLAG_SYSTEM. Any exception is logged and whatever
     * was collected so far is returned, so failure gives a partial list rather than null.
     */
    private ArrayList<FileElement> loadInstalledApps() {
        ArrayList<FileElement> items = new ArrayList<>();

        try {
            PackageManager pManager = context.getPackageManager();
            List<PackageInfo> appList = pManager.getInstalledPackages(
                    0);
            for (int i = 0; i < appList.size(); i++) {
                PackageInfo pInfo = (PackageInfo) appList.get(i);
                if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    FileElement fileElement = new FileElement(pInfo.applicationInfo);
                    items.add(fileElement);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return items;
    }


    private boolean canReadDirectory(final File file) {
        return file.canRead() && file.isDirectory();
    }


    //获取指定路径所指向的安装包的信息
    private PackageInfo getApkInfo(String apkFilePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = null;
        // getPackageArchiveInfo parses the APK without installing it and returns null for a file
        // it cannot parse; the next call then throws on the null, the exception is caught and null
        // is returned. For a parsed archive whose package is not installed, getPackageInfo throws
        // NameNotFoundException, which is caught too, and the parsed info is still returned.
        try {
            //初始化apk文件的PackageInfo对象
            pkgInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES
                    | PackageManager.GET_SERVICES
            );
            //获得设备上已经安装的apk文件的信息
            pm.getPackageInfo(pkgInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pkgInfo;
    }

    /**
     * Answers by lookup: NameNotFoundException for an unknown name maps to false.
     * GET_UNINSTALLED_PACKAGES also matches packages uninstalled with their data kept.
     */
    private boolean isPackageInstalled(String pkgName) {
        boolean installed = false;
        PackageManager pm = context.getPackageManager();
        PackageInfo pkg = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pkg = pm.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            } else {
                pkg = pm.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            }
            if (pkg != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    /**
     * Returns null for hidden files, otherwise an element whose name lacks its last extension.
     */
    private FileElement createFileElement(File child) {
        if (child.isHidden()) {
            return null;
        }

        long length = 0;

        if (!child.isDirectory()) {
            length = child.length();
        }

        String name = child.getName();
        // The last dot is cut, so "game.v2.apk" becomes "game.v2"; a name without a dot has index
        // -1 and stays whole.
        int index = name.lastIndexOf(".");
        if (index >= 0) {
            name = name.substring(0, index);
        }
        FileElement item = new FileElement(name, length, child.getPath(), child.isDirectory());
        return item;

    }

}
