/*
 * Lists the train sort options from a string array, marks the active one with a radio button and
 * reports a tap as a TrainSortEnum. selectDone maps the tapped position to a sort type, stores it
 * as current and passes it to the listener. Radio marks change only when getView runs again.
 */
package com.selbevia.android.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.enumtype.TrainSortEnum;
import com.selbevia.android.widget.RadioButton;

/**
 * 火车列表排序菜单的适配器
 */
public class TrainSortAdapter extends ArrayAdapter<String> {

    /**
     * Icons are chosen by row position, so their order must match array_train_sort and the
     * position mapping in getView and selectDone; a fourth label would index past this array.
     */
    private int[] resIds = {R.drawable.ic_take_off, R.drawable.ic_arrive, R.drawable.ic_duration};
    Context context;
    TrainSortEnum currentSortType;

    OnItemSelectedListener onItemSelectedListener;


    public TrainSortAdapter(Context context, TrainSortEnum sortType) {
        // Resource id 0 because getView inflates its own sort_menu_item layout.
        super(context, 0);
        this.context = context;
        currentSortType = sortType;
        String[] sortLabels = context.getResources().getStringArray(R.array.array_train_sort);
        addAll(sortLabels);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sort_menu_item, parent, false);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.radio = (RadioButton) convertView.findViewById(R.id.radio);
            holder.content = convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String data = getItem(position);
        holder.text.setText(data);

        holder.text.setCompoundDrawablesWithIntrinsicBounds(resIds[position], 0, 0, 0);

        // At most one row is checked: the one whose position matches the current type. Any other
        // type leaves every radio unchecked.
        if (currentSortType == TrainSortEnum.sortByDepartTime && position == 0) {

            holder.radio.setChecked(true);
        } else if (currentSortType == TrainSortEnum.sortByArriveTime && position == 1) {

            holder.radio.setChecked(true);
        } else if (currentSortType == TrainSortEnum.sortByDuration && position == 2) {

            holder.radio.setChecked(true);
        } else {

            holder.radio.setChecked(false);
        }

        // A new listener is set on every bind so the captured position matches the row a reused
        // view now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDone(position);
            }
        });

        return convertView;
    }

    private void selectDone(int position) {

        switch (position) {
            case 0:
                currentSortType = TrainSortEnum.sortByDepartTime;
                break;

            case 1:
                currentSortType = TrainSortEnum.sortByArriveTime;
                break;

            case 2:
                currentSortType = TrainSortEnum.sortByDuration;
                break;

            // An unmapped position keeps the previous type, which is still passed to the listener.
            default:
                break;
        }

        if (onItemSelectedListener != null) {
            onItemSelectedListener.OnItemSelected(currentSortType);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void OnItemSelected(TrainSortEnum sortType);
    }

    static class ViewHolder {
        TextView text;
        RadioButton radio;
        View content;
    }


}
