package com.miterel.gui.utils;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * Message dialog whose message may be rich text: a message starting with <code>&lt;html&gt;</code>
 * is Eclipse Forms markup (paragraphs, bold, links); links open in the system browser or mail
 * client. Any other message is shown as plain text.
 */
public class MyMessageDialog extends MessageDialog {

	private final String html;

	protected MyMessageDialog(Shell parentShell, String title, String message, int imageType, String[] buttons) {
		super(parentShell, title, null, null, imageType, buttons, 0);
		this.html = message;
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		super.createMessageArea(composite);
		FormText text = new FormText(composite, SWT.NO_FOCUS);
		text.setWhitespaceNormalized(true);
		text.setBackground(composite.getBackground());
		text.setText(toForm(html), true, false);
		text.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				Program.launch(String.valueOf(e.getHref()));
			}
		});
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL);
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		text.setLayoutData(data);
		return composite;
	}

	private static String toForm(String message) {
		String trimmed = StringUtils.trimToEmpty(message);
		if (StringUtils.startsWithIgnoreCase(trimmed, "<html>")) {
			trimmed = trimmed.substring("<html>".length());
			if (StringUtils.endsWithIgnoreCase(trimmed, "</html>")) {
				trimmed = trimmed.substring(0, trimmed.length() - "</html>".length());
			}
			return "<form>" + trimmed + "</form>";
		}
		return "<form><p>" + StringEscapeUtils.escapeXml(trimmed) + "</p></form>";
	}

	public static void openError(Shell parent, String title, String message) {
		new MyMessageDialog(parent, title, message, ERROR, new String[] { IDialogConstants.OK_LABEL }).open();
	}

	public static void openInformation(Shell parent, String title, String message) {
		new MyMessageDialog(parent, title, message, INFORMATION, new String[] { IDialogConstants.OK_LABEL }).open();
	}

	/**
	 * @return true when the user answered Yes
	 */
	public static boolean openQuestion(Shell parent, String title, String message) {
		return new MyMessageDialog(parent, title, message, QUESTION,
				new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }).open() == 0;
	}
}
