/*
 * Gathers check statuses from every CheckImp returned by IxtafenConsole and shows them as
 * CheckListLayout rows. onCreate attaches the adapter and then runs loadStatuses on SdkExecutor.
 * loadStatuses builds the full result in a local list and posts a single append-and-refresh to the
 * UI thread, so the adapter's list is only changed there.
 */
package com.ixtafen.lib.ui.console.plugins;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.core.util.SdkExecutor;
import com.ixtafen.lib.ui.console.R;
import com.ixtafen.lib.ui.console.layout.CheckListLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CheckListActivity extends AppCompatActivity {
  private final List<CheckStatus> statuses = new ArrayList<>();
  private final StatusAdapter adapter = new StatusAdapter(statuses);

  private void loadStatuses() {
    List<CheckStatus> loaded = new ArrayList<>();
    for (CheckImp imp : IxtafenConsole.getAllCheckList()) {
      List<CheckStatus> statuses = imp.onGetStatus();
      // Each implementation's list is copied before sorting, so the list it returned is not
      // reordered. Sorting happens within each CheckImp group, and groups keep the order in which
      // getAllCheckList returns them.
      ArrayList<CheckStatus> tempList = new ArrayList<>(statuses);
      Collections.sort(tempList, new Comparator<CheckStatus>() {
        @Override
        public int compare(CheckStatus o1, CheckStatus o2) {
          // State 2 goes first, and among the remaining rows 0 comes before 1. Two rows in state
          // 1, or any pair involving a code other than 0, 1 or 2, compare as equal. Example:
          // states [1, 0, 2, 1] sort to [2, 0, 1, 1], and the two 1s keep their order because
          // Collections.sort is stable.
          if (o1.getState() == 2 && o2.getState() != 2) {
            return -1;
          }
          if (o2.getState() == 2 && o1.getState() != 2) {
            return 1;
          }
          if (o2.getState() == 2 && o1.getState() == 2) {
            return 0;
          }
          if (o1.getState() == 0 && o2.getState() == 1) {
            return -1;
          }
          if (o1.getState() == 0 && o2.getState() == 0) {
            return 0;
          }
          if (o2.getState() == 0 && o1.getState() == 1) {
            return 1;
          }
          return 0;
        }
      });
      loaded.addAll(tempList);
    }
    // All groups are appended and the adapter is notified once, on the UI thread.
    runOnUiThread(() -> {
      // Appends rather than replaces. Each activity instance starts with an empty list and runs
      // loadStatuses once, from onCreate.
      this.statuses.addAll(loaded);
      refreshList();
    });
  }


  private void onBackClick(View view) {
    finish();
  }

  private void refreshList() {
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ixtafen_plugins_check_list_activity_layout);

    RecyclerView recyclerView = findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    recyclerView.setAdapter(adapter);
    findViewById(R.id.ivBlack).setOnClickListener(this::onBackClick);

    SdkExecutor.execute(this::loadStatuses);
  }

  private static class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusHolder> {
    private final List<CheckStatus> statuses;

    public StatusAdapter(List<CheckStatus> statuses) {
      this.statuses = statuses;
    }

    private static class StatusHolder extends RecyclerView.ViewHolder {
      public CheckListLayout layoutView;
      public StatusHolder(View itemView) {
        super(itemView);
        // The cast holds because onCreateViewHolder always creates a CheckListLayout as the item
        // view.
        this.layoutView = (CheckListLayout) itemView;
      }
    }

    @Override
    public void onBindViewHolder(@NonNull StatusHolder holder, int position) {
      CheckStatus status = statuses.get(position);
      holder.layoutView.setTitle(status.getName());
      holder.layoutView.setEventName(status.getTag());
      holder.layoutView.setState(status.getState());
    }

    @Override
    public int getItemCount() {
      return statuses.size();
    }

    @NonNull
    @Override
    public StatusHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      // Created in code with no layout params, so RecyclerView supplies the layout manager's
      // defaults when it adds the view.
      CheckListLayout layoutView = new CheckListLayout(parent.getContext());
      return new StatusHolder(layoutView);
    }
  }
}
