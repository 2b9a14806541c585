/*
 * Downloads the resources database over HTTP and then hands off to ZenrevioActivity. onCreate
 * checks connectivity and posts message 0 to the main-thread handler. If the shared DataBase
 * returns a resources database, that handler starts ZenrevioActivity; otherwise it deletes the
 * file and calls runDownload. runDownload runs doFirstTimeUpdate on an AsyncTask, which calls
 * downloadFile to probe the size, stream the body through copy and, on success, post message 0
 * again so the handler re-checks the database. Progress flows from copy to a listener that stores
 * a percentage in a shared field and posts message 1 and status text to the handler.
 */
package pl.pelroren.zenrevio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.android.shared.application.database.DataBase;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;

/**
 * Every synchronized instance method locks this activity. Java monitors are reentrant, so
 * doFirstTimeUpdate can call downloadFile and copy while holding the lock, and a second download
 * started meanwhile waits until the first returns.
 */
public class DevelopmentDownloaderActivity extends BaseZenrevioActivity {
  /**
   * Percentage from 0 to 99, written by the listener on the worker thread and read by the handler
   * when it sets the progress bar.
   */
  private int progress;
  /**
   * Changed only through handler.post, so the text is set on the main thread.
   */
  private TextView status;
  /**
   * Resolved once at class load: the zenrevio.download.url system property, or the default base,
   * with the resources database name appended directly, so a custom base must end with a slash.
   */
  private static final String DATABASE_URL = System.getProperty("zenrevio.download.url", "http://dev.zenrevio-downloads.example/zenrevio/") + DataBase.get().getResourcesDbName();

  @Override
  public BaseZenrevioActivity getActivity() {
      return this;
  }

  @Override
  public Context getContext() {
      return this;
  }

  @Override
  public Class<? extends BaseZenrevioActivity> getActivityClass() {
      return this.getClass();
  }

  @Override
  protected void afterCreate() {
      // do nothing
  }

  @Override
  protected void afterShow() {
      // do nothing
  }

  @Override
  protected void beforePause() {
      // do nothing
  }

  @Override
  protected void beforeStop() {
      // do nothing
  }

  @Override
  public void notifyAboutInternetAvailablityChange() {
  }
  
  @Override
  public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.setContentView(R.layout.development_download);

      this.status = (TextView) this.findViewById(R.id.progres_text);
      myProgressBar = (ProgressBar) findViewById(R.id.splash_progressbar);

