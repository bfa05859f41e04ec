/*
 * Runs HTTPS transfers on background threads and reports each outcome through a Callback.
 * startPost and startDownload each build one worker thread from the caller's URL, payload or
 * directory, and listener, start it, and return at once. The post worker sends the body, reads the
 * reply only on status 200, URL-decodes it and stores it in the shared static lastResponse before
 * calling onSuccess. The download worker streams the response body into a file under the given
 * directory. Both workers pass failures to onError when a listener is set, and release their
 * streams and connection in finally.
 */
package com.tencent.gamelibrary;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;

import javax.net.ssl.HttpsURLConnection;

public class RemoteFetcher
{
    private static final String tag = StringDecoder.decode("");
    /**
     * Stays null until the first post that gets a 200 reply, and each later successful post
     * replaces it, so it always holds the most recent reply.
     */
    public static String lastResponse = null;

    /**
     * One-shot worker whose fields are all set by the constructor before start; listener may be
     * null, in which case outcomes are only logged.
     */
    static class PostRequestThread extends Thread
    {
        public Callback listener;
        public String postData;
        public URL url;

        public PostRequestThread(URL requestURL, String postData, Callback listener) {
            this.url = requestURL;
            this.postData = postData;
            this.listener = listener;
        }

        @Override
        public void run()
        {
            BufferedOutputStream bos = null;
            InputStream is = null;
            BufferedInputStream bis = null;
            OutputStream os = null;
            HttpsURLConnection urlConnection = null;
            try {
                urlConnection = (HttpsURLConnection)this.url.openConnection();
                // Connecting may take at most 5000 ms and each read at most 8000 ms; a timeout
                // throws and is reported through the catch below.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(8000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                // Output must be enabled before getOutputStream, otherwise no request body can be
                // written.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod(StringDecoder.decode(""));
                urlConnection.setRequestProperty(StringDecoder.decode(""), StringDecoder.decode(""));
                urlConnection.connect();
                os = urlConnection.getOutputStream();
                bos = new BufferedOutputStream(os);
                // getBytes uses the platform default charset; a null postData throws here and ends
                // in the catch, reaching onError.
                bos.write(this.postData.getBytes());
                bos.flush();
                // Only exactly 200 counts as success; any other code, even another 2xx, goes to
                // the error branch with the code appended to the message.
                if (urlConnection.getResponseCode() == 200) {
                    is = urlConnection.getInputStream();
                    bis = new BufferedInputStream(is);
                    byte[] buffer = new byte[1024];
                    StringBuffer sb = new StringBuffer();
                    while (true) {
                        // Reads in 1024-byte chunks until -1 marks end of stream; each chunk
                        // becomes a String on its own with the default charset.
                        int len = is.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        sb.append(new String(buffer, 0, len));
                    }
                    // URL decoding turns '+' into a space and %XX escapes into bytes; a malformed
                    // escape throws and is reported through the catch.
                    String response = URLDecoder.decode(sb.toString(), StringDecoder.decode(""));
                    // Stored before the callback runs, so the listener can already read
                    // lastResponse.
                    RemoteFetcher.lastResponse = response;
                    Callback callback = this.listener;
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }
                else {
                    Log.e(StringDecoder.decode(""), StringDecoder.decode("") + urlConnection.getResponseCode());
                    Callback callback = this.listener;
                    if (callback != null) {
                        callback.onError(new Exception(StringDecoder.decode("") + urlConnection.getResponseCode()));
                    }
                }
            }
            catch (Exception e) {
                // Any failure from opening the connection through decoding the reply lands here.
                Log.e(StringDecoder.decode(""), StringDecoder.decode("") + e);
                e.printStackTrace();
                Callback callback = this.listener;
                if (callback != null) {
                    callback.onError(e);
                }
            }
            finally {
                // Streams and connection are released once on every path
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                catch (Exception e) {
                    // Close failures are also reported to onError, so a listener may see onError
                    // after an earlier onSuccess.
                    Log.e(StringDecoder.decode(""), StringDecoder.decode("") + e);
                    e.printStackTrace();
                    Callback callback = this.listener;
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            }
        }
    }

    /**
     * One-shot worker that saves the response body to a fixed file name inside saveDir.
     */
    static class FileDownloadThread extends Thread
    {
        public Callback listener;
        public String saveDir;
        public URL url;

        public FileDownloadThread(URL url, String saveDir, Callback listener) {
            this.url = url;
            this.saveDir = saveDir;
            this.listener = listener;
        }

        @Override
        public void run() {
            OutputStream fos = null;
            InputStream is = null;
            BufferedInputStream bis = null;
            HttpsURLConnection urlConnection = null;
            try {
                // No method or timeouts are set, so the connection's defaults apply and the
                // request is a GET.
                urlConnection = (HttpsURLConnection)this.url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.getContentLength();
                // The file name is fixed, so each download into the same directory replaces the
                // previous file.
                String absoluteSavePath = this.saveDir + File.separator + StringDecoder.decode("");
                File saveFile = new File(absoluteSavePath);
                if (!saveFile.exists()) {
                    // Throws if saveDir does not exist, which ends in the catch and reaches
                    // onError.
                    saveFile.createNewFile();
                }
                is = urlConnection.getInputStream();
                bis = new BufferedInputStream(is);
                // append is false, so an existing file is truncated before writing.
                fos = new FileOutputStream(saveFile, false);
                byte[] buffer = new byte[1024];
                while (true) {
                    int len = bis.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    fos.write(buffer, 0, len);
                }
                Callback callback = this.listener;
                if (callback != null) {
                    // The success value is a fixed string, not the saved file's path.
                    callback.onSuccess(StringDecoder.decode(""));
                }
            }
            catch (Exception e) {
                Log.e(StringDecoder.decode(""), StringDecoder.decode("") + e);
                e.printStackTrace();
                Callback callback = this.listener;
                if (callback != null) {
                    callback.onError(e);
                }
            }
            finally {
                // Streams and connection are released once on every path
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                catch (Exception e) {
                    Log.e(StringDecoder.decode(""), StringDecoder.decode("") + e);
                    e.printStackTrace();
                    Callback callback = this.listener;
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            }
        }
    }

    /**
     * Returns immediately; the callback later runs on the worker thread, not the caller's, so UI
     * work must be posted back by the listener.
     */
    public static void startDownload(URL url, String saveDir, Callback callback) {
        FileDownloadThread downloader = new FileDownloadThread(url, saveDir, callback);
        downloader.start();
    }

    /**
     * Returns immediately; lastResponse is only updated once the worker gets a 200 reply, so it
     * may still be null or hold an older reply right after this call.
     */
    public static void startPost(URL url, String postData, Callback callback) {
        PostRequestThread postThread = new PostRequestThread(url, postData, callback);
        postThread.start();
    }
}
