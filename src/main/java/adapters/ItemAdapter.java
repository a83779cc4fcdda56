/*
 * Binds a list of IndexedLabel rows, each showing its label, and passes user actions to an
 * ItemListener instead of acting on them itself. Tapping a row reports the label's own index. The
 * delete button first asks for confirmation and then reports the row position; the row stays until
 * the owner calls removeItem. The list given to the constructor is held, not copied, so removeItem
 * and setItems change the caller's list too.
 */
package adapters;

import app.timer.IndexedLabel;

import com.telnovio.alarmclocknew.R;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter {
    private Context context;
    private ItemListener listener;
    private List<IndexedLabel> items;

    public interface ItemListener {
        void onItemDeleted(int position);

        void onItemSelected(int index);
    }

    public ItemAdapter(Context context, List<IndexedLabel> items, ItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Only the positive button reaches onDeleteConfirmed; the negative button has no listener, so
     * cancelling just closes the dialog.
     */
    private void confirmDelete(int position) {
        new AlertDialog.Builder(this.context).setMessage(this.context.getString(R.string.dialog_delete_item_message)).setPositiveButton(this.context.getString(R.string.delete_item_confirm), (dialog, which) -> onDeleteConfirmed(position, dialog, which)).setNegativeButton(this.context.getString(R.string.delete_item_cancel), null).show();
    }

    private void onDeleteConfirmed(int position, DialogInterface dialog, int which) {
        this.listener.onItemDeleted(position);
    }

    /**
     * Reports the label's stored index, not the row position, so the listener gets the same value
     * however the list is ordered.
     */
    private void onItemClicked(IndexedLabel item, View view) {
        this.listener.onItemSelected(item.getIndex());
    }

    private void onDeleteClicked(int position, View v) {
        confirmDelete(position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void bindItem(ItemViewHolder holder, int position) {
        final IndexedLabel item = this.items.get(position);
        // Resets offset and opacity so a recycled row that was moved or faded is shown in place
        // and fully opaque.
        holder.itemView.setTranslationX(0.0f);
        holder.itemView.setAlpha(1.0f);
        holder.titleView.setText(item.getLabel());
        holder.itemView.setOnClickListener(view -> onItemClicked(item, view));
        // The position is captured when the row is bound, so it must be refreshed whenever rows
        // shift.
        holder.deleteButton.setOnClickListener(view -> onDeleteClicked(position, view));
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageButton deleteButton;
        TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.item_title);
            this.deleteButton = itemView.findViewById(R.id.item_delete_button);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public void removeItem(int position) {
        this.items.remove(position);
        notifyItemRemoved(position);
        // Rebinding the rows after the removed one refreshes the positions their delete listeners
        // captured in bindItem.
        notifyItemRangeChanged(position, this.items.size());
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setItems(List<IndexedLabel> items) {
        // Replaces the contents in place, keeping the same list object the caller passed to the
        // constructor.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
