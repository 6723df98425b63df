/*
 * Builds the diary creation request: create sets the title, the optional setTag adds an image uuid
 * and returns the query for chaining, and fillBody writes both for the diary/create path.
 */
package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.domain.Diary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a diary: toy/33/diary/create {title, imageUuid}; the image uuid travels as tag.
 */
public class NameQuery extends DiaryRequest<ReqResult<Diary>> {

	protected String title;
	protected String tag;

	public static NameQuery create(String title) {
		NameQuery q = new NameQuery();
		q.title = title;
		return q;
	}

	public NameQuery setTag(String tag) {
		this.tag = tag;
		return this;
	}

	@Override
	protected String getPath() {
		return "toy/33/diary/create";
	}

	@Override
	protected TypeReference<ReqResult<Diary>> getResultType() {
		return new TypeReference<ReqResult<Diary>>() {
		};
	}

	@Override
	protected void fillBody(JSONObject body) throws JSONException {
		body.put("title", title);
		// The image uuid is sent only when setTag got a non-null value; the title is always put.
		if (tag != null)
			body.put("imageUuid", tag);
	}
}
