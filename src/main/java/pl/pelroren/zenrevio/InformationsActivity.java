/*
 * Shows an information web page in a WebView when a network is available, and an error dialog
 * instead when it is not. In both cases the back key returns to ZenrevioActivity.
 */
package pl.pelroren.zenrevio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;

import pl.pelroren.helpers.database.ZenrevioDialogsHelper;
import pl.pelroren.zenrevio.items.Utils;

public class InformationsActivity extends BaseZenrevioActivity {

  /**
   * Dialog id passed to showDialog in afterShow and recognised by onCreateDialog.
   */
  private final int ERROR_DIALOG = 666;
  
  /**
   * True when an active network exists and is connected or connecting; this says nothing about
   * whether the page's server answers.
   */
  public boolean isOnline() {
    ConnectivityManager cm = (ConnectivityManager) this.getSystemService(
        Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    return netInfo != null && netInfo.isConnectedOrConnecting();
  }
  
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
    // The offline case reuses the shared info dialog with the server-down text.
    case ERROR_DIALOG:
      dialog = ZenrevioDialogsHelper.getInstance().getInfoDialog(R.string.Anchors_serverDown);
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.informations_view);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean _consume = false;
    switch (keyCode) {
    // Back opens ZenrevioActivity, plays transition 0 from Utils and finishes this screen,
    // consuming the key.
    case KeyEvent.KEYCODE_BACK:
      Intent intent = new Intent(this, ZenrevioActivity.class);
      startActivity(intent);
      Utils.windowsTransition(0, this);
      finish();
      _consume = true;
      break;
    default:
      _consume = super.onKeyDown(keyCode, event);
      break;
    }
    return _consume;
  }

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
    final WebView web = (WebView) this.findViewById(R.id.webView1);
    // Offline hides the WebView and shows ERROR_DIALOG. Online installs the Utils WebViewClient,
    // enables JavaScript, sets normal text size and loads the link_info string resource.
    if(!isOnline()) {
      web.setVisibility(View.GONE);
      this.showDialog(ERROR_DIALOG);
    } else {
      web.setWebViewClient(Utils.getWebViewClient(this));
      final WebSettings settings = web.getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setTextSize(WebSettings.TextSize.NORMAL);
      web.loadUrl(this.getResources().getString(R.string.link_info));
    }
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

}
