/*
 * Builds the rows of a list of user activity events, turning each ToyEvent into the user's
 * thumbnail plus one localized sentence. The owning EventFeedActivity supplies the events through
 * loadDomains. On every row request it is also told how many rows exist and which one is asked
 * for, before the lazy superclass builds the row. bindView keeps looked-up views in an
 * ActivityViewHolder stored as the row's tag, so recycled rows skip findViewById. It picks the
 * string resource and text size from the event type, and loads the referenced thought or diary
 * when the event carries only an id.
 */
package unnamed;

import de.velmevel.toy.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.domain.ToyEvent;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import java.util.List;

public class ActivityEventAdapter extends LazyDomainAdapter<ToyEvent>
{

    /**
     * Owner activity, used as the source of events, resources and the diary DAO, and as the target
     * of the paging check.
     */
    final EventFeedActivity eventFeedActivity;

    public ActivityEventAdapter(EventFeedActivity eventFeedActivity, Context context)
    {
        super(context, R.layout.listitem_event);
        this.eventFeedActivity = eventFeedActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The count and position go to the activity on every call, before the row is built,
        // including calls that recycle an existing row view.
        int count = getCount();
        eventFeedActivity.checkForMoreEvents(count, position);
        return super.getView(position, convertView, parent);
    }

    @Override
    protected View createErrorView(int position, View convertView,
            Exception ex)
    {
        // Only logs; the given convertView comes back untouched, so a failed row keeps whatever
        // content it showed before.
        if (logger.debugOn)
            logger.debugException("getView: position: " + position + " ex: " + ex.getMessage(), logger.debugOn ? ex : null);
        
        return convertView;
    }

    @Override
    protected View bindView(final int position, View convertView, ToyEvent domain)
    {
        // The holder is created once per row view and reused whenever Android recycles that view
        // for another position.
        if(convertView.getTag() == null)
            convertView.setTag(new ActivityViewHolder(this));
        
        final ActivityViewHolder tag = (ActivityViewHolder) convertView.getTag();
        // Recorded on every bind so the asynchronous thumbnail callback below can tell whether the
        // row still shows this position.
        tag.position = position;
        
        if(tag.imageContainer == null)
            tag.imageContainer =  (LoadingImageViewContainer) convertView.findViewById(R.id.eventuserimage);

        if(tag.titleView == null)
            tag.titleView = (TextView) convertView.findViewById(R.id.eventtitle);

        // only show the thumbnail if the row has not been recycled for another position meanwhile
        ImageProvider.getInstance().createUserThumbnailLoader(domain.getUser(), 
                new CachedImageView(tag.imageContainer)
        {
            @Override
            public void setImageBitmap(Bitmap bm)
            {
                // Example: a row bound at position 3 and rebound at position 9 before the bitmap
                // arrives ignores the bitmap loaded for position 3.
                if(tag.position == position)
                    super.setImageBitmap(bm);
            }
        });

        // Stays empty for event types without a case, so such a row shows no sentence, or only the
        // date outside release builds.
        String message = "";
        switch (domain.getType())
        {
        case THOUGHT:
            // getTextSize and getDimensionPixelSize are both pixel values, so the size is set only
            // when it differs; thought and birthday rows use the medium size, all other handled
            // types the small one.
            if(tag.titleView.getTextSize() != eventFeedActivity.getResources().getDimensionPixelSize(R.dimen.textsize_medium))
                tag.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, eventFeedActivity.getResources().getDimensionPixelSize(R.dimen.textsize_medium));
            message = eventFeedActivity.getResources().getString(R.string.message_s_shared_thought, domain.getUser().getFriendship().getDisplayNameShort());
            break;
        case COMMENT:
        {
            if(tag.titleView.getTextSize() != eventFeedActivity.getResources().getDimensionPixelSize(R.dimen.textsize_small))
                tag.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, eventFeedActivity.getResources().getDimensionPixelSize(R.dimen.textsize_small));
            // For comments the info is the thought id; the thought is loaded from the DAO to find
            // its owner, which decides between the "your thought" message and the one naming the
            // owner.
            Long thoughtId = (Long) domain.getInfo();
            User user = DaoManager.getInstance().getDaoSession().getThoughtDao().load(thoughtId).getUser();

            if (ToyUser.isMe(user))
            {
                message = eventFeedActivity.getResources().getString(R.string.message_s_commented_your_thought, domain.getUser().getFriendship().getDisplayNameShort());
            } else
            {
                String owner = user.getFriendship().getDisplayNameShort().toString();
                message = eventFeedActivity.getResources().getString(R.string.message_s_commented_s_thought, domain.getUser().getFriendship().getDisplayNameShort(), owner);
            }
            break;
        }
        case BIRTHDAY:

