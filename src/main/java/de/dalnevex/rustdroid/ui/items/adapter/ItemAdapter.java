/*
 * Turns a category cursor and an item cursor into one flat list of rows for a ListView: each
 * category becomes a header row followed by its items, and categories with no items are dropped. A
 * name filter narrows the rows by swapping which list getCount, getItem and getView read. Item
 * images come from a shared image loader and are kept in a per-adapter bitmap map.
 */
package de.dalnevex.rustdroid.ui.items.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.ui.items.model.Item;
import de.dalnevex.rustdroid.ui.items.model.ItemCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemAdapter extends ArrayAdapter<ItemAdapter.DataHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    /**
     * Separator rows fill only name; their image field stays null.
     */
    class ViewHolder {
	TextView name;
	ImageView image;
    }

    /**
     * Header rows have mItem null. getItemViewType and the filter tell row kinds apart by that
     * null.
     */
    public class DataHolder {
	public Item mItem;
	public ItemCategory mItemCategory;

	/**
	 * ArrayList.remove in swapCursor uses this to find the header to drop. mItem is compared
	 * null-safely, but mItemCategory must be non-null on this side.
	 */
	@Override
	public boolean equals(Object o) {
	    if (this == o)
		return true;
	    if (o == null || getClass() != o.getClass())
		return false;

	    DataHolder that = (DataHolder) o;

	    if (mItem != null ? !mItem.equals(that.mItem) : that.mItem != null)
		return false;
	    if (!mItemCategory.equals(that.mItemCategory))
		return false;

	    return true;
	}

	@Override
	public int hashCode() {
	    int result = mItem != null ? mItem.hashCode() : 0;
	    result = 31 * result + mItemCategory.hashCode();
	    return result;
	}
    }

    private final Context mContext;
    /**
     * Starts as the same list passed to super. After the first filter it is a copy that
     * ArrayAdapter's own list does not follow.
     */
    private List<DataHolder> mDisplayedList;
    /**
     * Null until the first filtering, which copies the current rows into it. After that swapCursor
     * keeps it filled alongside mDisplayedList.
     */
    private List<DataHolder> mUnfilteredItems;

    /**
     * Keyed by Item and filled only by the loader callback in getView. Nothing here removes
     * entries.
     */
    private final Map<Item, Bitmap> mImageCache;
    private final ImageLoader mImageLoader;
    private final DisplayImageOptions mDisplayImageOptions;

    public ItemAdapter(Context context, int textViewResourceId, List<DataHolder> objects) {
	super(context, textViewResourceId, objects);
	this.mDisplayedList = objects;
	this.mContext = context;

	mImageCache = new HashMap<Item, Bitmap>();
	mImageLoader = ImageLoader.getInstance();
	mDisplayImageOptions = RustDroidApplication.getSharedDisplayImageOptions();
    }

    @Override
    public int getViewTypeCount() {
	// Two view types let the ListView hand back a convertView of the same kind, so the ViewHolder
	// in its tag matches the layout.
	return 2;
    }

    @Override
    public int getCount() {
	// Overridden because filtering replaces mDisplayedList, and ArrayAdapter's own count would
	// then be wrong.
	return mDisplayedList.size();
    }

    @Override
    public Filter getFilter() {
	// Each call builds a new Filter, but all of them share mDisplayedList and mUnfilteredItems.
	return new Filter() {
	    @Override
	    protected void publishResults(CharSequence constraint, FilterResults results) {
		// getCount, getItem and getView all read mDisplayedList, so this swap is what changes the
		// visible rows. Copying keeps it a separate object from the unfiltered list, so swapCursor
		// never fills one list twice.
		mDisplayedList = new ArrayList<DataHolder>((ArrayList<DataHolder>) results.values);
		notifyDataSetChanged();
	    }

	    @Override
	    protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		List<DataHolder> FilteredArrayNames = new ArrayList<DataHolder>();
		// Rows shown before any filter ran are taken as the full set.
		if (mUnfilteredItems == null) {
		    mUnfilteredItems = new ArrayList<DataHolder>(mDisplayedList);
		}
		// Matching is case-insensitive on item names, and header rows are dropped. With rows
		// [Tools, "Stone Axe", "Hammer"] and "AXE", only "Stone Axe" remains.
		if (!TextUtils.isEmpty(constraint)) {
		    if (mUnfilteredItems != null && mUnfilteredItems.size() > 0) {
			for (DataHolder holder : mUnfilteredItems) {
			    Item item = holder.mItem;
			    if (item != null) {
				if (item.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
				    FilteredArrayNames.add(holder);
				}
			    }
			}
		    }
		    results.values = FilteredArrayNames;
		} else {
		    // An empty query hands back the full list, which publishResults copies into a new
		    // displayed list.
		    results.values = mUnfilteredItems;
		}
		return results;
	    }
	};
    }

    @Override
    public DataHolder getItem(int position) {
	return mDisplayedList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
	DataHolder data = mDisplayedList.get(position);
	if (data.mItem == null) {
	    return TYPE_SEPARATOR;
	}

	return TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	int listItemType = getItemViewType(position);

	ViewHolder holder;
	// A new row view is inflated only when there is nothing to recycle. Otherwise the holder
	// stored in the tag is reused.
	if (convertView == null) {
	    LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    holder = new ViewHolder();
	    switch (listItemType) {
	    case TYPE_ITEM:
		convertView = vi.inflate(R.layout.list_item_item, null);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.image = (ImageView) convertView.findViewById(R.id.image);
		break;
	    case TYPE_SEPARATOR:
		convertView = vi.inflate(R.layout.list_item_category_item, null);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		break;
	    }
	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}

	final DataHolder data = mDisplayedList.get(position);
	switch (listItemType) {
	case TYPE_ITEM:
	    final Item item = data.mItem;
	    holder.name.setText(item.getName());

	    // Only set the image when it's necessary
	    Bitmap cachedImage = mImageCache.get(item);
	    // A bitmap that was recycled elsewhere can't be drawn, so it is loaded again.
	    if (cachedImage != null && !cachedImage.isRecycled()) {
		holder.image.setImageBitmap(cachedImage);
	    } else if (!TextUtils.isEmpty(item.getImage())) {

		// Loading is asynchronous. The callback draws into the view it was given and caches the
		// bitmap for later binds of this item.
		mImageLoader.displayImage(item.getFullImagePath(), holder.image, mDisplayImageOptions, new SimpleImageLoadingListener() {

		    @Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView) view).setImageBitmap(loadedImage);
			mImageCache.put(item, loadedImage);
		    }

		});
	    } else {
		// Clears any image a recycled view still shows from an earlier row.
		holder.image.setImageDrawable(null);
	    }
	    break;
	case TYPE_SEPARATOR:
	    final ItemCategory category = data.mItemCategory;
	    holder.name.setText(category.getName());
	    break;
	}

	return convertView;
    }

    /**
     * Rebuilds both row lists from scratch: for each category, a header, then every item whose
     * category ids include that category's id. The items cursor must be non-null whenever
     * categories has rows. Categories A(1) and B(2), with X in [1,2] and Y in [1], give A, X, Y,
     * B, X.
     */
    public void swapCursor(Cursor categories, Cursor items) {
	mDisplayedList.clear();
	if (mUnfilteredItems != null) {
	    mUnfilteredItems.clear();
	}

	if (categories != null && categories.getCount() > 0) {
	    categories.moveToFirst();
	    while (!categories.isAfterLast()) {
		ItemCategory cat = new ItemCategory(categories);
		DataHolder holder = new DataHolder();
		holder.mItemCategory = cat;
		mDisplayedList.add(holder);
		if (mUnfilteredItems != null) {
		    mUnfilteredItems.add(holder);
		}

		boolean containsNoItems = true;
		// The items cursor is read again from its first row for each category, so one item can
		// appear under several headers.
		items.moveToFirst();
		while (!items.isAfterLast()) {
		    Item item = new Item(items);

		    Long[] categoryIds = item.getCategoryIdsArray();
		    for (int i = 0; i < categoryIds.length; i++) {
			if (cat.getId().equals(categoryIds[i])) {
			    DataHolder itemHolder = new DataHolder();
			    holder.mItemCategory = cat;
			    itemHolder.mItem = item;
			    mDisplayedList.add(itemHolder);
			    if (mUnfilteredItems != null) {
				mUnfilteredItems.add(itemHolder);
			    }
			    containsNoItems = false;
			}
		    }
		    items.moveToNext();
		}
		// Drop categories that ended up without any items
		if (containsNoItems) {
		    mDisplayedList.remove(holder);
		    if (mUnfilteredItems != null) {
			mUnfilteredItems.remove(holder);
		    }
		}
		categories.moveToNext();
	    }
	}
	// Only the displayed list is shown. A filter active before this call is not reapplied here.
	notifyDataSetChanged();
    }
}
