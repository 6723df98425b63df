/*
 * Adapts a query of content entries into rows for a DiaryActivity host, treating the first item as
 * the diary entry being shown and the other items as entries such as comments. The constructor
 * gives the superclass a layout, a comment loader built from the diary entry and comment DAOs, and
 * the query. registerListeners subscribes to property events from both DAOs. propertyChange reacts
 * to those events by clearing domains and flipping to the last index, or by calling
 * notifyDataSetChanged. bindView fills an EntryViewTag for each row, and the flip view is held
 * weakly until close2 drops it.
 */
package unnamed;

import de.velmevel.toy.R;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.velmevel.is.Util;
import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.CommentDao;
import de.velmevel.toy.domain.ContentEntry;
import de.velmevel.toy.domain.ContentEntry.ContentEntryStatus;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.domain.DiaryEntryDao;
import de.velmevel.toy.ui.view.DynamicFlipView;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DiaryEntryShowAdapter extends ContentEntryAdapter {
	/**
	 * Held weakly so the adapter does not keep the flip view alive; getFlipView yields null once
	 * the reference is cleared or collected.
	 */
	WeakReference<DynamicFlipView> flipViewRef;
	DiaryActivity host;

	@Override
	protected View bindEntry(int position, View convertView, ContentEntry item, ContentViewHolder vh) {
		// bindDefaultView returns convertView untouched, so default rows keep what the superclass
		// bound.
		View view = bindDefaultView(position, convertView, item, (EntryViewTag) vh);
		return view;
	}

	@Override
	protected View bindDate(int position, View convertView, ContentEntry item, ContentViewHolder vh) {
		// Date rows also get the extra text from bindDebugView in builds that are not release
		// builds.
		View view = bindDebugView(position, convertView, item, (EntryViewTag) vh);
		return view;
	}

	@Override
	protected View bindImage(int position, View convertView, ContentEntry item, ContentViewHolder vh) {
		View view = bindImageView(position, convertView, item, (EntryViewTag) vh);
		return view;
	}

	public DiaryEntryShowAdapter(DiaryActivity host, DomainQuery<ContentEntry> query) {
		// Both DAOs come from the same DAO session and are passed to the comment loader in the
		// order diary entry DAO, then comment DAO.
		super(host, R.layout.diary_entry_show, new CommentLoader<ContentEntry>(DaoAccess.getManager().getDaoSession().getDiaryEntryDao(), DaoAccess.getManager().getDaoSession()
		    .getCommentDao()), query);
		this.host = host;
	}

	@Override
	protected void registerListeners() {
		// The diary entry DAO is watched only for property updates, and the comment DAO for both
		// inserted lists and updates, matching the two names propertyChange accepts.
		DaoAccess.getManager().getDaoSession().getDiaryEntryDao().getPropertyChangeSupport().addPropertyChangeListener("MAP_ENTITY_2_UPDATED_PROPERTIES", this);
		PropertyChangeSupport cs = DaoAccess.getManager().getDaoSession().getCommentDao().getPropertyChangeSupport();
		cs.addPropertyChangeListener("INSERT_LIST", this);
		cs.addPropertyChangeListener("MAP_ENTITY_2_UPDATED_PROPERTIES", this);
	}

	@Override
	protected void unregisterListeners() {
		// Must mirror registerListeners name for name; a listener left registered keeps this
		// adapter reachable from the DAO's PropertyChangeSupport.
		DaoAccess.getManager().getDaoSession().getDiaryEntryDao().getPropertyChangeSupport().removePropertyChangeListener("MAP_ENTITY_2_UPDATED_PROPERTIES", this);
		PropertyChangeSupport cs = DaoAccess.getManager().getDaoSession().getCommentDao().getPropertyChangeSupport();
		cs.removePropertyChangeListener("INSERT_LIST", this);
		cs.removePropertyChangeListener("MAP_ENTITY_2_UPDATED_PROPERTIES", this);
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		String pn = event.getPropertyName();
		if ("MAP_ENTITY_2_UPDATED_PROPERTIES".equals(pn) || "INSERT_LIST".equals(pn)) {
			// Off the main thread, the same event is reposted through handler and this call
			// returns, so the view work below runs only on the rerun.
			if (!Util.isMainThread()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						propertyChange(event);
					}
				});
				return;
			}
			// Position 0 is taken as the shown diary entry; with no item there, nothing is
			// refreshed.
			DiaryEntry de = (DiaryEntry) getItem(0);
			if (de != null) {
				Class<? extends Object> c = event.getSource().getClass();
				if (DiaryEntryDao.class == c) {
					if ("MAP_ENTITY_2_UPDATED_PROPERTIES".equals(pn)) {
						// ignore updates of other entries and updates that only touched the last changed property
						HashMap<DiaryEntry, List<Callback>> changes = Util.cast(event.getNewValue());
						if (changes.containsKey(de)) {
							List<Callback> changedParams = changes.get(de);
							// Example: an empty change list is skipped, and so is a list holding
							// only the entry's last changed property; a list of two properties
							// goes on to refresh.
							if (changedParams.size() == 0 || (changedParams.size() == 1 && changedParams.get(0) == de.getLastChangedProperty())) {
								return;
							}
						} else {
							return;
						}
					}
					if (Logger.debugEnabled)
						AppLog.logDebug("propertyChange(DiaryEntryUid:" + de.getDiaryEntryUid() + "):\n" + "\t event.pn: " + event.getPropertyName() + "\n"
						    + "\t event.src: " + event.getSource().getClass().getSimpleName() + "\n" + "\t event.ov: " + event.getOldValue() + "\n"
						    + "\t event.nv: " + event.getNewValue());
					DynamicFlipView flipView = getFlipView();
					if (null != flipView) {
						// Domains are cleared before flipping to getCount() - 1 so the flip view
						// rebuilds from fresh data; without a flip view, diary entry events change
						// nothing.
						clearDomains();
						flipView.flipToAdapterIndex(getCount() - 1);
					}
				} else if (CommentDao.class == c) {
					Boolean dirtyDe = false;
					try {
						@SuppressWarnings("unchecked")
						Iterator<Comment> nexts = "INSERT_LIST".equals(pn) ? Util.<Collection<Comment>> cast(event.getNewValue()).iterator() : Util
						    .<HashMap<Comment, List<Callback>>> cast(event.getNewValue()).keySet().iterator();
						while (nexts.hasNext()) {
							Comment comment = nexts.next();
							// A comment with a null diary entry uid throws here; the exception is
							// caught below and dirtyDe stays false.
							if (comment.getDiaryEntryUid().equals(de.getDiaryEntryUid())) {
								dirtyDe = true;
								break;
							}
						}
					} catch (Exception c2) {
						// unexpected event values are treated as unrelated
					}

					// comments of the shown diary entry have changed
					if (dirtyDe) {
						if ("INSERT_LIST".equals(pn)) {
							if (Logger.debugEnabled)
								AppLog.logDebug("propertyChange(DiaryEntryUid:" + de.getDiaryEntryUid() + "):\n" + "\t event.pn: " + event.getPropertyName() + "\n"
								    + "\t event.src: " + event.getSource().getClass().getSimpleName() + "\n" + "\t event.ov: " + event.getOldValue() + "\n"
								    + "\t event.nv: " + event.getNewValue());
							DynamicFlipView flipView = getFlipView();
							if (null != flipView) {
								clearDomains();
								flipView.flipToAdapterIndex(getCount() - 1);
							} else {
								// Without a flip view, a plain list refresh is enough.
								notifyDataSetChanged();
							}
						} else if ("MAP_ENTITY_2_UPDATED_PROPERTIES".equals(pn)) {
							HashMap<Comment, List<Callback>> changes = Util.cast(event.getNewValue());
							boolean test = false;
							// notify if any property other than the comment state changed
							for (List<Callback> changedParams : changes.values()) {
								for (Iterator<Callback> iterator = changedParams.iterator(); iterator.hasNext();) {
									String key = iterator.next().getKey();
									// Example: if every change list holds only Comment_state keys,
									// test stays false and nothing is refreshed; one other key
									// anywhere sets test. The break leaves only the inner loop.
									if (!key.equals("Comment_state")) {
										test = true;
										break;
									}
								}
							}
							if (test) {
								notifyDataSetChanged();
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void attachViewHolder(View inflated) {
		// Every inflated row gets an EntryViewTag, because bindView and the bind methods cast the
		// tag to that type.
		inflated.setTag(new EntryViewTag());
	}

	@Override
	protected View bindView(int position, View convertView, ContentEntry item) {
		View inflated = super.bindView(position, convertView, item);
		final EntryViewTag vh = (EntryViewTag) inflated.getTag();
		if (vh != null) {
			vh.entryClass = item.getClass();
			if (Logger.debugEnabled)
				AppLog.logDebug("getView: position: " + position + " vh: " + vh.position + " v: " + inflated);
			// Child views are looked up once per recycled row and then reused from the tag.
			if (vh.descriptionView == null) {
				vh.descriptionView = (TextView) inflated.findViewById(R.id.entry_description_text);
			}
			if (vh.detailContainer == null) {
				vh.detailContainer = (ViewGroup) inflated.findViewById(R.id.detail_container);
			}

			// Comments always hide the detail container. Diary entries show it only when the
			// description is non-empty; otherwise the hidden description view keeps its old text.
			if (item instanceof Comment) {
				vh.detailContainer.setVisibility(View.GONE);
				vh.entryUid = ((Comment) item).getCommentUid();
			} else {
				DiaryEntry dpe = (DiaryEntry) item;
				vh.entryUid = dpe.getDiaryEntryUid();
				String description = dpe.getDescText();
				if (!TextUtils.isEmpty(description)) {
					vh.descriptionView.setText(description);
					Util.setVisibility(vh.descriptionView, true);
					Util.setVisibility(vh.detailContainer, true);
				} else {
					Util.setVisibility(vh.detailContainer, false);
				}
			}
		}
		return inflated;
	}

	@Override
	protected void setEntryText(TextView entry, ContentEntry item) {
		super.setEntryText(entry, item);
		if (item instanceof DiaryEntry) {
			DiaryEntry dpe = (DiaryEntry) item;
			// Red marks a created entry, green an entry not yet synced to the server, and white
			// the rest; the created state is checked before the sync flag.
			if (dpe.getState() == ContentEntryStatus.StatusCreated.ordinal())
				entry.setBackgroundColor(Color.rgb(255, 0, 0));
			else if (!dpe.getServerSynced())
				entry.setBackgroundColor(Color.rgb(0, 255, 0));
			else
				entry.setBackgroundColor(Color.rgb(255, 255, 255));
		}
	}

	@Override
	protected View createFooterView(int position, View convertView, ViewGroup parent) {
		View footerView = super.createFooterView(position, convertView, parent);
		Button btn = (Button) footerView.findViewById(R.id.button);
		// The footer button asks the host to add a diary entry; a footer without that button gets
		// no listener.
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					host.onDiaryAddEntry();
				}
			});
		}
		return footerView;
	}

	protected View bindDefaultView(int position, View convertView, ContentEntry item, EntryViewTag vh) {
		return convertView;
	}

	protected View bindDebugView(int position, View convertView, ContentEntry item, EntryViewTag vh) {
		// The superclass fills the date first, because the text built below ends with that date
		// text.
		super.bindDate(position, convertView, item, vh);
		if (!ToyApplication.releaseBuild) {
			// Example: position 2 with 5 items gives "/2/4". For a Comment that part is replaced,
			// not extended, by the comment uid. The result is prefixed with the flip view's diary
			// entry position, or with "?" when there is no flip view.
			String attackment = "/" + position + "/" + (getCount() - 1);
			if (item instanceof DiaryEntry)
				attackment = attackment + " DiaryEntryUid: " + ((DiaryEntry) item).getDiaryEntryUid();
			else if (item instanceof Comment)
				attackment = " commentyUid: " + ((Comment) item).getCommentUid();
			attackment = attackment + " domainClass: " + item.getClass().getSimpleName() + " " + vh.attachmentType + " " + vh.dateView.getText();
			DynamicFlipView flipView = getFlipView();
			if (flipView != null)
				attackment = flipView.getDiaryEntryPosition() + attackment;
			else
				attackment = "?" + attackment;
			vh.dateView.setText(attackment);
		}
		return convertView;
	}

	protected View bindImageView(final int position, View convertView, ContentEntry item, final EntryViewTag vh) {
		// The container is looked up, registered for the host's context menu and given a drawing
		// cache once per recycled row.
		if (vh.imageContainer == null) {
			vh.imageContainer = (LoadingImageViewContainer) convertView.findViewById(R.id.entry_image_image);
			host.registerForContextMenu(vh.imageContainer.getImageView());
			vh.imageContainer.getImageView().setDrawingCacheEnabled(true);
		}
		if (vh.imageContainer.getVisibility() != View.VISIBLE) {
			vh.imageContainer.setVisibility(View.VISIBLE);
		}
		String imageUrl = ImageProvider.getInstance().getEntryUrl(item);
		// The image view's tag holds the last requested URL, and a match skips starting another
		// loader.
		if (imageUrl.equals(vh.imageContainer.getImageView().getTag())) {
			if (Logger.debugEnabled)
				AppLog.logDebug("getViewTypeImage: imageUrl == vh.imageView.getImageView().getTag()");
		} else {
			// The tag is set before the loader starts, so a later bind with the same URL takes the
			// branch above.
			if (null == vh.imageContainer.getImageView().getTag() || !imageUrl.equals(vh.imageContainer.getImageView().getTag())) {
				vh.imageContainer.getImageView().setTag(imageUrl);
			}
			ImageProvider.getInstance().createEntryLoader(item, new CachedImageView(vh.imageContainer) {
				// only set the bitmap if the view still shows the requested position
				@Override
				public void setImageBitmap(Bitmap bm) {
					if (vh.position == position) {
						if (Logger.debugEnabled)
							AppLog.logDebug("getViewTypeImage$setImageBitmap: image: " + bm);
						super.setImageBitmap(bm);
					}
				}
			});
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// One view type is appended after the superclass's types, for diary entries.
		int re = super.getViewTypeCount() + 1;
		if (Logger.debugEnabled)
			AppLog.logVerbose("getViewTypeCount: re: " + re);
		return re;
	}

	@Override
	public int getAttachmentViewType(int position, ContentEntry item) {
		if (item == null)
			return super.getAttachmentViewType(position, item);
		if (item instanceof DiaryEntry)
			return getViewTypeCount() - 1;
		return super.getAttachmentViewType(position, item);
	}

	public void setFlipView(DynamicFlipView flipView) {
		// Null detaches everything through close2; otherwise any old reference is cleared before
		// it is replaced.
		if (null == flipView) {
			close2();
		} else {
			if (null != flipViewRef)
				flipViewRef.clear();
			flipViewRef = new WeakReference<DynamicFlipView>(flipView);
		}
	}

	@Override
	public void close2() {
		if (null != flipViewRef) {
			// The flip listener is removed before the reference is dropped, and the superclass is
			// closed last.
			if (null != flipViewRef.get())
				flipViewRef.get().setOnFlipListener(null);
			flipViewRef.clear();
		}
		flipViewRef = null;
		super.close2();
	}

	public DynamicFlipView getFlipView() {
		return (null == flipViewRef) ? null : flipViewRef.get();
	}
}
