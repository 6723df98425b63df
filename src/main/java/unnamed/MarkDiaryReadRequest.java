package unnamed;

/**
 * Marks a diary read (see ItemRequest).
 */
public class MarkDiaryReadRequest extends ItemRequest {

	public static MarkDiaryReadRequest create(Long diaryUid) {
		MarkDiaryReadRequest r = new MarkDiaryReadRequest();
		r.itemId = diaryUid;
		return r;
	}
}
