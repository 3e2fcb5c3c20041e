/*
 * Shows registered cars with number, name, insert date, expiry and price. Besides bulk append and
 * clear, it supports single edits: append one car, replace by index and remove by index. A row tap
 * sends the car and its current position to an OnCarActionListener, and that position can be
 * handed back to replaceCar or removeCar. When binding, a missing expiry or price shows blank, and
 * an expiry earlier than now turns red.
 */
package com.torlevio.view.adpater;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevio.R;
import com.torlevio.billing.list.RegisterCarFragment;
import com.torlevio.pojo.RegisterCar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RegisterCarAdapter extends RecyclerView.Adapter<RegisterCarAdapter.RegisterCarViewHolder> {

    /**
     * Every index-based method indexes this list directly and throws IndexOutOfBoundsException for
     * a position outside 0 to size-1.
     */
    List<RegisterCar> cars;
    RegisterCarFragment.OnCarActionListener listener;

    public RegisterCarAdapter(Context context, RegisterCarFragment.OnCarActionListener listener){
        this.cars = new ArrayList<>();
        this.listener = listener;
    }

    public class RegisterCarViewHolder extends RecyclerView.ViewHolder {

        TextView carNoView;
        TextView nameView;
        TextView insertDateView;
        TextView expireDateView;
        TextView priceView;

        public RegisterCarViewHolder(@NonNull View itemView) {
            super(itemView);

            carNoView = itemView.findViewById(R.id.tvCarNo);
            nameView = itemView.findViewById(R.id.tvName);
            insertDateView = itemView.findViewById(R.id.tvInsertDate);
            expireDateView = itemView.findViewById(R.id.tvExpireDate);
            priceView = itemView.findViewById(R.id.tvPrice);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int selectedPosition = getAdapterPosition();
                    if(selectedPosition != RecyclerView.NO_POSITION){
                        listener.onCarAction(cars.get(selectedPosition), selectedPosition);
                    }

                }
            });

        }
    }

    public void clearCars(){
        // The size is read before clearing so the removal range covers every row that was shown.
        notifyItemRangeRemoved(0,cars.size());
        cars.clear();
    }


    public void removeCar(int position){
        // Later cars shift down one index, so positions handed out earlier for them are off by one
        // afterwards.
        cars.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();

    }

    public void addCar(RegisterCar car){

        // The new car's index equals the old size: with 4 cars it lands at 4.
        int curSize = cars.size();

        cars.add(car);
        notifyItemInserted(curSize);

    }

    public void replaceCar(RegisterCar car, int position){
        // Replaces the car in place and rebinds only that row; the size and all other positions
        // stay the same.
        cars.set(position,car);
        notifyItemChanged(position);
    }


    @Override
    public void onBindViewHolder(@NonNull RegisterCarViewHolder holder, int position) {

        holder.carNoView.setText(String.valueOf(cars.get(position).getCarNo()));
        holder.nameView.setText(String.valueOf(cars.get(position).getName()));
        holder.insertDateView.setText(String.valueOf(cars.get(position).getInsertDate()));

        // String.valueOf turns a null expiry into "null", so this test treats null and the literal
        // text "null" alike and blanks the cell. The else branch also clears text left over from a
        // recycled row.
        if(!String.valueOf(cars.get(position).getExpireDate()).equals("null")){


            holder.expireDateView.setText(String.valueOf(cars.get(position).getExpireDate()));
            // A recycled row may still be red from an expired car, so the colour is reset first.
            holder.expireDateView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorNormalText));

            //만료날짜 처리
            SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");

            try {
                // Parsing "yyyy-MM-dd" yields midnight at the start of that day in the default
                // time zone. An expiry dated today therefore already compares as earlier than now
                // and shows red, and only future dates keep the normal colour.
                Date expireDate = sdformat.parse(String.valueOf(cars.get(position).getExpireDate()));
                Date now = new Date(System.currentTimeMillis());

                if(expireDate.compareTo(now) < 0){
                    holder.expireDateView.setTextColor(Color.RED);
                }

            } catch (ParseException e) {
                // An unparseable date keeps its raw text and the normal colour; the error is only
                // logged.
                e.printStackTrace();
            }


        }else{
            holder.expireDateView.setText("");
        }



        //금액이 정해져 있지 않을경우
        if(!String.valueOf(cars.get(position).getPrice()).equals("null")){
            // A null price gets the same "null" test and shows blank instead of the word.
            holder.priceView.setText(String.valueOf(cars.get(position).getPrice()));
        }else{
            holder.priceView.setText("");
        }





    }

    public void addCars(List<RegisterCar> items){

        int curSize = cars.size();
        // Appends after the current end: 2 cars plus 3 new notify an insert at 2 of count 3.
        for(RegisterCar item : items){
            cars.add(item);
        }
        notifyItemRangeInserted(curSize, items.size());
    }

    @Override
    public int getItemCount() {
        return cars.size();
    }

    @NonNull
    @Override
    public RegisterCarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_registercar,parent,false);
        return new RegisterCarViewHolder(view);
    }

}
