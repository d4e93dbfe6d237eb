/*
 * Lists the configuration keys of the integrated SDKs, each one partly masked and paired with a
 * checkbox whose state is saved in PrefsStore under key + "_checked". onCreate sets up the
 * RecyclerView and runs loadKeys on SdkExecutor. loadKeys and the AdCodeFinder callbacks feed
 * addItem, which builds each row on its calling thread and posts the insertion to the UI thread.
 * The items list is shared with KeyAdapter and is changed only on the UI thread, so rows appear in
 * the order those posts run.
 */
package com.ixtafen.lib.ui.console.plugins;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.sdk.SdkAvailability;
import com.ixtafen.lib.core.util.PrefsStore;
import com.ixtafen.lib.core.util.SdkExecutor;
import com.ixtafen.lib.ui.console.R;
import com.ixtafen.lib.ui.console.ads.AdCodeFinder;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class BaseInfoActivity extends AppCompatActivity {

  private final List<KeyItem> items = new ArrayList<>();
  private final KeyAdapter adapter = new KeyAdapter(items);

  private PrefsStore settings;

  private Unit addMaxInterstitialKey(String key) {
    addItem("max_interstitial_key", key);
    return Unit.INSTANCE;
  }

  private Unit addMaxBannerKey(String key) {
    addItem("max_banner_key", key);
    return Unit.INSTANCE;
  }

  private void onBackClick(View view) {
    finish();
  }

  private void loadKeys() {
    // The three ad code lookups run only when both checks pass. Otherwise no max_* rows are added
    // at all, while each other key still gets a row reading "null" when its SDK is missing.
    if (SdkAvailability.isUnityAdsAdapterAvailable() && SdkAvailability.isEasySdkAvailable()) {
      addItem("max_key", readMetaData("applovin.sdk.key"));
      AdCodeFinder.findVideoCode(this::addMaxVideoKey);
      AdCodeFinder.findInterstitialCode(this::addMaxInterstitialKey);
      AdCodeFinder.findBannerCode(this::addMaxBannerKey);
    }
    if (SdkAvailability.isUmengAnalyticsAvailable()) {
      addItem("umeng_key", IxtafenSdk2.getConfig().getUmengKey());
    } else {
      addItem("umeng_key", null);
    }
    if (SdkAvailability.isRalvodexAvailable()) {
      addItem("yifan_key", readMetaData("EAS_APP_ID"));
    } else {
      addItem("yifan_key", null);
    }
    if (SdkAvailability.isAdjustAvailable()) {
      addItem("adjust_key", IxtafenSdk2.getConfig().getAdjustKey());
    } else {
      addItem("adjust_key", null);
    }
    addItem("ixtafen_app_id", IxtafenSdk2.getConfig().getIxtafenAppId());
    // Refreshes the whole list once after the direct rows have been posted. Rows that the
    // AdCodeFinder callbacks add after this point are still announced one by one by addItem.
    runOnUiThread(adapter::notifyDataSetChanged);
  }

  private Unit addMaxVideoKey(String key) {
    addItem("max_video_key", key);
    return Unit.INSTANCE;
  }

  private void addItem(String key, final String value) {
    boolean checked = settings.readBoolean(key + "_checked", false);
    KeyItem item = new KeyItem();
    item.key = key;
    // A null or empty value skips masking. String concatenation turns null into the text "null"
    // and leaves an empty string empty.
    if (value != null && !value.isEmpty()) {
      item.value = maskValue(value);
    } else {
      item.value = "" + value;
    }
    item.checked = checked;
    // Only the list change and its notification are posted, so items is only ever changed on the
    // UI thread, where the adapter reads it.
    runOnUiThread(() -> {
      items.add(item);
      adapter.notifyItemInserted(items.size() - 1);
    });
  }

  private String readMetaData(String key) {
    try {
      // Reads the app's own manifest meta-data. A key that is not present gives null, and a
      // missing package is logged and also gives null.
      ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
      if (ai != null) {
        return ai.metaData.getString(key);
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }

  private String maskValue(String value) {
    if (value == null || value.isEmpty() || value.length() < 2) {
      return value;
    }
    // The middle half is hidden. For example, "abcde" (5 chars) gives length 2, start 1 and s =
    // "bc", so the result is "a**de".
    int length = value.length() / 2;
    int start = (value.length() - length) / 2;
    // Example: "abcdefgh" (8 chars) gives length 4, start 2 and s = "cdef". The result is
    // "ab****gh". Every match of s is replaced, not only the middle one.
    String s = value.substring(start, start + length);
    StringBuilder hide = new StringBuilder();
    for (int i = 0; i < length; i++) {
      hide.append("*");
    }
    return value.replaceAll(s, hide.toString());
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ixtafen_plugins_base_info_activity_layout);

    RecyclerView recyclerView = findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    recyclerView.setAdapter(adapter);
    findViewById(R.id.ivBlack).setOnClickListener(this::onBackClick);

    settings = PrefsStore.getDefault(this);

    // loadKeys is scheduled only after the adapter is attached and settings is assigned, because
    // addItem reads settings and posts to the adapter.
    SdkExecutor.execute(this::loadKeys);
  }

  private class KeyAdapter extends RecyclerView.Adapter<KeyAdapter.ItemHolder> {
    private final List<KeyItem> items;

    public KeyAdapter(List<KeyItem> items) {
      this.items = items;
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
      public TextView titleView;
      public TextView contentView;
      public CheckBox checkBox;

      public ItemHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tvTitle);
        contentView = itemView.findViewById(R.id.tvContent);
        checkBox = itemView.findViewById(R.id.checkbox);
        // A click listener fires only when the user taps, so setChecked in onBindViewHolder does
        // not write back to preferences.
        checkBox.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            int position = getAdapterPosition();
            KeyItem item = items.get(position);
            // The model takes the new state before it is saved, so a later rebind shows the same
            // value. The preference key matches the one addItem reads.
            item.checked = checkBox.isChecked();
            settings.writeBoolean(item.key + "_checked", item.checked);
            adapter.notifyItemChanged(position);
          }
        });
      }
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixtafen_console_base_info_item_layout, null);
      return new ItemHolder(view);
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
      KeyItem item = items.get(position);
      holder.titleView.setText(item.key);
      holder.contentView.setText(item.value);
      // Holders are recycled across rows, so the checkbox is set from the model on every bind.
      // Without this, a reused box would show the previous row's state.
      holder.checkBox.setChecked(item.checked);
    }
  }

  /**
   * Row model whose value already holds the display text, either masked or "null".
   */
  private static class KeyItem {
    public String key;
    public String value;
    public boolean checked = false;
  }
}
