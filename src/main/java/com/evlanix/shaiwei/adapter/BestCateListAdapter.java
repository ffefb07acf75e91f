package com.evlanix.shaiwei.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.base.BaseListAdapter;
import com.evlanix.shaiwei.model.Cate;
import com.evlanix.shaiwei.utils.ContextUtil;

public class BestCateListAdapter extends BaseListAdapter<Cate> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BestCateViewHolder(LayoutInflater.from(ContextUtil.getAppContext())
                .inflate(R.layout.list_view_main_best_cate_item, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BestCateViewHolder bestCateViewHolder = (BestCateViewHolder) holder;
        Cate cateInfo = getItem(position);
        bestCateViewHolder.textViewCateName.setText(cateInfo.getName().replaceAll("\\u0000", ""));
        final int rate = cateInfo.getSum_rate();
        StringBuffer rateString = new StringBuffer(rate > 99 ? "99+" : String.valueOf(rate));
        while (rateString.length() < 3) {
            rateString.append(' ');
        }
        bestCateViewHolder.textViewCateRate.setText(rateString);
    }

    @Override
    public boolean filterEnabled() {
        return true;
    }

    @Override
    protected boolean filter(Cate cate, String... key) {
        return cate.filter(key);
    }

    class BestCateViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewCateName;
        public TextView textViewCateRate;
        public ImageView imageViewCateRate;

        public BestCateViewHolder(View itemView) {
            super(itemView);
            textViewCateName = (TextView) itemView.findViewById(R.id.cate_name_text_view);
            textViewCateRate = (TextView) itemView.findViewById(R.id.cate_rate_text_view);
            imageViewCateRate = (ImageView) itemView.findViewById(R.id.cate_rate_image_view);
        }
    }

}
