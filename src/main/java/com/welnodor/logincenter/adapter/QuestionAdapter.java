/*
 * Shows a list of question strings as fixed-height, vertically centred TextView rows and reports
 * taps to an optional listener with the row's current position, which getItem maps back to the
 * string. The list is held by reference and never replaced, so changes to the caller's list show
 * only after the caller notifies the adapter.
 */
package com.welnodor.logincenter.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnodor.logincenter.R;

import java.util.ArrayList;

/**
 * 密保问题列表
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<String> items;
    private OnRecyclerViewItemClickListener listener;

    public QuestionAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        // The list must be non-null, because getItemCount reads its size directly.
        this.items = items;
    }

    public String getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelOffset(R.dimen.item_acount_height)));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.textView.setText(items.get(position));
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is taken when the row is clicked rather than at bind time, so
                    // recycled holders report their current row.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }
}
