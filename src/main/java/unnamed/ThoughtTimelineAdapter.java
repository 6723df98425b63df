/*
 * Timeline adapter for thoughts that can hide one row while its deletion waits for confirmation.
 * confirmRemove records the row in lastRemovedIndex and opens a dialog. Cancelling, pressing back
 * or a failed delete clears the index, and confirming calls deleteThought. While an index is set,
 * getCount, getItem and getItemId skip that row by moving later positions up by one. Binding adds
 * the comment count to each row and uses the text layout stub for text thoughts.
 */
package unnamed;

import de.velmevel.toy.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import de.velmevel.toy.activity.TimeLineActivity;
import de.velmevel.toy.domain.ContentEntry;
import de.velmevel.toy.domain.ContentType;
import de.velmevel.toy.domain.Thought;

public class  ThoughtTimelineAdapter extends ContentEntryAdapter {

	@Override
	protected ViewStub inflateContentStub(int pos, View row, ContentEntry cur, ContentType ct) {
		// These overrides cast every entry to Thought, so the data source must hold only Thought
		// items.
		return createThoughtStub(pos, row, (Thought)cur, ct);
	}
	
	@Override
	public Object getItem(int position) {
		return getThoughtAt(position);
	}

	@Override
	public View bindView(int pos, View row, ContentEntry cur) {
		return bindThought(pos, row, (Thought)cur);
	}

	@Override
	protected View bindEntry(int pos, View row, ContentEntry cur, ContentViewHolder holder) {
		return bindThoughtHolder(pos, row, (Thought)cur, (ThoughtViewHolder)holder);
	}
	
	public ThoughtTimelineAdapter(Activity activity, int rowId, Dao dbStore,
			DataCallback dataCallback) {
		super(activity, rowId, dbStore, dataCallback);
		// The activity must be a TimeLineActivity, or this cast throws. The field initializer
		// below runs before the constructor body, so this assignment is the value that stays.
		timeLineActivity = (TimeLineActivity)activity;

	}

	/**
	 * Raw index of the row hidden while its deletion is pending, or null when no row is hidden.
	 */
	protected Integer lastRemovedIndex = null;
	
	protected TimeLineActivity timeLineActivity = null;

	public void confirmRemove(int pos) {
		if (logger.infoEnabled) {
			logger.info("removeOrCancel: REMOVE THOUGHT or cancel : "+pos);
		}

		// The row is hidden before the dialog opens, so it disappears at once and comes back if
		// the user declines.
		hideThought(pos);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(timeLineActivity);
		builder.setTitle(R.string.thought_remove_title);
        builder.setPositiveButton(R.string.thought_remove_confirm, new RemoveConfirmListener(this, pos))
               .setNegativeButton(R.string.cancel, new RemoveCancelListener(this));
        AlertDialog dialog = builder.create();
        // Back or a tap outside cancels the dialog without pressing a button, so this restores the
        // row too.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                cancelRemoval();
            }
        });
        dialog.show();
	}
	
	public void cancelRemoval() {
		lastRemovedIndex = null;
		notifyDataSetChanged();
	}
	
	public void hideThought(int pos) {
		if (logger.infoEnabled) {
			logger.info("removeThoughtFromView: REMOVE THOUGHT from view : "+pos);
		}
		lastRemovedIndex = pos;
		notifyDataSetChanged();
	}
	
	public void deleteThought(int pos) {
		// Uses the unshifted index: pos equals lastRemovedIndex here, so it picks the hidden
		// thought itself.
		Thought thought = (Thought)super.getItem(pos);
		if (logger.debugEnabled) {
			logger.debug("removeThoughtFromDB: REMOVE THOUGHT from DB : "+thought);
		}
		if (logger.debugEnabled) {
			logger.debug("removeThoughtFromDB: ishidden before "+thought.getHidden());
		}
		
		ThoughtService.getInstance().loadThoughtCallback(thought, "Error trying to delete Thought!",new DeleteThoughtCallback(this));
	}
	
	public Thought getThoughtAt(int pos) {

		// With lastRemovedIndex 2, positions 0 and 1 map to 0 and 1, position 2 maps to 3, and so
		// on, skipping the hidden thought.
		return (Thought)super.getItem(lastRemovedIndex != null && pos >= lastRemovedIndex ? pos + 1 : pos);
	}

	@Override
	public int getCount() {
		// One row fewer while a thought is hidden, matching the shift in getThoughtAt.
		return lastRemovedIndex != null ? super.getCount() - 1 : super.getCount(); 
	}
	
	@Override
	public long getItemId(int pos) {
		return lastRemovedIndex != null && pos >= lastRemovedIndex ? pos + 1 : pos;
	}
	
	public View bindThought(int pos, View row, Thought cur) {
		// Throws if the hidden thought reaches binding, which means the position shift was
		// bypassed.
		if (lastRemovedIndex!=null)
		if (((Thought)getDomains().get(lastRemovedIndex)).getThoughtUid().equals(cur.getThoughtUid())) {
			throw new RuntimeException(cur+" == lastRemovedIndex("+lastRemovedIndex+") is deleted ");
		}
		return super.bindView(pos, row,cur);
	}

	protected ViewStub createThoughtStub(int pos, View row, Thought cur, ContentType ct) {
		ViewStub ret = null;
		// Text bekommt eine View per xml
		// also muss sie ich nicht inflaten
		if (ct == ContentType.Text) {
			ret = (ViewStub)row.findViewById(R.id.thought_text_stub);
			ret.setLayoutResource((R.layout.thought_example_view_text));
		} else {
			ret = super.inflateContentStub(pos, row, cur, ct);
		}
		return ret;
	}


	@Override
	protected void attachViewHolder(View row) {
		// Attaches the thought-specific holder so the cast in bindEntry succeeds.
		row.setTag(new ThoughtViewHolder());
	}

	protected View bindThoughtHolder(int pos, View row, Thought cur,
			ThoughtViewHolder holder) {
		// The view lookup is cached in the holder, so recycled rows skip findViewById.
		if (holder.commentCountView == null) {
			holder.commentCountView = (TextView) row
					.findViewById(R.id.thought_comments);
		}
		// bind the comments
		holder.commentCountView.setText(cur.getComments().size() + "");
		holder.commentCountView.setTag(cur.getThoughtUid());
		// A recycled row may arrive hidden, so its visibility is reset before binding.
		if(row.getVisibility() != View.VISIBLE) {
			row.setVisibility(View.VISIBLE);
		}
		
		return super.bindEntry(pos, row, cur, holder);
	}
}
