/*
 * Row widget created under the type "header" instead of "row".
 */
package unnamed;

public class HeaderWidget extends RowWidget {
    public HeaderWidget(String name) {
        super("header", name);
    }
}
