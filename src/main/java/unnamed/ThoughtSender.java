/*
 * Sends thoughts and comments to the server, hides thoughts, marks thoughts and comments read, and
 * runs raw SQL over the local greenDAO database to list and count thoughts. When an image is
 * given, sending happens in two stages: ImageProvider prepares the image data, and the request is
 * posted only from its onComplete callback, while the other image callbacks are passed on to the
 * caller's listener. Each request posts a UTF-8 JSON body through DbJsonTask or JsonTask. A
 * PortalRequest or ResultParser copies server fields back into the domain object, and updateDb or
 * handleSuccess hooks write the outcome to the database. sendCommentRequest, sendThoughtRequest
 * and loadThoughtCallback throw IllegalStateException when called off the main thread. The
 * alias-qualified column fields below let buildThoughtQuery write its SQL from the DAO column
 * names.
 */
package unnamed;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;

import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.bl.req.GetRefresh;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.CommentDao;
import de.velmevel.toy.domain.ContentEntry;
import de.velmevel.toy.domain.ContentEntry.ContentEntryStatus;
import de.velmevel.toy.domain.ContentType;
import de.velmevel.toy.domain.DaoSession;
import de.velmevel.toy.domain.FriendshipDao;
import de.velmevel.toy.domain.IUser;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ThoughtDao;
import de.velmevel.toy.domain.ThoughtRecipientDao;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.domain.UserDao;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

public class ThoughtSender extends ThoughtService {
	/**
	 * Column names prefixed with the alias T, which buildThoughtQuery gives the THOUGHT table, so
	 * the raw SQL follows the DAO's own column names.
	 */
	final String hiddenColumn = "T."+ThoughtDao.Properties.Hidden.columnName;
	final String stateColumn = "T."+ThoughtDao.Properties.State.columnName;
	final String scheduledDateColumn = "T."+ThoughtDao.Properties.ScheduledDate.columnName;
	final String thoughtUidColumn = "T."+ThoughtDao.Properties.ThoughtUid.columnName;
	final String textColumn = "T."+ThoughtDao.Properties.Text.columnName;
	final String senderUidColumn = "T."+ThoughtDao.Properties.SenderUid.columnName;
	final String lastChangedColumn = "T."+ThoughtDao.Properties.LastChangedTimestamp.columnName;
	
	/**
	 * Prefixed with C for the "COMMENT c" subquery in search mode; SQLite matches identifiers
	 * case-insensitively, so C and c refer to the same alias.
	 */
	final String commentThoughtUidColumn = "C."+CommentDao.Properties.ThoughtUid.columnName;
	final String commentTextColumn = "C."+CommentDao.Properties.Text.columnName;
	final String commentSenderUidColumn = "C."+CommentDao.Properties.SenderUid.columnName;
	
	/**
	 * Prefixed with U for the "USER u" table used by the sender-name subquery.
	 */
	final String userIdColumn = "U."+UserDao.Properties.UserID.columnName;
	final String userFirstNameColumn = "U."+UserDao.Properties.FirstName.columnName;
	final String userLastNameColumn = "U."+UserDao.Properties.LastName.columnName;
	
	/**
	 * Prefixed with F, the alias every FRIENDSHIP subquery in buildThoughtQuery uses.
	 */
	final String friendUidColumn = "F."+ FriendshipDao.Properties.FriendUid.columnName;
	final String friendNicknameColumn = "F."+ FriendshipDao.Properties.Nickname.columnName;
	final String friendCancelledColumn = "F."+ FriendshipDao.Properties.Cancelled.columnName;

	final String recipientThoughtUidColumn = "TR."+ ThoughtRecipientDao.Properties.ThoughtUid.columnName;
	final String recipientUidColumn = "TR."+ ThoughtRecipientDao.Properties.RecipientUid.columnName;


