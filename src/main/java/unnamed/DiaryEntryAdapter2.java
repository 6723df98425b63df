/*
 * Binds each diary entry row to a DynamicFlipView paged by its own DiaryEntryShowAdapter, which
 * loads that entry and its non-hidden comments. bindView keeps a ViewHolder on each row view. It
 * rebuilds the sub-adapter only when the row's position or entry changed, closing and untracking
 * the old one first. Otherwise it refreshes the existing sub-adapter. A pending entry and comment
 * uid, set through the two setters, make the next matching row open at that comment once.
 * propertyChange reacts to hidden-property changes within the first item's diary and re-enters
 * itself through PropertyChangeRunnable when it is called off the main thread.
 */
package unnamed;

import de.velmevel.toy.R;
import android.annotation.SuppressLint;
import android.view.View;

import de.velmevel.is.Util;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.CommentDao;
import de.velmevel.toy.domain.ContentEntry;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.domain.DiaryEntryDao;
import de.velmevel.toy.ui.view.DynamicFlipView;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.List;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * Shows one DynamicFlipView page per diary entry, each backed by its own DiaryEntryShowAdapter. Every
 * sub-adapter created is kept in subAdapters so that close2 and findAdapter can reach it.
 */
public final class DiaryEntryAdapter2 extends ObservingDomainAdapter<DiaryEntry>
{

	/**
	 * Kept in step with the holders: added when created, removed when a row replaces its adapter,
	 * cleared in close2.
	 */
	private List<DiaryEntryShowAdapter> subAdapters = new ExtendedList<DiaryEntryShowAdapter>();
	DiaryActivity host;
	/**
	 * Used only when both uids are set, and consumed by the first bound row whose entry uid
	 * matches.
	 */
	private Long pendingDiaryEntryUid;
	private Long pendingCommentUid;

