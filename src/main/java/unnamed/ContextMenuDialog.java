/*
 * Shows a popup menu of actions about one user when a view is clicked, choosing the buttons by how
 * that user relates to the signed-in user and by whether a comment was supplied. onClick inflates
 * a container, adds buttons tagged with MenuAction values, and points them all at one listener
 * from createActionListener. That listener reads the tag and calls back into this object's
 * context, user, comment and dismiss. The AlertDialog is created only inside onClick.
 */
package unnamed;

import de.velmevel.toy.R;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.User;

public class ContextMenuDialog implements View.OnClickListener
{

    protected Context context;
    protected User user;
    /**
     * Rebuilt on each onClick, so only the most recently shown dialog is kept here.
     */
    protected AlertDialog dialog = null;
    protected Logger log = Logger.getLogger(getClass());
    /**
     * Null when the two-argument constructor is used; a non-null comment adds the delete button.
     */
    protected Comment comment;

    public ContextMenuDialog( Context context,  User user)
    {
        this.user = user;
        this.context = context;
    }

    public ContextMenuDialog( Context context,  User user,  Comment comment)
    {
        this.context = context;
        this.user = user;
        this.comment = comment;
    }

    @Override
    public void onClick( View source)
    {

        if(log.debugOn) log.debug("onClick: user: " + user);
        // get the context and inflate the xml layout
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.diag_popup_a, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // A single listener serves every button of this dialog and tells them apart by their
        // MenuAction tags.
        View.OnClickListener actionListener = createActionListener();
        // The signed-in user gets only a settings button, and the headline is left as inflated.
        if(user.equals(ToyUser.getI().getUser()))
        {
            Button myDiaryButton = (Button) inflater.inflate(R.layout.diag_button_blueengraved, null);
            myDiaryButton.setTag(MenuAction.ToyUserSettingsActivity);
            myDiaryButton.setText(R.string.popup_btn_settings);
            myDiaryButton.setOnClickListener(actionListener);
            linearLayout.addView(myDiaryButton);
        }
        else if(user.getFriendship() != null)
        {
            // For a friendship that isn't cancelled, the timeline and write buttons come first; a
            // cancelled one goes straight to the UserActivity button.
            if(!user.getFriendship().getCancelled())
            {
                Button friendDiaryButton = (Button) inflater.inflate(R.layout.diag_button_blueengraved, null);
                friendDiaryButton.setText(R.string.popup_btn_showFriendsDiary);
                friendDiaryButton.setTag(MenuAction.TimeLineActivity);
                friendDiaryButton.setOnClickListener(actionListener);
                linearLayout.addView(friendDiaryButton);
                ImageView divaderView = (ImageView)inflater.inflate(R.layout.diag_divider_a, null);
                linearLayout.addView(divaderView);

                Button writeDiaryEntryButton = (Button) inflater.inflate(R.layout.diag_button_blueengraved, null);
                writeDiaryEntryButton.setText(R.string.popup_btn_writeFriendThought);
                writeDiaryEntryButton.setTag(MenuAction.CreateThoughtActivity);
                writeDiaryEntryButton.setOnClickListener(actionListener);
                linearLayout.addView(writeDiaryEntryButton);
            }
            // Runs for cancelled and active friendships alike, separating any earlier buttons from
            // the UserActivity button.
            ImageView divaderView = (ImageView)inflater.inflate(R.layout.diag_divider_a, null);
            linearLayout.addView(divaderView);

            Button fannakteButton = (Button) inflater.inflate(R.layout.diag_button_blueengraved, null);
            fannakteButton.setText(R.string.popup_btn_showFanakte);
            fannakteButton.setTag(MenuAction.UserActivity);
            fannakteButton.setOnClickListener(actionListener);
            linearLayout.addView(fannakteButton);

            // The headline belongs to the inflated popup layout; it is found by id and shows the
            // user's long display name.
            TextView headline = (TextView)linearLayout.findViewById(R.id.dia_headline_a);
            headline.setText(User.getDisplayNameLong(user));
            headline.setVisibility(View.VISIBLE);
        }
        else
        {
            // Without a friendship no TimeLineActivity button is offered, while writing to the
            // user and opening their UserActivity page stay available.
            Button writeDiaryEntryButton = (Button) inflater.inflate(R.layout.diag_button_blueengraved, null);
            writeDiaryEntryButton.setText(R.string.popup_btn_writeFriendThought);
            writeDiaryEntryButton.setTag(MenuAction.CreateThoughtActivity);
            writeDiaryEntryButton.setOnClickListener(actionListener);
            linearLayout.addView(writeDiaryEntryButton);

            ImageView divaderView = (ImageView)inflater.inflate(R.layout.diag_divider_a, null);
            linearLayout.addView(divaderView);

            Button fannakteButton = (Button) inflater.inflate(R.layout.diag_button_blueengraved, null);
            fannakteButton.setText(R.string.popup_btn_showFanakte);
            fannakteButton.setTag(MenuAction.UserActivity);
            fannakteButton.setOnClickListener(actionListener);
            linearLayout.addView(fannakteButton);

            TextView headline = (TextView)linearLayout.findViewById(R.id.dia_headline_a);
            headline.setText(User.getDisplayNameLong(user));
            headline.setVisibility(View.VISIBLE);
        }
        // Added in every branch, so a divider always comes before the optional delete button.
        ImageView divaderView = (ImageView)inflater.inflate(R.layout.diag_divider_a, null);
        linearLayout.addView(divaderView);

        if(comment != null)
        {
            Button deleteButton = (Button) inflater.inflate(R.layout.diag_button_blueengraved, null);
            deleteButton.setTag(MenuAction.DeleteDiaryEntryComment);
            deleteButton.setText(R.string.comment_menu_deleteComment);
            deleteButton.setOnClickListener(actionListener);
            linearLayout.addView(deleteButton);
        }

        // The cancel button has no listener, and AlertDialog closes itself when it is pressed.
        builder.setNegativeButton(R.string.dia_canceloperation, null);
        builder.setView(linearLayout);
        dialog = builder.create();

        dialog.show();
    }

    /**
     * Callers must use this only after onClick, since dialog stays null until then.
     */
    protected void dismiss()
    {
        dialog.dismiss();
    }

    /**
     * Protected and non-final, so a subclass can supply other handling for the tagged buttons.
     */
    protected View.OnClickListener createActionListener()
    {
        return new ActionClickListener(this);
    }

}
