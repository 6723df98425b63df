/*
 * List adapter for content entries that adds two view types for thoughts and shows
 * ThoughtContentEntry items as a row of up to six recipient avatars. getView builds that row
 * itself and leaves other entries to the base adapter. A null entry, or any exception while
 * binding, produces the base error view. getAttachmentViewType maps thought wrappers and thoughts
 * onto the two extra type numbers at the top of the range that getViewTypeCount reports.
 */
package unnamed;

import de.velmevel.toy.R;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import de.velmevel.toy.domain.ContentEntry;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ThoughtRecipient;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import java.util.List;

public class ContentEntryAdapter2 extends ContentEntryAdapter<ContentEntry, ContentViewHolder> {

    public ContentEntryAdapter2(Activity activity, int textViewResourceId, Dao<ContentEntry, ?> dbStore,
                               DataCallback<ContentEntry> dataCallback) {
        super(activity, textViewResourceId, dbStore, dataCallback);
    }

    /**
     * Avatar slots in display order. Their count of six caps how many recipients one row can show.
     */
    public static int[] avatarViewIds = new int[]{R.id.recipient1, R.id.recipient2, R.id.recipient3, R.id.recipient4, R.id.recipient5, R.id.recipient6};

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ContentEntry entry = getItem(position);
            // A null item is turned into an exception so it takes the same logged error-view path
            // as a failure during binding.
            if (entry == null) {
                throw new Exception("no domain with id: " + position);
            } else if (entry instanceof ThoughtContentEntry) {
                return bindRecipients(position, ((ThoughtContentEntry) entry).getThought());
            }
        } catch (Exception e) {
            if (logger.debugEnabled) {
                logger.debugException("getView: could not get entry for position: " + position, e);
            }
            return createErrorView(position, convertView, e);
        }
        return super.getView(position, convertView, parent);
    }


    protected View bindRecipients(int position, Thought thought) {
        // A new row is inflated on every call; convertView is not reused for recipient rows.
        View ret = inflater.inflate(R.layout.recipient_list, null);

        List<ThoughtRecipient> recipients = thought.getRecipients();
        // Index of the last recipient. With 3 recipients it is 2, so slots 0 to 2 show users and
        // slots 3 to 5 are hidden. An empty list gives -1 and hides all six.
        int recipientIdx = recipients.size() - 1;
        for (int curId = 0; curId < avatarViewIds.length; curId++) {
            LoadingImageViewContainer userLi = (LoadingImageViewContainer) ret.findViewById(avatarViewIds[curId]);
            // INVISIBLE keeps the space of each hidden slot, so the visible avatars stay in place.
            if (curId > recipientIdx) {
                // hide the view
                userLi.setVisibility(View.INVISIBLE);
            } else {
                User user = recipients.get(curId).getUser();
                userLi.setVisibility(View.VISIBLE);
                // A recipient without a user still shows its slot, but with no loader and no click
                // menu.
                if (user == null) {
                    logger.error("getViewParticipans: User null for recipient("+ curId +") could not be retrieved!");
                } else {
                    userLi.getBtnView().setOnClickListener(new ContextMenuDialog(activity, user));
                    ImageProvider.getInstance().createUserThumbnailLoader(user, userLi);
                }
            }
        }
        return ret;
    }

    @Override
    public int getViewTypeCount() {
        // Two types are added after the base ones; for example, a base count of 5 gives 7.
        int viewTypeCount = super.getViewTypeCount();
        // ThoughtHeaderView
        viewTypeCount++;
        // ThoughtView
        viewTypeCount++;
        if (logger.debugEnabled) {
            logger.debug("getViewTypeCount: re: " + viewTypeCount);
        }
        return viewTypeCount;
    }

    @Override
    public int getAttachmentViewType(int position, ContentEntry itm) {
        int ret;
        if (itm == null) {
            // in this case we can just use the super type
            ret = super.getAttachmentViewType(position, itm);
        } else if (itm instanceof ThoughtContentEntry) {
            // With 7 types in total, ThoughtContentEntry items, including its subclass
            // ThoughtHeaderEntry, get 5 and plain Thoughts get 6: the two slots added in
            // getViewTypeCount.
            ret = getViewTypeCount() - 2;
            if (logger.debugEnabled) {
                logger.debug("getItemViewType: position: " + position + " re: " + ret);
            }
        } else if (itm instanceof Thought) {
            ret = getViewTypeCount() - 1;
            if (logger.debugEnabled) {
                logger.debug("getItemViewType: position: " + position + " re: " + ret);
            }
        } else {
            // Any other entry uses its own attachment type number as its view type.
            ret = itm.getAttachmentType();
            if (logger.debugEnabled) {
                logger.debug("getItemViewType: position: " + position + " re: " + ret);
            }
        }
        return ret;

    }

}
