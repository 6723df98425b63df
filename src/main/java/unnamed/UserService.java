/*
 * Handles user-account operations: login with a salted SHA-1 password hash, account deletion over
 * the server API, user lookup from the local database or the friends manager, and conversion
 * between users and Parcelables. Deleting users runs a cascade inside one database transaction
 * that removes their sent thoughts, recipient rows, comments, friendship and diary-recipient rows
 * before the user row itself. The list conversions go through SyncManager for each element, while
 * the single conversions here build or resolve UserParcelable directly.
 */
package unnamed;

import android.os.Parcelable;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.bl.FriendsManager;
import de.velmevel.toy.bl.req.AuthedJSONObject;
import de.velmevel.toy.bl.req.EmptyResult;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.DiaryRecipient;
import de.velmevel.toy.domain.DiaryRecipientDao;
import de.velmevel.toy.domain.Friendship;
import de.velmevel.toy.domain.IUser;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ThoughtDao;
import de.velmevel.toy.domain.ThoughtRecipient;
import de.velmevel.toy.domain.ThoughtRecipientDao;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.domain.UserDao;
import de.velmevel.toy.domain.UserParcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

public class UserService extends UserParcelConverter {

    /**
     * Appended to every input of hashPassword before encoding and hashing, so the login password
     * and formatUserName depend on it.
     */
    private final String secretKey = "YOUR_PASSWORD_SALT";

    /**
     * Despite its name, posts email and hashed password to the login endpoint; registrationId goes
     * into the task's constructor, not the request body.
     */
    @Override
    public synchronized void registerUser(final String email,
                                          final String password,
                                          final String registrationId,
                                          final RequestListener2<ToyUser> requestListener) {

        DbSpiceTask<ToyUser> loginRequest =
                new DbSpiceTask<ToyUser>(
                        new TypeReference<ToyUser>() {
                        },
                        "toy/33/user/login", registrationId, true, new PortalRequest());

        try {

            // The password is never sent as typed, only as the 40-character hex digest from
            // hashPassword.
            loginRequest.execute(requestListener, PortalRequest.<NameValuePair>toJsonEntity(
                    new BasicNameValuePair("email", email),
                    new BasicNameValuePair("password",
                            hashPassword(password))));

        } catch (final Exception ex) {
            if (logger.debugEnabled) {
                logger.debugException("login: Could not create JSONObject StringEntity", ex);
            }
            // Failures while building or starting the request are reported as an error with a null
            // result; a null listener means they are only logged.
            if (requestListener != null) {
                requestListener.error(loginRequest, ex.getMessage(), null);
            }
        }

    }

    /**
     * Appends the salt, URL-encodes the whole string in UTF-8, takes its SHA-1 digest and returns
     * it as lowercase hex.
     */
    public String hashPassword(String password) {

        String result;

        try {
            // Encoding changes the hashed bytes, e.g. a space in the password becomes + before
            // hashing.
            result = URLEncoder.encode(password + secretKey, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            result = password + secretKey;
        }

        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, but after URL-encoding the string holds
            // only ASCII characters.
            final byte[] byteToBeHashed = result.getBytes();
            digest.update(byteToBeHashed, 0, byteToBeHashed.length);
            final byte[] resultBytes = digest.digest();

            String h = "";
            // Each of the 20 digest bytes becomes two hex digits, giving 40 characters; a byte of
            // 10 gives 0a and a byte of -1 gives ff.
            for (int i = 0; i < resultBytes.length; i++) {
                h += String.format("%02x", resultBytes[i]);
            }
            result = h;

        } catch (final NoSuchAlgorithmException e) {
            // If SHA-1 is unavailable, the URL-encoded salted text is returned unhashed.
            logger.fatalException("generateSHA1HashFromString: Could not hash", logger.debugEnabled ? e
                    : null);
        }

        return result;
    }

    /**
     * Without refresh, a locally stored user with a first name is reported at once; otherwise the
     * friends manager fetches the profile.
     */
    @Override
    public void loadUser(boolean refresh, Long userId, String profileDiaryID, RequestListener2<User> requestListener) {

        User user = null;

        if (!refresh) {
            user = DaoManager.getI().getDaoSession().getUserDao().load(userId);
            if (user != null && user.getFirstName() != null) {
                NetworkingResult<User> result = new NetworkingResult<User>("toy/33/user/getProfile");
                result.result = user;
                // Called synchronously with a null descriptor, so requestListener must not be null
                // on this path.
                requestListener.success(null, result);
                return;
            }
        }

        FriendsManager.getI().fetchProfileForProfileUid(refresh, userId, profileDiaryID, requestListener);
    }

    @Override
    public Parcelable toParcelable(IUser user) {
        return new UserParcelable(user);
    }

    @Override
    public Parcelable findParcelable(Long userId) {
        return new UserParcelable(userId);
    }

