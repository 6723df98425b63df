package unnamed;

/**
 * Placeholder row of DiaryProfileAdapter for a diary that is shared with nobody yet; the
 * recipient row then shows the empty text.
 */
public class EmptyRecipient {
}
