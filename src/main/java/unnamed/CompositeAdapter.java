package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Combines multiple instances of <code>LazyDomainAdapter</code> to a new
 * adapter. Zero sized adapters are omitted when headers are hidden.
 */
public abstract class CompositeAdapter extends BaseAdapter {

  protected Activity activity;
  /**
   * Sections appear in the order adapters were added.
   */
  protected ArrayList<LazyDomainAdapter<?>> adapters = new ArrayList<>();
  protected boolean showHeader = true;

  protected int headerLayoutId;
  protected int headerTextId;
  protected DataSetObserver observer;


  public CompositeAdapter(int headerLayoutId, int headerTextId,
      LazyDomainAdapter<?>... adapters) {
    super();

    this.headerLayoutId = headerLayoutId;
    this.headerTextId = headerTextId;

    observer = new DataSetObserver() {
      @Override
      public void onChanged() {
        notifyDataSetChanged();
      }

      @Override
      public void onInvalidated() {
        notifyDataSetInvalidated();
      }
    };

    for (LazyDomainAdapter<?> adapter : adapters) {
      addAdapter(adapter);
    }
  }


  public void addAdapter(LazyDomainAdapter<?> adapter) {
    // Any change in a child renotifies the whole composite, since positions of later sections
    // shift.
    adapter.registerDataSetObserver(observer);
    adapters.add(adapter);
  }

  
  /**
   * Each adapter may contain a heading view, thus, 1 is added to size if
   * headers are shown or the size is > 0.
   */
  protected int getCountWithHeader(LazyDomainAdapter<?> adapter) {
    int size = adapter.getCount();

    if (showHeader) {
      ++size;
    }
    else if (size != 0) {
      ++size;
    }

    return size;
  }


  @Override
  public int getCount() {
    int count = 0;
    for (LazyDomainAdapter<?> adapter : adapters) {
      count += getCountWithHeader(adapter);
    }

    return count;
  }


  @Override
  public Object getItem(int position) {
    Object item = null;
    // Position 0 of each section is its header text; later positions map to child index minus one.
    // Example: children with 3 and 2 items and headers shown give sections of 4 and 3. Position 5
    // is child two's item 0.
    for (LazyDomainAdapter<?> adapter : adapters) {
      int size = getCountWithHeader(adapter);
      if (size == 0) {
        continue;
      }

      if (position == 0) {
        item = getHeaderText(adapter);
        break;
      }
      if (position < size) {
        item = adapter.getItem(position - 1);
        break;
      }

      position -= size;
    }

    return item;
  }


  /**
   * Sum of the view types of all adapters plus one for headers which returns 0
   */
  @Override
  public int getViewTypeCount() {
    // Type 0 is reserved for headers; each child's types follow in a block of their own.
    int count = 1;
    for (LazyDomainAdapter<?> adapter : adapters) {
      count += adapter.getViewTypeCount();
    }
    return count;
  }


  /**
   * Return 0 for header views or the view type of the target adapter plus the
   * view types from all previous adapters
   */
  @Override
  public int getItemViewType(int position) {
    // Offset past the header type plus the type counts of earlier children. Example: two children
    // with 2 types each give header 0, first child 1–2, second child 3–4. Returns -1 past the end.
    int viewType = 1;

    int type = -1;
    for (LazyDomainAdapter<?> adapter : adapters) {
      int size = getCountWithHeader(adapter);
      if (size == 0) {
        viewType += adapter.getViewTypeCount();
        continue;
      }

      if (position == 0) {
        type = 0;
        break;
      }
      if (position < size) {
        type = viewType + adapter.getItemViewType(position - 1);
        break;
      }

      position -= size;

      viewType += adapter.getViewTypeCount();
    }

    return type;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = null;
    int index = position;

    for (LazyDomainAdapter<?> adapter : adapters) {
      int size = getCountWithHeader(adapter);
      if (size == 0) {
        continue;
      }

      if (index == 0) {
        // headers are bound with the overall position
        convertView = (convertView == null) ? inflateHeader(position) : convertView;
        view = bindHeader(position, convertView, parent);
        break;
      }
      else if (index < size) {
        index--;
        // Child types are offset per section, so the recycled view passed on already matches this
        // child's layout.
        view = adapter.getView(index, convertView, parent);
        break;
      }

      index -= size;
    }

    return view;
  }


  /**
   * @return header <code>TextView.getText</code> of the specified adapter
   */
  public abstract Object getHeaderText(LazyDomainAdapter<?> adapter);


  /**
   * Bind data to a new instance of header <code>View</code>. Override to
   * customize
   */
  protected View bindHeader(int position, View convertView, ViewGroup parent) {
    TextView text = (TextView) convertView.findViewById(headerTextId);
    // getItem at a section start returns getHeaderText for that child.
    text.setText(getItem(position).toString());

    return convertView;
  }


  /**
   * Inflates a new instance of header <code>View</code>. How to override:
   * 
   * <pre>
   * LayoutInflater inflater = 
   *     (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   * return inflater.inflate(headerLayoutId, parent, false);
   * </pre>
   */
  public View inflateHeader(int position) {
    // Requires activity to be set before any header is inflated.
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    return inflater.inflate(headerLayoutId, null);
  }


  @Override
  public long getItemId(int position) {
    return position;
  }


  public void pause() {
    for (LazyDomainAdapter<?> adapter : adapters) {
      adapter.pause();
    }
  }


  public void refresh() {
    for (LazyDomainAdapter<?> adapter : adapters) {
      adapter.refresh();
    }
  }


  public void resume() {
    for (LazyDomainAdapter<?> adapter : adapters) {
      adapter.resume();
    }
  }


  /**
   * Closes and detaches every child but keeps them in the list.
   */
  public void release() {
    for (LazyDomainAdapter<?> adapter : adapters) {
      adapter.close2();
      adapter.unregisterDataSetObserver(observer);
    }
  }


  public void setShowHeader(boolean showHeader) {
    // Counts and positions depend on this flag, so observers are notified.
    this.showHeader = showHeader;
    notifyDataSetChanged();
  }
}
