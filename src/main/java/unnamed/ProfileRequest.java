/*
 * Builds the diary update request: create takes the diary uid, the chained setters add title and
 * image uuid, and fillBody maps nickname to title and bio to imageUuid for diary/update, with the
 * reply read as a ReqResult of Diary.
 */
package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.domain.Diary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes title and image of a diary: toy/33/diary/update {diaryUid, title, imageUuid}. The title
 * is set as nickname, the image uuid as bio.
 */
public class ProfileRequest extends DiaryRequest<ReqResult<Diary>> {

	protected Long diaryUid;
	protected String nickname;
	protected String bio;

	public static ProfileRequest create(Long diaryUid) {
		ProfileRequest r = new ProfileRequest();
		r.diaryUid = diaryUid;
		return r;
	}

	public ProfileRequest setNickname(String nickname) {
		this.nickname = nickname;
		return this;
	}

	public ProfileRequest setBio(String bio) {
		this.bio = bio;
		return this;
	}

	@Override
	protected String getPath() {
		return "toy/33/diary/update";
	}

	@Override
	protected TypeReference<ReqResult<Diary>> getResultType() {
		return new TypeReference<ReqResult<Diary>>() {
		};
	}

	@Override
	protected void fillBody(JSONObject body) throws JSONException {
		body.put("diaryUid", diaryUid);
		// The title is put even when setNickname was never called, while the image uuid below is
		// added only when bio is non-null.
		body.put("title", nickname);
		if (bio != null)
			body.put("imageUuid", bio);
	}
}
