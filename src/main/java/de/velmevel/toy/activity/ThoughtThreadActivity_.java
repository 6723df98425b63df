/*
 * Wires ThoughtActivity to its intent and views. onCreate sets the thought DAO and reads the
 * extras before the base onCreate, then sets the layout. Each of the three setContentView
 * overloads rebinds the composer views and their listeners by id and then calls onAfterViews. The
 * static intent methods give callers a builder to start this screen from a context or a support
 * fragment.
 */
package de.velmevel.toy.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import de.velmevel.toy.R;
import de.velmevel.toy.ui.view.EditTextBackEvent;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import unnamed.DaoAccess;
import unnamed.ThoughtActivity;
import unnamed.ThoughtThreadIntentBuilder;

/**
 * The thought thread screen: ThoughtActivity with its extras, DAO and views wired in. The thought
 * id comes from the "THOUGHT_ID" extra (or the intent data, see ThoughtActivity), the push command
 * from "cmd".
 */
public final class ThoughtThreadActivity_ extends ThoughtActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// thoughtDao and the extras are set before super.onCreate runs.
		thoughtDao = DaoAccess.getManager().getDaoSession().getThoughtDao();
		loadExtras();
		super.onCreate(savedInstanceState);
		// This call reaches the overridden setContentView below, so the views are bound and
		// onAfterViews runs right after the layout is set.
		setContentView(R.layout.activity_thought);
	}

	private void loadExtras() {
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("THOUGHT_ID")) {
				// The cast expects a Long: GCMIntentService passes this id on as a long, and an id
				// put in as a string or an int would throw ClassCastException here.
				thoughtId = (Long) extras.get("THOUGHT_ID");
			}
			if (extras.containsKey("cmd")) {
				// The push command, such as one starting with thought/ that GCMIntentService
				// routes to this screen.
				command = extras.getString("cmd");
			}
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Rebinding after every layout change keeps the fields pointing at views of the current
		// layout.
		onViewsChanged();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewsChanged();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewsChanged();
	}

	/**
	 * Binds the composer views and their listeners, then lets ThoughtActivity start.
	 */
	private void onViewsChanged() {
		// findViewById returns null for ids the layout lacks, so each of these fields may be null;
		// only editText is checked before use.
		editText = (EditTextBackEvent) findViewById(R.id.noteTextEdit);
		sendButton = (ImageButton) findViewById(R.id.buttonSend);
		clearButton = (ImageButton) findViewById(R.id.buttonClear);
		attachmentView = (LoadingImageViewContainer) findViewById(R.id.ivSelectedImage);
		titleView = (TextView) findViewById(R.id.tvTitle);
		if (editText != null) {
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					onFocusChanged(v, hasFocus);
				}
			});
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The qualifier is needed because the plain name would resolve to the
					// watcher's own afterTextChanged(Editable) and not compile.
					ThoughtThreadActivity_.this.afterTextChanged();
				}
			});
		}
		// onAfterViews runs each time the views are bound, so a second setContentView call repeats
		// it.
		onAfterViews();
	}

	public static ThoughtThreadIntentBuilder intent(Context context) {
		return new ThoughtThreadIntentBuilder(context);
	}

	public static ThoughtThreadIntentBuilder intent(Fragment supportFragment) {
		return new ThoughtThreadIntentBuilder(supportFragment);
	}
}