	/**
	 * Rejects a comment whose attachment type is null or Unknown before any image work starts. The
	 * error goes to the listener, or is dropped when the listener is null, and no request is made.
	 * With an image, the comment is sent only after ImageProvider finishes; without one, it is
	 * sent at once.
	 */
	@Override
	public void sendComment(final Comment comment, Bitmap image, final String uploadingMessage, final CommentListener listener) {
		if(comment.getAttachmentType() == null || comment.getAttachmentType() == ContentType.Unknown.getValue()) {
			if(listener !=null) {
				// The result carries the addComment path, so the listener sees this error as
				// coming from that request even though nothing was posted.
				NetworkingResult<Comment> networkingResult = new  NetworkingResult<Comment>("toy/33/thought/addComment");
				networkingResult.exception = new Exception("AttachmentType must be set. attachmentType: "+comment.getAttachmentType());
				listener.error(networkingResult);
			}
		} else {
			if(image != null) {
				if(log.debugEnabled)log.debug("sendComment: enter with image newComment: "+comment);
				// the comment is sent once its image has been processed
				ImageProvider.getInstance().createEntryImageData(comment, image, new ThoughtListener() {
					@Override
					public void onDecodeFinished(ImageUploadTask task, ImageLoadResult re) {
						listener.onDecodeFinished(task, re);
					}

					@Override
					public void onLoadCancelled(ImageUploadTask task, ImageLoadResult re) {
						listener.onLoadCancelled(task, re);
					}

					// Forwarding comes before sending, so the caller sees the image step complete
					// before the comment request starts.
					@Override
					public void onComplete(ImageUploadTask task, ImageLoadResult re) {
						listener.onComplete(task, re);
						sendComment(comment, uploadingMessage, listener);
					}

					@Override
					public void onStart(ImageUploadTask task) {
						listener.onStart(task);
					}

					@Override
					public void onDecodeStarted(ImageUploadTask task, ImageLoadResult re) {
						listener.onDecodeStarted(task, re);
					}

					@Override
					public void onLoadFailed(ImageUploadTask task, ImageLoadResult re) {
						listener.onLoadFailed(task, re);
					}

					@Override
					public void onDownloadStarted(ImageUploadTask task, ImageLoadResult result) {
						listener.onDownloadStarted(task, result);
					}

					@Override
					public void onDownloadFinished(ImageUploadTask task, ImageLoadResult result) {
						listener.onDownloadFinished(task, result);
					}

					@Override
					public void onDownloadProgress(ImageUploadTask task, ImageLoadResult re) {
						listener.onDownloadProgress(task, re);
					}
				});
			} else {
				sendComment(comment, uploadingMessage, listener);
			};
		}	
	}

	/**
	 * Shorthand for sendCommentRequest with an empty JSONObject as the extra payload.
	 */
	public void sendComment(final Comment comment, String uploadingMessage, CommentListener listener) {
		sendCommentRequest(comment, uploadingMessage, listener, new JSONObject());
	}

