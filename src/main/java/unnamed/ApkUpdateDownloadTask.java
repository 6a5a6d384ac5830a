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
            File updateDir = new File(this.context.getCacheDir(), "app-updates");
            updateDir.mkdirs();
            File partFile = new File(updateDir, "app-update.apk.part");
            File apkFile = new File(updateDir, "app-update.apk");
            // Reuse needs a non-null checksum, a non-empty regular file and a matching hash. With
            // a null checksum, every run downloads again.
            if (this.checksum != null && apkFile.isFile() && apkFile.length() > 0 && this.downloader.sha256Of(apkFile).equals(this.checksum)) {
                // Progress is reported as complete, with both counts set to the file length and a
                // ratio of 1.0.
                this.downloader.sendProgress(apkFile.length(), apkFile.length(), 1.0d);
                this.downloader.installApk(this.context, apkFile, this.promise);
            } else {
                // Stale partial data is removed so the download begins from no file.
                if (partFile.exists()) {
                    partFile.delete();
                }
                this.downloader.downloadFile(this.url, partFile, this.checksum);
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                // If renameTo fails, the part file is copied to the final name and then deleted,
                // so installation still gets the finished file.
                if (!partFile.renameTo(apkFile)) {
                    kotlin.io.FilesKt.copyTo(partFile, apkFile, true, 8192);
                    partFile.delete();
                }
                this.downloader.installApk(this.context, apkFile, this.promise);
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
