/*
 * Builds a console dialog with a close button and two entries: one opens the AppLovin mediation
 * debugger and the other opens the Google Mobile Ads ad inspector. Each entry is shown or hidden
 * only once, in the constructor, based on SdkAvailability checks and IxtafenSdk2.isDebug(). A
 * change in availability after the dialog is built does not update it.
 */
package com.ixtafen.lib.ui.console;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.sdk.SdkAvailability;
import com.ixtafen.lib.ui.console.ads.AdMobInspector;
import com.ixtafen.lib.ui.console.ads.MediationDebugger;

class ConsoleDialog extends Dialog {

  public ConsoleDialog(Context context) {
    super(context, R.style.IxtafenSdk_Dialog);

    LayoutInflater inflater = LayoutInflater.from(context);
    View contentView = inflater.inflate(R.layout.ixtafen_console_dialog_layout, null);
    setContentView(contentView);

    // findViewById finds these views only because setContentView above has already installed the
    // layout. Moving the lookups before that call would leave them null.
    View itemMax = findViewById(R.id.itemMax);
    itemMax.setOnClickListener(v -> MediationDebugger.openMediationDebugger(context));

    View itemAdmob = findViewById(R.id.itemAdmob);
    itemAdmob.setOnClickListener(v -> AdMobInspector.openAdInspector(context));

    // 判断依赖
    if (SdkAvailability.isUnityAdsAdapterAvailable()) {
      itemMax.setVisibility(View.VISIBLE);
    } else {
      itemMax.setVisibility(View.GONE);
    }
    // The inspector entry also requires IxtafenSdk2.isDebug(). When that is false it stays hidden,
    // whatever adapters are present.
    if (IxtafenSdk2.isDebug() && SdkAvailability.isUnityAdapterAvailable()) {
      itemAdmob.setVisibility(View.VISIBLE);
    } else {
      itemAdmob.setVisibility(View.GONE);
    }

    findViewById(R.id.ivClose).setOnClickListener(this::onCloseClick);
  }

  private void onCloseClick(View v) {
    dismiss();
  }
}
