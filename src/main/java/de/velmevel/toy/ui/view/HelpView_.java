/*
 * Concrete HelpView that inflates the help_view_overlay layout into itself and binds its fields.
 * build constructs the view and calls onFinishInflate at once, and hasInflated keeps a later call
 * from inflating twice. The Injector receives this view as a ViewChangeListener. onViewChanged
 * looks up the overlay, close button, image parent, image container and window, wires the close
 * button, then calls updateViews.
 */
package de.velmevel.toy.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import de.velmevel.toy.R;
import de.velmevel.toy.domain.HelpViewDoc;

import unnamed.Injector;
import unnamed.StartupListener;
import unnamed.ViewChangeListener;

public final class HelpView_ extends HelpView implements ViewChangeListener, StartupListener {

	private boolean hasInflated = false;
	private final Injector viewBuilder = new Injector();

	public HelpView_(final Context context, final HelpViewDoc helpViewDoc) {
		super(context, helpViewDoc);
		init();
	}

	/**
	 * Use this rather than the constructor alone, because the constructor does not inflate the
	 * layout or bind the fields that the layout listener needs.
	 */
	public static HelpView build(final Context context, final HelpViewDoc helpViewDoc) {
		HelpView_ view = new HelpView_(context, helpViewDoc);
		view.onFinishInflate();
		return view;
	}

	@Override
	public void onFinishInflate() {
		if (!hasInflated) {
			hasInflated = true;
			inflate(getContext(), R.layout.help_view_overlay, this);
			this.viewBuilder.inject((ViewChangeListener) this);
		}
		super.onFinishInflate();
	}

	private void init() {
		// Swaps in this view's own Injector only for the register call, then restores the previous
		// one.
		Injector previous = Injector.swap(this.viewBuilder);
		Injector.register((StartupListener) this);
		Injector.swap(previous);
	}

	@Override
	public void onViewChanged(final ViewChangeListener viewChangeListener) {
		this.helpContainer = (RelativeLayout) viewChangeListener.findViewById(R.id.help_overlay);
		this.closeButton = (ImageButton) viewChangeListener.findViewById(R.id.btn_close);
		this.helpImageParent = (ViewGroup) viewChangeListener.findViewById(R.id.help_img_parent);
		this.helpImage = (LoadingImageViewContainer) viewChangeListener.findViewById(R.id.help_img_container);
		this.helpWindow = (RelativeLayout) viewChangeListener.findViewById(R.id.help_layout);
		// The close button is optional; without it the overlay closes only through the lifecycle,
		// retry or load-failure paths.
		if (this.closeButton != null)
			this.closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					onCloseRequest(view);
				}
			});
		this.updateViews();
	}
}