	/**
	 * A null parcel yields null; otherwise the user is resolved from the local database and a
	 * missing match throws IllegalArgumentException.
	 */
	@Override
	public IUser fromParcelable(Parcelable parceable) {
		
		User user = null;	
		
		if (parceable != null) {

			// Any other Parcelable type fails here with ClassCastException.
			UserParcelable userParcel = (UserParcelable)parceable;

			// Source id and source together take precedence over the plain user id.
			if (userParcel.getUserSourceId() != null
					&& userParcel.getUserSource() != null) {
				
				List<User> users = DaoManager
						.getI()
						.getDaoSession()
						.getUserDao()
						.queryBuilder()
						.where(UserDao.Properties.UserSourceId
								.eq(userParcel.getUserSourceId()),
								UserDao.Properties.UserSource.eq(userParcel
										.getUserSource())).build().list();

				// Several matches are possible; the first one returned by the query is used.
				if (users.size() > 0) {
					user = users.get(0);
				} else {
					throw new IllegalArgumentException("no user with userSourceID : " + userParcel.getUserSourceId());
				}
			} else {
				if (userParcel.getUserId() != null) {
					user = DaoManager.getI().getDaoSession().getUserDao()
							.load(userParcel.getUserId());
					if (user == null) {
						throw new IllegalArgumentException("no user with userID: " + userParcel.getUserId());
					}
				} else {
					throw new IllegalArgumentException("User could not be found for data in UserParcelable!");
				}
			}
		}
		
		return user;
	}


    /**
     * Keeps the input order; a null list is logged as fatal and yields null rather than an empty
     * array.
     */
    @Override
    public Parcelable[] toParcelables(final List<IUser> users) {
        Parcelable[] result = null;
        if (users != null) {
            result = new Parcelable[users.size()];
            int idx = 0;
            for (final IUser user : users) {
                // Goes through SyncManager rather than this class's toParcelable, so each element
                // takes the conversion SyncManager provides.
                result[idx] = SyncManager.getInstance().toParcelable(user);
                idx++;
            }
        } else {
            logger.fatal("user list is null!");
        }
        return result;
    }

    /**
     * Mirror of toParcelables: null input is logged and yields null, and a parcel that can't be
     * resolved throws out of the loop.
     */
    @Override
	public  List<IUser> fromParcelables(Parcelable[] users) {
		List<IUser> result = null;
		if (users != null) {
			result = new ArrayList<IUser>();
			for (int idx = 0; idx < users.length; idx++) {
				result.add(SyncManager.getInstance().fromParcelable(
						(Parcelable) users[idx]));
			}
		} else {
			logger.fatal("user parcel array is null!");
		}
		return result;
	}


	/**
	 * Sends an authenticated empty JSON body to the logout endpoint and unregisters the device
	 * once the server reports success.
	 */
	@Override
	public void deleteAccount(final String deviceInfo,
			RequestListener2<EmptyResult> requestListener) {

		final SpiceJsonTask<EmptyResult> task = new SpiceJsonTask<EmptyResult>(
				new TypeReference<EmptyResult>() {
				}, "toy/33/user/logout", deviceInfo, true, new PortalRequest());

		try {
			// With no caller listener, an error-handling listener overriding the one-argument
			// success is used; with one, a delegating wrapper unregisters first and then forwards
			// the result to it.
			requestListener =
					requestListener == null ? new ErrorHandlingListener<EmptyResult>() {

						@Override
						public boolean success(NetworkingResult<EmptyResult> result) {
							
							ToyApplication.getI().unregisterDevice(null,"");
							
							return super.success(result);
						}
						
					}
					:
					new DelegatingListener<EmptyResult>(requestListener) {

						@Override
						public boolean success(
								RequestDescriptor<EmptyResult> requestDescriptor,
								NetworkingResult<EmptyResult> result) {
							
							ToyApplication.getI().unregisterDevice(null,""); 

							return super.success(requestDescriptor, result);		
						}
						
					};
			// The body is an AuthedJSONObject serialized as UTF-8 text.
			task.execute(
					requestListener,
					new StringEntity(new AuthedJSONObject().toString(),
							"UTF-8"));

		} catch (final Exception ex) {

			logger.fatalException("logout: ex: " + ex.getMessage(),
					logger.debugEnabled ? ex : null);

			// By now requestListener usually holds the wrapper from the assignment above, so the
			// error reaches the wrapper rather than the original argument.
			if (requestListener != null) {
				requestListener.error(task, ex.getMessage(), null);
			}
		}
	}
		

	/**
	 * Returns the salted 40-character hex hash, not a readable name.
	 */
	@Override
	public String formatUserName(String inputName) {
		return hashPassword(inputName);
	}

