package de.velmevel.toy.domain;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Deletes a diary entry together with its comments.
 */
class DeleteDiaryEntryTask implements Callable<Void> {

	private final DiaryEntry entry;

	DeleteDiaryEntryTask(final DiaryEntry entry) {
		this.entry = entry;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Void call() {
		final List<Comment> comments = this.entry.getComments();
		for (final Comment comment : comments) {
			comment.delete();
		}
		this.entry.delete();
		return null;
	}
}
