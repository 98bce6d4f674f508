package com.miterel.gui.example.it;

import static com.miterel.gui.scheduler.it.TestWorkbench.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.miterel.gui.scheduler.it.TestWorkbench.ShellWatch;

import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * The mail preference pages as the example's Window > Preferences opens them: sender and test message on
 * the Mail page, an SMTP account on Mail Accounts (GreenMail on localhost), Connect, Send Test Message, and OK saving
 * the account to mail_settings.xml.
 */
@ExtendWith(ExampleProgram.class)
public class ExampleMailIT {

	private static int port;
	private static GreenMail mail;

	@BeforeAll
	static void startMailServer() throws Exception {
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.setUser("sender@localhost", "miterel", "secret");
		mail.start();
	}

	@AfterAll
	static void stopMailServer() {
		mail.stop();
	}

	@Test
	void accountSendsTestMessage() throws Throwable {
		ShellWatch preferences = onShell("Preferences", shell -> {
			PreferenceDialog dialog = (PreferenceDialog) shell.getData();
			show(dialog, "Mail");
			TestExample.after(shell, "Name:", Text.class).setText("MiteRel Test");
			TestExample.after(shell, "Email:", Text.class).setText("sender@localhost");
			TestExample.after(shell, "Send To:", Text.class).setText("tester@localhost");
			TestExample.after(shell, "Subject:", Text.class).setText("Mail test");
			click(find((Composite) ((IPreferencePage) dialog.getSelectedPage()).getControl(), Button.class, "&Apply"));

			show(dialog, "Mail Accounts");
			click(find(shell, Button.class, "Add"));
			TestExample.after(shell, "Host:", Text.class).setText("localhost");
			TestExample.after(shell, "port:", Text.class).setText(Integer.toString(port));
			TestExample.after(shell, "User Name:", Text.class).setText("miterel");
			TestExample.after(shell, "Password:", Text.class).setText("secret");
			status(find(shell, Button.class, "Connect"));

			ShellWatch email = onShell("Email", s -> {
				assertEquals("tester@localhost", findAll(s, Text.class).get(0).getText());
				click(find(s, Button.class, "OK"));
			});
			status(find(shell, Button.class, "Send Test Message"));
			email.check();
			click(find(shell, Button.class, "Apply and Close"));
		});
		TestExample.menu("&Window", "&Preferences");
		preferences.check();

		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("Mail test", received[0].getSubject());
		InternetAddress from = (InternetAddress) received[0].getFrom()[0];
		assertEquals("MiteRel Test <sender@localhost>", from.getPersonal() + " <" + from.getAddress() + ">");
		File plugins = new File(Platform.getInstanceLocation().getURL().getFile(), ".metadata/.plugins");
		String accounts = Files.readString(new File(plugins, "mail_settings.xml").toPath());
		assertTrue(accounts.contains("server=\"localhost\"") && accounts.contains("port=\"" + port + "\"")
				&& accounts.contains("user=\"miterel\""), accounts);
		String settings = Files.readString(
				new File(plugins, "org.eclipse.core.runtime/.settings/com.miterel.gui.pro.shared.prefs").toPath());
		assertTrue(settings.contains("mail_test_subject=Mail test"), settings);
	}

	/** Selects a page in the dialog's tree. */
	private static void show(PreferenceDialog dialog, String title) {
		for (IPreferenceNode node : dialog.getPreferenceManager().getElements(PreferenceManager.PRE_ORDER)) {
			if (title.equals(node.getLabelText())) {
				dialog.getTreeViewer().setSelection(new StructuredSelection(node), true);
				return;
			}
		}
		fail("no page " + title);
	}


	private static volatile int errors;

	/** Presses the button and OK on the "Status" dialog it opens; an "Error" dialog fails. */
	private static void status(Button button) throws Throwable {
		int before = errors;
		onShell("Error", s -> {
			errors++;
			s.close();
		});
		ShellWatch status = onShell("Status", s -> click(find(s, Button.class, "OK")));
		click(button);
		assertEquals(before, errors, button.getText() + " showed an error");
		status.check();
	}
}
