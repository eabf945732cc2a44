package com.dalrador.androidnative.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.DriveFileDownloadListener;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.request.Request;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class FileUtils {

    private FileUtils() {
        throw new InstantiationError("Instances of this class are not allowed");
    }

    /**
     * Get a File in the downloads directory whose name is not taken yet
     *
     * @param fileName name of the file
     *
     * @return a valid File object representing the file
     */
    public static File getValidFile(final String fileName) {
        File folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return getValidFile(folderPath, fileName);
    }

    /**
     * Get a File in the given directory whose name is not taken yet
     *
     * @param folderPath the directory
     * @param fileName   name of the file
     *
     * @return a valid File object representing the file
     */
    public static File getValidFile(final File folderPath, final String fileName) {
        // Only the last path segment is kept, so a name containing directories cannot place the
        // file outside folderPath.
        String baseName = new File(fileName).getName();
        String validFileName = findValidFileName(folderPath, baseName, 0);
        return new File(folderPath, validFileName);
    }

    /**
     * Recursively finds a file name that doesnt already exist
     */
    private static String findValidFileName(final File folder, final String fileName, int counter) {
        String newFileName = fileName;
        // Counter 0 tries the name unchanged. After that, the names tried are name(1), name(2),
        // and so on.
        if (counter == 0 && !(new File(folder, fileName)).exists()) {
            return newFileName;
        } else {
            if (counter < 1) {
                counter = 1;
            }

            /**
             * We need to break the file in name and extension
             */
            String[] file = fileName.split("\\.");

            /**
             * Append the (counter) to the file name, we go file(1), file(2)
             */
            file[0] += "(" + counter + ")";

            StringBuilder newFileNameBuilder = new StringBuilder();
            for (int i = 0; i < file.length; i++) {
                if (i != 0) {
                    newFileNameBuilder.append(".");
                }
                newFileNameBuilder.append(file[i]);
            }

            newFileName = newFileNameBuilder.toString();

            File testFile = new File(folder, newFileName);
            if (!testFile.exists()) {
                return newFileName;
            } else {
                // Recursion is one level deeper per taken name, so very many existing copies
                // deepen the stack.
                return findValidFileName(folder, fileName, counter + 1);
            }
        }
    }

    /**
     * Use FileProvider to get the URI for the file
     *
     * @param context to relate the provider to
     * @param file    to create the URI for
     *
     * @return URI to access the document
     */
    public static Uri getUriForFile(final Context context, final File file) {
        // The authority must match the provider declared in the manifest, or FileProvider throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".dalrador.androidnative.provider", file);
    }

    /**
     * Download a drive file and launch the proper intent for it
     *
     * @param context  to relate the provider to
     * @param drFile   to download and open
     * @param callback to notify when opening file is finished
     */
    public static void downloadAndOpenDriveFile(final Context context,
                                                final DriveFile drFile,
                                                final DriveFileDownloadListener callback) {
        // A missing file, URL set or empty download URL shows an error and still calls
        // onDownloadComplete, so the caller always gets its completion.
        if (drFile != null && drFile.urls != null && drFile.urls.download != null && !drFile.urls.download.isEmpty()) {
            customDownloadFile(context, drFile.urls.download, drFile, callback);
        } else {
            Toast.makeText(context, R.string.error_downloading_file, Toast.LENGTH_SHORT).show();
            callback.onDownloadComplete();
        }
    }

    /**
     * Helper method to download a file and open it with an Intent. The file is saved in the
     * public downloads directory. The auth headers are added through Request.getBaseRequest().
     *
     * @param context  to access request environment
     * @param url      of the file that needs to be downloaded
     * @param drFile   to publish according to its MIME
     * @param callback to notify when opening file is finished
     */
    private static void customDownloadFile(final Context context,
                                           final String url,
                                           final DriveFile drFile,
                                           final DriveFileDownloadListener callback) {
        // Nothing is downloaded if the url can't be parsed.
        HttpUrl httpUrl = HttpUrl.parse(url);
        // When the URL does not parse, the callback is never called.
        if (httpUrl != null) {
            HttpUrl fileUrl = httpUrl.newBuilder().build();
            okhttp3.Request request = Request.getBaseRequest(context,
                    new okhttp3.Request.Builder()
                            .get()
                            .url(fileUrl));

            /**
             * Download the file and open it with a matching application
             */
            FirebasePerfOkHttpClient.enqueue(Request.client.newCall(request), new Callback() {
                @Override
                public void onFailure(@Nullable Call call, @NonNull IOException e) {
                    // Network failure logs, shows an error and notifies the callback.
                    e.printStackTrace();
                    // Do UI actions in main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            DLog.i("OnFailure for downloadFile call.");
                            Toast.makeText(context, R.string.error_downloading_file, Toast.LENGTH_SHORT).show();
                            callback.onDownloadComplete();
                        }
                    });
                }

                @Override
                public void onResponse(@Nullable Call call, @Nullable Response response) {
                    // A response with no body or an error status shows an error and notifies the
                    // callback without saving anything.
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        final File downloadFilePath = getValidFile(drFile.name);
                        try {
                            // The whole body is written before the viewer starts. The sink is not
                            // closed if writeAll throws.
                            BufferedSink sink = Okio.buffer(Okio.sink(downloadFilePath));
                            sink.writeAll(response.body().source());
                            sink.close();

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(getUriForFile(context, downloadFilePath), drFile.mimetype);
                            // Lets the opening app read the FileProvider URI without needing
                            // storage permission.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(intent);
                            callback.onDownloadComplete();
                        } catch (final FileNotFoundException fileException) {
                            fileException.printStackTrace();
                            // Do UI actions in main thread
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, R.string.error_downloading_file, Toast.LENGTH_SHORT).show();

                                    HashMap<String, String> tags = new HashMap<>();
                                    tags.put("logical_error", "There was an error writing the file to local storage");
                                    RavenUtils.reportError(fileException, tags);

                                    callback.onDownloadComplete();
                                }
                            });
                        } catch (final IOException ioException) {
                            ioException.printStackTrace();
                            // Do UI actions in main thread
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, R.string.error_downloading_file, Toast.LENGTH_SHORT).show();

                                    HashMap<String, String> tags = new HashMap<>();
                                    tags.put("logical_error", "There was an IOException writing a file after download");
                                    RavenUtils.reportError(ioException, tags);

                                    callback.onDownloadComplete();
                                }
                            });
                        } catch (final ActivityNotFoundException activityNotFound) {
                            // Do UI actions in main thread
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context,
                                            String.format(context.getResources().getString(R.string.error_opening_file),
                                                    downloadFilePath.getAbsolutePath()),
                                            Toast.LENGTH_LONG).show();
                                    callback.onDownloadComplete();
                                }
                            });
                        }
                    } else {
                        if (response != null) {
                            response.close();
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.error_downloading_file, Toast.LENGTH_SHORT).show();
                                callback.onDownloadComplete();
                            }
                        });
                    }
                }
            });
        }
    }
}
