package unnamed;

/**
 * Deletes a diary entry (see UserIdRequest).
 */
public class DeleteDiaryEntryRequest extends UserIdRequest {

	public static DeleteDiaryEntryRequest create(Long diaryEntryUid) {
		return init(new DeleteDiaryEntryRequest(), diaryEntryUid);
	}
}