	/**
	 * Posts the comment to addComment and fills in its commentUid, state and creation time from
	 * the reply. The parent thought's last-changed time is then set from the comment and saved.
	 * additionalData carries extra request fields and is filled in place with the comment fields.
	 */
	public void sendCommentRequest(final Comment comment, String uploadingMessage, CommentListener listener,JSONObject additionalData) {
		if(log.debugEnabled)log.debug("sendComment: enter newComment: "+comment+" charset: "+Charset.defaultCharset());
		if(BitmapUtils.isBackgroundThread()) {
			log.error("sendComment: must be called on main Thread");
			throw new IllegalStateException("sendComment: must be called on main Thread");
		};
		
		// The check is repeated here because sendCommentOnThought and the three-argument
		// sendComment reach this method without passing through the image-aware overload.
		if(comment.getAttachmentType() == null || comment.getAttachmentType() == ContentType.Unknown.getValue()) {
			if(listener !=null) {
				NetworkingResult<Comment> networkingResult = new  NetworkingResult<Comment>("toy/33/thought/addComment");
				networkingResult.exception = new Exception("AttachmentType must be set. attachmentType: "+comment.getAttachmentType());
				listener.error(networkingResult);
			}
		} else {

			// The comment is marked as sending before the request; the parser may replace this
			// with the state the server reports.
			comment.setState(ContentEntry.ContentEntryStatus.StatusSending.ordinal());			

			PortalRequest<Comment> handler = new PortalRequest<Comment>() {
				@Override
				protected void parseResult(RequestDescriptor<Comment> rd, NetworkingResult<Comment> re, String responseText) throws JsonMappingException {
					Long commentUid;
					try {
						JSONObject jobj = new JSONObject(responseText);
						// If commentUid is missing, getLong throws and the catch below hands the
						// text to the default parser with no field set.
						commentUid = jobj.getLong("commentUid");
						comment.setCommentUid(commentUid);				
					JSONArray comments = jobj.getJSONArray("comments");
					Long creationTimestamp = null;
					// look for the sent comment in the returned comment list, newest first
					for (int i = comments.length() -1; i >=0 ; i--) {
							JSONObject jsonComment = comments.getJSONObject(i);
						// The scan stops at the first uid match from the end. If no element
						// matches, creationTimestamp stays null and the state stays Sending.
						if(commentUid.equals(jsonComment.getLong("uid"))){
								if(jsonComment.has("creationTimestamp")) {creationTimestamp =  jsonComment.getLong("creationTimestamp");}
								if(jsonComment.has("state")) {
									comment.setState(jsonComment.getInt("state"));
								};
								break;
							}
						}
					// Falls back to the local current time when the server gave no timestamp. For
					// example, a reply whose matching element lacks creationTimestamp gets new
					// Date().
					comment.setCreationTimestamp(creationTimestamp ==null ? new Date() : new Date(creationTimestamp));

							re.result = comment;
						if(log.debugEnabled)log.debug("mapResponseErrorCheckDone: got domains for server. responseText: "+responseText+" re.result: "+((re.result == null) ? "null" : re.result));
					} catch (Exception e) {
						if(log.debugEnabled)log.debugException("mapResponseErrorCheckDone: error",e);
						super.parseResult(rd, re, responseText);
					}					
				}
			};
			
			// After the base update, the thought's last-changed time becomes the comment's
			// creation time and the thought is saved. This moves it up in findThoughts, which
			// orders by last change descending within equal states.
			DbJsonTask<Comment> task = new DbJsonTask<Comment>(new TypeReference<Comment>() {} , "toy/33/thought/addComment", uploadingMessage, true, handler) {
				@Override
				protected void updateDb(NetworkingResult<Comment> commentResult) {
					super.updateDb(commentResult);
					Thought thought = commentResult.result.getThought();
					thought.setLastChangedTimestamp(comment.getCreationTimestamp());
					DaoSession daoSession = DaoManager.getInstance().getDaoSession();
					daoSession.getThoughtDao().update(thought);
				}
			};
		
			try {
				// The caller's object is written into directly. Keys it already holds, such as
				// notify, are kept unless they share a name with the fields below.
				JSONObject json = additionalData;
				json.put("text", comment.getText());
				json.put("thoughtUid", comment.getThoughtUid());
				json.put("attachmentType", comment.getAttachmentType());
				json.put("attachmentUuid", comment.getAttachmentUuid());
				// "uid" carries the sender's uid, and "token" the token of the signed-in ToyUser.
				json.put("uid", comment.getSenderUid());
				json.put("token",ToyUser.getI().getToken());

				task.start(listener, new StringEntity(json.toString(),"UTF-8"));
			} catch (Exception e) {
				if (listener != null) {
					NetworkingResult<Comment> networkingResult = new  NetworkingResult<Comment>("toy/33/thought/addComment");
					networkingResult.exception = e;
					listener.error(networkingResult);
				}
			}	
		
		}	
	}

