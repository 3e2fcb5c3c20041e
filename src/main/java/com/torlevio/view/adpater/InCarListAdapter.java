/*
 * Shows cars with their number and time as rows and routes taps to a CarEventListener. A short tap
 * on a row whose car number equals the literal checked in the click handler selects that car and
 * shows a toast. Any other short tap sends only the car's date to onTimeChanged. A long press
 * selects the car whatever its number.
 */
package com.torlevio.view.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevio.R;
import com.torlevio.activity.InCarListActivity;
import com.torlevio.pojo.InCar;

import java.util.ArrayList;
import java.util.List;

public class InCarListAdapter extends RecyclerView.Adapter<InCarListAdapter.InCarViewHolder> {

    Context context;
    /**
     * Rows map one-to-one onto this list by index.
     */
    ArrayList<InCar> cars;

    InCarListActivity.CarEventListener listener;

    public InCarListAdapter(Context context, InCarListActivity.CarEventListener listener){
        cars = new ArrayList<>();
        this.context = context;
        this.listener = listener;
    }


    public class InCarViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rowLayout;
        TextView carNoView;
        TextView dateView;


        public InCarViewHolder(@NonNull View itemView) {
            super(itemView);

            carNoView = itemView.findViewById(R.id.tvCarNo);
            dateView = itemView.findViewById(R.id.tvTime);
            rowLayout = itemView.findViewById(R.id.llView);



            rowLayout.setOnClickListener(v -> {
                // getCarNo() must not be null here, since equals is called on it. The early return
                // keeps onTimeChanged from firing for such a car.
                if(cars.get(getAdapterPosition()).getCarNo().equals("미인식")){
                    listener.onCarSelected(cars.get(getAdapterPosition()));
                    Toast.makeText(context, "차량번호를 수정해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                listener.onTimeChanged(cars.get(getAdapterPosition()).getDate());
            });

            // A long press always selects the car. Returning true consumes the long click, so the
            // row's click does not also fire on release.
            rowLayout.setOnLongClickListener(v -> {

                listener.onCarSelected(cars.get(getAdapterPosition()));

                return true;
            });




        }
    }

    public void clearCars(){
        // Empties the list and rebinds everything in one call; no removal range is computed.
        cars.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull InCarViewHolder holder, int position) {
        holder.carNoView.setText(cars.get(position).getCarNo());
        holder.dateView.setText(cars.get(position).getDate());
    }

    public void addCars(List<InCar> items){

        // Appends after the current end: with 5 cars, adding 3 notifies an insert at 5 of count 3.
        int curSize = cars.size();
        for(InCar item : items){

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
    public InCarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's stored context rather than the parent's, so row styling
        // follows that context's theme.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_incar_list,parent,false);

        return new InCarViewHolder(view);
    }


}
