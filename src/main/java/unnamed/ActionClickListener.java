/*
 * Handles a click on one of the context menu dialog's buttons. It reads the MenuAction tag that
 * the dialog stored on the button, dismisses the dialog, and then either starts an activity for
 * the dialog's user or sends a request to hide the dialog's comment. The activity cases that carry
 * the user pass it as a parcelable under one shared extra key. The delete case hands its result to
 * DeleteCommentCallback, which reaches the dialog again through this listener.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import de.velmevel.toy.activity.CreateThoughtActivity;
import de.velmevel.toy.activity.TimeLineActivity;
import de.velmevel.toy.activity.ToyUserSettingsActivity;
import de.velmevel.toy.activity.UserActivity;
import de.velmevel.toy.domain.DiaryEntry;

class ActionClickListener implements View.OnClickListener
{

    final ContextMenuDialog dialog;

    ActionClickListener(ContextMenuDialog contextmenudialog)
    {
        super();
        dialog = contextmenudialog;
    }

    @Override
    public void onClick( View view)
    {
        // Every view wired to this listener must carry a MenuAction tag, because a null tag makes
        // the enum switch throw a NullPointerException.
        MenuAction menuaction = ( MenuAction) view.getTag();

        dialog.dismiss();
        switch(menuaction)
        {
            case TimeLineActivity:
                Intent intent2 = new Intent(dialog.context, TimeLineActivity.class);
                intent2.putExtra("USER_PARCELABLE", UserParcelConverter.getInstance().toParcelable(dialog.user));
                dialog.context.startActivity(intent2);
                break;

            case CreateThoughtActivity:
                Intent intent1 = new Intent(dialog.context, CreateThoughtActivity.class);
                intent1.putExtra("USER_PARCELABLE", UserParcelConverter.getInstance().toParcelable(dialog.user));
                dialog.context.startActivity(intent1);
                break;

            case UserActivity:
                Intent intent = new Intent(dialog.context, UserActivity.class);
                intent.putExtra("USER_PARCELABLE", UserParcelConverter.getInstance().toParcelable(dialog.user));
                dialog.context.startActivity(intent);
                break;

            case ToyUserSettingsActivity:
                dialog.dismiss();
                Intent settingsIntent = new Intent(dialog.context, ToyUserSettingsActivity.class);
                dialog.context.startActivity(settingsIntent);
                break;

            // This case is only reachable when the dialog has a comment, since ContextMenuDialog
            // adds this button only in that case.
            case DeleteDiaryEntryComment:
                DiaryEntry diaryEntry = dialog.comment.getDiaryEntry();
                // The request setters return a more general request type, so each result is cast
                // back to FriendsRequest.
                FriendsRequest req = ( FriendsRequest) FriendsRequest.create(diaryEntry.getDiaryUid(), dialog.comment.getCommentUid()).setOffset(diaryEntry.getDiaryEntryUid());
                req = (FriendsRequest) req.setSortAscending(true);
                req = (FriendsRequest) req.setIncludeDeleted(true);
                RequestManager.getInstance().hideCommentForAllRecipients(req, new DeleteCommentCallback(this));
                break;

            default:
                break;
        }
    }
}