	/**
	 * Builds a text comment from the signed-in user on the given thought and sends it with notify
	 * set to 0. The error message shown on failure comes from the app resources, with a built-in
	 * fallback text.
	 */
	@Override
	public void sendCommentOnThought(Thought thought,String commentTextString,final CommentListener listener) {
		if(log.debugEnabled)log.debug("sendThoughtTextAsComment: thought: "+thought+" text: "+commentTextString);
		Comment newComment = new Comment();
		newComment.setText(commentTextString);
		newComment.setSenderUid(ToyUser.getI().getUserID());
		newComment.setThought(thought);
		newComment.setAttachmentType(ContentType.Text.getValue());
		// Text comments still get a random attachment UUID, since the request always sends
		// attachmentUuid.
		newComment.setAttachmentUuid(UUID.randomUUID()+"");
		// The sender's own comment starts as read, but sendCommentRequest then sets it to sending
		// before posting.
		newComment.setState(ContentEntryStatus.StatusRead.ordinal());
		JSONObject json = new JSONObject();
		try {
			json.put("notify", 0);
		} catch (JSONException e) {
			log.warn("sendTextCommentforThought: Could not set notify in json", (log.debugEnabled)?e:null);
		};
		sendCommentRequest(newComment,ToyApplication.getRessourceText("error_send_comment_faild", "Konnte den Kommentar nicht senden"), listener, json);
	}	
	/**
	 * Same two-stage flow as sendComment. With an image, the thought is posted from onComplete
	 * after the listener has been told; without one, it is posted at once.
	 */
	@Override
	public void sendThought(final Thought newThought, Bitmap image, final IUser[] recipients,final String uploadingMessage, final ThoughtListener listener) {
		if(image != null) {
			if(log.debugEnabled)log.debug("sendThought: enter with image newThought: "+newThought);
			// the thought is sent once its image has been processed
			ImageProvider.getInstance().createEntryImageData(newThought, image, new ThoughtListener() {
				@Override
				public void onDecodeFinished(ImageUploadTask task, ImageLoadResult re) {
					listener.onDecodeFinished(task, re);
				}

				@Override
				public void onLoadCancelled(ImageUploadTask task, ImageLoadResult re) {
					listener.onLoadCancelled(task, re);
				}

				@Override
				public void onComplete(ImageUploadTask task, ImageLoadResult re) {
					listener.onComplete(task, re);
					sendThoughtRequest(newThought, recipients, uploadingMessage, listener);					
				}

				@Override
				public void onStart(ImageUploadTask task) {
					listener.onStart(task);
				}

				@Override
				public void onDecodeStarted(ImageUploadTask task, ImageLoadResult re) {
					listener.onDecodeStarted(task, re);
				}

				@Override
				public void onLoadFailed(ImageUploadTask task, ImageLoadResult re) {
					listener.onLoadFailed(task, re);
				}
				
				@Override
				public void onDownloadStarted(ImageUploadTask task, ImageLoadResult result) {
					listener.onDownloadStarted(task, result);
				}

				@Override
				public void onDownloadFinished(ImageUploadTask task, ImageLoadResult result) {
					listener.onDownloadFinished(task, result);
				}

				@Override
				public void onDownloadProgress(ImageUploadTask task, ImageLoadResult re) {
					listener.onDownloadProgress(task, re);					
				}
			});
		} else {
			sendThoughtRequest(newThought, recipients, uploadingMessage, listener);
		}
	}

