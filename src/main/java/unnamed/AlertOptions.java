package unnamed;

/**
 * Options of a simple alert with one confirm button. Only the confirm button is shown unless
 * getNegativeText is overridden. The confirm text and action may be given under any of the names
 * below; each name falls back to the next one.
 */
public class AlertOptions implements MessageDialogListener {

	@Override
	public String getPositiveText() {
		return getPositiveButtonText();
	}

	public String getPositiveButtonText() {
		return getConfirmText();
	}

	public String getConfirmText() {
		return getButtonText();
	}

	public String getButtonText() {
		return getStatusText();
	}

	public String getStatusText() {
		return "OK";
	}

	@Override
	public void onPositiveClick() {
		onPositiveButton();
	}

	public void onPositiveButton() {
		onConfirm();
	}

	public void onConfirm() {
		onClick();
	}

	public void onClick() {
	}

	@Override
	public String getNegativeText() {
		return null;
	}

	@Override
	public void onNegativeClick() {
	}

	@Override
	public void onShown(Object dialog) {
	}

	@Override
	public boolean isCancelable() {
		return true;
	}
}
