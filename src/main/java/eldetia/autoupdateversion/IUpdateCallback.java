/*
 * Receives the update flow's events: the version-check result, download progress, download
 * completion or failure, and cancellation.
 */
package eldetia.autoupdateversion;

public interface IUpdateCallback {
    void checkUpdateCompleted(boolean hasNewVersion, String versionName);

    void downloadProgressChanged(int progress);

    void downloadCompleted(boolean success, String error);

    void downloadCanceled();
}
