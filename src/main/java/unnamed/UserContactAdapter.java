package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.toy.R;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import java.util.List;

/**
 * Shows a list of contacts.
 *
 */
public class UserContactAdapter extends ObservingDomainAdapter<User> {

    private Activity activity = null;
    private boolean recipientMode = false;



    /**
     * Recipient highlighting is on only if the host activity implements RecipientChecker. This is
     * decided once, at construction.
     */
    public UserContactAdapter(Activity context, LazyEntryList<User> aUsers) {
        super(context, R.layout.adapter_contact, DaoManager.getInstance().getDaoSession().getUserDao(), aUsers);


        this.activity = context;
        recipientMode = (activity instanceof RecipientChecker);
    }

    @Override
    protected List<User> loadDomains() {

        return super.loadDomains();
    }

    /**
     * Always false outside recipient mode.
     */
    protected boolean isRecipient2(User user) {
        return recipientMode ? ((RecipientChecker) activity).isRecipient(user) : false;
    }



    @Override
    protected View bindView(final int position, View resultView, final User user) {
        // One holder per row view, kept across recycling. Each child view is looked up once and
        // then cached.
        if (resultView.getTag() == null) {
            resultView.setTag(new ContactViewHolder());
        }

        final ContactViewHolder tag = (ContactViewHolder) resultView.getTag();
        // The position is stored so an image arriving for a row that was later rebound can be
        // dropped.
        tag.position = position;


        if (tag.nameView == null) {
            tag.nameView = (TextView) resultView.findViewById(R.id.contactname);
        }
        tag.nameView.setText(User.getDisplayNameLong(user));

        //typeView
        if (tag.typeIcon == null) {
            tag.typeIcon = (ImageView) resultView.findViewById(R.id.contacttype);
        }

        // Icon priority is toy user, then phone (SMS), then email. A contact with none of these
        // gets an INVISIBLE icon, so the row layout keeps its width.
        if( !user.getNotAToyUser() ){
            tag.typeIcon.setImageResource(R.drawable.toycontacts);
            if(tag.typeIcon.getVisibility() != View.VISIBLE){
                tag.typeIcon.setVisibility(View.VISIBLE);
            }

        }else if(user.getPhone() != null) {
            tag.typeIcon.setImageResource(R.drawable.smscontacts);
            if(tag.typeIcon.getVisibility() != View.VISIBLE){
                tag.typeIcon.setVisibility(View.VISIBLE);
            }

        }else if( user.getEmail() != null ){
            tag.typeIcon.setImageResource(R.drawable.mailcontacts);
            if(tag.typeIcon.getVisibility() != View.VISIBLE){
                tag.typeIcon.setVisibility(View.VISIBLE);
            }

        }else{
            logger.error("Could not identify contact type");
            tag.typeIcon.setVisibility(View.INVISIBLE);
        }

        //photoView
        if (tag.photoView == null) {
            tag.photoView = (LoadingImageViewContainer) resultView
                    .findViewById(R.id.teaser_image);
        }

        CachedImageView imageCallback = new CachedImageView(tag.photoView) {

            @Override
            public void setImageBitmap(Bitmap aResult) {
                // A bitmap that arrives after this row was rebound to another position is
                // discarded.
                if (tag.position == position) {
                    super.setImageBitmap(aResult);
                }
            }

        };


        if (!user.getNotAToyUser()) {
            /*
             * If flag notAToyUser is false than this contact is a toy user and we load the profile image
             */
            ImageProvider.getInstance().createUserThumbnailLoader(user, imageCallback);
        }
        else {

            /*
             * If notAToyUser is set to true than this contact is from an external provider, e.g. gmail, phone
             */

            if (user.getUserSourceId() != null) {
                //If we got an userSource provide an link to the source specific profile image (google plus etc.)
                ImageProvider.getInstance().createUserAvatarLoader(user, imageCallback);

            } else {
                //Link to toy default icon (e.g. external user without profile)
                ImageProvider provider = ImageProvider.getInstance();
                // Set directly, without the callback, so no position check applies here.
                tag.photoView.setImageBitmap(provider.loadPlaceholderBitmap(provider.getDefaultCountResId(true)));
            }
        }

        //Check is user is a recipient (only in friend chooser)
        if (this.isRecipient2(user)) {
            //Set the background color if this user is an recipient
            resultView.setBackgroundColor(Color.parseColor("#99FFFFFF"));
        }
        else {
            // The background is reset in both branches because a recycled row may still carry the
            // highlight.
            resultView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        }
        return resultView;
    }



    /**
     * Shows the localized exception message in the name field.
     */
    @Override
    protected View createErrorView(int position, View resultView, Exception e) {
        ((TextView) resultView.findViewById(R.id.contactname))
                .setText(ResourceLookup.getLocalizedText(e.getLocalizedMessage()));
        return resultView;
    }
}
