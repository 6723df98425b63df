/*
 * List loader for the timeline. After the base loader builds the entries, it inserts a header
 * entry for the first item when that item is a thought. It also inserts a separate text entry when
 * that thought has an image attachment and non-empty text.
 */
package unnamed;

import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.ContentEntry;
import de.velmevel.toy.domain.ContentType;
import de.velmevel.toy.domain.Thought;

import java.util.List;
import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.Query;

public class TimelineListProvider extends BaseListLoader<ContentEntry> {

	protected LazyList<Thought> thoughtRepo;
	
	protected LazyList<Comment> commentRepo;
	
	public TimelineListProvider(LazyList<Thought> thoughtRepo, LazyList<Comment> commentRepo) {
		super(false, thoughtRepo, commentRepo);
		this.thoughtRepo = thoughtRepo;
		this.commentRepo = commentRepo;
	}

	/**
	 * Leaves thoughtRepo and commentRepo null; only the base loader receives the queries.
	 */
	public TimelineListProvider(Query<Thought> thoughtQuery, Query<Comment> commentQuery) {
		super(false, thoughtQuery, commentQuery);
	}

	@Override
	public List<ContentEntry> getEntries() {
		List<ContentEntry> ret = super.getEntries();
		// For example, [image thought T with text, A, B] becomes [T, header(T), text(T), A, B];
		// without text it becomes [T, header(T), A, B].
		if (ret != null && ret.size() != 0) {
			ContentEntry first = ret.get(0);
			if (first != null && first instanceof Thought) {
				ret.add(1, new ThoughtHeaderEntry(this, (Thought) first));

				if (ContentType.Image == ContentType.valueOf(first
						.getAttachmentType())
						&& first.getText() != null
						&& !"".equals(first.getText())) {
					ret.add(2, new ThoughtTextEntry((Thought) first));
				}
			}
		}
		return ret;
	}
}
