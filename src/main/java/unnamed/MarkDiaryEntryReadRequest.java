package unnamed;

/**
 * Marks a diary entry read (see RangeRequest).
 */
public class MarkDiaryEntryReadRequest extends RangeRequest {

	public static MarkDiaryEntryReadRequest create(Long diaryUid, Long diaryEntryUid) {
		MarkDiaryEntryReadRequest r = new MarkDiaryEntryReadRequest();
		r.diaryUid = diaryUid;
		r.friendId = diaryEntryUid;
		return r;
	}
}
