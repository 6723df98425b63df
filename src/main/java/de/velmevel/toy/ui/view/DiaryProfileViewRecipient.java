/*
 * Row that shows one diary recipient's name and thumbnail. Its two view fields are not assigned
 * here. They must be filled in after inflation, as DiaryProfileViewRecipient_ does in
 * onViewChanged, before any bind call.
 */
package de.velmevel.toy.ui.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.velmevel.is.Util;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.DiaryRecipient;
import de.velmevel.toy.domain.User;

import unnamed.ContextMenuDialog;
import unnamed.EmptyRecipient;
import unnamed.ImageProvider;

public class DiaryProfileViewRecipient extends LinearLayout {
  LoadingImageViewContainer imageView;

  TextView nameView;

  public DiaryProfileViewRecipient(Context context) {
    super(context);
  }

  public void bind(DiaryRecipient recipient) {
    bindUser(recipient.getUser());
  }

  public void bindUser(User user) {
    // A null user changes nothing, so the row keeps whatever it showed before.
    if (user != null) {
      nameView.setText(User.getDisplayNameLong(user));

      ImageProvider imageProvider = ImageProvider.getInstance();
      imageProvider.createUserThumbnailLoader(user, imageView);

      // One dialog instance serves the name, the image's button and the whole row, so a tap on any
      // of them opens the same user menu.
      ContextMenuDialog dialog = new ContextMenuDialog(imageView.getContext(), user);
      nameView.setOnClickListener(dialog);
      imageView.getBtnView().setOnClickListener(dialog);
      setOnClickListener(dialog);
    }
  }

  /**
   * Only hides the image and sets the placeholder text. Click listeners from an earlier bindUser
   * stay attached.
   */
  public void showEmpty(EmptyRecipient data) {
    Util.setVisibility(imageView, false);
    nameView.setText(R.string.diary_profile_empty);
  }

}
