/*
 * Combines three contact lists from a UserListConfig into one sectioned list, with one
 * UserContactAdapter per section added to the composite base in order. getHeaderText supplies each
 * section's header by matching the child adapter by reference. Only the first section's header can
 * be a text-and-sort-icon Pair, and bindHeader draws that Pair itself. updateData swaps the
 * config, re-queries all three sections and then sends a single change notification.
 */
package unnamed;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.toy.R;
import de.velmevel.toy.domain.IUser;

/**
 * Shows three sections of contacts in an adapter view, taken from a {@link UserListConfig}.
 *
 */
public class ContactSectionsAdapter extends CompositeAdapter {

    protected UserContactAdapter firstAdapter;
    protected UserContactAdapter secondAdapter;
    protected UserContactAdapter thirdAdapter;
    /**
     * Header binding reads this on every call, so updateData replaces it before notifying;
     * otherwise headers would show the old sortable and sort-order flags.
     */
    protected UserListConfig listData;

    public ContactSectionsAdapter(Activity context, UserListConfig aListData) {
        super(R.layout.share_section_header, R.id.headertext);

        this.activity = context;
        this.listData = aListData;
        // The order of the addAdapter calls sets the section order, and getHeaderText tells
        // sections apart by comparing against these three fields.
        firstAdapter = new UserContactAdapter(context, aListData.getFirstSection());
        addAdapter(firstAdapter);

        secondAdapter = new UserContactAdapter(context, aListData.getSecondSection());
        addAdapter(secondAdapter);

        thirdAdapter = new UserContactAdapter(context, aListData.getThirdSection());
        addAdapter(thirdAdapter);

        setShowHeader(false);
    }

    /**
     * getItem also returns header objects (see bindHeader), so pass only a contact-row position
     * here, or the cast throws ClassCastException.
     */
    public IUser getUser(int position) {
        return (IUser) getItem(position);
    }

    /**
     * binds a section header; if the list is sortable, a header given as text and icon
     * shows the icon next to the text
     */
    @Override
    protected View bindHeader(int position, View recycle, ViewGroup parent) {

        // When the list is not sortable, the icon's visibility is left as it is and the base class
        // binds the header.
        if(listData.isSortable()){
            Object item = getItem(position);
            ImageView iconView = (ImageView) recycle.findViewById(R.id.headerIconView);
            if(item instanceof Pair){
                final Pair<String, Integer> pair = (Pair<String, Integer>) item;
                TextView headerView = (TextView) recycle.findViewById(headerTextId);

                headerView.setText(pair.first);

                iconView.setImageResource(pair.second);
                iconView.setVisibility(View.VISIBLE);

                // Returns without calling super, because the text has already been set from
                // pair.first.
                return recycle;
            }else{
                // A recycled header view may still show an icon from an earlier bind, so
                // plain-text headers of a sortable list hide it.
                iconView.setVisibility(View.INVISIBLE);
            }
        }

        View result = super.bindHeader(position, recycle, parent);

        return result;
    }

    @Override
    public Object getHeaderText(LazyDomainAdapter<?> adapter) {
        Object result;
        if (adapter == firstAdapter) {
            String text = activity.getResources().getString(R.string.share_section_1);

            if(!listData.isSortable()){
                result = text;
            }else{
                // For example, isSortedBySize() true gives the size-sort icon, and false gives the
                // alphabetical one.
                int iconId = listData.isSortedBySize() ? android.R.drawable.ic_menu_sort_by_size : android.R.drawable.ic_menu_sort_alphabetically;
                result = new Pair<String, Integer>(text, iconId);
            }


        } else if (adapter == secondAdapter) {
            result = activity.getResources().getString(R.string.share_section_2);
        } else if (adapter == thirdAdapter) {
            result = activity.getResources().getString(R.string.share_section_3);
        } else {
            throw new IllegalArgumentException("unknonw adapter: " + adapter);
        }

        return result;
    }

    public void updateData(UserListConfig aListData){
        listData = aListData;
        secondAdapter.setQuery(aListData.getSecondSection());
        firstAdapter.setQuery(aListData.getFirstSection());
        thirdAdapter.setQuery(aListData.getThirdSection());
        this.notifyDataSetChanged();
    }

}
