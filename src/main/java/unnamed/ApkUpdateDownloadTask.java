/*
 * Fetches an app update package into a cache subdirectory, hands it to installation, and reports
 * failure through promise. An already finished file whose SHA-256 matches checksum is reused
 * without downloading. Otherwise the download goes to a .part file that is moved into place only
 * after downloadFile returns. Whatever happens, downloader.downloading is cleared at the end.
 */
package unnamed;

import com.facebook.react.bridge.ReactApplicationContext;

import expo.modules.kotlin.Promise;

import java.io.File;

public final class ApkUpdateDownloadTask implements Runnable {
    public final String checksum;
    public final ReactApplicationContext context;
    public final AppUpdaterModule downloader;
    public final Promise promise;
    public final String url;

    public ApkUpdateDownloadTask(ReactApplicationContext context, String checksum, AppUpdaterModule downloader, Promise promise, String url) {
        this.context = context;
        this.checksum = checksum;
        this.downloader = downloader;
        this.promise = promise;
        this.url = url;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            File file = new File(this.context.getCacheDir(), "app-updates");
            file.mkdirs();
            File file2 = new File(file, "app-update.apk.part");
            File file3 = new File(file, "app-update.apk");
            // Reuse needs a non-null checksum, a non-empty regular file and a matching hash. With
            // a null checksum, every run downloads again.
            if (this.checksum != null && file3.isFile() && file3.length() > 0 && this.downloader.sha256Of(file3).equals(this.checksum)) {
                // Progress is reported as complete, with both counts set to the file length and a
                // ratio of 1.0.
                this.downloader.sendProgress(file3.length(), file3.length(), 1.0d);
                this.downloader.installApk(this.context, file3, this.promise);
            } else {
                // Stale partial data is removed so the download begins from no file.
                if (file2.exists()) {
                    file2.delete();
                }
                this.downloader.downloadFile(this.url, file2, this.checksum);
                if (file3.exists()) {
                    file3.delete();
                }
                // If renameTo fails, the part file is copied to the final name and then deleted,
                // so installation still gets the finished file.
                if (!file2.renameTo(file3)) {
                    kotlin.io.FilesKt.copyTo(file2, file3, true, 8192);
                    file2.delete();
                }
                this.downloader.installApk(this.context, file3, this.promise);
            }
        } catch (AppUpdaterModule.CancelledException e) {
            // Cancellation rejects with E_CANCELLED and any other failure with E_UPDATE_FAILED,
            // each with a fallback text when the message is null.
            this.promise.reject("E_CANCELLED", e.getMessage() != null ? e.getMessage() : "Download cancelled", e);
        } catch (Throwable th) {
            this.promise.reject("E_UPDATE_FAILED", th.getMessage() != null ? th.getMessage() : "Update download failed", th);
        } finally {
            this.downloader.getDownloading().set(false);
        }
    }
}