      // With no active network, or one that is neither connected nor connecting, only the warning
      // dialog is shown and nothing is downloaded.
      final ConnectivityManager _connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      final NetworkInfo _netInfo = _connManager.getActiveNetworkInfo();
      if ((_netInfo != null) && _netInfo.isConnectedOrConnecting()) {
          // Wi-Fi and every other connected type take the same path: message 0 makes the handler
          // either open ZenrevioActivity or start the download.
          if (_netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
              this.handler.sendEmptyMessage(0);
          } else {
              this.handler.sendEmptyMessage(0);
          }
      } else {
          showNoInternetMessage();
      }
  }

  /**
   * Non-cancelable warning whose single button finishes the activity; it is shown both when the
   * network is absent and when a download returns false.
   */
  private void showNoInternetMessage() {
      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Warning").setMessage("NO INTERNET").setCancelable(false).setPositiveButton("YES", new DialogInterface.OnClickListener()
              {
          @Override
          public void onClick(final DialogInterface dialog, final int id) {
              DevelopmentDownloaderActivity.this.finish();
              Log.d("ZenrevioDownloader", "FINISH NOT OK DOWNLOAD!!!");
          }
      });
      final AlertDialog alert = builder.create();
      alert.show();
  }

  /**
   * Runs on the AsyncTask worker thread. Returns true only when the device is connected and
   * downloadFile succeeds; any exception while building the URL or downloading yields false, which
   * onPostExecute turns into the warning dialog.
   */
  private synchronized boolean doFirstTimeUpdate() {
      boolean _ok = false;
      final ConnectivityManager _connManager = (ConnectivityManager) this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      final NetworkInfo _net = _connManager.getActiveNetworkInfo();
      // Diagnostic logging only; a null NetworkInfo throws a NullPointerException here, which the
      // catch absorbs before the null check below.
      try {
          Log.d("ZenrevioDownloader", "Internet Check!!!");
          Log.d("ZenrevioDownloader", "NET. ExtraInfo:  " + _net.getExtraInfo());
          Log.d("ZenrevioDownloader", "NET. Reason: " + _net.getReason());
          Log.d("ZenrevioDownloader", "NET. SubType: " + _net.getSubtypeName());
          Log.d("ZenrevioDownloader", "NET. Type: " + _net.getTypeName());
          Log.d("ZenrevioDownloader", "NET. Detailed State:  " + _net.getDetailedState().name());
          Log.d("ZenrevioDownloader", "NET. State: " + _net.getState().name());
          Log.d("ZenrevioDownloader", "NET. Connected: " + _net.isConnected());
          Log.d("ZenrevioDownloader", "NET. Connecting: " + _net.isConnectedOrConnecting());
          Log.d("ZenrevioDownloader", "NET. FailOver: " + _net.isFailover());
          Log.d("ZenrevioDownloader", "NET: Roaming: " + _net.isRoaming());
          Log.d("ZenrevioDownloader", "NET. Availbility: " + _net.isAvailable());
      } catch (final Exception ex) {
          ex.printStackTrace();
      }
      if ((_net != null) && _net.isConnected()) {
          Log.d("ZenrevioDownloader", "CONNECTED!!!");
          // The existing database file is removed first; downloadFile also recreates it empty
          // before writing.
          final File _databaseFile = new File(DataBase.get().getResourcesDbPath());
          try {
              if (_databaseFile.exists()) {
                  _databaseFile.delete();
              }
          } catch (final Exception ex) {
              ex.printStackTrace();
          }
          try {
              final URL url = new URL(DATABASE_URL);
              Log.d("ZenrevioDownloader", "URL make - " + url);
              // Posted because Android views may only be touched from the main thread, not from
              // this worker.
              this.handler.post(new Runnable()
                      {
                  @Override
                  public void run() {
                      DevelopmentDownloaderActivity.this.status.setText("Downloading database...");
                  }
              });
              // Called from copy on the worker thread with byte counts. Example: 50 MB of a 200 MB
              // file gives (50*100)/200 = 25. With fileSize -1, -1/1024/1024 is 0, so the division
              // throws ArithmeticException and the fallback gives 50*100/250 = 20.
              final DownloadProgressListener listener = new DownloadProgressListener()
              {
                  @Override
                  public void onReceivedProgressUpdate(final int totalDownloaded, final int fileSize) {
                      try {
                          DevelopmentDownloaderActivity.this.progress = ((totalDownloaded / 1024 / 1024) * 100) / (fileSize / 1024 / 1024);
                      } catch (final Exception e) {
                          // file size unknown or below 1 MB: assume 250 MB
                          DevelopmentDownloaderActivity.this.progress = ((totalDownloaded / 1024 / 1024) * 100) / 250;
                      }
                      // Capped at 99 so a progress report never shows completion; handleMessage
                      // applies the same cap.
                      if (DevelopmentDownloaderActivity.this.progress > 99) {
                          DevelopmentDownloaderActivity.this.progress = 99;
                      }
                      DevelopmentDownloaderActivity.this.handler.sendEmptyMessage(1);
                      try {
                          Log.d("ZenrevioDownloader", "Database Downloading: " + DevelopmentDownloaderActivity.this.progress + " - " + ((totalDownloaded / 1024) / 1024)
                                  + "MB/" + ((fileSize / 1024) / 1024) + "MB");
                      } catch (final Exception ex) {
                          Log.d("ZenrevioDownloader", "Database Downloading: " + DevelopmentDownloaderActivity.this.progress + " - " + ((totalDownloaded / 1024) / 1024)
                                  + "MB/MB");
                      }
                      try {
                          // With a known size the text shows downloaded/total MB; otherwise it
                          // shows only the downloaded MB.
                          if (fileSize > 0) {
                              DevelopmentDownloaderActivity.this.handler.post(new Runnable()
                                      {
                                  @Override
                                  public void run() {
                                      DevelopmentDownloaderActivity.this.status.setText("Database: " + DevelopmentDownloaderActivity.this.progress + "% - "
                                              + ((totalDownloaded / 1024) / 1024) + "MB/" + ((fileSize / 1024) / 1024) + "MB");
                                  }
                              });
                          } else {
                              DevelopmentDownloaderActivity.this.handler.post(new Runnable()
                                      {
                                  @Override
                                  public void run() {
                                      DevelopmentDownloaderActivity.this.status.setText("Database: " + DevelopmentDownloaderActivity.this.progress + "% - "
                                              + ((totalDownloaded / 1024) / 1024) + "MB");
                                  }
                              });
                          }
                      } catch (final Exception e1) {
                          DevelopmentDownloaderActivity.this.handler.post(new Runnable()
                                  {
                              @Override
                              public void run() {
                                  DevelopmentDownloaderActivity.this.status.setText("Database: " + DevelopmentDownloaderActivity.this.progress + "% - "
                                          + ((totalDownloaded / 1024) / 1024) + "MB");
                              }
                          });
                      }
                  }
              };
              Log.d("ZenrevioDownloader", "Trying to download.");
              _ok = this.downloadFile(url, _databaseFile.getPath(), listener);
          } catch (final Exception e) {
              _ok = false;
              e.printStackTrace();
          }
      }
      return _ok;
  }

  /**
   * Receives the running byte count and the size from getContentLength, which is -1 when unknown.
   */
  public interface DownloadProgressListener {
      void onReceivedProgressUpdate(int totalDownloaded, int fileSize);
  }

  /**
   * Returns true when the body was copied and flushed. Any Exception posts a toast, logs the
   * network state and returns false, while an OutOfMemoryError returns false silently. On success
   * it posts message 0; if getResourcesDB still returns null, the handler deletes the file and
   * downloads again.
   */
  public synchronized boolean downloadFile(final URL url, final String file, final DownloadProgressListener downloadProgressListener) {
      boolean _ok = true;
      InputStream in = null;
      BufferedOutputStream out = null;
      try {
          // Placeholder until getContentLength replaces it; that probe opens its own connection,
          // so the URL is requested twice.
          int _iFileSize = 1;
          try {
              Log.d("ZenrevioDownloader", "Trying to download - step 1a - file size.");
              final URL _urlFileLocation = new URL(url.toString());
              _iFileSize = getContentLength(_urlFileLocation);
              Log.d("ZenrevioDownloader", "Trying to download - step 1 - Authenticating.");
              Log.d("ZenrevioDownloader", "Trying to download - step 2 - URL make: \n" + url.toString());
              final HttpURLConnection _urlConn = (HttpURLConnection) url.openConnection();
              _urlConn.setRequestMethod("GET");
              // 30 s to connect and 45 s between reads; either timeout throws and lands in the
              // failure branch.
              _urlConn.setConnectTimeout(30000);
              _urlConn.setReadTimeout(45000);
              _urlConn.setAllowUserInteraction(false);
              _urlConn.setDoInput(true);
              _urlConn.setDoOutput(false);
              Log.d("ZenrevioDownloader", "Trying to download - step 3a - Prepare to download....");
              final InputStream _inStream = _urlConn.getInputStream();
              final File outputFile = new File(file);
              // mkdirs creates the missing parents and also a directory at the file's own path;
              // delete removes that empty leaf, or an older file, so createNewFile can make a
              // regular file.
              outputFile.mkdirs();
              outputFile.delete();
              outputFile.createNewFile();
              out = new BufferedOutputStream(new FileOutputStream(file));
              Log.d("ZenrevioDownloader", "Trying to download - step 3 - DOWNLOADING....");
              in = _inStream;
              this.copy(in, out, downloadProgressListener, _iFileSize);
              out.flush();
          } catch (final Exception e) {
              _ok = false;
              Log.d("ZenrevioDownloader", "Error in download.");
              e.printStackTrace();
              this.handler.post(new Runnable()
                      {
                  @Override
                  public void run() {
                      Toast.makeText(DevelopmentDownloaderActivity.this.getContext(), "No Internet Conenction", Toast.LENGTH_SHORT).show();
                  }
              });
              // Second diagnostic dump; a null NetworkInfo again ends in the caught
              // NullPointerException.
              final ConnectivityManager _connManager = (ConnectivityManager) this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
              final NetworkInfo _net = _connManager.getActiveNetworkInfo();
              try {
                  Log.d("ZenrevioDownloader", "Check Net 2!!!");
                  Log.d("ZenrevioDownloader", "NET. ExtraInfo:  " + _net.getExtraInfo());
                  Log.d("ZenrevioDownloader", "NET. Reason: " + _net.getReason());
                  Log.d("ZenrevioDownloader", "NET. SubType: " + _net.getSubtypeName());
                  Log.d("ZenrevioDownloader", "NET. Type: " + _net.getTypeName());
                  Log.d("ZenrevioDownloader", "NET. Detailed State:  " + _net.getDetailedState().name());
                  Log.d("ZenrevioDownloader", "NET. State: " + _net.getState().name());
                  Log.d("ZenrevioDownloader", "NET. Connected: " + _net.isConnected());
                  Log.d("ZenrevioDownloader", "NET. Connecting: " + _net.isConnectedOrConnecting());
                  Log.d("ZenrevioDownloader", "NET. FailOver: " + _net.isFailover());
                  Log.d("ZenrevioDownloader", "NET: Roaming: " + _net.isRoaming());
                  Log.d("ZenrevioDownloader", "NET. Availbility: " + _net.isAvailable());
              } catch (final Exception ex) {
                  ex.printStackTrace();
              }

          } catch (final OutOfMemoryError e) {
              // Memory exhaustion outside copy's own retry skips the toast and logging and only
              // reports failure.
              _ok = false;
          }
      } finally {
          // Both streams are closed whatever the outcome; closeStream skips null, so a failure
          // before either was assigned is harmless.
          this.closeStream(in);
          this.closeStream(out);
      }
      Log.d("ZenrevioDownloader", "Finished download with result: " + _ok);
      if (_ok) {
          this.handler.sendEmptyMessage(0);
      }
      return _ok;
  }

  /**
   * Streams in IO_BUFFER_SIZE chunks until read returns -1. With 1024 bytes the threshold is
   * (100000/1024)*2 = 97*2 = 194, so the listener fires on every 195th write, about every 195 KB
   * with full buffers, followed by a garbage-collection request.
   */
  private synchronized void copy(final InputStream in, final OutputStream out, final DownloadProgressListener downloadProgressListener, final int iFileSize)
          throws IOException, OutOfMemoryError {
      byte[] b = new byte[IO_BUFFER_SIZE];
      int read;
      int writesSinceUpdate = 0;
      int totalDownloaded = 0;
      while ((read = in.read(b)) >= 0) {
          boolean _ok = false;
          // Counted once per read, before the retry loop, so repeated write attempts do not
          // inflate the total.
          totalDownloaded += read;
          // retry the write until it succeeds without running out of memory
          while (!_ok) {
              _ok = true;
              try {
                  out.write(b, 0, read);
                  writesSinceUpdate++;
                  if (writesSinceUpdate > ((100000 / IO_BUFFER_SIZE) * 2)) {
                      if (downloadProgressListener != null) {
                          downloadProgressListener.onReceivedProgressUpdate(totalDownloaded, iFileSize);
                      }
                      System.gc();
                      try {
                          this.finalize();
                      } catch (final Throwable e) {
                          e.printStackTrace();
                      }
                      writesSinceUpdate = 0;
                  }
              } catch (final OutOfMemoryError e) {
                  // A new buffer is allocated, the output is flushed and the thread sleeps a
                  // second. Because _ok stays false, the inner loop tries the write again; an
                  // interrupted sleep retries at once.
                  Log.d("ZenrevioDownloader", "OUT OF MEMORY!!!");
                  b = new byte[IO_BUFFER_SIZE];
                  System.gc();
                  _ok = false;
                  out.flush();
                  try {
                      Thread.sleep(1000);
                  } catch (final InterruptedException ex) {
                      continue;
                  }
              }
          }
      }
  }

  /**
   * Only an IOException is caught and logged, so the second close in downloadFile still runs after
   * the first one fails that way.
   */
  private synchronized void closeStream(final Closeable stream) {
      if (stream != null) {
          try {
              stream.close();
          } catch (final IOException e) {
              e.printStackTrace();
          }
      }
  }

  /**
   * Opens a connection, starts the response to read its Content-Length and closes the stream.
   * Returns -1 when URLConnection reports no length or when any exception occurs. As a static
   * synchronized method it locks the class, not the activity.
   */
  public static synchronized int getContentLength(final URL urlFileLocation)
          throws IOException {
      int iFileSize = -1;
      // Connect to URL
      try {
          final URLConnection connFile = urlFileLocation.openConnection();
          connFile.setDoInput(true);
          final InputStream is = connFile.getInputStream();
          iFileSize = connFile.getContentLength();
          is.close();
      } catch (final Exception e) {
          e.printStackTrace();
      }
      Log.d("ZenrevioDownloader", "File size: " + iFileSize);
      return iFileSize;
  }

  /**
   * ID_DIALOG_SEARCHING yields an indeterminate, cancelable progress dialog; other ids go to the
   * base class.
   */
  @Override
  protected Dialog onCreateDialog(final int id) {
      Dialog dialog;
      switch (id) {
      case ID_DIALOG_SEARCHING:
      	ProgressDialog progressDialog = new ProgressDialog(this);
      	dialog = progressDialog;
      	progressDialog.setTitle("Zenrevio");
  			progressDialog.setMessage("Please wait...");
  			progressDialog.setIndeterminate(true);
  			progressDialog.setCancelable(true);
        Log.d("DIALOG", dialog.toString());
        break;
      default:
          dialog = super.onCreateDialog(id);
          break;
      }
      return dialog;
  }

  /**
   * doFirstTimeUpdate runs off the main thread, and onPostExecute runs on it, showing the warning
   * only on a false result; success is handled through the handler's message 0 instead.
   */
  private void runDownload() {
      new AsyncTask() {
          @Override
          protected Object doInBackground(final Object... arg0) {
              return DevelopmentDownloaderActivity.this.doFirstTimeUpdate();
          }

          @Override
          protected void onPostExecute(final Object result) {
              if (!((Boolean) result)) {
                  DevelopmentDownloaderActivity.this.showNoInternetMessage();
              }
          }
      }.execute();
  }
  
  /**
   * Back is consumed and ignored, so the user cannot leave this screen with that key while it
   * downloads; other keys go to the base class.
   */
  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
      boolean _consume = false;
      switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
          _consume = true;
          break;
      default:
          _consume = super.onKeyDown(keyCode, event);
          break;
      }
      return _consume;
  }

  /**
   * When installed as the default Authenticator, it answers every java.net credential request with
   * the stored user name and password; password must not be null.
   */
  static class MyAuthenticator extends Authenticator {
      private String username;
      private String password;

      public MyAuthenticator(final String user, final String pass) {
          this.username = user;
          this.password = pass;
      }

      @Override
      protected PasswordAuthentication getPasswordAuthentication() {
          Log.d("ZenrevioDownloader", "Authenticating.....");
          return new PasswordAuthentication(this.username, this.password.toCharArray());
      }
  }

  /**
   * Chunk size for copy; it also sets how often progress is reported.
   */
  static int IO_BUFFER_SIZE = 1024;
  private static final int ID_DIALOG_SEARCHING = 1;
  ProgressBar myProgressBar;

  /**
   * Created during field initialisation on the main thread, so its messages run on the main
   * looper. A message with what == 1 refreshes the progress bar; any other value triggers the
   * hand-off check.
   */
  private final Handler handler = new Handler() {
      @Override
      public void handleMessage(final Message msg) {
          if (msg.what == 1) {
              if (DevelopmentDownloaderActivity.this.progress > 99) {
                  DevelopmentDownloaderActivity.this.progress = 99;
              }
              DevelopmentDownloaderActivity.this.myProgressBar.setProgress(DevelopmentDownloaderActivity.this.progress);
          } else {
              if (DataBase.get().getResourcesDB() != null) {
                  final Intent _zenrevioIntent = new Intent(DevelopmentDownloaderActivity.this, ZenrevioActivity.class);
                  // CLEAR_TOP drops activities above an existing ZenrevioActivity in the task, and
                  // finish then removes this screen.
                  _zenrevioIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  DevelopmentDownloaderActivity.this.startActivity(_zenrevioIntent);
                  DevelopmentDownloaderActivity.this.finish();
              } else {
                  // No resources database is available, so the file is removed and the whole
                  // download runs again.
                  final File _databaseFile = new File(DataBase.get().getResourcesDbPath());
                  _databaseFile.delete();
                  DevelopmentDownloaderActivity.this.runDownload();
              }
          }
      }
  };

  /**
   * dismissDialog throws when that dialog was never shown; the empty catch lets saving the state
   * continue.
   */
  @Override
  protected void onSaveInstanceState(final Bundle outState) {
      try {
          Log.d("on save dismiss", "CHECK");
          this.dismissDialog(ID_DIALOG_SEARCHING);
      } catch (final Exception ex) {
      }
      super.onSaveInstanceState(outState);
  }
}
