/*
 * Holds one entry for the APK lists, either a file found on disk or an installed app. It is
 * parcelable, so it can pass to another activity in an Intent. The file constructor leaves
 * installed false and applicationInfo null. The app constructor leaves name and path null and size
 * 0, so the UI falls back to the package manager's label.
 */
package cn.ff.cloudphone.product.oem.upload;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class FileElement implements Parcelable {
    private String name;
    private long size;
    private String path;
    private ApplicationInfo applicationInfo;

    private boolean directory;
    private boolean installed;


    public FileElement(String name, long size, String path,boolean isDir) {
        this.name = name;
        this.size = size;
        this.path = path;
        this.directory = isDir;
    }
    /**
     * Marks the element installed, so APKListAdapter binds it, and the missing path makes
     * getVersionName query the installed package.
     */
    public FileElement(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
        this.installed = true;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ApplicationInfo getAppInfo() {
        return applicationInfo;
    }

    public void setAppInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are written into the parcel.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly; adding or reordering a field
        // here requires the same change there.
        dest.writeString(this.name);
        dest.writeLong(this.size);
        dest.writeString(this.path);
        dest.writeParcelable(this.applicationInfo, flags);
        // Booleans are written as bytes, 1 for true and 0 for false, and read back as any non-zero
        // value meaning true.
        dest.writeByte(this.directory ? (byte) 1 : (byte) 0);
        dest.writeByte(this.installed ? (byte) 1 : (byte) 0);
    }

    protected FileElement(Parcel in) {
        this.name = in.readString();
        this.size = in.readLong();
        this.path = in.readString();
        // ApplicationInfo's class loader lets readParcelable find its CREATOR.
        this.applicationInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
        this.directory = in.readByte() != 0;
        this.installed = in.readByte() != 0;
    }

    /**
     * Android uses this CREATOR to rebuild elements from a parcel, for example when
     * UploadingActivity reads the extra.
     */
    public static final Creator<FileElement> CREATOR = new Creator<FileElement>() {
        @Override
        public FileElement createFromParcel(Parcel source) {
            return new FileElement(source);
        }

        @Override
        public FileElement[] newArray(int size) {
            return new FileElement[size];
        }
    };
}
