/*
 * Its create fills a new instance through ListRequest.init with the diary uid and the recipient
 * array.
 */
package unnamed;

import org.json.JSONArray;

/**
 * Shares a diary (see ListRequest).
 */
public class ShareDiaryRequest extends ListRequest {

	public static ShareDiaryRequest create(Long diaryUid, JSONArray recipients) {
		return init(new ShareDiaryRequest(), diaryUid, recipients);
	}
}
