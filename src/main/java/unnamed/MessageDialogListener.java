package unnamed;

/**
 * Message dialog listener interface.
 */
public interface MessageDialogListener {
	
	/**
	 * may be null, the button won't be shown
	 */
	public String getPositiveText();
	
	/**
	 * may be null, the button won't be shown
	 */
	public String getNegativeText();
	
	/**
	 * is called when user click positive text
	 */
	public void onPositiveClick();
	
	/**
	 * is called when user click negative text
	 */
	public void onNegativeClick();
	
	/**
	 * is called when dialog shown
	 * 
	 * @param dialog
	 */
	public void onShown(Object dialog);
	
	/**
	 * should we dismiss this dialog when a key is pressed.<br>
	 * WARNING: this is not back press, this is when popup message is shown and when user press a key we should dismiss view<br>
	 *  
	 */
	public boolean isCancelable();
}
