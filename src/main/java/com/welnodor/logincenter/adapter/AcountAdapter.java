/*
 * Feeds a RecyclerView with remembered accounts, one fixed-height TextView per row, and decrypts
 * each stored user name before showing it. The caller passes the typed text through setIndeString,
 * and onBindViewHolder colours that text when a name starts with it. Taps go to an optional
 * listener with the row's current adapter position, and updateItems swaps the whole list and
 * redraws.
 */
package com.welnodor.logincenter.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welnodor.logincenter.R;
import com.welnodor.logincenter.model.DbUserInfo;
import com.welnodor.logincenter.utils.AESHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 记住的账号下拉列表，高亮已输入的部分
 */
public class AcountAdapter extends RecyclerView.Adapter<AcountAdapter.ViewHolder> {
    private final Context context;
    private List<DbUserInfo> items;
    /**
     * Typed prefix to highlight, kept non-null so binding can call isEmpty without a check.
     */
    private String indeString = "";
    private OnRecyclerViewItemClickListener listener;

    public AcountAdapter(Context context, List<DbUserInfo> items) {
        this.context = context;
        // A null list becomes an empty one here and in updateItems, so getItemCount returns 0
        // instead of throwing.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public DbUserInfo getItem(int position) {
        return items.get(position);
    }

    /**
     * Only stores the prefix; rows already on screen keep their old highlight until they are
     * rebound, for example after updateItems.
     */
    public void setIndeString(String indeString) {
        this.indeString = indeString == null ? "" : indeString;
    }

    public void updateItems(List<DbUserInfo> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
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
        // Stored names are encrypted; a null decrypt result is shown as an empty row.
        String name = AESHelper.Decrypt(items.get(position).getUserName());
        SpannableString text = new SpannableString(name == null ? "" : name);
        // Example: prefix "13" and name "13800" colours characters 0 and 1, while "21300" gets no
        // span because the match must be at the start.
        if (!indeString.isEmpty() && text.toString().startsWith(indeString)) {
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.c_login_button)),
                    0, indeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.textView.setText(text);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, not captured at bind time, so a recycled
                    // holder reports the row it shows now.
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
        void onItemClick(android.view.View view, int position);
    }
}
