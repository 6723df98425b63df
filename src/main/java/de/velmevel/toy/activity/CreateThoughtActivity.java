/*
 * Screen for composing a thought for up to six selected users, with text, an image, or a YouTube
 * or iTunes attachment, and an optional scheduled send time. onCreate fills the users list from
 * the USER_PARCELABLE extra, binds six thumbnail slots and prefills content from a share intent.
 * The users list is shared state: onRecvRequest either opens the friend picker (request code 4) or
 * removes one user, onActivityResult replaces the whole list, and updateView redraws the slots
 * from it. onSendRequest builds a Thought and hands it to ThoughtService; the listener's success
 * ends in onSendRequestSuccess, which either confirms the schedule and returns to MainActivity or
 * opens the new thread. The date and time pickers edit a shared calendar, which is copied into
 * scheduledDate only when the dialog's positive button is pressed.
 */
package de.velmevel.toy.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.velmevel.toy.R;
import de.velmevel.toy.domain.ContentType;
import de.velmevel.toy.domain.IUser;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import unnamed.AlertOptions;
import unnamed.DbJsonTask;
import unnamed.DialogHelper;
import unnamed.ImageLoadResult;
import unnamed.ImageUploadTask;
import unnamed.NetworkingResult;
import unnamed.RequestDescriptor;
import unnamed.ServerMemoryException;
import unnamed.ThoughtListener;
import unnamed.Transformer;
import unnamed.BitmapUtils;
import unnamed.ContentInputActivity;
import unnamed.UserApi;
import unnamed.ImageProvider;
import unnamed.ThoughtService;
import unnamed.SyncManager;
import unnamed.ITunesTrackField;
import unnamed.YoutubeField;

/**
 * Acts as the click listener for the schedule dialog's buttons and as the change listener for its
 * date and time pickers.
 */
