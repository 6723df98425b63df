/*
 * Turns content entries into list rows whose middle part depends on each entry's attachment type.
 * getView reuses a recycled row only when its holder and stub state fit the entry; otherwise it
 * inflates layoutId and fills the one ViewStub chosen by inflateContentStub. bindView then runs
 * one type-specific binder, followed by the date, share, profile and entry binders in that order,
 * each taking the previous binder's result. The ContentViewHolder kept as the view tag caches
 * child views and records the bound position, which the asynchronous image, music and video
 * callbacks compare with their own position before writing to the row. An optional footer layout
 * stands in as the single row when there is no data, and it has its own view type.
 */
package unnamed;

import de.velmevel.toy.R;
import android.app.Activity;
import android.database.DataSetObserver;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.velmevel.toy.domain.AContentEntry;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.ContentEntry;
import de.velmevel.toy.domain.ContentType;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.ui.view.BufferingButton;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base adapter that binds content entries to views depending on their attachment type.
 */
public abstract class ContentEntryAdapter<ContentEntryType extends ContentEntry, ViewHolderType extends ContentViewHolder>
		extends ObservingDomainAdapter<ContentEntryType> {

	/**
	 * Used for strings, context menus and dialogs, and its class decides how profile pictures are
	 * handled.
	 */
	protected Activity activity = null;
	/**
	 * Handed to every share dialog; its events come back to this adapter as notifyDataSetChanged
	 * or notifyDataSetInvalidated.
	 */
	protected DataSetObserver dataSetObserver = new AdapterDataObserver(this);

	/**
	 * When non-null, an empty adapter reports one row at position 0 that is drawn from this
	 * layout, and one extra view type is counted.
	 */
	private Integer footerLayoutId = null;
	/**
	 * Shown as the comment prefix when the author is the current user.
	 */
	protected String ownName;

	public ContentEntryAdapter(final Activity activity, final int layoutId, final Dao<ContentEntryType, ?> dao,
			final DataCallback<ContentEntryType> dataCallback) {
		super(activity, layoutId, dao, dataCallback);
		this.activity = activity;
		ownName = activity.getString(R.string.app_name_real);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = null;
		try {
			ContentEntryType domain = (ContentEntryType) getItem(position);

			// A null item is accepted only at position 0 with a footer. Any other null is thrown,
			// and like any exception while binding it ends in createErrorView.
			if (domain == null) {

				if (position == 0 && footerLayoutId != null) {
					view = createFooterView(position, convertView, parent);
				} else {
					throw new Exception("no domain with id: " + position);
				}
			} else {

				if (logger.debugOn)
					logger.verbose("getView: position: " + position + " countTotal: " + getCount() + " domain: " + domain);

				ContentType attachmentType = ContentType.valueOf(domain.getAttachmentType());
				ViewHolderType vh = (ViewHolderType) (convertView != null ? convertView.getTag() : null);

				// The recycled row is kept only if its holder was bound to the same attachment
				// type and the stub this entry does not use is still an uninflated ViewStub. For
				// example, a row built for a plain text entry has already inflated
				// infViewStubText, so a comment of the same type finds no ViewStub there and a
				// fresh row is inflated.
				if (convertView == null || vh == null || vh.attachmentType != attachmentType
						|| !(convertView.findViewById(usesCommentStub(domain) ? R.id.infViewStubText
								: R.id.infViewStubComment) instanceof ViewStub)) {

					if (logger.debugOn)
						logger.verbose("getView: create new view vh.position: " + (vh == null ? "null" : vh.position)
								+ " position: " + position + " vh.attachmentType: "
								+ (vh == null ? "null" : vh.attachmentType) + " attachmentType: " + attachmentType);

					// A freshly inflated row has no tag, so bindView attaches a new holder to it.
					convertView = inflater.inflate(layoutId, null);
					// The stub must be inflated before binding, because the binders look up
					// children such as msgText or imgMsgAttachment that exist only in the inflated
					// part.
					inflateContentStub(position, convertView, domain, attachmentType).inflate();
				}

				view = bindView(position, convertView, domain);
			}

		} catch (Exception ex) {

			if (logger.debugEnabled)
				logger.debugException("getView: could not get entry for position: " + position, ex);

			view = createErrorView(position, convertView, ex);
		}
		return view;
	}

	protected View createFooterView(final int position, final View convertView, final ViewGroup parent) {
		View view;
		// The footer is inflated anew on every call, and convertView is ignored.
		view = inflater.inflate(footerLayoutId, null);
		return view;
	}

	/**
	 * Comments use the comment stub, and so do entries that are not Comment instances but are
	 * displayed as one.
	 */
	private boolean usesCommentStub(final ContentEntryType domain) {
		// Only AContentEntry instances report a GUI representation class; any other entry counts
		// as a comment only when it is a Comment.
		Class<?> guiClass = domain instanceof AContentEntry ? ((AContentEntry) domain).getGUIRepresentionClass() : null;
		return domain instanceof Comment || guiClass == Comment.class;
	}

	/**
	 * Image, ItunesMusik, Musik, Video and YouTube all fill infViewStub, each with its own layout,
	 * and Musik and Video share the text holder. Every other type uses the comment or the text
	 * stub, as usesCommentStub decides. The stub is returned still uninflated, and the caller
	 * inflates it.
	 */
	protected ViewStub inflateContentStub(final int position, final View view, final ContentEntryType domain,
			final ContentType attachmentType) {

		ViewStub stub;
		if (ContentType.Image == attachmentType) {
			stub = ((ViewStub) view.findViewById(R.id.infViewStub));
			stub.setLayoutResource(R.layout.part_content_image_holder);
		} else if (ContentType.ItunesMusik == attachmentType) {
			stub = ((ViewStub) view.findViewById(R.id.infViewStub));
			stub.setLayoutResource(R.layout.part_content_audio_holder);
		} else if (ContentType.Musik == attachmentType) {
			stub = ((ViewStub) view.findViewById(R.id.infViewStub));
			stub.setLayoutResource(R.layout.part_content_text_holder);
		} else if (ContentType.Video == attachmentType) {
			stub = ((ViewStub) view.findViewById(R.id.infViewStub));
			stub.setLayoutResource(R.layout.part_content_text_holder);
		} else if (ContentType.YouTube == attachmentType) {
			stub = ((ViewStub) view.findViewById(R.id.infViewStub));
			stub.setLayoutResource(R.layout.part_content_video_thumbholder);
		} else {
			if (usesCommentStub(domain)) {
				stub = ((ViewStub) view.findViewById(R.id.infViewStubComment));
				stub.setLayoutResource(R.layout.part_content_text_comment_holder);
			} else {
				stub = ((ViewStub) view.findViewById(R.id.infViewStubText));
				stub.setLayoutResource(R.layout.part_content_text_holder);
			}
		}
		return stub;
	}

	@Override
	public long getItemId(final int position) {
		// Ids equal positions, so an id names a row slot, not a particular entry.
		return position;
	}

	@Override
	protected View createErrorView(final int position, final View convertView, final Exception ex) {
		View view = null;
		// The stack trace is attached only when debug logging is enabled.
		logger.warn("getView: position: " + position + " ex: " + ex.getMessage(), logger.debugEnabled ? ex : null);
		return view;
	}

	@Override
	protected View bindView(final int position, final View view, final ContentEntryType domain) {

		// A holder is attached once per view, so its cached child lookups survive recycling.
		if (view.getTag() == null) {
			attachViewHolder(view);
		}

		ViewHolderType vh = (ViewHolderType) view.getTag();
		// Asynchronous loaders compare this position with the one they captured and skip rows that
		// have since been rebound.
		vh.position = position;
		vh.attachmentType = ContentType.valueOf(domain.getAttachmentType());

		// only the binder matching the attachment type is applied, the rest is common to all entries
		View finalView;
		if (ContentType.Image == vh.attachmentType) {
			finalView = bindImage(position, view, domain, vh);
		} else if (ContentType.YouTube == vh.attachmentType) {
			finalView = bindYoutube(position, view, domain, vh);
		} else if (ContentType.ItunesMusik == vh.attachmentType) {
			finalView = bindAudio(position, view, domain, vh);
		} else {
			finalView = bindText(view, domain, vh);
		}
		// The binders are chained. bindProfilePic can return null inside a Thought or Diary
		// activity when the profile container is missing, and that null is passed to bindEntry and
		// returned from getView.
		finalView = bindDate(position, finalView, domain, vh);
		finalView = bindShareButton(position, finalView, domain, vh);
		finalView = bindProfilePic(position, finalView, domain, vh);
		finalView = bindEntry(position, finalView, domain, vh);

		return finalView;
	}

	/**
	 * Subclasses override this to attach their own holder type.
	 */
	protected void attachViewHolder(final View view) {
		view.setTag(new ContentViewHolder());
	}

	/**
	 * Hook for subclasses; by default it returns the view unchanged.
	 */
	protected View bindEntry(final int position, final View view, final ContentEntryType domain, final ViewHolderType vh) {
		return view;
	}

	protected View bindProfilePic(final int position, View view, final ContentEntry domain,
                                  final ContentViewHolder vh) {

        // Looked up once per holder and then cached.
        if (vh.profileImageContainer == null) {
            vh.profileImageContainer = (LoadingImageViewContainer) view.findViewById(R.id.btnProfilePic);
        }

        //Diary und Thought sind die Ausnahmen
        if (activity instanceof ThoughtActivity || activity instanceof DiaryActivity) {
            // In ThoughtActivity or DiaryActivity, a missing container is logged and the method
            // returns null. A DiaryEntry hides the picture, and any other entry shows it.
            if (vh.profileImageContainer == null) {
                logger.error("getView: no imageButton for resId: R.id.btnProfilePic. For domain: " + domain);
                view = null;
            } else {
                if (domain instanceof DiaryEntry) {
                    vh.profileImageContainer.setVisibility(View.GONE);
                } else {
                    vh.profileImageContainer.setVisibility(View.VISIBLE);
                    if (activity instanceof ThoughtActivity) {

                        ThoughtActivity ta = (ThoughtActivity) activity;
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vh.profileImageContainer
                                .getLayoutParams();
                        // In ThoughtActivity the container is made square, with the side length
                        // from getProfileSize.
                        int size = ta.getProfileSize(view);

                        layoutParams.height = layoutParams.width = size;

                        vh.profileImageContainer.setLayoutParams(layoutParams);

                    }
                    // For a Comment in DiaryActivity, the comment is passed to the menu only when
                    // the diary's owner is the current user; otherwise null is passed.
                    if (domain instanceof Comment && activity instanceof DiaryActivity) {
                        Comment comment = (Comment) domain;
                        vh.profileImageContainer.getBtnView().setOnClickListener(
                                new ContextMenuDialog(activity, domain.getUser(),
                                        ToyUser.isMe(comment.getDiaryEntry().getDiary().getUser()) ? comment : null));
                    } else {
                        vh.profileImageContainer.getBtnView().setOnClickListener(
                                new ContextMenuDialog(activity, domain.getUser()));
                    }
                    // The thumbnail loads asynchronously, and ProfileImageView drops it if the
                    // holder has been rebound to another position.
                    ImageProvider.getInstance().createUserThumbnailLoader(domain.getUser(),
                            new ProfileImageView(this, vh.profileImageContainer, vh, position));
                }
            }
        } else {

            // In every other activity the picture is hidden, and visibility is set only when it
            // actually changes.
            if (vh.profileImageContainer != null && vh.profileImageContainer.getVisibility() != View.GONE) {
                vh.profileImageContainer.setVisibility(View.GONE);
            }
        }
        return view;
    }


    protected View bindShareButton(final int position, final View view, final ContentEntryType domain,
			final ViewHolderType vh2) {
		View result;

		// The click listener is attached only on the first bind that finds the button. If the
		// layout has no btnShare, the field stays null and the lookup is repeated on every later
		// bind.
		if (vh2.shareButton == null) {
			vh2.shareButton = (ImageButton) view.findViewById(R.id.btnShare);
			if (vh2.shareButton == null) {
				result = view;
			} else {
				vh2.shareButton.setOnClickListener(new DiarySelectionDialog(activity, dataSetObserver));
				// The tag carries the entry, so the dialog can tell which entry was tapped.
				vh2.shareButton.setTag(domain);

				if (domain.isSharedDiaryEntry()) {
					vh2.shareButton.setImageResource(R.drawable.selector_button_shared);
				} else {
					vh2.shareButton.setImageResource(R.drawable.selector_button_share);
				}
				result = view;
			}
		} else {
			// The tag is refreshed on each rebind, so the single listener always sees the entry
			// currently shown.
			vh2.shareButton.setTag(domain);

			// The icon reflects whether the entry is already shared to a diary.
			if (domain.isSharedDiaryEntry()) {
				vh2.shareButton.setImageResource(R.drawable.selector_button_shared);
			} else {
				vh2.shareButton.setImageResource(R.drawable.selector_button_share);
			}
			result = view;
		}
		return result;
	}

	protected View bindDate(final int position, final View view, final ContentEntryType domain,
			final ViewHolderType vh) {
		if (vh.dateView == null) {
			vh.dateView = (TextView) view.findViewById(R.id.msgPostedOn);
		}

		// The flags make DateUtils render the time, weekday, date and year in the device's locale.
		String dateString = DateUtils.formatDateTime(activity, domain.getCreationTimestamp().getTime(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
						| DateUtils.FORMAT_SHOW_DATE);
		vh.dateView.setText(dateString);
		return view;
	}

	protected View bindText(final View view, final ContentEntryType domain, final ViewHolderType vh) {

		if (vh.messageView == null) {
			vh.messageView = (TextView) view.findViewById(R.id.msgText);
		}
		setEntryText(vh.messageView, domain);
		return view;
	}

	protected View bindAudio(final int position, final View view, final ContentEntryType domain,
			final ViewHolderType vh) {

        // Context menu registration and the drawing cache are set up once, when the container is
        // first looked up for this holder.
        if (vh.imageContainer == null) {
            vh.imageContainer = (LoadingImageViewContainer) view.findViewById(R.id.imgMsgAttachment);
            activity.registerForContextMenu(vh.imageContainer.getImageView());
            vh.imageContainer.getImageView().setDrawingCacheEnabled(true);
        }

        if (vh.audioButton == null) {
            vh.audioButton = (BufferingButton) view.findViewById(R.id.playButton);
            activity.registerForContextMenu(vh.audioButton);
        }

        if (vh.imageContainer.getVisibility() != View.VISIBLE) {
            vh.imageContainer.setVisibility(View.VISIBLE);
        }

        if (vh.titleView == null) {
            vh.titleView = (TextView) view.findViewById(R.id.infTitle);
        }

        if (vh.titleView.getVisibility() != View.VISIBLE) {
            vh.titleView.setVisibility(View.VISIBLE);
        }

        // The placeholder shows the music drawable. The preview transformer falls back to it when
        // reading the track data fails.
        Transformer<Void, Void> placeholderTransformer = new PlaceholderTransformer(this, vh);
        Transformer<Boolean, JSONObject> previewTransformer = new PreviewTransformer(this, vh, placeholderTransformer);

        // Without stored metadata, tracks are fetched asynchronously and the callback applies the
        // preview or the placeholder. With stored JSON, the preview is applied at once.
        if (domain.getMetaDataJson() == null) {
            MusicSearchService.getInstance().fetchTracks(domain,
                    new MusicPreviewCallback(this, vh, position, placeholderTransformer, previewTransformer, domain));
        } else {
            previewTransformer.apply(domain.getMetaDataJson());
        }

        return view;
	}

	protected View bindYoutube(final int position, final View view, final ContentEntryType domain,
			final ViewHolderType vh) {

		View result;

		if (logger.debugEnabled)
			logger.debug("getViewTypeYoutube: enter");

		if (vh.imageContainer == null) {
			vh.imageContainer = (LoadingImageViewContainer) view.findViewById(R.id.imgMsgAttachment);
		}
		BitmapUtils.setVisibility(vh.imageContainer, true);

		if (vh.titleView == null) {
			vh.titleView = (TextView) view.findViewById(R.id.infTitle);
		}

		BitmapUtils.setVisibility(vh.titleView, false);

		JSONObject genreJson = domain.getMetaDataJson();

		// With stored metadata the title and thumbnail are set now, and a JSONException only logs.
		// Without it, YoutubeMetaCallback fills in both after the fetch.
		if (genreJson != null) {
			try {
				String title = JsonKey.getString(genreJson, JsonKey.Title);
				vh.titleView.setText(title);
				vh.titleView.setVisibility(View.VISIBLE);
			} catch (JSONException ex) {
				logger.error("getViewTypeYoutube: Error retrieving title from json!");
			}
			// The image tag holds the video id taken from the entry's text.
			vh.imageContainer.getImageView().setTag(YoutubeService.getInstance().getVideoId(domain.getText()));
			YoutubeService.getInstance().playVideo(genreJson,
					new YoutubeThumbnailView(this, vh.imageContainer, vh, position));
		} else {
			YoutubeService.getInstance().fetchVideo(domain,
					new YoutubeMetaCallback(this, vh, position, domain));
		}
		result = view;
		return result;
	}

	protected View bindImage(final int position, final View view, final ContentEntryType domain,
			final ViewHolderType vh) {

		View result;

		if (vh.imageContainer == null) {
			vh.imageContainer = (LoadingImageViewContainer) view.findViewById(R.id.imgMsgAttachment);
			// auch bild str - reinfach den kontext reginiseren
			activity.registerForContextMenu(vh.imageContainer.getImageView());
			vh.imageContainer.getImageView().setDrawingCacheEnabled(true);
		}

		if (vh.imageContainer.getVisibility() != View.VISIBLE) {
			vh.imageContainer.setVisibility(View.VISIBLE);
		}

		// The URL stored as the image view's tag records what the container is showing or loading.
		final String imageUrl = ImageProvider.getInstance().getEntryUrl(domain);

		// When the URL is the same, nothing is reloaded, so rebinding the same entry does not
		// restart its image.
		if (imageUrl.equals(vh.imageContainer.getImageView().getTag())) {

			if (logger.debugOn)
				logger.verbose("getViewTypeImage: imageUrl == vh.imageView.getImageView().getTag()");
			result = view;
		} else {
			if (vh.imageContainer.getImageView().getTag() == null
					|| !imageUrl.equals(vh.imageContainer.getImageView().getTag())) {

				vh.imageContainer.getImageView().setTag(imageUrl);
			}
			// The result arrives through ContentImageView, which discards it if the holder has
			// moved on to another position.
			ImageProvider.getInstance().createEntryLoader(domain,
					new ContentImageView(this, vh.imageContainer, vh, position));
			result = view;
		}

		return result;
	}

	/**
	 * Null text shows as empty. Comments are prefixed with the author's name in red. Both the name
	 * and the text are HTML-escaped, so "a<b\nc" becomes "a&lt;b<br/>c".
	 */
	protected void setEntryText(final TextView textView, final ContentEntryType domain) {
		String text = domain.getText();
		if (text == null) {
			textView.setText("");
		} else {
			// Non-comment text is set as plain text, with no HTML processing.
			if (!(domain instanceof Comment)) {
				textView.setText(text);
			} else {
				User user = domain.getUser();
				CharSequence textPrefix = null;
				// The current user's own comments show the app's name instead of the user's
				// display name.
				if (ToyUser.isMe(user)) {
					textPrefix = ownName;
				} else {
					textPrefix = User.getDisplayNameShort(user);
				}
				// user content is escaped so that it is shown literally and not parsed as markup
				String commentText = TextUtils.htmlEncode("" + text);
				// The newline replacement runs after encoding, so the inserted br tags stay markup
				// and are not escaped.
				commentText = commentText.replaceAll("\n", "<br/>");
				Spanned htmlString = Html.fromHtml("<font color=red>" + TextUtils.htmlEncode(String.valueOf(textPrefix))
						+ "</font>: " + commentText);
				textView.setText(htmlString);
			}
		}
	}

	@Override
	public int getCount() {
		// For example, if the data source reports 0 and a footer is set, the count is 1 and the
		// list shows the footer alone.
		int c = super.getCount();

		if (c == 0 && footerLayoutId != null) {
			c = 1;
		}

		return c;
	}

	@Override
	public int getViewTypeCount() {
		// There is one view type per ContentType value, plus one for the footer.
		int count = ContentType.values().length;

		if (footerLayoutId != null) {
			count++;
		}

		return count;
	}

	@Override
	public int getItemViewType(final int position) {
		final ContentEntry domain = (ContentEntry) getItem(position);
		return getAttachmentViewType(position, domain);
	}

	/**
	 * The footer takes type values().length, which is the extra type counted in getViewTypeCount.
	 * A null entry at any other position throws a RuntimeException, which is not caught here.
	 */
	public int getAttachmentViewType(final int position, final ContentEntry domain) {
		int result;
		if (domain == null) {
			if (position == 0 && footerLayoutId != null) {
				result = ContentType.values().length;
			} else {
				throw new RuntimeException("no domain for position: " + position);
			}
		} else {
			// The entry's attachment type code is used directly as its view type.
			int attachmentType = domain.getAttachmentType();
			if (logger.debugEnabled)
				logger.debug("getItemViewType: re: " + attachmentType);

			result = attachmentType;
		}

		return result;
	}
}
