/*
 * Shows discounts in a RecyclerView, one row each with type, name and value, and turns a confirmed
 * delete tap into a callback carrying the discount's idx. The adapter never removes a row itself.
 * Its list changes only through addDiscounts, which appends, and clearDiscounts, which empties it.
 * A deleted discount therefore stays on screen until those methods are called.
 */
package com.torlevio.view.adpater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevio.R;
import com.torlevio.activity.DiscountActivity;
import com.torlevio.pojo.Discount;

import java.util.ArrayList;
import java.util.List;

public class DiscountAdapter extends RecyclerView.Adapter<DiscountAdapter.DiscountViewHolder> {

    /**
     * Backing list owned by the adapter; RecyclerView positions index into it directly.
     */
    List<Discount> discounts;
    DiscountActivity.OnDiscountDeleteListener listener;
    Context context;

    public DiscountAdapter(Context context, DiscountActivity.OnDiscountDeleteListener listener){
        this.discounts = new ArrayList<>();
        this.context = context;
        this.listener = listener;
    }



    public class DiscountViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView valueView;
        TextView typeView;
        Button deleteButton;


        public DiscountViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tvDiscountName);
            valueView = itemView.findViewById(R.id.tvDiscountValue);
            typeView = itemView.findViewById(R.id.tvDiscount);

            deleteButton = itemView.findViewById(R.id.btnDelete);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                   // The dialog is built on the adapter's stored context, so that context must be
                   // able to show a dialog window.
                   AlertDialog.Builder builder = new AlertDialog.Builder(context);


                    builder.setTitle("할인 삭제").setMessage("해당 할인설정을 삭제하시겠습니까?")
                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setPositiveButton("삭제", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                   // The position is read when the delete is confirmed, not when
                                   // the button was tapped. NO_POSITION means the row left the
                                   // list while the dialog was open, and then nothing is sent.
                                   int selectedPosition = getAdapterPosition();

                                   if(selectedPosition != RecyclerView.NO_POSITION){


                                       // At least one discount must remain. With a single item,
                                       // the delete is refused with a toast and the listener is
                                       // not called.
                                       if(discounts.size() == 1){
                                           Toast.makeText(context, "할인은 모두 삭제할 수 없습니다.", Toast.LENGTH_SHORT).show();
                                           return;
                                       }

                                       listener.onDiscountDelete(discounts.get(selectedPosition).getIdx());
                                   }



                                }
                            });

                   builder.create().show();
                }
            });
        }
    }

    public void clearDiscounts(){

        // The range size is taken before the list is emptied, because after clear() it would be 0;
        // with 4 rows, removal of positions 0 to 3 is announced.
        notifyItemRangeRemoved(0,discounts.size());
        discounts.clear();

    }

    @Override
    public void onBindViewHolder(@NonNull DiscountViewHolder holder, int position) {
        // String.valueOf renders null or non-string fields as text; a null becomes the word
        // "null".
        holder.typeView.setText(String.valueOf(discounts.get(position).getType()));
        holder.nameView.setText(String.valueOf(discounts.get(position).getDiscountName()));
        holder.valueView.setText(String.valueOf(discounts.get(position).getDiscountValue()));

    }

    public void addDiscounts(List<Discount> items){

        // The old size marks where the new block starts: 3 rows plus 2 added notify an insert at 3
        // of count 2, and an empty input notifies a count of 0.
        int curSize = discounts.size();

        for(Discount item : items){
            discounts.add(item);
        }
        notifyItemRangeInserted(curSize, items.size());
    }

    @Override
    public int getItemCount() {
        return discounts.size();
    }

    @NonNull
    @Override
    public DiscountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_discount,parent,false);

        return new DiscountViewHolder(view);
    }

}
