/*
 * Text field of type "textfield" whose updateText only passes the text to setText.
 */
package unnamed;

public class TextFieldWidget extends TextBasedWidget{
    public TextFieldWidget(String name) {
        super("textfield", name);
    }

    public void updateText(String updateText) {
        setText(updateText);
    }
}
