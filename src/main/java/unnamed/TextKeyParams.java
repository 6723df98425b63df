/*
 * Request parameters keyed by a string rather than an id. create sets the key, and withText
 * optionally adds text. name and id have no setter here and stay null.
 */
package unnamed;

public class TextKeyParams extends RequestParams<TextKeyParams> {
    public String key;
    public String name;
    public String text;
    public Long id;

    private TextKeyParams() {
        super();
    }

    public static TextKeyParams create(String key) {
        TextKeyParams params = new TextKeyParams();
        params.key = key;
        return params;
    }

    public TextKeyParams withText(String text) {
        this.text = text;
        return this;
    }
}