            if(tag.titleView.getTextSize() != eventFeedActivity.getResources().getDimensionPixelSize(R.dimen.textsize_medium))
                tag.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, eventFeedActivity.getResources().getDimensionPixelSize(R.dimen.textsize_medium));
            message = eventFeedActivity.getResources().getString(R.string.message_s_has_birthday_event, domain.getUser().getFriendship().getDisplayNameShort());
            break;

        case DIARY:
            if(tag.titleView.getTextSize() != eventFeedActivity.getResources().getDimensionPixelSize(R.dimen.textsize_small))
                tag.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, eventFeedActivity.getResources().getDimensionPixelSize(R.dimen.textsize_small));
            Long diaryId = (Long) domain.getInfo();
            // Diary events also carry only an id, which is resolved through the activity's diary
            // DAO to get the title.
            Diary diary = eventFeedActivity.diaryDao.load(diaryId);
            message = eventFeedActivity.getResources().getString(R.string.message_s_shared_diary, domain.getUser().getFriendship().getDisplayNameShort(), diary.getTitle());
            break;

        case DIARY_ENTRY:
            if(tag.titleView.getTextSize() != eventFeedActivity.getResources().getDimensionPixelSize(R.dimen.textsize_small))
                tag.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, eventFeedActivity.getResources().getDimensionPixelSize(R.dimen.textsize_small));
            // Unlike the diary case, the info here is the DiaryEntry object itself, and its diary
            // supplies the title.
            DiaryEntry diaryEntry = (DiaryEntry) domain.getInfo();
            message = eventFeedActivity.getResources().getString(R.string.message_s_created_diary_entry, domain.getUser().getFriendship().getDisplayNameShort(), diaryEntry.getDiary().getTitle());
            break;
        case DIARY_ENTRY_COMMENT:
            if(tag.titleView.getTextSize() != eventFeedActivity.getResources().getDimensionPixelSize(R.dimen.textsize_small))
                tag.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, eventFeedActivity.getResources().getDimensionPixelSize(R.dimen.textsize_small));

            // The info is the Comment object, and the diary owner is reached through its entry and
            // diary.
            Comment comment = (Comment) domain.getInfo();
            User diaryOwner = comment.getDiaryEntry().getDiary().getUser();

            if (ToyUser.isMe(diaryOwner))
            {
                message = eventFeedActivity.getResources().getString(R.string.message_s_commented_your_diary, User.getDisplayNameShort(domain.getUser()));
            } else
            {
                String owner = diaryOwner.getFriendship().getDisplayNameShort().toString();

                // Owner names ending in a lowercase s take the _ss string, all others the _s one;
                // for example, an owner name such as "Thomas" selects
                // message_s_commented_s_diary_ss.
                if (owner.endsWith("s"))
                {
                    message = eventFeedActivity.getResources().getString(R.string.message_s_commented_s_diary_ss, User.getDisplayNameShort(domain.getUser()), owner);
                } else
                {
                    message = eventFeedActivity.getResources().getString(R.string.message_s_commented_s_diary_s, User.getDisplayNameShort(domain.getUser()), owner);
                }
            }

            break;
        default:
            break;
        }

        // Outside release builds, the event time is formatted with date, year and time and placed
        // on its own line before the sentence.
        if (!ToyApplication.release)
        {
            // debug info: display event date
            String timeString = DateUtils.formatDateTime(eventFeedActivity, domain.getDatetime().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
            message = timeString + "\n" + message;
        }
        tag.titleView.setText(message);

        return convertView;
    }

    @Override
    protected List<ToyEvent> loadDomains()
    {
        // Events come straight from the activity each time the superclass loads its domains.
        return eventFeedActivity.getEvents();
    }

}
