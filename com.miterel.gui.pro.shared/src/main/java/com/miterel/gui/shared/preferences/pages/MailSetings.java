/*
 * Preference page with two titled groups of text fields stored in ProSharedActivator's preference
 * store: the sender's name and address, and the address and subject for test messages.
 * MailAccounts.sendTestMail reads these four keys, so the key strings must match there.
 */
package com.miterel.gui.shared.preferences.pages;

import com.miterel.gui.preferences.GroupFieldEditor;
import com.miterel.gui.pro.shared.ProSharedActivator;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MailSetings extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public MailSetings() {
		// GRID places each field editor's label and text in grid columns.
		super(FieldEditorPreferencePage.GRID);
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(ProSharedActivator.getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {

		// Each group is added as a field of its own, and the string editors are created on the
		// group's parent and added to the group.
		GroupFieldEditor grSender = new GroupFieldEditor("Sender", getFieldEditorParent(), this);
		addField(grSender);
		grSender.addField(new StringFieldEditor("mail_sender_name", "Name:", grSender.getFieldEditorParent()));
		grSender.addField(new StringFieldEditor("mail_sender_email", "Email:", grSender.getFieldEditorParent()));
		
		GroupFieldEditor grTest = new GroupFieldEditor("Test Email", getFieldEditorParent(), this);
		addField(grTest);
		grTest.addField(new StringFieldEditor("mail_test_email", "Send To:", grTest.getFieldEditorParent()));
		grTest.addField(new StringFieldEditor("mail_test_subject", "Subject:", grTest.getFieldEditorParent()));
	}

}
