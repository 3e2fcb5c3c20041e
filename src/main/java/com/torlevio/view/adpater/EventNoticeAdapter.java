/*
 * Lists title strings as rows with a single-selection highlight: the row at selectedPosition gets
 * a black background and the rest are transparent. A tap first reports the tapped position to the
 * listener. It then moves the selection there and rebinds every row. Items are only ever appended,
 * through addItems.
 */
package com.torlevio.view.adpater;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevio.R;
import com.torlevio.dialog.EventNoticeDialog;

import java.util.ArrayList;
import java.util.List;

public class EventNoticeAdapter extends RecyclerView.Adapter<EventNoticeAdapter.EventNoticeViewHolder> {

    private List<String> items = null;
    /**
     * Starts at 0, so the first row is highlighted before any tap. It is an index, not tied to a
     * particular item.
     */
    private int selectedPosition = 0;


    EventNoticeDialog.OnItemClickListener listener;

    public EventNoticeAdapter(EventNoticeDialog.OnItemClickListener listener){
        items = new ArrayList<>();
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(EventNoticeViewHolder holder, int position) {


        // Both branches must set a colour because views are recycled; otherwise a reused row would
        // keep the black from its earlier position.
        if(position == selectedPosition){
            holder.rowLayout.setBackgroundColor(Color.BLACK);
        }else{
            holder.rowLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        holder.titleView.setText(items.get(position));

    }

    public void addItems(List<String> newitems){

        int start = items.size();

        for(String title : newitems){
            items.add(title);
        }

        notifyItemRangeInserted(start, newitems.size());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public EventNoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.adapter_event_notice,parent,false);
        return new EventNoticeViewHolder(view);
    }

    public class EventNoticeViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        LinearLayout rowLayout;

        EventNoticeViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvTitle);
            rowLayout = itemView.findViewById(R.id.layout);

            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    listener.onItemClick(v, getAdapterPosition());

                    selectedPosition = getAdapterPosition();
                    // A full rebind is needed because two rows change, the old selection and the
                    // new one, and the old index is no longer held after the assignment above.
                    notifyDataSetChanged();


                }
            });


        }


    }



}
