package unnamed;

/**
 * A widget that shows a text; HtmlUIManager sets the (i18n-resolved) text through it.
 */
public interface TextWidget {
	void setText(String text);
}
