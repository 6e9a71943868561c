/*
 * Downloads one KartenFile into the map folder, under the file's own name, with a progress dialog
 * and a partial wake lock. The constructor casts the given Activity to DownLoadFinishedListener,
 * so that activity must implement it. download() builds the dialog, starts DownloadTask when a URL
 * is present, and makes cancelling the dialog cancel the task. The task shows the dialog and takes
 * the lock before work, streams the body with percent updates, and releases the lock when it ends.
 * It then sets the file path, checks the SHA-1 if one is stored, and notifies the listener.
 */
package de.ixvevo.waldkarte;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadFile {

	private Context c;
	private KartenFile kartenfile;
	private ProgressDialog mProgressDialog;
	private PowerManager.WakeLock mWakeLock;
	private Activity myActivity;
	private DownLoadFinishedListener listener;

	public interface DownLoadFinishedListener {
		void onDownLoadFinished();
		void onDownLoadStarted();
	}

	public DownLoadFile(Context c, KartenFile kartenfile, Activity a) {
		this.c = c;
		this.kartenfile = kartenfile;
		this.myActivity = a;
		// Throws ClassCastException if the activity does not implement DownLoadFinishedListener.
		listener = (DownLoadFinishedListener) a;
		
	}

	protected void download() {
		mProgressDialog = new ProgressDialog(c);
		mProgressDialog.setMessage(c.getResources().getString(R.string.lade) + kartenfile.getName());
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);
		final DownloadTask downloadTask = new DownloadTask();
		// With a null URL no task runs, so the dialog, which only onPreExecute shows, never
		// appears and the listener is not called.
		if (kartenfile.getUrl() != null) {
			downloadTask.execute(kartenfile.getUrl());
		}

		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				downloadTask.cancel(true);
			}
		});

	}

	/**
	 * Computed once when the class loads. It ends in a separator, so the file name is appended
	 * directly.
	 */
	private static final String pfad = KartenActivity.kartenordner().getAbsolutePath() + File.separator;

	private class DownloadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... sUrl) {

			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				String urlhttps = sUrl[0];
				if (sUrl[0].contains("http:")) {
					urlhttps = sUrl[0].replaceFirst("http:", "https:");
				}

				URL url = new URL(urlhttps);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				connection.setInstanceFollowRedirects(false);

				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();

				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// download the file
				input = connection.getInputStream();
				output = new FileOutputStream(pfad + kartenfile.getName());

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// allow canceling with back button
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;
					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						publishProgress((int) (total * 100 / fileLength));

					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// Any exception, including a bad URL, is turned into the result message instead of
				// propagating.
				return e.toString();
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
			}
			// A null result means success to onPostExecute.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// take CPU lock to prevent CPU from going off if the user
			// presses the power button during download
			PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			mWakeLock.acquire();
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// if we get here, length is known, now set indeterminate to false
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onCancelled() {
			// Releases the lock and notifies the listener, with no toast and no hash check.
			mWakeLock.release();
			listener.onDownLoadFinished();
		}

		@Override
		protected void onPostExecute(String result) {
			mWakeLock.release();
			// The path is recorded whatever the result was.
			kartenfile.setPfad(pfad + kartenfile.getName());
			// The hash check runs only when a SHA-1 is stored. It passes when the computed string
			// contains the stored one; otherwise the result is replaced with an error message.
			if (kartenfile.getSha1() != null) {
				String sha1calculated = kartenfile.calculateSha1();
				Log.d("SHA1", "sha1 =" + sha1calculated + " sha1saved " + kartenfile.getSha1());
				if ((sha1calculated.contains(kartenfile.getSha1()) == false)) {
					result = " Der Download wurde nicht korrekt abgeschlossen";
				} else {
					Toast.makeText(c, "Sha1 test bestanden", Toast.LENGTH_SHORT).show();
				}
			}
			mProgressDialog.dismiss();
			listener.onDownLoadFinished();
			if (result != null)
				Toast.makeText(c, "Fehler beim Herunterladen der Karte: " + result, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(c, "Karte heruntergeladen", Toast.LENGTH_SHORT).show();

		}

	}

}
