/*
 * Feeds a list with the vehicle class names from a string array resource, each paired by position
 * with an icon bitmap decoded once in the constructor. getView inflates a row only when no
 * recycled view is given and caches its text and icon views in a ViewHolder tag. It then fills
 * those views and tints the icon with a single color read from resources. Item ids are simply the
 * positions.
 */
package au.com.welberia.carinspector.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.welberia.carinspector.R;

/**
 * A class responsible for loading the Vehicle Classes as an adapter that is
 * bound to an {@link android.widget.AbsListView}.
 */
public class ClassListAdapter extends BaseAdapter {

    /**
     * Resource color applied as a color filter to every icon, so all class drawables share one
     * tint.
     */
    final int mColor;

    private LayoutInflater mInflater;
    String[] mItems;
    Bitmap[] mIcons;

    /**
     * A class responsible for loading the Vehicle Classes as an adapter that is
     * bound to an {@link android.widget.AbsListView}.
     */
    public ClassListAdapter(Context context) {

        mInflater = LayoutInflater.from(context);
        mItems = context.getResources().getStringArray(R.array.classes);
        // Sized from the string array so that names and icons line up by index.
        mIcons = new Bitmap[mItems.length];
        mColor = context.getResources().getColor(R.color.nrma_primary_blue);

        initBitmaps(context);
    }

    /**
     * Decodes every icon up front so getView does no bitmap work, and the index order here must
     * match the order of names in the classes array. The array needs at least ten entries or this
     * throws ArrayIndexOutOfBoundsException, and any position past the tenth keeps a null bitmap.
     */
    private void initBitmaps(Context context) {

        mIcons[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_class_small);
        mIcons[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_class_small_medium);
        mIcons[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_class_medium);
        mIcons[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_class_large);
        mIcons[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_class_people_mover);
        mIcons[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_class_suv);
        mIcons[6] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_class_sports);
        mIcons[7] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_class_luxury);
        mIcons[8] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_class_utility);
        mIcons[9] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_class_van);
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

        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            // Inflated with a null parent, so the XML root's layout params are not applied and the
            // list supplies its defaults.
            convertView = mInflater.inflate(R.layout.list_item_icon_text, null);

            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);

            // The tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(mItems[position]);
        holder.icon.setImageBitmap(mIcons[position]);
        // The filter is reapplied on each bind and is the same color for every row.
        holder.icon.setColorFilter(mColor);

        return convertView;
    }

    static class ViewHolder {
        TextView text;
        ImageView icon;
    }
}
