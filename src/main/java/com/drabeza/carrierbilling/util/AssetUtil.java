package com.drabeza.carrierbilling.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utilities for the Asset Manager.
 */
public final class AssetUtil {
	private static final String LOG_TAG = "AssetUtil";

	/**
	 * Private, this class shouldn't be instantiated.
	 */
	private AssetUtil() {

	}

	/**
	 * Loads a {@link String} from an asset.
	 * @param context
	 *            Application context.
	 * @param fileName
	 *            Name of the asset file.
	 * @return null in case of any error, the content of the file otherwise.
	 */
	public static String loadString(final Context context, final String fileName) {
		// readLine drops line terminators, so lines are joined with no separator; "{\n}" becomes
		// "{}". Returns null on any I/O error, including a missing asset.
		String content = null;
		InputStream inFile = null;
		try {
			inFile = context.getAssets().open(fileName);
			final BufferedReader reader = new BufferedReader(new InputStreamReader(inFile));
			final StringBuilder body = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				body.append(line);
			}

			content = body.toString();
		}
		catch (final IOException ioe) {
			Log.e(LOG_TAG, "Error opening asset " + fileName, ioe);
		}
		finally {
			// Closing the underlying stream also releases the reader built on it. A close failure
			// is only logged, and content already read is still returned.
			if (inFile != null) {
				try {
					inFile.close();
				}
				catch (final IOException ioe) {
					Log.e(LOG_TAG, "Error closing input stream for asset " + fileName, ioe);
				}
			}
		}

		return content;
	}

}
