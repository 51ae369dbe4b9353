/*
 * Backs a list of clarity choices. Each BitRateBean row shows its title. The row whose index
 * equals pos gets the clarity_s background, and every other row gets clarity_n. Neither setData
 * nor setPos notifies the list, so the owner must call notifyDataSetChanged afterwards for the
 * change to show.
 */
package com.bravinex.videolibrary.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravinex.video.R;
import com.bravinex.videolibrary.bean.BitRateBean;

import java.util.ArrayList;
import java.util.List;

//清晰度适配器
public class ClarityAdapter extends BaseAdapter {
    private List<BitRateBean> data=new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Index of the highlighted row; it starts at 0, so the first row stays highlighted until
     * setPos changes it.
     */
    private int pos;

    public ClarityAdapter(Context context){
        inflater = LayoutInflater.from(context);
        pos=0;
    }

    public void setData(List<BitRateBean> data) {
        // Keeps the given list itself rather than a copy; getCount reads its size directly, so the
        // list must not be null.
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view=convertView;
        MyHolder holder;
        // A recycled view is reused only if it carries a holder tag; otherwise a fresh row is
        // inflated and tagged with a new holder.
        if (null!=view&&null!=view.getTag()){
            holder= (MyHolder) view.getTag();
        }else {
            view=inflater.inflate(R.layout.listview_item_clarity,null);
            holder=new MyHolder();

            holder.clarityTitle=view.findViewById(R.id.clarity_title);
            view.setTag(holder);
        }
        BitRateBean bean=data.get(position);
        holder.clarityTitle.setText(bean.getTitle());
        if (pos==position){
            holder.clarityTitle.setBackgroundResource(R.drawable.clarity_s);
        }else {
            holder.clarityTitle.setBackgroundResource(R.drawable.clarity_n);
        }
        return view;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    class MyHolder{
        private TextView clarityTitle;
    }
}
