// Stand-in for the networking library's request, which no registry here serves: startDownload
// fetches the URL with the given OkHttpClient, writes the body to dirPath/fileName, and posts
// progress, then completion or the error, to the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final DownloadBuilder builder;
    private DownloadProgressListener progressListener;

    private ANRequest(DownloadBuilder builder) {
        this.builder = builder;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public void startDownload(DownloadListener listener) {
        Request request = new Request.Builder().url(builder.url).tag(builder.tag).build();
        builder.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainThread.post(() -> listener.onError(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code() + " for " + builder.url);
                    long totalBytes = body.contentLength();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(new File(builder.dirPath, builder.fileName))) {
                        byte[] buffer = new byte[8192];
                        long bytesDownloaded = 0;
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, read);
                            bytesDownloaded += read;
                            long progress = bytesDownloaded;
                            if (progressListener != null)
                                mainThread.post(() -> progressListener.onProgress(progress, totalBytes));
                        }
                    }
                    mainThread.post(listener::onDownloadComplete);
                } catch (IOException e) {
                    mainThread.post(() -> listener.onError(new ANError(e)));
                }
            }
        });
    }

    public static class DownloadBuilder {
        private final String url, dirPath, fileName;
        private OkHttpClient client;
        private Object tag;

        public DownloadBuilder(String url, String dirPath, String fileName, OkHttpClient client) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
            this.client = client;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DownloadBuilder setOkHttpClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        /**
         * Ignores the priority: in the library it orders queued requests, but here each request
         * goes to OkHttp's queue as soon as it starts.
         */
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
