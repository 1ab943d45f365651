/*
 * Shows the city picker list, where rows flagged isTitle also show a section badge with a random
 * background colour. The adapter is the click listener for every row's text. A tap passes the
 * tagged FlightCityModel to CityListActivity.saveData after 200 ms. Names appear in English or the
 * local form depending on CommonHelper's language check.
 */
package com.selbevia.android.flight.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.CityListActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.flight.FlightCityModel;
import com.selbevia.android.helper.CommonHelper;

import java.util.ArrayList;

public class FlightCityAdapter extends RecyclerView.Adapter<FlightCityAdapter.CityViewHolder> implements View.OnClickListener {
  private CityListActivity activity;
  private ArrayList<FlightCityModel> allData;

  public FlightCityAdapter(CityListActivity activity, ArrayList<FlightCityModel> allData) {
    this.activity = activity;
    this.allData = allData;
  }


  @Override
  public void onClick(View view) {
    final View mView = view;
    // The tag is read when the runnable runs, so it is whichever item is bound to the view 200 ms
    // after the tap.
    view.postDelayed(new Runnable() {
      @Override
      public void run() {
        activity.saveData(mView.getTag());
      }
    }, 200);
  }

  @Override
  public int getItemCount() {
    return allData.size();
  }

  @Override
  public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.header_item, parent, false);
    final CityViewHolder viewHolder = new CityViewHolder(view);
    viewHolder.mTextView.setOnClickListener(this);
    return viewHolder;

  }

  @Override
  public void onBindViewHolder(CityViewHolder holder, int position) {
    final FlightCityModel item = allData.get(position);

    if(CommonHelper.isEnlishLanuage(activity))holder.mTextView.setText(item.enName);
    else holder.mTextView.setText(item.name);

    holder.mTextView.setTag(item);

    if (item.isTitle) {
      int randomColor = 0;
      // random fully opaque colour for the title badge
      randomColor = -(int) (Math.random() * (0x00ffffff - 1 + 1) + 1);

      // mutate gives this row its own drawable state, so recolouring does not affect other rows
      // that share the same background resource.
      GradientDrawable bgShape = (GradientDrawable) holder.mTitleText.getBackground().mutate();
      bgShape.setColor(randomColor);
      holder.mTitleText.setText(item.title);
      holder.mTitleText.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE keeps the badge's space, so plain rows stay aligned with title rows.
      holder.mTitleText.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Both view types inflate the same layout. The split only keeps title rows and plain rows in
    // separate recycle pools.
    return  allData.get(position).isTitle ?  0 : 1;
  }

  static class CityViewHolder extends RecyclerView.ViewHolder {
    TextView mTextView;
    TextView mTitleText;

    public CityViewHolder(View contentView) {
      super(contentView);
      mTextView = (TextView) contentView.findViewById(R.id.text);
      mTitleText = (TextView) contentView.findViewById(R.id.title);
    }
  }
}
