/*
 * Lists in/out car records as rows showing number, date, location, state, discount and given
 * price. A row tap reports the record and its position to a CarSelectListener. Records are
 * appended through addInoutCars and removed all at once through clearInoutCars; getInoutCar reads
 * one back by position.
 */
package com.torlevio.view.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevio.R;
import com.torlevio.billing.list.InoutListFragment;
import com.torlevio.pojo.InoutCar;

import java.util.ArrayList;
import java.util.List;

public class InoutCarAdapter extends RecyclerView.Adapter<InoutCarAdapter.InoutCarViewHolder> {


    List<InoutCar> inoutCars;
    Context context;
    InoutListFragment.CarSelectListener listener;

    public InoutCarAdapter(Context context, InoutListFragment.CarSelectListener listener){
        this.inoutCars = new ArrayList<>();
        this.context = context;
        this.listener = listener;
    }


    // 선택된 차량정보
    public InoutCar getInoutCar(int position){
        // Position must be within 0 to getItemCount()-1, or the list throws
        // IndexOutOfBoundsException.
        return inoutCars.get(position);
    }
    public class InoutCarViewHolder extends RecyclerView.ViewHolder {

        TextView carNoView;
        TextView inoutDateView;
        TextView locationView;
        TextView stateView;
        TextView discountView;
        TextView priceView;

        public InoutCarViewHolder(@NonNull View itemView) {
            super(itemView);


            carNoView = itemView.findViewById(R.id.tx_info_inout_car_carNo);
            inoutDateView = itemView.findViewById(R.id.tx_info_inout_car_inoutDate_day);
            locationView = itemView.findViewById(R.id.tx_info_inout_car_location);
            stateView = itemView.findViewById(R.id.tx_info_inout_car_state);

            discountView = itemView.findViewById(R.id.tx_info_inout_car_discount);

            priceView = itemView.findViewById(R.id.tx_info_inout_car_price);

            itemView.setOnClickListener(v -> {
                // The position is read at tap time. NO_POSITION, which occurs while a row is being
                // removed or before layout, sends nothing.
                int position = getAdapterPosition();

                if(position != RecyclerView.NO_POSITION){
                    listener.onCarSelected(inoutCars.get(position), position);
                }
            });
        }
    }


    public void clearInoutCars(){
        // The removal range uses the size read before clearing; after clear() it would be empty.
        notifyItemRangeRemoved(0, inoutCars.size());
        inoutCars.clear();
    }

    @Override
    public void onBindViewHolder(@NonNull InoutCarViewHolder holder, int position) {

        holder.carNoView.setText(inoutCars.get(position).getCarNo());
        holder.inoutDateView.setText(inoutCars.get(position).getInoutDate());
        holder.locationView.setText(inoutCars.get(position).getLocationDesc());
        holder.stateView.setText(inoutCars.get(position).getStateDesc());

        //등록차량은 할인 대신 등록차량으로 표시
        String discountValue = "True".equals(inoutCars.get(position).getRegisterCheck()) ? "등록차량" : inoutCars.get(position).getDiscountDesc();
        // The check is exact and case-sensitive, and calling equals on the literal tolerates a
        // null flag. "True" shows the fixed label, while "true" or null shows getDiscountDesc().
        holder.discountView.setText(discountValue);


        // The price is shown exactly as returned, with no formatting.
        holder.priceView.setText(inoutCars.get(position).getGivenPrice());

    }

    public void addInoutCars(List<InoutCar> items){

        // The old size is the insert start: 10 rows plus 5 new notify an insert at 10 of count 5.
        int curSize = inoutCars.size();
        for(InoutCar item : items){
            inoutCars.add(item);
        }
        notifyItemRangeInserted(curSize, items.size());
    }

    @Override
    public int getItemCount() {
        return inoutCars.size();
    }

    @NonNull
    @Override
    public InoutCarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's stored context, not the parent's.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_info_inout_car_load,parent,false);
        return new InoutCarViewHolder(view);
    }



}
