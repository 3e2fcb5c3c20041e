/*
 * Lists car-number strings and reports a tapped row to a ManualSearchListener, together with the
 * search key fixed when the adapter was built. Rows are filled by addItems and emptied by
 * clearItems, and each announces the exact index range it changed.
 */
package com.torlevio.view.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevio.R;
import com.torlevio.activity.PreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchRegisterCarAdapter extends RecyclerView.Adapter<SearchRegisterCarAdapter.SearchViewHolder> {

    private List<String> items = null;



    PreviewActivity.ManualSearchListener listener;

    /**
     * Set once in the constructor and sent unchanged with every selection, so a different key
     * needs a new adapter.
     */
    private String searchKey = "";

   public SearchRegisterCarAdapter(Context context, PreviewActivity.ManualSearchListener listener, String searchKey){
      items = new ArrayList<>();
      this.listener = listener;

      this.searchKey = searchKey;
   }

    public void clearItems(){

       int curSize = items.size();
       // Removing index 0 curSize times empties the list. An empty list skips the notification
       // entirely.
       if(curSize > 0){
           for(int i = 0;i < curSize;i++){
               items.remove(0);
           }
           notifyItemRangeRemoved(0,curSize);
       }


    }


    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        holder.carNoView.setText(items.get(position));
    }

    public void addItems(List<String> newitems){


        // The old size is the insert start: 2 items plus 4 new notify an insert at 2 of count 4.
        int start = items.size();

       for(String carNo : newitems){
           items.add(carNo);
       }



        notifyItemRangeInserted(start, newitems.size());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.adapter_search_register_car,parent,false);



        SearchViewHolder holder = new SearchViewHolder(view);

        // Attached once per created holder, the listener reads the row's text at tap time. It
        // therefore sends whatever number is bound to that recycled view now, not a stored
        // position.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onPlateSelected(holder.carNoView.getText().toString(), searchKey);

            }
        });


        return holder;
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder{

       TextView carNoView;
       LinearLayout rowLayout;

        SearchViewHolder(View itemView) {
            super(itemView);

            carNoView = itemView.findViewById(R.id.tvCarNo);
            rowLayout = itemView.findViewById(R.id.layout);





        }


    }



}
