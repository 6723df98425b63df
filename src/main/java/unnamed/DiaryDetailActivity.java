/*
 * Shows one Diary held in diaryProperty as a list built by DiaryProfileAdapter, and sends create,
 * change, share and delete requests for it to DiaryServiceBase. loadDiary picks the diary, and
 * updateView binds it: it replaces the ChangeTracker when the diary instance changes, hands the
 * diary to the adapter, then refreshes the title and menu. The tracker's value and the diary's
 * uid, hidden flag and owner decide which menu items are visible. A picked image waits in
 * imageProperty and is uploaded through ImageProvider, whose completion callback then sends the
 * create or change request.
 */
package unnamed;

import de.velmevel.toy.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.activity.DiaryCreateOrUpdateEntryActivity_;
import de.velmevel.toy.activity.FriendsMenuActivity;
import de.velmevel.toy.bl.req.GetRefresh;
import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.DiaryDao;
import de.velmevel.toy.domain.DiaryRecipient;
import de.velmevel.toy.domain.IUser;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.domain.UserDao;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * Shows a diary and is also capable of creating, changing, sharing and deleting it.
 */
public class DiaryDetailActivity extends NotificationActivity2 implements AppPropertyListener, ProfileModel {
    /** id of the diary to load */
	protected Long diaryId;
    
    /** The DAO used to load the diary */
    protected DiaryDao diaryDao;
    
    /** The adapter for contents */ 
    protected DiaryProfileAdapter adapter;

    

    protected ListView listView;

	/**
	 * Menu items may still be null when updateOptionsMenu runs, so each one is null-checked before
	 * its visibility is set.
	 */
	protected MenuItem menuItemShare;

	protected MenuItem menuItemDelete;

	protected MenuItem menuItemEdit;

	protected MenuItem menuItemCreate;

	protected MenuItem menuItemSave;

	/**
	 * Tracks selected properties of the current diary; null when no diary is bound or after
	 * releaseDiaryTracker. Its boolean value gates the create and edit menu items.
	 */
	ChangeTracker diaryTracker;
	
    /**
     * Holds the diary shown by this screen; updateView is the place that swaps it, so tracker and
     * adapter stay bound to the same instance.
     */
    protected Property<Diary> diaryProperty = new Property<Diary>("diary",
            null, getPropertyChangeSupport());
    
