/*
 * Subclass, built in code, that inflates R.layout.v_diary_recipient into itself and then assigns
 * the parent's imageView and nameView from that layout. create() is the entry point because it
 * calls onFinishInflate, which a view not inflated from XML would otherwise never receive.
 */
package de.velmevel.toy.ui.view;

import android.content.Context;
import android.widget.TextView;

import de.velmevel.toy.R;

import unnamed.Injector;
import unnamed.StartupListener;
import unnamed.ViewChangeListener;

public final class DiaryProfileViewRecipient_ extends DiaryProfileViewRecipient
    implements ViewChangeListener, StartupListener
{

  /**
   * Prevents the layout from being inflated a second time if onFinishInflate runs again after
   * create.
   */
  private boolean inflated = false;

  private final Injector viewChangedNotifier = new Injector();

  public static DiaryProfileViewRecipient create(Context context) {
    DiaryProfileViewRecipient_ instance = new DiaryProfileViewRecipient_(context);
    instance.onFinishInflate();
    return instance;
  }

  public DiaryProfileViewRecipient_(Context context) {
    super(context);
    init();
  }

  @Override
  public void onFinishInflate() {
    if (!inflated) {
      inflated = true;
      inflate(getContext(), R.layout.v_diary_recipient, this);
      viewChangedNotifier.notifyViewChanged((ViewChangeListener) this);
    }
    super.onFinishInflate();
  }

  private void init() {
    // Makes this instance's notifier current only while this view registers, then restores
    // whichever notifier was current before.
    Injector previousNotifier = Injector.replaceNotifier(viewChangedNotifier);
    Injector.registerListener((StartupListener) this);
    Injector.replaceNotifier(previousNotifier);
  }

  @Override
  public void onViewChanged(ViewChangeListener hasViews) {
    // The casts assume that user_image and user_name in the layout have these types. Any other
    // type throws ClassCastException.
    imageView = (LoadingImageViewContainer)hasViews.findViewById(R.id.user_image);
    nameView = (TextView)hasViews.findViewById(R.id.user_name);
  }

}
