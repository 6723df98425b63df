package unnamed;

import de.velmevel.toy.ui.view.EditTextBackEvent;

/**
 * Told when back is pressed while the text field has the keyboard.
 */
public interface EditTextBackListener {

	public void onEditTextBack(EditTextBackEvent editText);
}
