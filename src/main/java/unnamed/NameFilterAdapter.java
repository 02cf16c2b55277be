/*
 * Keeps the full item list and a separate shown list. getFilter builds a Filter whose background
 * pass collects matches by getName, then swaps them in as the shown list on the UI thread. Counts
 * and lookups read the shown list, so positions refer to the filtered items. Subclasses supply
 * getName and the views.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A list adapter whose filter keeps the items whose name contains the typed text, ignoring case.
 * It starts with all items.
 */
public abstract class NameFilterAdapter<T> extends BaseAdapter implements Filterable {

	protected final Context context;
	protected final LayoutInflater inflater;
	private final List<T> items;
	private List<T> shown;

	protected NameFilterAdapter(Context context, List<T> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// The given list is kept as it is, not copied; a null list becomes an empty one.
		this.items = items != null ? items : new ArrayList<T>();
		this.shown = this.items;
	}

	protected abstract String getName(T item);

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public T getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A null or blank constraint becomes "", which every name contains, so clearing
				// the text shows all items again; " Mug" matches "Coffee mug".
				String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
				List<T> matches = new ArrayList<T>();
				for (T item : items) {
					if (getName(item).toLowerCase(Locale.getDefault()).contains(text)) {
						matches.add(item);
					}
				}
				FilterResults results = new FilterResults();
				results.values = matches;
				results.count = matches.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Only the reference is replaced and items is never changed, so the next filtering
				// still starts from every item.
				shown = (List<T>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