public class CreateThoughtActivity extends ContentInputActivity implements DialogInterface.OnClickListener,
		DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
	/**
	 * Order matters: the user at index i is drawn in slot i, and slot i's remove button carries i
	 * as its tag.
	 */
	protected List<IUser> users = new ArrayList<IUser>();
	protected ImageButton userButton0;
	protected ImageButton userButton1;
	protected ImageButton userButton2;
	protected ImageButton userButton3;
	protected ImageButton userButton4;
	protected ImageButton userButton5;

	protected LoadingImageViewContainer userImage0;
	protected LoadingImageViewContainer userImage1;
	protected LoadingImageViewContainer userImage2;
	protected LoadingImageViewContainer userImage3;
	protected LoadingImageViewContainer userImage4;
	protected LoadingImageViewContainer userImage5;

	protected LinearLayout contentLayout;
	protected LinearLayout userLimitLayout;

	protected ImageButton scheduleButton;

	/**
	 * -1 can never equal a list size, so the next updateView always redraws the user slots;
	 * onActivityResult resets it for the same reason.
	 */
	protected int lastUserCount = -1;
	/**
	 * Null means the thought is sent immediately; it is changed only through setScheduledDate and
	 * clearScheduledDate so the schedule button icon stays in step.
	 */
	protected Date scheduledDate = null;

	/**
	 * Working value for the pickers, starting at the time of onCreate; cancelling the dialog does
	 * not roll it back, so reopening shows the last picked values.
	 */
	protected Calendar calendar = null;
	protected boolean is24Hour = false;

	/**
	 * Kept in a field so each name button in the picker can dismiss the dialog before running its
	 * callback.
	 */
	protected AlertDialog userListDialog = null;

	@Override
	public void onEntityCreated(Object thought) {
		onSendRequestSuccess((Thought) thought);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate is still called before returning, because Android requires it on every
		// path; the view lookups below are skipped because the layout was not set.
		if (!setContentViewFinishOnError(R.layout.activity_create_thought)) {
			super.onCreate(savedInstanceState);
			return;
		}
		super.onCreate(savedInstanceState);

		initDateTime();

		UserApi userApi = SyncManager.getInstance();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A user passed by the caller becomes the first recipient; an extras bundle without
			// this key still reaches fromParcelable with null.
			IUser user = userApi.fromParcelable((Parcelable) extras.get("USER_PARCELABLE"));
			if (user != null) {
				users.add(user);
				// With no friendship there is no other profile to open, so that button is hidden.
				if (user.getFriendship() == null) {
					findViewById(R.id.createthought_button_otherprofile)
							.setVisibility(View.GONE);
				}
			}
		}

		scheduleButton = (ImageButton) findViewById(R.id.createthought_button_scheduledate);

		// Each slot layout holds children with the same ids, so image and button are looked up
		// inside their own slot instead of the whole activity.
		RelativeLayout userLayout0 = (RelativeLayout) findViewById(R.id.createthought_user0);
		userImage0 = (LoadingImageViewContainer) userLayout0
				.findViewById(R.id.user_thumbnail_image);
		userButton0 = (ImageButton) userLayout0
				.findViewById(R.id.user_thumbnail_button);
		RelativeLayout userLayout1 = (RelativeLayout) findViewById(R.id.createthought_user1);
		userImage1 = (LoadingImageViewContainer) userLayout1
				.findViewById(R.id.user_thumbnail_image);
		userButton1 = (ImageButton) userLayout1
				.findViewById(R.id.user_thumbnail_button);
		RelativeLayout userLayout2 = (RelativeLayout) findViewById(R.id.createthought_user2);
		userImage2 = (LoadingImageViewContainer) userLayout2
				.findViewById(R.id.user_thumbnail_image);
		userButton2 = (ImageButton) userLayout2
				.findViewById(R.id.user_thumbnail_button);
		RelativeLayout userLayout3 = (RelativeLayout) findViewById(R.id.createthought_user3);
		userImage3 = (LoadingImageViewContainer) userLayout3
				.findViewById(R.id.user_thumbnail_image);
		userButton3 = (ImageButton) userLayout3
				.findViewById(R.id.user_thumbnail_button);
		RelativeLayout userLayout4 = (RelativeLayout) findViewById(R.id.createthought_user4);
		userImage4 = (LoadingImageViewContainer) userLayout4
				.findViewById(R.id.user_thumbnail_image);
		userButton4 = (ImageButton) userLayout4
				.findViewById(R.id.user_thumbnail_button);
		RelativeLayout userLayout5 = (RelativeLayout) findViewById(R.id.createthought_user5);
		userImage5 = (LoadingImageViewContainer) userLayout5
				.findViewById(R.id.user_thumbnail_image);
		userButton5 = (ImageButton) userLayout5
				.findViewById(R.id.user_thumbnail_button);

		contentLayout = (LinearLayout) findViewById(R.id.createthought_content);
		userLimitLayout = (LinearLayout) findViewById(R.id.createthought_users);

		// The type is checked for null first because startsWith is called on it in the image
		// branch.
		if (Intent.ACTION_SEND.equals(getIntent().getAction())
				&& getIntent().getType() != null) {
			if ("text/plain".equals(getIntent().getType())) {
				handleSendText(getIntent()); // Handle text being sent
			} else if (getIntent().getType().startsWith("image/")) {
				handleSendImage(getIntent()); // Handle single image being sent
			}
		}
	}

	protected void handleSendText(final Intent intent) {
		// A text share without EXTRA_TEXT leaves the editor unchanged.
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (sharedText != null) {
			textEdit.setText(sharedText);
			textEdit.requestFocus();
		}
	}

	protected void handleSendImage(final Intent intent) {
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			try {
				// On success the content type switches to Image, so updateView and onSendRequest
				// treat the bitmap as the attachment; a null result is only logged and the type
				// stays as it was.
				image = BitmapUtils.loadBitmap(getContentResolver(), imageUri);
				if (image == null) {
					log.fatal("handleSendImage: Image could not be retrieved from uri : "
							+ imageUri);
				} else {
					contentType = ContentType.Image;
					imageContainer.setImageBitmap(image);
				}
			} catch (ServerMemoryException e) {
				log.fatalException("handleSendImage: Image could not be retrieved from uri : "
						+ imageUri, log.debugOn ? e : null);
				BitmapUtils.showErrorToast(this);
			}

		}
	}

	private void initDateTime() {
		calendar = Calendar.getInstance();
		is24Hour = DateFormat.is24HourFormat(this);
	}

	@Override
	public void onSendRequest(final View view) {
		if (log.debugOn)
			log.debug("onSendRequest: " + "enter");
		boolean tvThoughtAsurlyoutuberut;
		boolean tvThoughtText;
		boolean itunesurlTvΤhoughtAsComment;
		try {
			// toString never returns null here, so only the length test decides whether any text
			// was typed.
			String thoughtText = textEdit.getText().toString();
			tvThoughtText = thoughtText != null && thoughtText.length() > 0;

			tvThoughtAsurlyoutuberut = contentType == ContentType.YouTube;
			itunesurlTvΤhoughtAsComment = contentType == ContentType.ItunesMusik;

			Thought thought = new Thought();

			thought.setSenderUid(ToyUser.getI().getUserID());

			thought.setAttachmentType(contentType.getValue());
			// Concatenation with an empty string turns the random UUID into its string form,
			// giving each attachment a new id.
			thought.setAttachmentUuid("" + UUID.randomUUID());
			// For YouTube and iTunes the sent text becomes the link read from the attachment JSON,
			// not the typed text. If that read fails, YouTube silently keeps the typed text, while
			// iTunes logs and also keeps it.
			if (contentType == ContentType.YouTube) {
				thought.setMetaJson(youtubeJson);
				try {
					thoughtText = YoutubeField.getString(youtubeJson,
							YoutubeField.VideoUrl);
				} catch (Exception ex) {
				}
			} else if (contentType == ContentType.ItunesMusik) {
				thought.setMetaJson(musikJson);
				try {
					thoughtText = ITunesTrackField.trackViewUrl
							.readValue(musikJson);
				} catch (Exception ex) {
					log.fatal(getResources().getString(R.string.musikerror));
				}
				if(log.debugOn)
					log.debug(" Itunes though being send :" + thoughtText
						+ " json : " + musikJson);
			}
			// The recipients are copied into an array at send time, so later edits to users don't
			// change this request.
			IUser[] them = new IUser[this.users.size()];
			for (int i = 0; i < them.length; i++)
				them[i] = this.users.get(i);

			thought.setText(thoughtText);
			if(scheduledDate != null)
				thought.setScheduledDate(scheduledDate);

			// The flag is true only for a YouTube or iTunes attachment that also has typed text.
			// Example: YouTube with "hi" gives true, YouTube with an empty box gives false, and
			// plain text always gives false. The final copy lets the anonymous listener capture
			// it.
			tvThoughtAsurlyoutuberut = (tvThoughtAsurlyoutuberut || itunesurlTvΤhoughtAsComment)
					&& tvThoughtText;
			final boolean tvThoughtAsurlyoutuber = tvThoughtAsurlyoutuberut;

			final String message = getString(R.string.generic_sendfailed_try_with_station);

			// The ImageUploadTask callbacks below only change the progress message shown on the
			// task; the request callbacks decide what happens to the screen.
			ThoughtService.getInstance().sendThought(thought, image, them,
					message, new ThoughtListener() {

						@Override
						public void onLoadCancelled(ImageUploadTask task,
								ImageLoadResult imageResult) {
							task.setMessage(getString(R.string.userthought_upload_uploading_image));
						}

						@Override
						public void onDownloadFinished(ImageUploadTask task,
								ImageLoadResult imageResult) {
							task.setMessage(getString(R.string.userthought_upload_saving));
						}

						@Override
						public void onDecodeStarted(ImageUploadTask task,
								ImageLoadResult imageResult) {
							task.setMessage(getString(R.string.userthought_upload_processing));
						}

						@Override
						public void onDecodeFinished(ImageUploadTask task,
								ImageLoadResult imageResult) {
							task.setMessage(getString(R.string.userthought_upload_sending));
						}

						@Override
						public void onLoadFailed(ImageUploadTask task,
								ImageLoadResult imageResult) {
							task.setMessage(getString(R.string.userthought_upload_syncing));
						}

						@Override
						public boolean started(
								RequestDescriptor<Thought> descriptor) {
							// Only a DbJsonTask gets a starting message and a true result; any
							// other descriptor returns false.
							if (descriptor instanceof DbJsonTask) {
								((DbJsonTask) descriptor)
										.setMessage(getString(R.string.userthought_upload_starting));
								return true;
							}
							return false;
						}

						@Override
						public boolean success(
								RequestDescriptor<Thought> descriptor,
								NetworkingResult<Thought> networkingResult) {
							if (log.debugOn)
								log.debug("success: enter tvThoughtTextAsComment: "
										+ tvThoughtAsurlyoutuber
										+ " task: "
										+ descriptor);
							// Both branches end in onSendRequestSuccess in this class, because the
							// onEntityCreated override forwards there.
							if (tvThoughtAsurlyoutuber)
								onEntityCreated(networkingResult.result);
							else
								onSendRequestSuccess(networkingResult.result);
							return true;
						}

						@Override
						public boolean error(
								RequestDescriptor<Thought> descriptor,
								String msg,
								NetworkingResult<Thought> networkingResult) {
							if (log.debugOn)
								log.debug("error: enter message: " + msg
										+ " task: " + descriptor);
							// The listener's inherited handling runs first; only if it returns
							// false is the failure shown, preferring the result's error over its
							// exception. The method always reports the error as handled.
							if (!super.error(descriptor, msg, networkingResult))
								onSendResult(
										false,
										networkingResult.error == null ? networkingResult.exception
												: networkingResult.error);
							return true;
						}

						@Override
						public void onStart(ImageUploadTask task) {
							task.setMessage(getString(R.string.userthought_uploading));
						}

						@Override
						public void onComplete(ImageUploadTask task,
								ImageLoadResult imageResult) {
							if (log.debugOn)
								log.debug("success: enter task: " + task);
						}

						@Override
						public void onDownloadStarted(ImageUploadTask task,
								ImageLoadResult imageResult) {
							if (log.debugOn)
								log.debug("error: enter task: " + task);
							// Passes the image result's exception to onSendResult.
							onSendResult(true, imageResult.exception);
						}

						@Override
						public void onDownloadProgress(ImageUploadTask task,
								ImageLoadResult imageResult) {
						}
					});
		} catch (Exception ex) {
			// Any exception while building or submitting the thought goes to the same failure
			// dialog as a networking error.
			onSendResult(false, ex);
		}
	}

	protected void onSendRequestSuccess(Thought networkingResult) {
		
		// The schedule is read from the thought returned by the server, not from the local
		// scheduledDate field.
		Date date = networkingResult.getScheduledDate();
		if(date != null) {
		
			// The keyboard is hidden before the dialog appears so it doesn't stay over the
			// confirmation.
			InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    mgr.hideSoftInputFromWindow(this.textEdit.getWindowToken(), 0);
		    
			// The date is formatted with the device locale's default date-time style.
			final String message = getResources().getString(R.string.createthought_scheduled, java.text.DateFormat.getDateTimeInstance().format(date));
		
			final Intent intent = new Intent(this, MainActivity.class);
			
			try { 
				// Closing the confirmation starts MainActivity and finishes this screen, so the
				// composer is not left on the back stack.
				DialogHelper.getInstance().showMessage(getString(R.string.dialog_confirm_success), message,
					new AlertOptions() {
	
						@Override
						public void onConfirm() {
							super.onConfirm();
							startActivity(intent);
							finish();
						}
	
						@Override
						public String getConfirmText() {
							return getResources().getString(R.string.generic_close);
						}
					});
			}
			catch(Exception ne) {
				// If the dialog can't be shown, a toast carries the same message and the same
				// navigation still happens, so the user always leaves the composer.
				log.fatalException("sendRequestSuccess: could not show showUserForegroundMessage: " + ne.getMessage(), log.debugOn ? ne : null);
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				startActivity(intent);
				finish();
			}
		}
		else {
			// Calls the base class version directly; calling onEntityCreated without super would
			// reach this class's override, which comes straight back here.
			super.onEntityCreated(networkingResult);
			openThoughtThread(networkingResult);
		}
	}

	@Override
	protected void onSendResult(final boolean error, final Object thoughtUid) {
		showSendFailedDialog(thoughtUid);
	}

	

	/**
	 * Builds a new schedule dialog on each tap, with both buttons handled by onClick in this
	 * activity and both pickers reporting changes into calendar.
	 */
	public void onSenddatescheduleRequest(View view) {
		if(log.debugOn)
			log.debug("onSenddatescheduleRequest: enter");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.generic_set, this);
        builder.setNegativeButton(R.string.generic_cancel, this);

        // Inflated with no parent, so its layout parameters come from the dialog once it is set as
        // the view.
        View dialogView = getLayoutInflater().inflate(R.layout.create_schedule_date_popup, null);
                
            TimePicker timePicker  = (TimePicker) dialogView.findViewById(R.id.time_picker);
            DatePicker datePicker  = (DatePicker) dialogView.findViewById(R.id.date_picker);
            
            timePicker.setOnTimeChangedListener(this);
            
            timePicker.setIs24HourView(is24Hour);
            // The time picker takes a 0 to 23 hour in either display mode.
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            
            // Calendar months start at 0, as DatePicker months do, so the value passes through
            // unchanged; this activity is registered as the date listener.
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            		 calendar.get(Calendar.DAY_OF_MONTH), this);
            
            builder.setView(dialogView);
            
            AlertDialog dialog = builder.create();
			dialog.show();
	        // Called after showing the dialog so the screen, including the send menu item, is
	        // brought up to date.
	        requestViewUpdate();
	    }
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	// The positive button stores a snapshot of calendar; the negative button clears any
    	// schedule. Back-cancelling the dialog calls neither, so the previous schedule stays.
    	if(which == AlertDialog.BUTTON_POSITIVE) {
            this.setScheduledDate(calendar.getTime());
            log.fatal("Calendar date" + calendar.getTime());
            }
            else {
            	this.clearScheduledDate();
        }
    }
	
	
	@Override
	public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
		// Writes go straight into the shared calendar; seconds and milliseconds keep whatever they
		// were at initDateTime.
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
	}

	@Override
	public void onDateChanged(DatePicker datePicker, int year, int month,
			int day) {
		// Month is 0-based, as from the DatePicker, so it is stored without change.
		calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
	}
	
	protected void clearScheduledDate() {
		this.scheduledDate = null;
		// The icon is the only visible sign of whether a schedule is set.
		scheduleButton.setImageResource(R.drawable.schedule_on);
	}
	
	protected void setScheduledDate(Date date) {
		this.scheduledDate = date;
		scheduleButton.setImageResource(R.drawable.schedule_off);
	}
	
	public void onRecvRequest(final View view) {
		if (log.debugOn)
			log.debug("onRecvRequest: " + "enter");
		// A null tag marks the add slot (set in updateView); otherwise the tag is the index of the
		// user to remove.
		if (view.getTag() == null) {
			Intent intent = new Intent(this, FriendsMenuActivity.class);
			// The current selection is passed to the picker, which returns the complete new list
			// instead of additions.
			Parcelable[] to = new Parcelable[this.users.size()];
			{
				int index = 0;
				for (IUser user : this.users)
					to[index++] = SyncManager.getInstance().toParcelable(user);
			}
			intent.putExtra("EXTRA_RETURN_RESULT_AFTER_CLICK_USER", true);
			intent.putExtra("USER_PARCELABLE_ARRAY", to);
			// Request code 4 is the one onActivityResult matches to read the picked users back.
			startActivityForResult(intent, 4);
		} else {
			int index = ((Integer) view.getTag()).intValue();
			// Removal by index shifts later users down one slot. Example: removing index 1 of
			// three users leaves two, so the count no longer matches lastUserCount and updateView
			// redraws every slot.
			this.users.remove(index);
			updateView();
		}
		return;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				Parcelable[] to = extras
						.getParcelableArray("USER_PARCELABLE_ARRAY");
				// The whole list is replaced; resetting lastUserCount forces a redraw even when
				// the new list has the same size but different users.
				this.users = SyncManager.getInstance().fromParcelables(to);
				lastUserCount = -1;
			}
			// Runs on cancel too, so the slots match users whatever the picker returned.
			updateView();
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void updateView() {
		super.updateView();

		// While the text box has focus, image and title previews are hidden for every attachment
		// type, except Text, where they are always hidden.
		boolean textFocused = textEdit.isFocused();
		if (contentType == ContentType.Text) {
			if (imageContainer.getVisibility() != View.GONE)
				imageContainer.setVisibility(View.GONE);
			if (titleView.getVisibility() != View.GONE)
				titleView.setVisibility(View.GONE);
		} else if (contentType == ContentType.Image) {
			if (textFocused && imageContainer.getVisibility() != View.GONE) {
				imageContainer.setVisibility(View.GONE);
			} else if (!textFocused && imageContainer.getVisibility() != View.VISIBLE) {
				imageContainer.setVisibility(View.VISIBLE);
			}
			if (titleView.getVisibility() != View.GONE)
				titleView.setVisibility(View.GONE);
		} else if (contentType == ContentType.YouTube) {
			if (textFocused) {
				if (imageContainer.getVisibility() != View.GONE)
					imageContainer.setVisibility(View.GONE);
				if (titleView.getVisibility() != View.GONE)
					titleView.setVisibility(View.GONE);
			} else {
				if (imageContainer.getVisibility() != View.VISIBLE)
					imageContainer.setVisibility(View.VISIBLE);
				if (titleView.getVisibility() != View.VISIBLE)
					titleView.setVisibility(View.VISIBLE);
			}
		} else if (contentType == ContentType.Musik || contentType == ContentType.ItunesMusik) {
			if (textFocused) {
				if (imageContainer.getVisibility() != View.GONE)
					imageContainer.setVisibility(View.GONE);
				if (titleView.getVisibility() != View.GONE)
					titleView.setVisibility(View.GONE);
			} else {
				if (imageContainer.getVisibility() != View.VISIBLE)
					imageContainer.setVisibility(View.VISIBLE);
				if (titleView.getVisibility() != View.VISIBLE)
					titleView.setVisibility(View.VISIBLE);
			}
		}

		int t = this.users.size();
		// Slots are rebuilt only when the count changes; a redraw for any other reason must reset
		// lastUserCount first.
		if (lastUserCount != t) {
			// The user-limit notice appears from three selected users upward.
			if (t >= 3) {
				if (userLimitLayout.getVisibility() != View.VISIBLE)
					userLimitLayout.setVisibility(View.VISIBLE);
			} else {
				if (userLimitLayout.getVisibility() != View.GONE)
					userLimitLayout.setVisibility(View.GONE);
			}

			for (int tab = 0; tab < 6; tab++) {
				LoadingImageViewContainer imageContainer;
				switch (tab) {
				case 0:
					imageContainer = userImage0;
					break;
				case 1:
					imageContainer = userImage1;
					break;
				case 2:
					imageContainer = userImage2;
					break;
				case 3:
					imageContainer = userImage3;
					break;
				case 4:
					imageContainer = userImage4;
					break;
				default:
					imageContainer = userImage5;
					break;
				}

				ImageButton button = getUserButton(tab);

				// Example with two users: slots 0 and 1 show remove buttons tagged 0 and 1, slot 2
				// shows the add button with a null tag, and slots 3 to 5 are hidden. With six
				// users no add button is shown.
				if (tab >= t) {
					if (tab == t) {
						button.setVisibility(View.VISIBLE);
						button.setImageResource(R.drawable.add_button);
					} else {
						button.setVisibility(View.GONE);
					}
					imageContainer.clearImage();
					button.setTag(null);
				} else {
					IUser user = this.users.get(tab);
					if (button.getVisibility() != View.VISIBLE)
						button.setVisibility(View.VISIBLE);
					button.setImageResource(R.drawable.remove_button);
					button.setTag(Integer.valueOf(tab));

					// The thumbnail loader fills the slot's image container for that user.
					ImageProvider.getInstance().createUserThumbnailLoader(
							user, imageContainer);
				}
			}
			lastUserCount = t;
		}
	}

	/**
	 * Returns null for any index outside 0 to 5; updateView only asks for those six.
	 */
	protected ImageButton getUserButton(int tab) {
		ImageButton button;
		switch (tab) {
		case 0:
			button = userButton0;
			break;
		case 1:
			button = userButton1;
			break;
		case 2:
			button = userButton2;
			break;
		case 3:
			button = userButton3;
			break;
		case 4:
			button = userButton4;
			break;
		case 5:
			button = userButton5;
			break;
		default:
			button = null;
			break;
		}
		return button;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.create_thought_menu, menu);
		// Kept so updateSendMenuItem can enable or disable it; the update request lets that happen
		// now that the item exists.
		sendMenuItem = menu.findItem(R.id.createthought_menu_send);
		requestViewUpdate();
		return true;
	}

	@Override
	public void updateSendMenuItem() {
		// The send item is disabled here whenever no users are selected. Every other case is
		// handled by the base class.
		if (sendMenuItem == null || this.users.size() != 0) {
			super.updateSendMenuItem();
		} else
			sendMenuItem.setEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.createthought_menu_send:
			// The view argument is not used by onSendRequest, so null is passed from the menu.
			onSendRequest(null);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void onProfileRequest(View view) {
		// With no users nothing happens, one user opens directly, and several users first open the
		// picker.
		if (this.users.size() != 0) {
			if (this.users.size() == 1)
				showProfile(this.users.get(0));
			else {
				showUserPicker(new Transformer<Void, IUser>() {
					@Override
					public Void apply(IUser user) {
						showProfile(user);
						return null;
					}
				});

			}
		}
	}

	public void showProfile(IUser user) {
		Intent intent = new Intent(this, UserActivity.class);
		intent.putExtra("USER_PARCELABLE", SyncManager.getInstance().toParcelable(user));
		startActivity(intent);
	}

	public void onTimeLineRequest(View view) {
		// Same choice as onProfileRequest: nothing, direct, or through the picker.
		if (this.users.size() != 0) {
			if (this.users.size() == 1)
				showTimeLine(this.users.get(0));
			else {
				showUserPicker(new Transformer<Void, IUser>() {
					@Override
					public Void apply(IUser user) {
						showTimeLine(user);
						return null;
					}
				});
			}
		}
	}

	/**
	 * Builds one name button per selected user, each followed by a divider bar; tapping a name
	 * dismisses the dialog and then passes that user to the callback.
	 */
	protected void showUserPicker(final Transformer<Void, IUser> callback) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout dialogView = (LinearLayout) inflater.inflate(
				R.layout.view_control_user_forloader, null, false);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		for (final IUser user : this.users) {
			Button button = (Button) inflater.inflate(
					R.layout.button_name_user, null,
					false);
			button.setText(User.getDisplayNameLong(user));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					userListDialog.dismiss();
					callback.apply(user);
				}
			});

			dialogView.addView(button);
			ImageView bar = (ImageView) inflater.inflate(
					R.layout.view_control_user_bar, null, false);
			dialogView.addView(bar);
		}

		TextView dialogTitle = (TextView) inflater.inflate(
				R.layout.view_control_caption_1, null);
		dialogTitle.setText(R.string.user_picker_title);

		dialogBuilder.setCustomTitle(dialogTitle);

		dialogBuilder.setNegativeButton(R.string.generic_dismiss, null);

		dialogBuilder.setView(dialogView);

		userListDialog = dialogBuilder.create();
		userListDialog.show();
	}

	public void showTimeLine(IUser user) {
		Intent intent = new Intent(this, TimeLineActivity.class);
		intent.putExtra("USER_PARCELABLE", SyncManager.getInstance().toParcelable(user));
		startActivity(intent);
	}
	
	/**
	 * Hides the keyboard, opens the thread screen for the new thought's uid and finishes this
	 * composer so going back doesn't return to it.
	 */
	private void openThoughtThread(Thought thought)
	{
		InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	    mgr.hideSoftInputFromWindow(this.textEdit.getWindowToken(), 0);
	    
        ThoughtThreadActivity_.intent(this).thoughtUid(thought.getThoughtUid()).start();
        finish();
	}

}