	public DiaryEntryAdapter2(DiaryActivity host, DomainQuery<DiaryEntry> query)
	{
		super(host, R.layout.listitem_diary_entry, DaoManager.getInstance().getDaoSession().getDiaryEntryDao(), query);
		this.host = host;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event)
	{
		if (logger.debugOn)
			logger.debug("propertyChange():\n\t event.pn: " + event.getPropertyName() + "\n\t event.src: "
					+ event.getSource().getClass().getSimpleName() + "\n\t event.ov: "
					+ event.getOldValue() + "\n\t event.nv: " + event.getNewValue());

		if ("MAP_ENTITY_2_UPDATED_PROPERTIES".equals(event.getPropertyName()))
		{
			if (!BitmapUtils.isMainThread2())
			{
				// Off the main thread the same event is posted through handler, so this method
				// runs again later via PropertyChangeRunnable.
				handler.post(new PropertyChangeRunnable(this, event));
			}
			else
			{
				try
				{
					boolean adapterAffected = false;
					// With no items there is no diary uid to compare against.
					if (getCount() == 0)
					{
						return;
					}
					// Changed entries are matched only against the diary uid of item 0. The first
					// match whose changed properties include the hidden property stops the loop
					// and triggers one notifyDataSetChanged.
					DiaryEntry diaryEntry = getItem(0);

					@SuppressWarnings("unchecked")
					HashMap<DiaryEntry, List<String>> propertyMap = (HashMap<DiaryEntry, List<String>>) Util
							.cast(event.getNewValue());
					for (DiaryEntry changedDiaryEntry : propertyMap.keySet())
					{
						if (!diaryEntry.getDiaryUid().equals(changedDiaryEntry.getDiaryUid()))
						{
							continue;
						}
						List<String> propertyNames = propertyMap.get(changedDiaryEntry);

						if (propertyNames.size() != 0)
						{
							if (propertyNames.contains(changedDiaryEntry.getHiddenProperty()))
							{
								adapterAffected = true;
								break;
							}
						}
					}
					if (adapterAffected)
					{
						notifyDataSetChanged();
					}
				}
				catch (Exception e)
				{
					// The stack trace is passed only when debug logging is on.
					logger.fatalException("propertyChange: ex: " + e.getMessage(), (!logger.debugOn) ? null : e);
				}
			}
		}
		else
		{
			super.propertyChange(event);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected View bindView(int position, View v, DiaryEntry diaryEntry)
	{

		ViewHolder vh;
		if ((vh = (ViewHolder) v.getTag()) == null)
		{
			v.setTag(vh = new ViewHolder());
		}
		if (logger.infoOn)
		{
			logger.info("getView: position: " + position + " vh: " + vh.position + " v: " + v);
		}
		// A full rebuild happens when this row last showed a different position or another entry
		// (a new entry moves the older ones down). The same entry only refreshes its existing adapter.
		if (vh.position != position || !diaryEntry.equals(vh.adapter.getItem(0)))
		{
			// A new holder has position -1, so the position test alone sends it into this branch
			// and vh.adapter.getItem is never reached while adapter is null.
			if (vh.listView == null)
			{
				vh.listView = (DynamicFlipView) v.findViewById(R.id.dynamicFlipView);
			}
			vh.listView.setDiaryEntryPosition(position);
			vh.position = position;
			// The entry query selects by uid ordered by LastChanged. The comment query keeps
			// non-hidden comments ordered by creation time.
			QueryBuilder<DiaryEntry> qbDiaryEntry = DaoManager.getInstance()
					.getDaoSession()
					.getDiaryEntryDao()
					.queryBuilder()
					.orderAsc(DiaryEntryDao.Properties.LastChanged)
					.where(DiaryEntryDao.Properties.DiaryEntryUid.eq(diaryEntry.getDiaryEntryUid()));
			QueryBuilder<Comment> qbComment = DaoManager.getInstance()
					.getDaoSession()
					.getCommentDao()
					.queryBuilder()
					.orderAsc(CommentDao.Properties.CreationTimestamp)
					.where(CommentDao.Properties.DiaryEntryUid.eq(diaryEntry.getDiaryEntryUid()),
							CommentDao.Properties.Hidden.eq(false));

			if (logger.debugOn)
			{
				logger.debug("getView: qbComment.count: " + qbComment.count() + " diaryEntry.getComments.size: "
						+ diaryEntry.getComments().size());
			}

			BaseListLoader loader = new BaseListLoader(true, qbDiaryEntry.build(), qbComment.build());

			// the view might be reused. close the old adapter before setting
			// the new adapter
			if (vh.adapter != null)
			{
				// The old sub-adapter is closed and untracked before a new one is made, so
				// subAdapters never holds a replaced adapter.
				vh.adapter.close2();
				subAdapters.remove(vh.adapter);
			}
			vh.adapter = new DiaryEntryShowAdapter(host, loader);
			subAdapters.add(vh.adapter);
			vh.adapter.setFlipView(vh.listView);
			if (pendingDiaryEntryUid != null && pendingCommentUid != null
					&& diaryEntry.getDiaryEntryUid().equals(pendingDiaryEntryUid))
			{
				List<Comment> comments = diaryEntry.getComments();
				// shownIndex is one past the comment's list index: a match at index 2 makes i
				// reach 2, then ++i gives 3. With no match it stays -1 and the flip view opens
				// normally.
				int i = 0;
				int shownIndex = -1;
				for (Comment comment : comments)
				{
					if (comment.getCommentUid().equals(pendingCommentUid))
					{
						shownIndex = ++i;
						break;
					}
					i++;
				}
				if (shownIndex != -1)
				{
					vh.listView.setAdapterShowingIndex(vh.adapter, shownIndex);
				}
				else
				{
					vh.listView.setAdapter(vh.adapter);
				}
				// Cleared whether or not the comment was found, so the jump happens at most once.
				pendingDiaryEntryUid = null;
				pendingCommentUid = null;
				// The early return keeps the plain setAdapter call below from replacing the page
				// chosen above.
				return v;
			}
			vh.listView.setAdapter(vh.adapter);

		}
		else
		{
			// From KitKat on, a row that is still attached with an unchanged position and entry is
			// returned as is, without a refresh.
			if (BitmapUtils.hasKitKat() && v.isAttachedToWindow())
			{
				return v;
			}
			// Same position and entry: the existing sub-adapter reloads instead of being rebuilt.
			vh.adapter.refresh();
		}
		return v;
	}

	@Override
	protected View createErrorView(int position, View v, Exception ex)
	{
		// Error rows produce no view.
		return null;
	}

	/**
	 * All positions share one view type. A recycled row that showed another position or entry is
	 * rebuilt in bindView.
	 */
	@Override
	public int getItemViewType(int position)
	{
		if (logger.debugOn)
			logger.debug("getItemViewType: position: " + position + " re: " + 0);
		return 0;
	}

	@Override
	public int getViewTypeCount()
	{
		// Reports one type per item, at least 1 when empty, although getItemViewType always
		// returns 0.
		int count = getCount();
		return count == 0 ? 1 : count;
	}

	@Override
	public void close2()
	{
		super.close2();
		// Closes every tracked sub-adapter after the base adapter, then forgets them.
		for (DiaryEntryShowAdapter da : subAdapters)
			da.close2();
		subAdapters.clear();
	}

	public void setPendingDiaryEntryUid(Long pendingDiaryEntryUid)
	{
		this.pendingDiaryEntryUid = pendingDiaryEntryUid;
	}

	public void setPendingCommentUid(Long pendingCommentUid)
	{
		this.pendingCommentUid = pendingCommentUid;
	}

	/**
	 * Compares item 0 of each tracked sub-adapter and returns the first match. A null entry or no
	 * match gives null.
	 */
	public DiaryEntryShowAdapter findAdapter(DiaryEntry diaryEntry)
	{
		if (diaryEntry != null)
		{
			for (DiaryEntryShowAdapter da : subAdapters)
			{
				ContentEntry de = (ContentEntry) da.getItem(0);
				if (diaryEntry.equals(de))
					return da;
			}
		}
		return null;
	}
}
