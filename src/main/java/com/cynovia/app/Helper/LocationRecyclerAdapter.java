/*
 * Binds each Server in the given list to an item_location row. The adapter keeps the list and
 * listener it was given, so a caller that changes the list must notify the adapter. Each row label
 * is the localized hostname plus " #" and the id, and a tap passes the row's current position to
 * OnItemListener.
 */
package com.cynovia.app.Helper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynovia.app.Model.Server;
import com.cynovia.app.R;

import java.util.List;
import java.util.Locale;

/**
 * One row a server: its flag and its label as MainActivity.setCountryDetails writes it. A tap on a
 * row reports its position.
 */
public class LocationRecyclerAdapter extends RecyclerView.Adapter<LocationRecyclerAdapter.ViewHolder> {

    public interface OnItemListener {
        void OnItemClick(int position);
    }

    private final List<Server> servers;
    private final OnItemListener listener;

    public LocationRecyclerAdapter(List<Server> servers, OnItemListener listener) {
        this.servers = servers;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Server server = servers.get(position);
        holder.imgFlag.setImageResource(server.getFlag());
        String name = "fa".equals(Locale.getDefault().getLanguage()) ? server.getHostname_fa() : server.getHostname();
        // Example: a server with hostname Amsterdam and id 12 shows "Amsterdam #12", which is the
        // text ConnectionTest also expects in MainActivity's txtCountry.
        holder.txtCountry.setText(name + " #" + server.getId());
        // The position is read when the tap happens, not when the row is bound, so it stays
        // correct after rows move. It is RecyclerView.NO_POSITION (-1) while the row is being
        // removed.
        holder.itemView.setOnClickListener(v -> listener.OnItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    /**
     * Looks up the two child views once per inflated row, so rebinding a recycled row does not
     * search its layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgFlag;
        final TextView txtCountry;

        ViewHolder(View itemView) {
            super(itemView);
            imgFlag = itemView.findViewById(R.id.imgFlag);
            txtCountry = itemView.findViewById(R.id.txtCountry);
        }
    }
}
