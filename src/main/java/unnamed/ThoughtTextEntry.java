/*
 * Content entry that hands out the wrapped thought's user, text, state, timestamp, attachment id,
 * metadata, sharing flag and hidden flag, while always reporting the Text content type.
 * TimelineListProvider inserts it after an image thought that also has text, so that text gets its
 * own text-typed row.
 */
package unnamed;

import de.velmevel.toy.domain.AContentEntry;
import de.velmevel.toy.domain.ContentType;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.User;

import java.util.Date;

import org.json.JSONObject;

public class ThoughtTextEntry extends AContentEntry {


	Thought thought;

	public Thought getThought() {
		return this.thought;
	}

	public ThoughtTextEntry(Thought thought) {
		super();
		this.thought = thought;
	}

	@Override
	public User getUser() {
		return thought.getUser();
	}

	@Override
	public String getText() {
		return thought.getText();
	}

	@Override
	public Integer getState() {
		return thought.getState();
	}

	@Override
	public Date getCreationTimestamp() {
		return thought.getCreationTimestamp();
	}

	@Override
	public String getAttachmentUuid() {
		return thought.getAttachmentUuid();
	}

	@Override
	public Integer getAttachmentType() {
		// Always the Text ordinal, whatever attachment type the wrapped thought has.
		return ContentType.Text.ordinal();
	}

	@Override
	public JSONObject getMetaDataJson() {
		return thought.getMetaDataJson();
	}

	@Override
	public void setMetaJson(JSONObject json) {
		thought.setMetaJson(json);
	}

	@Override
	public boolean isSharedDiaryEntry() {
		return thought.isSharedDiaryEntry();
	}

	@Override
	public boolean getHidden() {
		return thought.getHidden();
	}

}
