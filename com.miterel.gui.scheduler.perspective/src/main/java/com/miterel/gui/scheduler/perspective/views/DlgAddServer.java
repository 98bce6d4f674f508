package com.miterel.gui.scheduler.perspective.views;

import com.miterel.gui.components.NewPropertiesComposite;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that asks the user for a server name and a server address.
 */
public class DlgAddServer extends Dialog {

	public interface IInputValidator {
		String isValidName(String newText);

		String isValidAddrss(String newText);
	}

	/**
	 * The title of the dialog.
	 */
	private String title;

	/**
	 * The message to display, or <code>null</code> if none.
	 */
	private String message;

	/**
	 * The server name value; the empty string by default.
	 */
	private String serverNameValue = "";

	/**
	 * The input validator, or <code>null</code> if none.
	 */
	private IInputValidator validator;

	/**
	 * Ok button widget.
	 */
	private Button okButton;

	/**
	 * Server name text widget.
	 */
	private Text serverName;

	/**
	 * Server address text widget.
	 */
	private Text serverAddress;

	/**
	 * Error message label widget.
	 */
	private Text errorMessageText;

	/**
	 * Error message string.
	 */
	private String errorMessage;

	/**
	 * The server address value; the empty string by default.
	 */
	private String serverAddressValue = "";

	/**
	 * Creates an input dialog with OK and Cancel buttons. Note that the dialog
	 * will have no visual representation (no widgets) until it is told to open.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param dialogTitle
	 *            the dialog title, or <code>null</code> if none
	 * @param dialogMessage
	 *            the dialog message, or <code>null</code> if none
	 * @param initialValue
	 *            the initial server name, or <code>null</code> if none (equivalent to
	 *            the empty string)
	 * @param initialAddress
	 *            the initial server address, or <code>null</code> if none (equivalent to
	 *            the empty string)
	 * @param validator
	 *            an input validator, or <code>null</code> if none
	 */
	public DlgAddServer(Shell parentShell, String dialogTitle,
			String dialogMessage, String initialValue, String initialAddress,
			IInputValidator validator) {
		super(parentShell);
		this.title = dialogTitle;
		message = dialogMessage;
		if (initialValue == null)
			serverNameValue = "";
		else
			serverNameValue = initialValue;
		if (initialAddress == null)
			serverAddressValue = "";
		else
			serverAddressValue = initialAddress;
		this.validator = validator;
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			serverNameValue = serverName.getText();
			serverAddressValue = serverAddress.getText();
		} else {
			serverNameValue = null;
			serverAddressValue = null;
		}
		super.buttonPressed(buttonId);
	}

	/*
	 * (non-Javadoc) Method declared on Window.
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null)
			shell.setText(title);
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		okButton = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		// do this here because setting the text will set enablement on the ok
		// button
		serverName.setFocus();
		if (serverNameValue != null) {
			serverName.setText(serverNameValue);
			serverName.selectAll();
		}
		if (serverAddressValue != null) {
			serverAddress.setText(serverAddressValue);
			serverAddress.selectAll();
		}
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// create composite
		Composite composite = (Composite) super.createDialogArea(parent);
		// create message
		if (message != null) {
			Label label = new Label(composite, SWT.WRAP);
			label.setText(message);
			GridData data = new GridData(GridData.GRAB_HORIZONTAL
					| GridData.GRAB_VERTICAL
					| GridData.VERTICAL_ALIGN_CENTER
					| GridData.HORIZONTAL_ALIGN_FILL);
			data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			label.setLayoutData(data);
			label.setFont(parent.getFont());
		}

		NewPropertiesComposite comp = new NewPropertiesComposite(composite);
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		serverName = comp.createText("Server Name:", SWT.BORDER).get();
		serverAddress = comp.createText("Server Address:", SWT.BORDER).get();

		errorMessageText = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		errorMessageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		errorMessageText.setBackground(errorMessageText.getDisplay()
				.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		setErrorMessage(errorMessage);

		ModifyListener ml = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		};

		serverName.addModifyListener(ml);
		serverAddress.addModifyListener(ml);

		applyDialogFont(composite);
		return composite;
	}

	protected Label getErrorMessageLabel() {
		return null;
	}

	/**
	 * Returns the ok button.
	 * 
	 * @return the ok button
	 */
	protected Button getOkButton() {
		return okButton;
	}

	/**
	 * Returns the server name text field.
	 * 
	 * @return the server name text field
	 */
	protected Text getServerName() {
		return serverName;
	}

	/**
	 * Returns the validator.
	 * 
	 * @return the validator
	 */
	protected IInputValidator getValidator() {
		return validator;
	}

	/**
	 * Returns the server name typed into this dialog.
	 * 
	 * @return the server name
	 */
	public String getServerNameValue() {
		return serverNameValue;
	}

	public String getServerAddressValue() {
		return serverAddressValue;
	}

	/**
	 * Returns the text style for the text field. Allows subclasses to override.
	 * 
	 * @return int
	 */
	protected int getInputTextStyle() {
		return SWT.SINGLE | SWT.BORDER;
	}

	/**
	 * Validates the input.
	 * <p>
	 * Delegates the request to the supplied input validator object; if it
	 * finds the input invalid, the error message is displayed in the dialog's
	 * message line. This hook method is called whenever the text changes in
	 * one of the input fields.
	 * </p>
	 */
	protected void validateInput() {
		String errorMessage = null;
		if (validator != null) {
			errorMessage = validator.isValidName(serverName.getText());
		}
		if (errorMessage == null && validator != null) {
			errorMessage = validator.isValidAddrss(serverAddress.getText());
		}
		setErrorMessage(errorMessage);
	}

	/**
	 * Sets or clears the error message. If not <code>null</code>, the OK button
	 * is disabled.
	 * 
	 * @param errorMessage
	 *            the error message, or <code>null</code> to clear
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		if (errorMessageText != null && !errorMessageText.isDisposed()) {
			errorMessageText.setText(errorMessage == null ? " \n " : errorMessage); //$NON-NLS-1$
			boolean hasError = errorMessage != null
					&& (StringConverter.removeWhiteSpaces(errorMessage))
							.length() > 0;
			errorMessageText.setEnabled(hasError);
			errorMessageText.setVisible(hasError);
			errorMessageText.getParent().update();
			// Access the ok button by id, in case clients have overridden
			// button creation.
			Control button = getButton(IDialogConstants.OK_ID);
			if (button != null) {
				button.setEnabled(errorMessage == null);
			}
		}
	}

}
