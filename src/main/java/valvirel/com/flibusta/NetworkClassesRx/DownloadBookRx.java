/*
 * Builds a cold Observable that, when subscribed, starts an asynchronous file download through the
 * HTTP proxy set in MainActivity and then emits "success" at once. The transfer runs inside the
 * networking library. Progress and outcome come back through a progress listener and a
 * DownloadListener, which update MainActivity's shared downloaded-files list and saved preferences
 * and show messages. getAppFolder is called when the request is built and again on completion to
 * form the recorded file path. If MainActivity.downloadPath changes in between, the recorded path
 * differs from where the file was written.
 */
package valvirel.com.flibusta.NetworkClassesRx;

import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;

import io.reactivex.Observable;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import valvirel.com.flibusta.Activities.MainActivity;
import valvirel.com.flibusta.OtherClasses.Support;
import valvirel.com.flibusta.OtherClasses.ViewsSupport;
import valvirel.com.flibusta.R;

/**
 * Starts one file download into MainActivity.downloadPath through the HTTP proxy that MainActivity
 * names. Progress and the result are reported only through snackbars and toasts.
 */
public class DownloadBookRx {
    /**
     * Source address, passed unchanged to the download request.
     */
    private String urlLink;
    /**
     * Name the file is saved under inside the download folder; it is also shown in the progress
     * and completion messages.
     */
    private String fileName;

    public DownloadBookRx(String urlLink, String fileName) {
        this.urlLink = urlLink;
        this.fileName = fileName;
    }

    /**
     * Creates the folder named by MainActivity.downloadPath, with any missing parents, and returns
     * its absolute path; the mkdirs result is ignored, so an already existing folder is simply
     * reused.
     */
    private String getAppFolder() {
        File path = new File(MainActivity.downloadPath);
        path.mkdirs();
        return path.getAbsolutePath();
    }

    /**
     * Nothing runs until subscription, and each subscription builds a new client and starts
     * another download.
     */
    public Observable<String> download() {
        return Observable.fromCallable(() -> {
            try {
                Log.d("Download url", urlLink);
                Log.d("Download filename", fileName);
                // A fresh OkHttpClient sends only this request through the proxy, and connecting
                // may take up to 300 seconds before it fails.
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(MainActivity.proxyHost, MainActivity.proxyPort)))
                        .connectTimeout(300, TimeUnit.SECONDS);

                OkHttpClient okHttpClient = builder.build();
                AndroidNetworking.download(urlLink, getAppFolder(), this.fileName)
                        .setTag("download")
                        .setOkHttpClient(okHttpClient)
                        .setPriority(Priority.HIGH)
                        .build()
                        .setDownloadProgressListener((bytesDownloaded, totalBytes) -> {
                            // The percentage is truncated by the int cast: 1023 of 2048 bytes
                            // gives 49.95, shown as 49%.
                            int percent = (int) ((double) bytesDownloaded / totalBytes * 100.0);
                            try {
                                ViewsSupport.showSnackBar(Support.getActivity(), percent + "% - " + fileName);
                            } catch (Exception ignored) {
                            }
                        })
                        .startDownload(new DownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                MainActivity.rateApp();
                                // Inserting at index 0 keeps the newest download first, and the
                                // list is changed before it is saved on the next line, so the
                                // stored copy includes this file.
                                MainActivity.downloadedFiles.add(0, new File(getAppFolder() + "/" + fileName));
                                MainActivity.getInstance().preferenceClass.setDownloadedFiles(MainActivity.downloadedFiles);
                                // Message failures are swallowed here; the list and the saved
                                // preferences above are already updated by this point.
                                try {
                                    ViewsSupport.showToast(Support.getActivity(), fileName + " " + MainActivity.context.getResources().getString(R.string.downloaded));
                                    ViewsSupport.showSnackBar(Support.getActivity(), MainActivity.context.getResources().getString(R.string.downloaded));
                                } catch (Exception ignored) {
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                try {
                                    ViewsSupport.showToast(Support.getActivity(), MainActivity.context.getResources().getString(R.string.download_error));
                                    // Clears the snackbar that the progress listener was updating.
                                    ViewsSupport.hideSnackBar();
                                } catch (Exception ignored) {
                                }
                            }
                        });
            } catch (Exception e) {
                // Errors while building or starting the request are only printed, and the callable
                // still returns normally.
                e.printStackTrace();
            }
            // Emitted whether or not the download started or later succeeds, so subscribers learn
            // the outcome only from the messages above.
            return "success";
        });
    }
}
