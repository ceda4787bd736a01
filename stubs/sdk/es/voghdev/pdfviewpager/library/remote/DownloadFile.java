// Stand-in for pdfviewpager's DownloadFile: something that fetches a URL into a local file and
// reports to a Listener. DownloadFileUrlConnectionImpl is the implementation here.
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {

    /** Starts fetching url into the file at destinationPath; results go to the Listener. */
    void download(String url, String destinationPath);

    interface Listener {

        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        /** progress: bytes written so far; total: the announced length, or -1 when unknown. */
        void onProgressUpdate(int progress, int total);
    }
}
