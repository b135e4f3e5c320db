/*
 * Downloads an update package in the background and reports progress through a single status-bar
 * notification. Unless a download is already running, onStartCommand builds the download address
 * from the configured host, the port and the apkPath extra, picks the target file, posts the
 * starting notification and launches updateRunnable on a new thread. The runnable streams the file
 * through downloadUpdateFile, which refreshes the notification as the percentage climbs. It then
 * sends updateHandler code 5 on success or 6 on failure, and the handler swaps the notification
 * for an install prompt or a failure note and stops the service.
 */
package com.cydaro.smgtnlib.UI.Version;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Base.Slog;
import com.cydaro.smgtnlib.UI.Main.GardenMain;
import com.cydaro.smgtnlib.common.SmGtnClientApplication;
import com.cydaro.smgtnlib.common.SmGtnConfiguration;
import com.cydaro.smgtnlib.data.UserType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateService extends Service {

	public static final String KEY_DOWNLOAD_URL = "UpdateService.download_url";
	public static final String KEY_FILE_NAME = "UpdateService.fileName";
	private String downloadUrl = "";
	private String fileName = "";

	private File updateDir = null;
	private File updateFile = null;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	
	RemoteViews contentView;

	/**
	 * The last progress step shown, in steps of 10; it also drives the progress bar.
	 */
	int downloadCount = 0;
	int currentSize = 0;
	long totalSize = 0;
	int updateTotalSize = 0;

	/**
	 * Volatile because the worker thread sets and clears it while onStartCommand reads it on the
	 * main thread to refuse a second download.
	 */
	private volatile boolean fileDownloading = false;

	private String versionName = "";

	private Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success: tapping the notification opens the downloaded file with the package-archive
			// MIME type, which hands it to the installer, and auto-cancel removes the notification
			// on that tap.
			case 5:
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);
				updateNotification.defaults = Notification.DEFAULT_SOUND;
				updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				updateNotification.setLatestEventInfo(
						UpdateService.this,
						versionName,
						getString(R.string.app_new_version_download_succ),
						updatePendingIntent);
				

				// Every notify in this service uses id 0, so each call replaces the same
				// notification.
				updateNotificationManager.notify(0, updateNotification);
				stopSelf();

				break;
			// Failure keeps the earlier pending intent, which opens GardenMain, and falls through
			// to default so the service also stops.
			case 6:
				updateNotification.setLatestEventInfo(
						UpdateService.this,
						versionName,
						versionName + getString(R.string.app_new_version_download_failed),
						updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
			default:
				stopSelf();
			}
		}

	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (!fileDownloading) {
			UserType uType = SmGtnClientApplication.getUserType();
			// PARENT and KINDERGARTEN users get the parent version label; every other user type
			// gets the teacher one.
			switch (uType) {
			case PARENT:
			case KINDERGARTEN:
				versionName = getString(R.string.app_name) + getString(R.string.app_VersionForParent);
				break;
			default:
				versionName = getString(R.string.app_name) + getString(R.string.app_VersionForTeacher);
				break;
			}

			String apkPath = intent.getStringExtra("apkPath");

			try {
				downloadUrl = new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT, "/" + apkPath).toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				stopSelf();
			}

			fileName = intent.getStringExtra(KEY_FILE_NAME);

			// updateDir and updateFile are only set when external storage is mounted; otherwise
			// the worker's file checks throw and its failure path runs.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				updateDir = new File(SmGtnClientApplication.getRootDir());
				updateFile = new File(SmGtnClientApplication.getRootDir(), fileName);
			}

			// 创建通知
			updateNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			updateNotification = new Notification();

			// 设置弹出的通知
			updateNotification.icon = R.drawable.icon_logo2;
			updateNotification.tickerText = getString(R.string.app_new_version_download_start);
			
			updateIntent = new Intent(this, GardenMain.class);
			updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
			
			updateNotification.setLatestEventInfo(UpdateService.this, versionName, "0%", updatePendingIntent);

			// 发出通知
			updateNotificationManager.notify(0, updateNotification);

			// 开始下载
			fileDownloading = true;
			new Thread(new updateRunnable()).start();
		}
		// A restart after the system killed the service gets its intent again, never a null one.
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public long downloadUpdateFile(String downloadUrl, File saveFile)
			throws Exception {
		totalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			downloadCount = 0;
			totalSize = 0;
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent",
					"PacificHttpClient");
			// A positive currentSize asks the server only for the bytes from that offset onward.
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// getContentLength gives -1 when the length is unknown, which keeps percent at 0
			// below.
			updateTotalSize = httpConnection.getContentLength();
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			// Passing false overwrites any existing file rather than appending to it.
			fos = new FileOutputStream(saveFile, false);
			byte[] buffer = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 为了防止频繁的通知导致应用吃紧，百分比增加10才通知一次
				int percent = updateTotalSize > 0 ? (int) (totalSize * 100 / updateTotalSize) : 0;
				// Throttles updates: the first chunk always notifies, and after that only a
				// percent more than 10 above downloadCount does. With 1000 bytes in total,
				// downloadCount is 10 after the first chunk; at 210 bytes percent is 21, and since
				// 21 - 10 > 10 it notifies and downloadCount becomes 20.
				if (downloadCount == 0
						|| percent - 10 > downloadCount) {
					downloadCount += 10;

					
					updateNotification.setLatestEventInfo(
							UpdateService.this,
							getString(R.string.app_new_version_downloading),
							percent + "%",
							updatePendingIntent);
					
					updateNotification.contentView = new RemoteViews(getPackageName(), R.layout.apk_download_notification_item);
					updateNotification.contentView.setTextViewText(R.id.notificationTitle, versionName + getString(R.string.app_new_version_downloading));
					updateNotification.contentView.setTextViewText(R.id.notificationPercent, percent + "%");
					// The bar shows downloadCount, a multiple of 10, while the text shows the
					// exact percent.
					updateNotification.contentView.setProgressBar(R.id.notificationProgress, 100, downloadCount, false);
					updateNotificationManager.notify(0, updateNotification);
					Slog.d("SmartGarden", "updateNotificationManager.notify progress");
				}
			}
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		// The number of bytes written by this call; 0 makes the runnable report failure.
		return totalSize;
	}

	class updateRunnable implements Runnable {
		/**
		 * Obtained once when the runnable is built and sent exactly once, with its code set by the
		 * outcome of run.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			fileDownloading = true;
			message.what = 5;
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				long writeLength = downloadUpdateFile(downloadUrl, updateFile);
				if (writeLength <= 0)
					message.what = 6;
				updateHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				message.what = 6;
				updateHandler.sendMessage(message);
			}
			// Clearing the flag lets a later start command begin a new download.
			fileDownloading = false;
		}
	}
}