	/**
	 * Posts the thought with its recipients to createWithPersons and copies the server's uid,
	 * timestamps and recipient uids into newThought. Success is reported only once every returned
	 * recipient is a known local user with a friendship, or after a server refresh has been
	 * requested and has finished.
	 */
	public void sendThoughtRequest(final Thought newThought, final IUser[] recipients,	final String uploadingMessage, final ThoughtListener listener) {
		if(log.debugEnabled)log.debug("sendThought: enter newThought: "+newThought);
		if(BitmapUtils.isBackgroundThread()) {
			log.error("sendThought: must be called on main Thread");
			throw new IllegalStateException("sendThought: must be called on main Thread");
		};
		// A new thought is made visible and marked as sending before the request; the parser sets
		// it to read only after parsing succeeds.
		newThought.setHidden(false);
		newThought.setState(ContentEntryStatus.StatusSending.ordinal());
		PortalRequest<Thought> handler = new PortalRequest<Thought>() {
			@Override
			protected void parseResult(RequestDescriptor<Thought> rd, NetworkingResult<Thought> re, String responseText) throws JsonMappingException {
				try {
					JSONObject jobj = new JSONObject(responseText);
					newThought.setThoughtUid(jobj.getLong("thoughtUid"));
					newThought.setCreationTimestamp(new Date(jobj.getLong("creationTimestamp")));
					// The last-changed time starts equal to the creation time, so a new thought
					// sorts as freshly changed.
					newThought.setLastChangedTimestamp(newThought.getCreationTimestamp());
					JSONArray tmpRecArray = jobj.getJSONArray("recipientUids");
					final Long[] tmpRecipients = new Long[tmpRecArray.length()];
					for (int i = 0; i < tmpRecipients.length; i++) {
						tmpRecipients[i] = tmpRecArray.getLong(i);
					}
					newThought.setRecipientUids(tmpRecipients);

					re.result = newThought;
					// Set only after every field has parsed. If parsing fails, the thought stays
					// in the sending state and the default parser handles the reply.
					newThought.setState(ContentEntryStatus.StatusRead.ordinal());
					if(log.debugEnabled)log.debug("mapResponseErrorCheckDone: got domains for server. responseText: "+responseText+" re.result: "+((re.result == null) ? "null" : re.result));
				} catch (Exception e) {
					if(log.debugEnabled)log.debugException("mapResponseErrorCheckDone: error",e);
					super.parseResult(rd, re, responseText);
				}
			}
		};
		DbJsonTask<Thought> task = new DbJsonTask<Thought>(new TypeReference<Thought>() {} , "toy/33/thought/createWithPersons", uploadingMessage, true, handler);
		
		final DelegatingListener<Thought> dl = new DelegatingListener<Thought>(listener) {
			@Override
			public boolean success(final RequestDescriptor<Thought> rd, final NetworkingResult<Thought> re) {
				UserDao userDao = DaoManager.getInstance().getDaoSession().getUserDao();
				// Recipients are checked in the order the server returned them. The first unknown
				// or friendless one starts a refresh and returns false, so later recipients are
				// not checked. For example, with recipients [4, 7], where 4 is a friend and 7 is
				// not in USER, the check on 7 triggers the refresh.
				for (long recipientUID : re.result.getRecipientUids()) {
					QueryBuilder<User> qb = userDao.queryBuilder().where(UserDao.Properties.UserID.eq(recipientUID)).limit(1);
					// a recipient that is unknown or no friend yet: refresh from the server before reporting success
					if(qb.count() ==0 || qb.build().list().get(0).getFriendship() ==null) {
						ServerRefreshManager.getInstance().requestRefresh(true, new LoadingRequestListener<GetRefresh>() {
							@Override
							public boolean success(RequestDescriptor<GetRefresh> refreshRd,
									NetworkingResult<GetRefresh> refreshRe) {
								// Both the success and the error path of the refresh report the
								// send as a success, because the thought was already created on
								// the server.
								boolean ret =  super.success(refreshRd, refreshRe);
								listener.success(rd, re);
								return ret;
							}
							
							@Override
							public boolean error(RequestDescriptor<GetRefresh> refreshRd, String errorMessage, NetworkingResult<GetRefresh> refreshRe) {
								boolean ret =  super.error(refreshRd, errorMessage, refreshRe);
								listener.success(rd, re);
								return ret;
							};
						});
						// Returning false skips super.success, so the original listener hears
						// success only from the refresh callback.
						return false;
					}
				}
				return super.success(rd, re);
			};
		};
		
		try {
			JSONObject json = new JSONObject();
			json.put("uid", newThought.getSenderUid());
			json.put("text", newThought.getText());
			json.put("attachmentUuid", newThought.getAttachmentUuid());
			JSONArray recipientArray = new JSONArray();
			for (IUser rec : recipients) {
				// Recipients who are not app users are sent as the JSON object from toJson; app
				// users are sent as their bare user ID.
				if(rec.getNotAToyUser()) {
					recipientArray.put(rec.toJson(new JSONObject()));
				} else {recipientArray.put(rec.getUserID());} ;
			} 
			json.put("recipients", recipientArray);
			json.put("attachmentType",newThought.getAttachmentType());
			json.put("token",ToyUser.getI().getToken());			
			// whenTimestamp is sent only for scheduled thoughts, as epoch milliseconds.
			if(newThought.getScheduledDate() != null)
				json.put("whenTimestamp", newThought.getScheduledDate().getTime());
			task.start(dl, new StringEntity(json.toString(),"UTF-8" ));
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posts the thought to the hide endpoint and, in the database step, marks it hidden locally.
	 * isSender tells the server whether the signed-in user sent the thought.
	 */
	@Override
	public void loadThoughtCallback(final Thought thought, final String uploadingMessage, final ThoughtItem listener) {
		if(log.debugEnabled)log.debug("hideThought: enter Thought: "+thought);
		if(BitmapUtils.isBackgroundThread()) {
			log.error("sendThought: must be called on main Thread");
			throw new IllegalStateException("sendThought: must be called on main Thread");
		};
		// The reply body is not parsed into a result; this parser only logs.
		final ResultParser<Thought> handler = new ResultParser<Thought>() {
			@Override
			protected void parseResult(RequestDescriptor<Thought> rd, NetworkingResult<Thought> re, String responseText) {
				if(log.debugEnabled)log.debug("Hide thought successful");			
			};
		};
		DbJsonTask<Thought> task = new DbJsonTask<Thought>(new TypeReference<Thought>() {} , "toy/33/thought/hide", uploadingMessage, true, handler) {

			@Override
			protected void updateDb(NetworkingResult<Thought> re) {
				// The local hidden flag and StatusHidden are written only in updateDb, so the
				// thought stays visible locally until the task reaches that step.
				thought.setHidden(true);
				thought.setState(ContentEntryStatus.StatusHidden.ordinal());
				GreenDBUtil.getInstance().updateDomain(thought);
			};
		};

		try {
			JSONObject json = new JSONObject();
			json.put("thoughtUid", thought.getThoughtUid());
			// isSender is 1 when the thought's sender equals the current user's ID, and 0
			// otherwise.
			json.put("isSender", (thought.getSenderUid().equals(ToyUser.getI().getUser().getUserID()))?1:0);
			json.put("uid", ToyUser.getI().getUserID());
			json.put("token",ToyUser.getI().getToken());
			task.start(listener, new StringEntity(json.toString(), "UTF-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * True when the thought itself is unread, or when it has at least one unread, non-hidden
	 * comment in the database.
	 */
	@Override
	public boolean isThoughtValid(Thought thought) {
		return canDeleteThought(thought) ? true : isThoughtLiked(thought);
	}
	@Override
	public boolean canDeleteThought(Thought thought) {
		// Comparing through Integer.equals makes a null state give false instead of throwing.
		return Integer.valueOf(ContentEntryStatus.StatusUnread.ordinal()).equals(thought.getState());
	}
	@Override
	public boolean isThoughtLiked(Thought thought) {
		// Both conditions are combined with the ThoughtUid match, so only unread, non-hidden
		// comments of this thought count.
		WhereCondition[] where = {CommentDao.Properties.State.eq(ContentEntryStatus.StatusUnread.ordinal()), CommentDao.Properties.Hidden.eq(false)};
		QueryBuilder<Comment> query = DaoManager.getInstance().getDaoSession().getCommentDao().queryBuilder().where(CommentDao.Properties.ThoughtUid.eq(thought.getThoughtUid()), where);
		if(log.debugEnabled)log.debug("isThoughtCommentsStateUnread: thought: "+thought+" commments: "+query.list());
		return query.count() > 0;
	}
	/**
	 * Gathers the thought, if unread, and its unread comments, then asks the server to set them
	 * all to read. On success it writes the read state to each gathered entry locally.
	 */
	@Override
	public void loadThoughtDetails(Thought thought, ErrorHandlingListener<JSONObject> listener) {
		final ArrayList<ContentEntry> list = new ArrayList<ContentEntry>();
		if(canDeleteThought(thought)) {list.add(thought);}
		if(isThoughtLiked(thought)) {
			// This loop checks only each comment's state, not its hidden flag; isThoughtLiked
			// above is only the gate for entering it.
			for (Comment comment : thought.getComments()) {
				if (comment.getState() == ContentEntryStatus.StatusUnread.ordinal()) {
					list.add(comment);
				}					
			}
		}
		// When nothing is unread, no request is sent and the listener is never called.
		if(list.size() == 0 ) {return;}
		
		JsonTask<JSONObject> task = new JsonTask<JSONObject>(new TypeReference<JSONObject>() {}, "toy/33/thought/setThoughtAndCommentState", "", false, new DomainsRequest()) {
			@Override
			protected void handleSuccess(NetworkingResult<JSONObject> re) {
				super.handleSuccess(re);
				final DaoSession session =DaoManager.getInstance().getDaoSession();
				// All gathered entries are updated in one transaction, so they change to read
				// together.
				session.runInTx(new Runnable() {	
					@Override
					public void run() {
						for (ContentEntry CONTENTENTRY : list) {
							CONTENTENTRY.setState(ContentEntryStatus.StatusRead.ordinal());
							session.update(CONTENTENTRY);
						}						
					}
				});
			};

			@Override
			protected void handleFailure(NetworkingResult<JSONObject> re) {
				if(log.debugEnabled)log.debug("onPostExecuteError: resPath: "+re.resPath+" error: "+re.error);
				// Failures are passed to the base handler only when a listener is attached.
				if(this.listener != null) {
					super.handleFailure(re);
				}
			};
		};
		try {
			JSONObject json = new JSONObject();
			json.put("thoughtUid", thought.getThoughtUid());
			json.put("state",ContentEntryStatus.StatusRead.ordinal() );
			JSONArray uidArray = new JSONArray();
			// The thought is identified only by thoughtUid. If the thought alone was unread,
			// commentUids goes out as an empty array.
			for (ContentEntry CONTENTENTRY : list) {
				if(CONTENTENTRY instanceof Comment) {
					uidArray.put(((Comment)CONTENTENTRY).getCommentUid());
				}
			}
			json.put("commentUids", uidArray);
			if(log.debugEnabled)log.debug("sendThoughtStateReadIfNeeded: toy/33/thought/setThoughtAndCommentState json: "+json);
			task.start(listener, new StringEntity(json.toString(), "UTF-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Counts thoughts involving the user, as sender or recipient, that are not hidden, not in
	 * StatusHidden, and either unscheduled or scheduled before now.
	 */
	@Override
	public int getUnreadCount(IUser user) {
		long currentTime = System.currentTimeMillis();
		String joinPath = "THOUGHT";
		
		DaoSession session = DaoManager.getInstance().getDaoSession();
		FriendshipDao dao = session.getFriendshipDao();
		String thoughtUid = "THOUGHT."+ThoughtDao.Properties.ThoughtUid.columnName;		
		String recipientUid = "THOUGHT_RECIPIENT."+ ThoughtRecipientDao.Properties.RecipientUid.columnName;
		String thoughtSenderUid = joinPath+"."+ThoughtDao.Properties.SenderUid.columnName;
		String recipientThoughtUid = "THOUGHT_RECIPIENT."+ ThoughtRecipientDao.Properties.ThoughtUid.columnName;

		// counts visible, already due thoughts the user sent or received
		String sql = "SELECT COUNT( DISTINCT "
				+thoughtUid
				+") FROM THOUGHT LEFT JOIN THOUGHT_RECIPIENT ON "
				+thoughtUid+" = "+recipientThoughtUid
				+" WHERE "+ThoughtDao.Properties.Hidden.columnName+" !=?"
				+" AND "+ThoughtDao.Properties.State.columnName+" !=?"
				+" AND ( "+ThoughtDao.Properties.ScheduledDate.columnName+" IS NULL "
				+"OR "+ThoughtDao.Properties.ScheduledDate.columnName+"<? ) "
				+"AND ( "+thoughtSenderUid+" = ? "
				+"OR "+recipientUid+" = ? )";
		// The arguments bind in placeholder order: "1" for the hidden flag, the StatusHidden
		// ordinal, the current time in milliseconds, then the user ID twice. The LEFT JOIN gives
		// one row per recipient, so COUNT DISTINCT counts a thought with three recipients once.
		Cursor cursor = dao.getDatabase().rawQuery(sql,
				new String[]{
					"1", 
					ContentEntryStatus.StatusHidden.ordinal()+"",
					new Date().getTime()+"",
					user.getUserID().toString(),
					user.getUserID().toString()
					});
		// A COUNT query always returns one row, so moveToFirst succeeds and a thought-less
		// database gives 0.
		cursor.moveToFirst();
		int ret = cursor.getInt(0);
		if(log.debugEnabled)log.debug("getThoughtCount: time for getThoughtCount retrieval: "+(System.currentTimeMillis()-currentTime));
		cursor.close();
		return ret;		
	}

	/**
	 * Builds the SQL for findThoughts: visible, due thoughts that the signed-in user sent or that
	 * a friend with an uncancelled friendship sent, in unread or read state. In search mode it
	 * also requires a match on text, sender name, or a non-hidden comment. The first placeholder
	 * is the current time; search mode adds eight LIKE placeholders after it.
	 */
	protected StringBuilder buildThoughtQuery(boolean searchMode) {
		String stateInCond = " IN ("+ContentEntryStatus.StatusUnread.ordinal()+","+ContentEntryStatus.StatusRead.ordinal()+")";
		final StringBuilder qryString = new StringBuilder();
		qryString.append("SELECT ");
		qryString.append("T.*");
		// cstate is the lowest state among the thought's joined comments, hidden or not. MIN over
		// the NULLs of a comment-less thought gives NULL, which IFNULL turns into 1.
		qryString.append(", IFNULL(MIN(COMMENT."+CommentDao.Properties.State.columnName+"),1) AS cstate");
		qryString.append(" FROM THOUGHT T");
		qryString.append(" LEFT JOIN COMMENT ON "+thoughtUidColumn+" = COMMENT."+CommentDao.Properties.ThoughtUid.columnName+" ");
		qryString.append(" WHERE "+hiddenColumn+"="+0);
		qryString.append(" AND ("+scheduledDateColumn+" IS NULL");
		// Due means scheduled at or before now (<=), while getUnreadCount uses a strict <.
		qryString.append(" OR "+scheduledDateColumn+"<= ?)");
		qryString.append(" AND (");
		// The signed-in user's ID is written into the SQL text rather than bound.
		qryString.append(senderUidColumn+" = "+ToyUser.getI().getUserID());
		qryString.append(" OR "+senderUidColumn+" IN (SELECT "+friendUidColumn+" FROM FRIENDSHIP F WHERE "+friendCancelledColumn+" = 0)");
		qryString.append(" )");
		qryString.append(" AND "+stateColumn+stateInCond);							
		
		if(searchMode) {
			// Matches users by first or last name, or by the nickname on their friendship row. It
			// is inserted twice, once for thought senders and once for comment senders.
			String thoughtSenderSubQuery =
					"( SELECT DISTINCT "+userIdColumn+" FROM USER u WHERE "
					+userFirstNameColumn+" LIKE ? OR "
					+userLastNameColumn+" LIKE ? OR "
					+userIdColumn+" IN "+"(SELECT "+friendUidColumn+" FROM FRIENDSHIP F WHERE "
					+friendNicknameColumn+" LIKE ?)"
					+")";
			qryString.append(" AND ( ");
			qryString.append(textColumn+" LIKE ? ");
			qryString.append(" OR "+senderUidColumn+" IN "+thoughtSenderSubQuery);
			qryString.append(" OR "+thoughtUidColumn+" IN (");
			qryString.append("SELECT DISTINCT "+commentThoughtUidColumn+" FROM COMMENT c WHERE ");
			qryString.append(" C."+CommentDao.Properties.Hidden.columnName+" = 0");
			qryString.append(" AND ("+commentTextColumn+" LIKE ? ");
			qryString.append(" OR "+commentSenderUidColumn+" IN "+thoughtSenderSubQuery+" ) ");
			qryString.append(")");
			qryString.append(")");
		}
		// Grouping by thought uid collapses the one-row-per-comment join back to one row per
		// thought, which MIN needs to compute cstate.
		qryString.append(" GROUP BY "+this.thoughtUidColumn);
		// Sorted first by thought state and then by cstate, both ascending by ordinal, and finally
		// by most recent change within equal states.
		qryString.append(" ORDER BY "+stateColumn+" ASC, cstate ASC, "+this.lastChangedColumn +" DESC");
		return qryString;
	}
	/**
	 * Returns the thoughts from buildThoughtQuery. A non-blank filter turns on search mode and is
	 * matched anywhere in the searched text.
	 */
	@Override
	public List<Thought> findThoughts(String filter) {
		boolean searchMode = false; 
		if(filter == null) {filter = "";};
		// trim is used only for the blank test, so the wrapped filter keeps its spaces. For
		// example, " ann" becomes "% ann%", while "  " or null means no search.
		if(!filter.trim().equals("")) {
			filter = "%"+filter+"%";
			searchMode = true;
		}
		
		DaoSession session = DaoManager.getInstance().getDaoSession();
		ThoughtDao dao = session.getThoughtDao();
		long currentTime = System.currentTimeMillis();
		StringBuilder qryString = buildThoughtQuery(searchMode);		
		String sql = qryString.toString();
		if(log.debugEnabled)log.debug("thoughtsUnreadFirst: querystring : "+sql);
		ArrayList<String> params = new ArrayList<String>();
		// Binds the scheduled-date placeholder, which comes first in the SQL.
		params.add(new Date().getTime()+"");
		// one value for each LIKE placeholder of the search query
		if(searchMode) {
			// Eight values: one for thought text, three in the sender subquery, one for comment
			// text and three in the comment-sender subquery. All use the same filter, so their
			// order does not matter.
			params.add(filter);
			params.add(filter);
			params.add(filter);
			params.add(filter);
			params.add(filter);
			params.add(filter);
			params.add(filter);
			params.add(filter);
		}
		String[] sqlParams = params.toArray(new String[params.size()]);		
		Cursor cursor = dao.getDatabase().rawQuery(sql, sqlParams);
		// The cursor is handed to the CloseableList and is not closed in this method.
		CloseableList<Thought> ret = new CloseableList<Thought>(new EntityCursorReader<Thought>(dao),cursor,true);
		if(log.debugEnabled)log.debug("thoughtsUnreadFirst: duration: "+(System.currentTimeMillis()-currentTime));

		return ret;
	}
}
