package com.melnolin.adapter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Case-insensitive prefix filter. The first run snapshots the adapter's items into originalItems,
 * and every query filters that snapshot.
 */
class AdapterGridItemArray$ArrayFilter extends Filter
{
  final AdapterGridItemArray adapter;

  AdapterGridItemArray$ArrayFilter(AdapterGridItemArray paramAdapterGridItemArray)
  {
    this.adapter = paramAdapterGridItemArray;
  }

  @Override
  protected Filter.FilterResults performFiltering(CharSequence paramCharSequence)
  {
    Filter.FilterResults localFilterResults = new Filter.FilterResults();
    // Only the first run copies items. Later runs reuse this copy, so clearing the query brings
    // back the full list.
    if (this.adapter.originalItems == null)
      synchronized (this.adapter.lock)
      {
        this.adapter.originalItems = new ArrayList(this.adapter.items);
      }
    // A null or empty query returns a copy of every original item.
    if ((paramCharSequence == null) || (paramCharSequence.length() == 0))
    {
      ArrayList localArrayList;
      synchronized (this.adapter.lock)
      {
        localArrayList = new ArrayList(this.adapter.originalItems);
      }
      localFilterResults.values = localArrayList;
      localFilterResults.count = localArrayList.size();
      return localFilterResults;
    }
    // Query and item text are both lower-cased the same way before comparison.
    String str = paramCharSequence.toString().toLowerCase();
    ArrayList localArrayList2;
    synchronized (this.adapter.lock)
    {
      localArrayList2 = new ArrayList(this.adapter.originalItems);
    }
    int i = localArrayList2.size();
    ArrayList localArrayList = new ArrayList();
    // Keep items whose text, or any space-separated word of it, starts with the prefix
    for (int j = 0; j < i; j++)
    {
      Object localObject2 = localArrayList2.get(j);
      String str1 = localObject2.toString().toLowerCase();
      if (str1.startsWith(str))
      {
        localArrayList.add(localObject2);
      }
      else
      {
        // For example, "hello world" matches the query "wor" through its second word. An item is
        // added at most once.
        String[] arrayOfString = str1.split(" ");
        for (String str2 : arrayOfString)
        {
          if (str2.startsWith(str))
          {
            localArrayList.add(localObject2);
            break;
          }
        }
      }
    }
    localFilterResults.values = localArrayList;
    localFilterResults.count = localArrayList.size();
    return localFilterResults;
  }

  @Override
  protected void publishResults(CharSequence paramCharSequence, Filter.FilterResults paramFilterResults)
  {
    // Runs on the UI thread. An empty result invalidates the view instead of only notifying a
    // change.
    this.adapter.items = ((List)paramFilterResults.values);
    if (paramFilterResults.count > 0)
      this.adapter.notifyDataSetChanged();
    else
      this.adapter.notifyDataSetInvalidated();
  }
}