    /**
     * Holds a picked but not yet uploaded image; while it is non-null, onCreateDiaryRequest
     * uploads first instead of sending the create request.
     */
    final Callback<Bitmap> imageProperty = new Property<Bitmap>("image", null, getPropertyChangeSupport());

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	} 
	
	/**
	 * The event may be null, as updateView passes null. A missing or hidden diary gives an empty
	 * title; a diary whose title is null leaves the current title unchanged.
	 */
	public void onDiaryDaoUpdated(PropertyChangeEvent event) {
    	if(log.debugOn) log.debug("onDiaryDaoUpdated: event: " + (event == null ? "null" : 
			" pn: " + event.getPropertyName()
			+ " src: " + event.getSource().getClass().getSimpleName()
			+ " nv: " + event.getNewValue()
			+ " ov: " + event.getOldValue()
    	));
        String title = "";
        Diary diary_ = diaryProperty.getValue();
        if(diary_ != null && !diary_.getHidden()){
        	title = diary_.getTitle();
        } 

        if(title != null){
        	setTitle(title);
        } 
    }

    /**
     * Needs listView and adapter to be set. A diary already in diaryProperty is reused; otherwise
     * the one stored under diaryId is loaded, or a new Diary owned by the current user is created.
     */
    protected void loadDiary() {
		if(log.debugOn) log.debug("afterViews: enter");
		
    	listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

    	Diary diary_ = diaryProperty.getValue();
        if(diary_ == null){
        	if(diaryId != null){
	        	// Returns so updateView runs only once; if the DAO finds nothing, updateView
	        	// receives null and stops early.
	        	updateView(diaryDao.load(diaryId));
        		return;
        	} else {
	        	if(log.infoOn) log.info("afterViews: diary is null -> create new one");
	        	diaryProperty.setValue(new Diary());
	        	diaryProperty.getValue().setUser(ToyUser.getI());
        	}
        }
        updateView(diaryProperty.getValue()); 
	}

    /**
     * Compares by identity: a different instance, even with the same uid, drops the old tracker
     * before replacing the diary, so the new tracker watches the new object. A null diary returns
     * before the tracker and adapter are touched.
     */
    void updateView(Diary diary) {
		if(log.debugOn) log.debug("updateView: enter");
		if(diary != diaryProperty.getValue()){
			if(log.infoOn) log.info("updateView: _diary != diary");
			releaseDiaryTracker();
			diaryProperty.setValue(diary);
		}
    	if(diaryProperty.getValue() == null){
    		if(log.debugOn) log.debug("updateView: diary.getValue() == null");
    		return;
    	}
        {
        	// The tracker is built once per diary instance and kept when updateView is called
        	// again with the same diary.
        	if(diaryTracker == null){
        		diaryTracker = new ChangeTracker(diaryProperty.getValue().getProperties(
                		diaryProperty.getValue().getLastChangedProperty(),
                		diaryProperty.getValue().getHiddenProperty(),
                		diaryProperty.getValue().getRecipientsProperty(),
                		diaryProperty.getValue().getDiaryEntriesProperty(),
                		diaryProperty.getValue().getUserProperty(),
                		diaryProperty.getValue().getCommentsProperty()));
            	diaryTracker.addListener( this );
        	}
        }

		// The adapter is given the diary before it is attached, and setAdapter runs only the first
		// time, when the list has no adapter yet.
		adapter.setDiary(diaryProperty.getValue(), this);

  		if(listView.getAdapter() == null) {
	    	listView.setAdapter(adapter);
  		}
    	
        // Refreshes the title and then the menu items, since both depend on the diary just bound.
        onDiaryDaoUpdated(null);
    	updateOptionsMenu();
    }

	/**
	 * Stops and unbinds the tracker before dropping it so it no longer calls back into this
	 * activity; a second call does nothing because of the null check.
	 */
	protected void releaseDiaryTracker() {
		if(diaryTracker != null){
			diaryTracker.stopTracking();
			diaryTracker.unbindAll();
			diaryTracker = null;
		}
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	releaseDiaryTracker();
    }

    @Override
    public void finish() {
    	// Calls revert on the tracker, if one exists, each time the activity finishes, including
    	// when onDiaryHiddenChanged finishes it.
    	if(diaryTracker != null){
    		diaryTracker.revert();
    	}
    	super.finish();
    	// Uses the mirror of the slide-in animation from onCreate.
    	overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Request code of startActivityForResult to get result from a FriendsMenu list.
     */
    private static final int ACTIVITY_REQUEST_FRIENDS_SELECTION = 4;

    /** {@inheritDoc}
     */
    @Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(log.debugOn) log.debug("onActivityResult: enter");
		// Request code 4 is the friends selection started by onShareDiaryRequest; every other code
		// is handed to ContentPicker as an image capture result.
		if(requestCode == ACTIVITY_REQUEST_FRIENDS_SELECTION){
    		// A cancelled selection is ignored and the diary is not shared.
    		if(resultCode == RESULT_OK) {
                Parcelable[] userParcelArray = data.getExtras().getParcelableArray("USER_PARCELABLE_ARRAY"); 
    			List<IUser> selectedUsers = SyncManager.getInstance().fromParcelables(userParcelArray);
    			JSONArray users = new JSONArray();
    			// The recipients array mixes types: users flagged as not Toy users go in as JSON
    			// objects, the rest only as their user IDs.
    			for(IUser selectedUser : selectedUsers){
    				try {
    					if(selectedUser.getNotAToyUser()){
        					users.put(selectedUser.toJson(new JSONObject()));
    					} else {
    						users.put(selectedUser.getUserID());
    					}
					} catch (JSONException ex) {
						// A single user that fails to serialize aborts the whole share request.
						log.fatalException("onActivityResult: error create recipients JSONArray. e: " + ex.getMessage(), log.debugOn ? ex : null);
						return;
					}
    			}
				DiaryServiceBase.getInstance().shareDiary(
						(ListRequest) ListRequest.create(
								diaryProperty.getValue().getDiaryUid(),
								users).setSortAscending(true).setIncludeDeleted(true), new RequestCallback<ReqResult<Diary>>() {              
					@Override
					public boolean success(NetworkingResult<ReqResult<Diary>> response) {
						UserDao userDao = DaoManager.getInstance().getDaoSession().getUserDao();
						// Checks each returned recipient uid against the local user table; the
						// first one that is missing or has no friendship starts a server refresh,
						// returns false without calling super.success, and leaves the later uids
						// unchecked.
						for(long userUid : response.result.getResult().getRecipientUids()){
						    QueryBuilder<User> qb = userDao.queryBuilder().where(UserDao.Properties.UserID.eq(userUid)).limit(1);
							// unknown recipients or ones without friendship need a refresh from the server
							if((qb.count() == 0) || (qb.build().list().get(0).getFriendship() == null)){
								ServerRefreshManager.getInstance().requestRefresh(true, new RequestCallback<GetRefresh>(){
					    			
									@Override
									public boolean success(RequestDescriptor<GetRefresh> requestInfo, NetworkingResult<GetRefresh> response) {
										boolean ret = super.success(requestInfo, response);
										// Redraws the recipient rows once the refresh has
										// succeeded.
										adapter.notifyDataSetChanged();
										return ret;
									}
								});
								return false;
							}
						}
						return super.success(response);				
					}
				});
    		}			
    	} else {
			// Asks ContentPicker for a result limited to 640 by 640 with the flag set to true.
			PickResult pickResult = ContentPicker.getInstance().handleImageCapture(
					this, requestCode, resultCode, data, new PickResult(640, 640, true));
	
			if(pickResult.image != null) {
				this.imageProperty.setValue(pickResult.image);
				// Each picked image gets a new random image UUID.
				this.diaryProperty.getValue().setImageUuid(""+UUID.randomUUID());
				// without a diary uid the image is uploaded when the diary gets created
				if(diaryProperty.getValue() != null && diaryProperty.getValue().getDiaryUid() != null){
					uploadAndSaveImagesForDiary();
				}
			}
			// Only the image branch forwards the result to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    public void onDiaryRecipientsChanged() {
    	adapter.notifyDataSetChanged();
    }

    /**
     * Re-binds the diary first; a diary that is now hidden closes the screen.
     */
    public void onDiaryHiddenChanged() {
		updateView(diaryProperty.getValue());
		if(diaryProperty.getValue().getHidden()){
			finish();
		}
    }

    @Override
    public void propertyChange(PropertyChangeRecord event) {
    	// Only events whose property name matches the tracker's own name cause a menu refresh.
    	if(diaryTracker != null && event.getPropertyName() == diaryTracker.getPropertyName()) {
    		if(log.debugOn) log.debug("propertyChange: event: " + event + " " + diaryTracker);
            updateOptionsMenu();
		}
    }
 
	
	@Override
	public void onChangeImageDiaryRequest() {
		if(log.debugOn) log.debug("onChangeImageDiaryRequest: enter");
		// Clears any pending image before the picker opens, so a cancelled pick leaves no stale
		// image to upload.
		imageProperty.setValue((Bitmap) null);
		ContentPicker.getInstance().onImageRequest(DiaryDetailActivity.this);
	}

	/**
	 * Asks for confirmation in a dialog; after the server confirms the deletion, the diary is
	 * marked hidden and updated locally rather than removed.
	 */
	public void onDeleteDiaryRequest() {
		if(log.debugOn) log.debug("onDeleteDiaryRequest: enter");
		AlertDialog.Builder builder = new AlertDialog.Builder(DiaryDetailActivity.this);
        
		LinearLayout frame = (LinearLayout) getLayoutInflater().inflate(R.layout.linearlayout_dialog_alertdialog, null);
		builder.setView(frame);
		
		ListView listview = (ListView) frame.findViewById(R.id.dialog_alertdialog_listview);
		TextView textview = (TextView) frame.findViewById(R.id.dialog_alertdialog_text_message);

		listview.setVisibility(View.VISIBLE);
		textview.setText(R.string.request_delete_hidden);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int id) {
				DiaryServiceBase.getInstance().deleteDiary(
						(DeleteRequest) DeleteRequest.create(
								diaryProperty.getValue().getDiaryUid()
							).setSortAscending(true).setIncludeDeleted(true), new RequestCallback<ReqResult<Boolean>>() {              
	    				@Override
	    				public void doInBackgroundSuccess(NetworkingResult<ReqResult<Boolean>> response) {
	    					diaryProperty.getValue().setHidden(true);
	    					diaryProperty.getValue().update();
	    				}
	    			});
		    }
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int id) {
		        dialog.dismiss();
		    }
		});

		AlertDialog dialog = builder.create();

		dialog.show();
	}
	
	@Override
	public void onShareDiaryRequest() {
		if(log.debugOn) log.debug("onShareDiaryRequest: enter");
		// Passes the current recipients to the friends list, presumably so they appear selected;
		// the result comes back in onActivityResult under ACTIVITY_REQUEST_FRIENDS_SELECTION.
		List<DiaryRecipient> diaryRecipients = diaryProperty.getValue().getRecipients();
		Intent intent = new Intent(DiaryDetailActivity.this, FriendsMenuActivity.class);
		// The array is sized to all recipients and trimmed after the loop, so recipients without a
		// user leave no null slots.
		Parcelable[] userParcelArray = new Parcelable[diaryRecipients.size()]; 
		int i = 0;
		for(DiaryRecipient diaryRecipient : diaryRecipients){
			User sharedUser = diaryRecipient.getUser();
			if(sharedUser != null){
				Parcelable userParcel = SyncManager.getInstance().toParcelable(sharedUser);
				userParcelArray[i++] = userParcel;
			}
		}
		if(i < userParcelArray.length){
			userParcelArray = Arrays.copyOf(userParcelArray, i);
		}
		intent.putExtra("EXTRA_OK_BTN_TITLE", getString(R.string.diary_share_ok));
		intent.putExtra("USER_PARCELABLE_ARRAY", userParcelArray);
		intent.putExtra("EXTRA_RETURN_RESULT_AFTER_CLICK_USER", false);
		startActivityForResult(intent, ACTIVITY_REQUEST_FRIENDS_SELECTION);
	}
	 
	@Override
	public void onCreateDiaryRequest() {
		// With an image pending, the upload runs first and its onComplete clears imageProperty
		// before calling this method again, so the second call skips the upload and sends the
		// create request.
		if(log.debugOn) log.debug("onCreateDiaryRequest: enter");
		
		BitmapUtils.hideKeyboardIfShown(this);
		
    	if(imageProperty != null && imageProperty.getValue() != null){
    		uploadAndSaveImagesForDiary();
    		return;
    	}
		
		 
		// The create request carries the title, and the image UUID, if one is set, as its tag.
		NameQuery createReq = (NameQuery) ((NameQuery)NameQuery.create(diaryProperty.getValue().getTitle()).setSortAscending(true)).setIncludeDeleted(true);
		if(diaryProperty.getValue().getImageUuid() != null){
			createReq.setTag(diaryProperty.getValue().getImageUuid());
		}
		DiaryServiceBase.getInstance().createDiary(createReq, new RequestCallback<ReqResult<Diary>>() {
			@Override
			public boolean success(NetworkingResult<ReqResult<Diary>> response) {
				// Resets the tracker and binds the diary returned by the server; being a different
				// instance, it makes updateView release this tracker and build a new one.
				diaryTracker.reset();
				updateView(response.result.getResult());
				return super.success(response);
			}
		});
	 	
	}
	
	@Override
	public void onChangeDiaryRequest() {
		if(log.debugOn) log.debug("onChangeDiaryRequest: enter");
		BitmapUtils.hideKeyboardIfShown(this);

		// The change request sends the diary uid with the title as nickname, and the image UUID,
		// if set, as bio.
		ProfileRequest diaryChangeReq = (ProfileRequest) ((ProfileRequest) ((ProfileRequest)
				ProfileRequest.create(diaryProperty.getValue().getDiaryUid()).setNickname(diaryProperty.getValue().getTitle())
				).setSortAscending(true)).setIncludeDeleted(true);
		
		if(diaryProperty.getValue().getImageUuid() != null){
			diaryChangeReq.setBio(diaryProperty.getValue().getImageUuid());
		}
		
		DiaryServiceBase.getInstance().updateDiary2(diaryChangeReq, new RequestCallback<ReqResult<Diary>>() {
			@Override
			public boolean success(NetworkingResult<ReqResult<Diary>> response) {
				diaryTracker.reset();
				return super.success(response);
			}
		});
	}
	
	/**
	 * Opens the entry editor for the current diary.
	 */
	public void onDiaryAddEntryRequest() {
		if(log.debugOn) log.debug("onDiaryAddEntryRequest: enter");
		DiaryCreateOrUpdateEntryActivity_.intent(this).setDiary(diaryProperty.getValue()).start();
	}
	
	
	/**
	 * Requires a pending image and throws IllegalArgumentException without one. When the upload
	 * completes, the image is cleared and the request is chosen: a diary without a uid or image
	 * UUID is created, any other is changed. Example: a new diary with a picked image has no uid,
	 * so onCreateDiaryRequest follows.
	 */
	protected void uploadAndSaveImagesForDiary() {
		if(log.debugOn) log.debug("uploadAndSaveImagesForDiary: enter");
		
		if(imageProperty == null ||  imageProperty.getValue() == null){
			throw new IllegalArgumentException("!imageProperty: " + imageProperty);
		}
		
		ImageProvider.getInstance().createDiaryImageData(diaryProperty.getValue() ,imageProperty.getValue(), new UploadErrorHandler(){
			/**
			* {@inheritDoc}
			*/
			@Override
			public void onDownloadStarted(ImageUploadTask task, ImageLoadResult imageLoadResult) {
				// The onDownloadStarted callback is where the upload error is reported: it logs
				// the result's exception message.
				log.fatalException("error: updload image faild. ex: " + imageLoadResult.exception.getMessage(), log.debugOn ? imageLoadResult.exception : null);
			}

			/**
			* {@inheritDoc}
			*/
			@Override
			public void onComplete(ImageUploadTask task, ImageLoadResult imageLoadResult) {
				imageProperty.setValue((Bitmap) null);
				if(diaryProperty.getValue() == null || diaryProperty.getValue().getDiaryUid() == null || diaryProperty.getValue().getImageUuid() == null){
					onCreateDiaryRequest();
				} else {
					onChangeDiaryRequest();
				}
			}
		});
	}
 	

	
    /**
     * Menu visibility rules: Share needs a saved, visible diary; Create needs an unsaved one and a
     * true tracker value; Edit needs a saved diary owned by the current user and a true tracker
     * value; Delete and Save need a saved diary owned by the current user. Example: a new diary
     * whose tracker value is true shows only Create.
     */
    protected void updateOptionsMenu() {
		if(log.debugOn) log.debug("ui_updateOptionsMenuIfAvailable: enter "
				+ (diaryProperty.getValue() == null ? "no diary" : ""
		  			 + "\n\tdiary.hidden: " + diaryProperty.getValue().getHidden()
		  			 + "\n\tdiary.diaryUid: " + diaryProperty.getValue().getDiaryUid()
		  			 + "\n\tdiary.hidden: " + diaryProperty.getValue().getHidden()
		  			 + "\n\tdiary.hidden: " + diaryProperty.getValue().getHidden()
		  			 + "\n\tdiary.user.isMe: " + ToyUser.isMe(diaryProperty.getValue().getUser())
		  			 + "\n\tdiaryUpdateableOrSaveableTracker: " + diaryTracker));
	
		if(this.menuItemShare != null){
	    	this.menuItemShare.setVisible(
	    			diaryProperty.getValue() != null
			     	&& !diaryProperty.getValue().getHidden()
			     	&& diaryProperty.getValue().getDiaryUid() != null);
		}
		
		if(this.menuItemCreate != null){
	    this.menuItemCreate.setVisible(
		     	diaryProperty.getValue() != null
		     	&& !diaryProperty.getValue().getHidden()
		     	&& diaryProperty.getValue().getDiaryUid() == null
		     	&& (diaryTracker != null) && diaryTracker.getValue());
		}
		
		if(this.menuItemEdit != null){
	    this.menuItemEdit.setVisible(
		     	diaryProperty.getValue() != null
		     	&& !diaryProperty.getValue().getHidden()
		     	&& diaryProperty.getValue().getDiaryUid() != null
		     	&& ToyUser.isMe(diaryProperty.getValue().getUser())
		     	&& (diaryTracker != null) && diaryTracker.getValue());
		}
		
		if(this.menuItemDelete != null){
	    this.menuItemDelete.setVisible(
		     	diaryProperty.getValue() != null
		     	&& !diaryProperty.getValue().getHidden()
		     	&& diaryProperty.getValue().getDiaryUid() != null
		     	&& ToyUser.isMe(diaryProperty.getValue().getUser()));
		}

		if(this.menuItemSave != null){
	    this.menuItemSave.setVisible(
		     	diaryProperty.getValue() != null
		     	&& !diaryProperty.getValue().getHidden()
		     	&& diaryProperty.getValue().getDiaryUid() != null
		     	&& ToyUser.isMe(diaryProperty.getValue().getUser()));
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	if(log.debugOn) log.debug("onCreateOptionsMenu: enter");
		// The superclass runs first, as menu items may only be assigned there, before their
		// visibility is set.
		boolean ret = super.onCreateOptionsMenu(menu);
    	
    	updateOptionsMenu();
    	
    	return ret;
    }

	/**
	* {@inheritDoc}
	*/
	@Override
	public BoundProperty<Boolean> getDiaryUpdateableOrSaveableTracker() {
		return diaryTracker;
	}

	/**
	* {@inheritDoc}
	*/
	@Override
	public BoundProperty<Bitmap> getImageProperty() {
		return imageProperty;
	}
}
