/*
 * Shows play lists as a scrolling list of names and opens a detail screen when a row is tapped.
 * Each row's holder wires its own click handler. The handler looks up the tapped list by adapter
 * position, stores it as the current play list in the shared app preferences, and then starts the
 * view activity, which reads it from there. setPlayLists can swap the list, but the caller must
 * refresh the adapter afterwards.
 */
package com.zallafen.insurance.android.agentapp.components;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.security.AppPrefs;
import app.security.Logger;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.activities.ViewPlayListActivity;
import com.zallafen.insurance.common.data.PlayList;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class AllPlayListsAdapter extends RecyclerView.Adapter<AllPlayListsAdapter.AllPlayListsViewHolder> {

    private List<PlayList> playLists;
    private Context context;

    public AllPlayListsAdapter(List<PlayList> playLists, Context context) {
        this.playLists = playLists;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets view type 0 and every other row gets type 1. onCreateViewHolder ignores
        // the type, so every row inflates the same layout.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return this.playLists != null ? playLists.size() : 0;
    }

    class AllPlayListsViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        AllPlayListsViewHolder(View itemView) {
            super(itemView);
            try{
                // The holder is kept out of the recycled pool, so a row's name view is not handed
                // to another position.
                setIsRecyclable(false);

                nameView = itemView.findViewById(R.id.play_list_name);

                itemView.setOnClickListener((View v) -> {
                    onItemClick(v);
                });
            }
            catch (Exception ex) {
                Logger.logError("AllPlayListsAdapter", ex.getMessage() != null ? ex.getMessage(): "");
            }
        }

        private void onItemClick(View view) {
            int position = getAdapterPosition();
            PlayList list = playLists.get(position);
            Intent intent = new Intent(context, ViewPlayListActivity.class);
            // The list is saved before the activity starts, so the new screen can find it in the
            // preferences.
            AppPrefs.getAgentApp(context).setCurrentPlayList(list);
            context.startActivity(intent);
        }
    }

    @Override
    public void onBindViewHolder(AllPlayListsViewHolder holder, int position) {
        // A row whose name is empty keeps the layout's default text.
        if(playLists != null && playLists.size() > 0 && StringUtils.isNotEmpty(playLists.get(position).getPlayListName())) {
            holder.nameView.setText(playLists.get(position).getPlayListName());
        }
    }


    @Override
    public AllPlayListsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_play_lists_item, parent, false);
        return new AllPlayListsViewHolder(view);
    }

    public void setPlayLists(List<PlayList> playLists) {
        // Nothing is notified here, so the caller must refresh the adapter after replacing the
        // list.
        this.playLists = playLists;
    }
}
