package au.com.welberia.carinspector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.welberia.carinspector.R;

/**
 * A class responsible for loading the best in class criteria titles as an adapter that is bound
 * to an {@link android.widget.AbsListView}. Each row shows one title, in the same row layout as
 * the vehicle classes but without an icon. The glossary list uses it for its titles too.
 */
public class CriteriaListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    String[] mItems;

    /**
     * @param context the context used to inflate the rows
     * @param items the titles, one row each (for criteria, in the order of R.array.criteria_columns)
     */
    public CriteriaListAdapter(Context context, String[] items) {

        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {

        return mItems.length;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getItem(int position) {

        return mItems[position];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {

        // The position is the id, as CriteriaListFragment matches the criteria arrays by position.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_icon_text, parent, false);

            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            // Criteria have no icons, so the icon is hidden
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            if (icon != null) {
                icon.setVisibility(View.GONE);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(mItems[position]);

        return convertView;
    }

    static class ViewHolder {
        TextView text;
    }
}