	/**
	 * For each id that exists locally, deletes in order: thoughts the user sent with their
	 * recipients and comments, the user's recipient rows on other thoughts, the friendship,
	 * diary-recipient rows and finally the user. Ids with no local user are skipped, and a null or
	 * empty list does nothing.
	 */
	public void deleteDeletedUserIds(List<Long> userIds) {

        if (userIds != null && userIds.size() != 0) {

            UserDao userDao = DaoManager.getI().getDaoSession().getUserDao();

            ThoughtDao thoughtDao = DaoManager.getI().getDaoSession().getThoughtDao();

            ThoughtRecipientDao thoughtRecipientDao = DaoManager.getI().getDaoSession().getThoughtRecipientDao();

            for (Long userId : userIds) {

                User user = userDao.load(userId);
                if (user != null) {

                    // remove all thoughts from the deleted user
                    List<Thought> thoughts1 = thoughtDao.queryBuilder()
                            .where(ThoughtDao.Properties.SenderUid.eq(userId)).list();

                    // Each sent thought loses its recipient rows and comments before the thought
                    // row itself is deleted.
                    for (Thought thought : thoughts1) {

                        List<ThoughtRecipient> thoughtRecipients = thought.getRecipients();
                        for (ThoughtRecipient thoughtRecipient : thoughtRecipients) {

                            if (logger.debugEnabled) {
                                logger.debug("deleteDeletedUserIds: delete thoughtRecipient(SenderUid) with id: " + thoughtRecipient.getId());
                            }

                            thoughtRecipient.delete();
                        }

                        List<Comment> comments = thought.getComments();
                        for (Comment comment : comments) {

                            if (logger.debugEnabled) {
                                logger.debug("deleteDeletedUserIds: delete comment(SenderUid) with id: " + comment.getCommentUid());
                            }

                            comment.delete();
                        }                        if (logger.debugEnabled) {
                            logger.debug("deleteDeletedUserIds: delete thought(SenderUid) with id: " + thought.getThoughtUid());
                        }

                        thought.delete();
                    }

                    // remove user only from thought-recipients

                    List<ThoughtRecipient> thoughtRecipients = thoughtRecipientDao.queryBuilder()
                            .where(ThoughtRecipientDao.Properties.RecipientUid.eq(userId)).list();
                    // Handles thoughts this user received: only the recipient row goes, unless it
                    // was the last one.
                    for (ThoughtRecipient thoughtRecipient : thoughtRecipients) {
                        // Removing the row from the thought's recipient list first lets the size
                        // check below count only the recipients that remain.
                        List<ThoughtRecipient> thoughtRecipients_ = thoughtRecipient.getThought().getRecipients();
                        thoughtRecipients_.remove(thoughtRecipient);

                        if (logger.debugEnabled) {
                            logger.debug("deleteDeletedUserIds: delete thoughtRecipient(Recipient) with id: " + thoughtRecipient.getId());
                        }

                        thoughtRecipient.delete();

                        // A thought with recipients A and the deleted user keeps one recipient and
                        // survives; one whose only recipient was the deleted user drops to zero
                        // and is deleted along with its comments.
                        if (thoughtRecipients_.size() < 1) {

                            List<Comment> comments = thoughtRecipient.getThought().getComments();
                            for (Comment comment : comments) {

                                if (logger.debugEnabled) {
                                    logger.debug("deleteDeletedUserIds: delete comment(Recipient) with id: " + comment.getCommentUid());
                                }

                                comment.delete();
                            }

                            if (logger.debugEnabled) {
                                logger.debug("deleteDeletedUserIds: delete thought(Recipient) with id: " + thoughtRecipient.getThought().getThoughtUid());
                            }

                            thoughtRecipient.getThought().delete();
                        }
                    }

                    // The friendship is read from the user before the user row is deleted.
                    Friendship f = user.getFriendship();
                    if (f != null) {
                        if (logger.debugEnabled) {
                            logger.debug("deleteDeletedUserIds: delete friendship with id: " + f.getFriendshipUID());
                        }
                        f.delete();
                    }

                    List<DiaryRecipient> diaryRecipients = DaoManager.getI().getDaoSession().getDiaryRecipientDao().queryBuilder()
                            .where(DiaryRecipientDao.Properties.RecipientUid.eq(userId)).list();

                    for (DiaryRecipient diaryRecipient : diaryRecipients) {

                        if (logger.debugEnabled) {
                            logger.debug("deleteDeletedUserIds: delete diaryRecipient with id: " + diaryRecipient.getId());
                        }

                        diaryRecipient.delete();
                    }

                    if (logger.debugEnabled) {
                        logger.debug("deleteDeletedUserIds: delete user with id: " + userId);
                    }
                    // The user row goes last, after every row above that refers to its id.
                    user.delete();
                }


            }
        }

	}

    /**
     * A null or empty list never opens a transaction.
     */
    @Override
    public void deleteUsers(List<Long> userIds) {

        if (userIds != null && userIds.size() != 0) {
            // runInTx runs the whole cascade for all ids inside one database transaction.
            DaoManager.getI().getDaoSession().runInTx(new DeleteUsersHelper(userIds));
        }
    }

    /**
     * Adapts the id list to the Runnable that runInTx expects.
     */
    private class DeleteUsersHelper implements Runnable {

        private final List userIds;

        DeleteUsersHelper(List userIds) {
            this.userIds = userIds;
        }

        @Override
        public void run() {
            deleteDeletedUserIds(userIds);
        }
    }

}
