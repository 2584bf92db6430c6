/*
 * Filterable list adapter that shows each item's text in a TextView with a skinned grid-item
 * background. getView and getDropDownView both go through createViewFromResource, which inflates
 * or reuses a row and sets its text. ArrayFilter snapshots the full list into originalItems on its
 * first run, builds the matching subset on the filter thread while holding the shared lock for
 * each copy, and publishResults swaps that subset into items. After any filtering, items is the
 * filtered view and originalItems the full data.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.melnolin.framework.tool.LogUtil;
import com.melnolin.skin.SkinResources;

import java.util.ArrayList;
import java.util.List;

public class AdapterGridItemArray<T> extends BaseAdapter
  implements Filterable
{
  /**
   * The list currently shown; replaced by the filter's result list each time results are
   * published.
   */
  List<T> items;
  /**
   * Null until the first filter run, then the full list that every later filter starts from.
   */
  ArrayList<T> originalItems;
  /**
   * Both layout ids come from the same constructor argument, so rows and drop-down entries share
   * one layout.
   */
  private int dropDownResourceId;
  private Context context;
  private int itemResourceId;
  /**
   * Held while copying between items and originalItems during filtering.
   */
  final Object lock = new Object();
  private LayoutInflater inflater;
  private int textViewId = 0;
  private boolean notifyOnChange = true;
  private ArrayFilter filter;

  public AdapterGridItemArray(Context paramContext, int paramInt1, int paramInt2, List<T> paramList)
  {
    init(paramContext, paramInt1, paramInt2, paramList);
  }

  private View createViewFromResource(int paramInt1, View paramView, ViewGroup paramViewGroup, int paramInt2)
  {
    // Inflated without attaching to the parent; the list view attaches the returned row itself.
    if (paramView == null)
      paramView = this.inflater.inflate(paramInt2, paramViewGroup, false);
    TextView localTextView;
    try
    {
      // A textViewId of 0 means the inflated layout itself must be the TextView; otherwise the
      // TextView is looked up inside the row.
      if (this.textViewId == 0)
        localTextView = (TextView)paramView;
      else
        localTextView = (TextView)paramView.findViewById(this.textViewId);
    }
    catch (ClassCastException localClassCastException)
    {
      LogUtil.error("ArrayAdapter", "You must supply a resource ID for a TextView");
      throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", localClassCastException);
    }
    // The skin drawable is fetched on every bind, including for reused rows.
    localTextView.setBackgroundDrawable(SkinResources.getDrawableFromSkin(this.context, "common_grid_item_bg"));
    Object localObject = getItem(paramInt1);
    // Items that are not CharSequence are shown through toString, so a null item fails here.
    if ((localObject instanceof CharSequence))
      localTextView.setText((CharSequence)localObject);
    else
      localTextView.setText(localObject.toString());
    return paramView;
  }

  private void init(Context paramContext, int paramInt1, int paramInt2, List<T> paramList)
  {
    this.context = paramContext;
    this.inflater = ((LayoutInflater)paramContext.getSystemService("layout_inflater"));
    // paramInt1 is the layout resource and paramInt2 the id of the TextView inside it.
    this.dropDownResourceId = paramInt1;
    this.itemResourceId = paramInt1;
    this.items = paramList;
    this.textViewId = paramInt2;
  }

  @Override
  public int getCount()
  {
    return this.items.size();
  }

  @Override
  public View getDropDownView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    return createViewFromResource(paramInt, paramView, paramViewGroup, this.dropDownResourceId);
  }

  @Override
  public Filter getFilter()
  {
    if (this.filter == null)
      this.filter = new ArrayFilter(this);
    return this.filter;
  }

  @Override
  public T getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }

  @Override
  public long getItemId(int paramInt)
  {
    // The position doubles as the id, so ids shift whenever the filtered list changes.
    return paramInt;
  }

  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    return createViewFromResource(paramInt, paramView, paramViewGroup, this.itemResourceId);
  }

  @Override
  public void notifyDataSetChanged()
  {
    super.notifyDataSetChanged();
    this.notifyOnChange = true;
  }

  static class ArrayFilter extends Filter
  {
    final AdapterGridItemArray adapter;

    ArrayFilter(AdapterGridItemArray paramAdapterGridItemArray)
    {
      this.adapter = paramAdapterGridItemArray;
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence paramCharSequence)
    {
      Filter.FilterResults localFilterResults = new Filter.FilterResults();
      // Taken only on the first run, while items is still the full list; later runs filter from
      // this snapshot rather than from the previous result.
      if (this.adapter.originalItems == null)
        synchronized (this.adapter.lock)
        {
          this.adapter.originalItems = new ArrayList(this.adapter.items);
        }
      // A null or empty constraint restores a copy of the full list.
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
      // Matching is case-insensitive because both sides are lowercased; for example "ro" keeps
      // "Rock Pop" through the whole text and "Hard Rock" through its second word, but drops
      // "Electro".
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
      this.adapter.items = ((List)paramFilterResults.values);
      // With no matches the data set is reported invalid rather than changed.
      if (paramFilterResults.count > 0)
        this.adapter.notifyDataSetChanged();
      else
        this.adapter.notifyDataSetInvalidated();
    }
  }
}
