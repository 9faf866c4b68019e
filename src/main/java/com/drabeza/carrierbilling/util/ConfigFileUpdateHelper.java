/*
 * Refreshes the carrier configuration on a background AsyncTask, fetching JSON from a URL and
 * falling back first to the stored copy and then to the bundled asset. Back on the main thread,
 * the chosen text is written to app storage under the config file name and loaded through
 * ConfigHelper. A package-restricted broadcast then reports whether loading succeeded. execute
 * must receive both the URL and the file name, and the task reads them from fields.
 */
package com.drabeza.carrierbilling.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.drabeza.carrierbilling.business.model.CarrierConfig;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helper class that updates the Carriers Configuration file.
 */
public class ConfigFileUpdateHelper {

    /**
     * Appended to the package name to form the broadcast action, so each app gets its own action.
     */
    public static final String ACTION_UPDATED_SUFFIX =
            ".drabeza.carrierbilling.receiver.ConfigFileUpdateHelper.UPDATED";
    public final static String EXTRA_RESULT =
            "com.drabeza.carrierbilling.receiver.ConfigFileUpdateHelper.RESULT";

    private static final String TAG = "ConfigFileUpdateHelper";

    private Context mApplicationContext;
    private String mConfigFileFullPath;
    private String mConfigFileName;
    /**
     * Set to true here only after a configuration loads successfully.
     */
    public static boolean isUpdated = false;

    public ConfigFileUpdateHelper(Context context) {
        mApplicationContext = context;
    }

    public void execute(final String configFileFullPath, final String configFileName) {
        mConfigFileFullPath = configFileFullPath;
        mConfigFileName = configFileName;
        // An AsyncTask instance can run only once, so every call creates a new task.
        new DownloadConfigFileTask().execute();
    }

    private class DownloadConfigFileTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {
            Log.d(TAG, "Download File Task has started!");
            String result = null;

            Log.i(TAG, "Config file path: " + mConfigFileFullPath);
            // The network is tried first. A null result (non-200 response, unparsable content or
            // any exception) falls back to the locally stored copy.
            result = downloadData(mConfigFileFullPath);

            if (result == null) {
                Log.e(TAG, "Download failed. Try to get a local option.");
                result = fetchAssetsData(mConfigFileName);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            boolean downloadResult = false;
            if (!TextUtils.isEmpty(result)) {
                Log.i(TAG, "Download File Task result: " + result);
                // Whatever text was chosen, fallback content included, is written back to storage,
                // so a bundled asset becomes the stored copy that later fallbacks read.
                FileUtil.createFileFromString(
                        FileUtil.getStoragePath(mApplicationContext) + mConfigFileName, result);
                // The reported result is true only when ConfigHelper accepts the file; non-empty
                // text that fails to load still reports false.
                if (ConfigHelper.loadConfiguration(mApplicationContext, mConfigFileName)) {
                    isUpdated = true;
                    downloadResult = true;
                }
            } else {
                Log.i(TAG, "Download File Task do not found any configuration file.");
            }

            // Sent on every completion, success or not, so listeners always receive an answer.
            Intent intent = new Intent(mApplicationContext.getPackageName() + ACTION_UPDATED_SUFFIX);
            intent.setPackage(mApplicationContext.getPackageName());
            intent.putExtra(EXTRA_RESULT, downloadResult);
            mApplicationContext.sendBroadcast(intent);
        }
    }

    private String downloadData(final String url) {
        String result = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod("GET");

            // Only HTTP 200 with a parsable configuration is kept. Anything else leaves result
            // null, which triggers the local fallback and keeps the last good local copy.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String data = convertInputStreamToString(in);
                // Gson throws on malformed JSON, which the catch below absorbs, and returns null
                // for empty input, so either case leaves result null.
                if (new Gson().fromJson(data, CarrierConfig.class) != null) {
                    result = data;
                }
            }
        } catch (Exception ex) {
            Log.i(TAG, "Download data exception: " + ex.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    // Reads the locally stored copy; falls back to the asset when there is none or reading it fails
    private String fetchAssetsData(final String assetsFile) {
        String result = null;
        String localFilePath = FileUtil.getStoragePath(mApplicationContext) + mConfigFileName;
        // The stored copy lives at the storage path plus the config file name, the same file that
        // onPostExecute writes.
        if (FileUtil.checkIfFileExists(FileUtil.getFileFromPath(localFilePath))) {
            try {
                result = FileUtil.getStringFromFile(localFilePath);
            } catch (Exception e) {
                // A failing read also falls back to the asset, so the result is null only when the
                // asset cannot be loaded either.
                result = AssetUtil.loadString(mApplicationContext, assetsFile);
                e.printStackTrace();
            }
        } else {
            result = AssetUtil.loadString(mApplicationContext, assetsFile);
        }
        return result;
    }

    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader =
                new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line;
        // readLine drops line terminators, so the text comes back without line breaks, in the same
        // way AssetUtil.loadString joins its lines.
        while ((line = bufferedReader.readLine()) != null) {
            result.append(line);
        }
        // Closing the reader also closes the wrapped connection stream.
        bufferedReader.close();
        return result.toString();
    }
}
