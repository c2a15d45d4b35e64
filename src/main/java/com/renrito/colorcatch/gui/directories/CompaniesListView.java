/*
 * Shows the selling points held in application-wide lists, picking one list by an integer company
 * type. setCompanyType installs a SellingPointAdapter on the first call and only updates it on
 * later calls. The adapter reads ColorcatchApplication.getInstance() on every count, item and row
 * request, so the list shows those lists as they are whenever it asks. Types 2 and 4 both read
 * sellingPointsA, and any type other than 1 to 4 gives an empty list. Each row shows the point's
 * name, or its lastName when the name is empty, above its formatted address.
 */
package com.renrito.colorcatch.gui.directories;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colordesign.R;

public class CompaniesListView extends ListView
{
    public CompaniesListView(Context context)
    {
        super(context);
    }

    public CompaniesListView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CompaniesListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * The first call creates and attaches an adapter; later calls cast the current adapter, so any
     * adapter of another class set on this view makes the cast throw ClassCastException.
     */
    public void setCompanyType(int companyType)
    {
        if (this.getAdapter() == null)
        {
            SellingPointAdapter adapter = new SellingPointAdapter();
            adapter.setCompanyType(companyType);
            this.setAdapter(adapter);
        }
        else
            ((SellingPointAdapter)this.getAdapter()).setCompanyType(companyType);
    }

    public static class SellingPointAdapter extends BaseAdapter
    {
        // 1: retail stores, 2: painting companies, 3: architects, 4: distributors
        public int companyType;

        /**
         * Stores the type and tells the list that its rows have changed.
         */
        public void setCompanyType(int companyType)
        {
            // The type is stored before notifyDataSetChanged so that the re-query that follows
            // already sees the new list.
            this.companyType = companyType;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position)
        {
            return 1;
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public int getCount()
        {
            // Maps type to list: 1 to sellingPointsB, 2 and 4 to sellingPointsA, 3 to
            // sellingPointsC, and any other value to zero rows; for example, type 4 shows exactly
            // the rows of type 2.
            if (companyType == 1)
                return ColorcatchApplication.getInstance().sellingPointsB.size();
            else if (companyType == 2)
                return ColorcatchApplication.getInstance().sellingPointsA.size();
            else if (companyType == 4)
                return ColorcatchApplication.getInstance().sellingPointsA.size();
            else if (companyType == 3)
                return ColorcatchApplication.getInstance().sellingPointsC.size();
            else return 0;
        }

        @Override
        public Object getItem(int position)
        {
            // Uses the same mapping as getCount, so position must stay below that list's size or
            // get throws; an unknown type yields null.
            if (companyType == 1)
                return ColorcatchApplication.getInstance().sellingPointsB.get(position);
            else if (companyType == 2)
                return ColorcatchApplication.getInstance().sellingPointsA.get(position);
            else if (companyType == 4)
                return ColorcatchApplication.getInstance().sellingPointsA.get(position);
            else if (companyType == 3)
                return ColorcatchApplication.getInstance().sellingPointsC.get(position);
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            // The id is the row's position, so an id names a different selling point once the
            // backing list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            // Rows are recycled: a view is inflated only when convertView is null, and its holder
            // is stored as the tag so reused rows skip findViewById.
            if (convertView == null)
            {
                holder = new ViewHolder();
                // Inflating with the parent but attachToRoot false applies the parent's layout
                // params while leaving the ListView to attach the row itself.
                convertView = ((LayoutInflater) ColorcatchApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                        inflate(R.layout.list_item_two_lines_text, parent, false);
                holder.text1 = ((TextView) convertView.findViewById(R.id.text1TextView));
                holder.text2 = ((TextView) convertView.findViewById(R.id.text2TextView));
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder) convertView.getTag();

            SellingPoint sellingPoint = null;

            // Same type-to-list mapping as getItem; for an unknown type sellingPoint stays null
            // and both texts are left untouched.
            if (companyType == 1)
                sellingPoint = ColorcatchApplication.getInstance().sellingPointsB.get(position);
            else if (companyType == 2)
                sellingPoint = ColorcatchApplication.getInstance().sellingPointsA.get(position);
            else if (companyType == 4)
                sellingPoint = ColorcatchApplication.getInstance().sellingPointsA.get(position);
            else if (companyType == 3)
                sellingPoint = ColorcatchApplication.getInstance().sellingPointsC.get(position);
            if (sellingPoint != null)
            {
                // Falls back to lastName when name is null or empty.
                if (sellingPoint.name != null && !sellingPoint.name.isEmpty())
                    holder.text1.setText(sellingPoint.name);
                else
                    holder.text1.setText(sellingPoint.lastName);
                holder.text2.setText(sellingPoint.getFormattedAddress());
            }
            return convertView;
        }

        /**
         * Holds a row's two TextViews so they are looked up once per inflated view.
         */
        private class ViewHolder
        {
            public TextView text1;
            public TextView text2;
        }
    }
}
