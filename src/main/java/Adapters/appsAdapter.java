/*
 * Shows installed apps in a RecyclerView with a live name filter, and turns a tap on a row into a
 * saved pick. search only narrows shown and leaves apps whole. onBindViewHolder wires each row so
 * that a tap flips the app's isSelected and saves it as "1" or "0" under its package name. The tap
 * then tells the ItemSelected listener and, when a VPN service is running, hands that service the
 * full list so it can rebuild.
 */
package Adapters;

import Interfaces.ItemSelected;

import Utils.prefloader;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ma.blockinternetaccess.R;
import ma.blockinternetaccess.myAppInfo;
import ma.blockinternetaccess.myVpnService;

public class appsAdapter extends RecyclerView.Adapter<appsAdapter.ViewHolder> {
    List<myAppInfo> apps;
    /**
     * Starts out as the very same list object as apps. search swaps in a new list, so filtering
     * never removes entries from apps.
     */
    List<myAppInfo> shown;
    ItemSelected itemSelected;

    public appsAdapter(List<myAppInfo> apps, ItemSelected itemSelected){
        this.apps = apps;
        this.shown = apps;
        this.itemSelected = itemSelected;
    }

    /**
     * Matching ignores case and looks anywhere in the name, so "ALP" and "lph" both match "Alpha".
     * An empty text matches every app, which brings back the full list.
     */
    public void search(String text){
        shown = new ArrayList<>();
        for (myAppInfo app : apps) {
            if (app.name.toLowerCase().contains(text.toLowerCase()))
                shown.add(app);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final myAppInfo app = shown.get(position);
        holder.name.setText(app.name);
        holder.icon.setImageDrawable(app.image);
        holder.picked.setChecked(app.isSelected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener holds the model itself rather than the row position, so the flip
                // lands on the right app even after search has changed which rows are shown.
                app.isSelected = !app.isSelected;
                holder.picked.setChecked(app.isSelected);
                prefloader.SavePref(app.PackageName, app.isSelected ? "1" : "0", view.getContext());
                itemSelected.onItemSelected(app);
                // The service gets apps, not shown, so picks hidden by the current filter still
                // reach it.
                if (myVpnService.vpnService != null)
                    myVpnService.vpnService.appUpdated(apps);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView icon;
        CheckBox picked;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
            picked = itemView.findViewById(R.id.picked);
        }
    }
}
