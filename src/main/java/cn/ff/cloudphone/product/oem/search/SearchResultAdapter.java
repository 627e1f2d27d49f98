/*
 * Shows matching cloud devices as a single-row-type RecyclerView list of name labels, and reports
 * a tapped device to a listener. The device list is handed out by reference through getDevices.
 * The caller fills it and then calls notifyDataSetChanged. An entry without info is rendered as a
 * fixed no-result message and cannot be tapped.
 */
package cn.ff.cloudphone.product.oem.search;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.core.datadef.CloudDevice;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter {

    private OnItemClickListener listener = null;

    /**
     * This is the same list object that getDevices returns, so changes made by the caller show up
     * only after a notify call.
     */
    private ArrayList<CloudDevice> devices = new ArrayList<>();

    public interface OnItemClickListener {
        void onItemClick(CloudDevice device);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createResultHolder, so each one reaching this method is a
        // ResultHolder.
        bindResultHolder((ResultHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createResultHolder(parent, viewType);
    }

    static class ResultHolder extends RecyclerView.ViewHolder {
        TextView label;

        ResultHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_search_result);
        }
    }

    @NonNull
    public ResultHolder createResultHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_auto_complete, parent, false));
    }

    public void bindResultHolder(@NonNull ResultHolder holder, int position) {
        CloudDevice device = devices.get(position);
        // a device without info is the "no result" placeholder
        if (device.info == null) {
            holder.label.setText("没有找到相关云手机");
            // Holders are recycled, so the click listener is cleared here. Otherwise a reused row
            // would still report the device it showed before.
            holder.itemView.setOnClickListener(null);
        } else {
            holder.label.setText(devices.get(position).getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before setOnItemClickListener is called, or after it is set to null,
                    // are ignored.
                    if (listener != null) {
                        listener.onItemClick(device);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public ArrayList<CloudDevice> getDevices() {
        return devices;
    }
}
