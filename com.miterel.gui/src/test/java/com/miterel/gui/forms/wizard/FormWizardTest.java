package com.miterel.gui.forms.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miterel.gui.commands.ICommand;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A two-page wizard (a name, then a summary) hosted in a {@link FormWizard}, as the wizard view hosts one.
 */
public class FormWizardTest {

	private static Display display;

	static class Data extends AbstractWizardData {
		String name = "";
	}

	static class NamePage extends AbstractWizardPage {
		Text text;
		int changes;
		int hides;

		NamePage(IWizardData data) {
			super(data);
		}

		public void createContent(Composite comp, FormToolkit toolkit) {
			text = toolkit.createText(comp, ((Data) getWizardData()).name);
			watchChanges(text);
		}

		@Override
		public boolean isPageComplete() {
			return ((Data) getWizardData()).name.length() > 0;
		}

		@Override
		public void onHide() {
			hides++;
		}

		@Override
		protected void pageDataChanged(Object source) {
			changes++;
			if (source instanceof Text) {
				((Data) getWizardData()).name = text.getText();
			}
			String name = ((Data) getWizardData()).name;
			populateMessages(name.length() == 0 ? "Enter a name" : null, name.length() < 3 ? "Short name" : null);
		}

		@Override
		protected String getHint() {
			return "Name the <b>offer</b>";
		}
	}

	static class SummaryPage extends AbstractWizardPage {
		Control content;
		int hides;

		SummaryPage(IWizardData data) {
			super(data);
		}

		public void createContent(Composite comp, FormToolkit toolkit) {
			content = toolkit.createLabel(comp, "Ready");
		}

		@Override
		public boolean isPageComplete() {
			return true;
		}

		@Override
		public void onHide() {
			hides++;
		}

		@Override
		protected String getHint() {
			return "Check and finish";
		}
	}

	static class OfferWizard extends AbstractWizard {
		final List<String> created = new ArrayList<String>();
		NamePage namePage;
		SummaryPage summaryPage;

		OfferWizard() {
			super("New offer");
		}

		@Override
		protected void addPages(IWizardData data, boolean edit) {
			addPage(namePage = new NamePage(data));
			addPage(summaryPage = new SummaryPage(data));
		}

		@Override
		protected IWizardData loadWizardData(Object object) {
			Data data = new Data();
			data.name = (String) object;
			return data;
		}

		@Override
		protected IWizardData newWizardData() {
			return new Data();
		}

		public ICommand[] buildCommands() {
			final String name = ((Data) getWizardData()).name;
			return new ICommand[] { new ICommand() {
				public String getName() {
					return "create " + name;
				}

				public void execute() {
					created.add(name);
				}

				public void revert() {
				}
			} };
		}

		public String getPrefferedPerspective() {
			return null;
		}
	}

	/** The one display of the tests, as the program has one: the shared images belong to it. */
	@BeforeAll
	static void createDisplay() {
		display = Display.getDefault();
	}

	@Test
	void walksThePagesAndFinishesWithTheBuiltCommands() {
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		try {
			FormWizard formWizard = new FormWizard(shell, true);
			OfferWizard wizard = new OfferWizard();
			formWizard.setWizard(wizard);
			formWizard.start();
			shell.setSize(600, 500);
			shell.open();
			FormText hint = find(formWizard, FormText.class).get(0);
			assertEquals(ColorConstants.tooltipBackground.getRGB(), hint.getBackground().getRGB());
			assertButtons(formWizard, false, false, false);

			// the balloon takes the colour of the page's message: warning, error, then the hint again
			NamePage namePage = wizard.namePage;
			namePage.text.setText("ab");
			assertEquals(new RGB(255, 255, 100), hint.getBackground().getRGB());
			assertButtons(formWizard, false, true, true);
			// the help toggle drops the balloon and brings it back with the current message
			ToolItem help = find(formWizard, ToolBar.class).get(0).getItem(0);
			help.setSelection(false);
			help.notifyListeners(SWT.Selection, new Event());
			assertTrue(hint.isDisposed() && find(formWizard, FormText.class).isEmpty());
			help.setSelection(true);
			help.notifyListeners(SWT.Selection, new Event());
			hint = find(formWizard, FormText.class).get(0);
			assertEquals(new RGB(255, 255, 100), hint.getBackground().getRGB());
			namePage.text.setText("");
			assertEquals(new RGB(250, 128, 128), hint.getBackground().getRGB());
			assertButtons(formWizard, false, false, false);
			namePage.text.setText("Sale");
			assertEquals(ColorConstants.tooltipBackground.getRGB(), hint.getBackground().getRGB());
			assertEquals(3, namePage.changes);

			press(formWizard, IDialogConstants.NEXT_ID);
			SummaryPage summary = wizard.summaryPage;
			assertSame(summary, wizard.getCurrentPage());
			assertTrue(summary.content.isVisible());
			assertFalse(namePage.text.isVisible());
			assertButtons(formWizard, true, false, true);
			// going back shows the same page content again
			press(formWizard, IDialogConstants.BACK_ID);
			assertTrue(namePage.text.isVisible());
			assertEquals("Sale", namePage.text.getText());
			press(formWizard, IDialogConstants.NEXT_ID);

			press(formWizard, IDialogConstants.FINISH_ID);
			assertEquals(2, summary.hides);
			assertEquals(1, wizard.created.size());
			assertEquals("Sale", wizard.created.get(0));
			assertTrue(wizard.isDisposed());
			// closing the shell releases the toolkit's colours
			RGB title = find(formWizard, Form.class).get(0).getForeground().getRGB();
			shell.close();
			assertNull(JFaceResources.getResources(display).find(ColorDescriptor.createFrom(title)));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void hintPointerAndLabelTextLieInTheirControls() {
		Shell shell = new Shell(display);
		Image image = new Image(display, 300, 100);
		try {
			// a hint pointing up at its right end, at x 100 in its parent
			HintComposite hint = new HintComposite(shell, SWT.TOP | SWT.RIGHT);
			hint.setBounds(100, 0, 300, 100);
			RichLabel label = new RichLabel(shell);
			label.setText("<p>" + StringUtils.repeat("words that wrap ", 40) + "</p>");
			Point size = label.computeSize(200, SWT.DEFAULT);
			label.setBounds(0, 100, size.x, size.y);
			shell.setSize(500, 150 + size.y);
			shell.open();
			GC gc = new GC(image);
			hint.print(gc);
			gc.dispose();
			ImageData pixels = image.getImageData();
			// inside the pointer by its tip (275, 0) as inside the box
			assertEquals(pixels.getPixel(150, 60), pixels.getPixel(272, 15));
			// the wrapped text gets the height it needs at the width it is given
			FormText text = find(label, FormText.class).get(0);
			assertEquals(text.computeSize(text.getSize().x, SWT.DEFAULT).y, text.getSize().y);
		} finally {
			image.dispose();
			shell.dispose();
		}
	}

	@Test
	void wizardAndPageRules() {
		OfferWizard wizard = new OfferWizard();
		final List<WizardMessage> messages = new ArrayList<WizardMessage>();
		final List<IWizardPage> changed = new ArrayList<IWizardPage>();
		wizard.addWizardListener(new IWizardListener() {
			public void pageStateChanged(IWizardPage page) {
				changed.add(page);
			}

			public void messageChanged(IWizardPage page, WizardMessage message) {
				messages.add(message);
			}
		});
		wizard.startEdit("Old");
		assertEquals(AbstractWizard.Mode.mEdit, wizard.getMode());
		assertTrue(wizard.canNext());
		assertThrows(IllegalStateException.class, () -> wizard.startNew());
		assertThrows(IllegalArgumentException.class, () -> wizard.addPage(wizard.namePage));

		// equal messages are announced once; blank text clears back to the default hint
		NamePage page = wizard.namePage;
		page.setErrorMessage("Bad");
		page.setErrorMessage("Bad");
		page.setWarningMessage(" ");
		assertEquals(2, messages.size());
		assertEquals(new WizardMessage(3, "Bad"), messages.get(0));
		assertNull(messages.get(1));
		assertEquals(new WizardMessage(1, "Name the <b>offer</b>"), page.getMessage());

		// a data change runs the page hook once, then announces the page
		changed.clear();
		((Data) page.getWizardData()).name = "";
		page.notifyPageDataChanged();
		assertEquals(1, page.changes);
		assertEquals(1, changed.size());
		assertEquals(3, page.getMessage().getType());
		assertFalse(wizard.canNext());
		assertThrows(IllegalArgumentException.class, () -> wizard.next());
		assertSame(page, wizard.getCurrentPage());

		// cancel and finish allow a new start; a disposed wizard refuses further use
		wizard.cancel();
		wizard.startNew();
		assertEquals("", ((Data) wizard.getWizardData()).name);
		wizard.finish();
		wizard.startEdit("Again");
		assertEquals("Again", ((Data) wizard.getWizardData()).name);
		wizard.dispose();
		assertThrows(IllegalArgumentException.class, () -> wizard.getCurrentPage());
	}

	private static void assertButtons(FormWizard formWizard, boolean back, boolean next, boolean finish) {
		assertEquals(back, button(formWizard, IDialogConstants.BACK_ID).isEnabled(), "back");
		assertEquals(next, button(formWizard, IDialogConstants.NEXT_ID).isEnabled(), "next");
		assertEquals(finish, button(formWizard, IDialogConstants.FINISH_ID).isEnabled(), "finish");
	}

	private static void press(FormWizard formWizard, int id) {
		button(formWizard, id).notifyListeners(SWT.Selection, new Event());
		while (display.readAndDispatch()) {
		}
	}

	private static Button button(FormWizard formWizard, int id) {
		for (Button button : find(formWizard, Button.class)) {
			if (Integer.valueOf(id).equals(button.getData())) {
				return button;
			}
		}
		throw new AssertionError("no button " + id);
	}

	/** The controls of a type in the tree under a control, the control first (also the hint dialog's test). */
	public static <T> List<T> find(Control control, Class<T> type) {
		List<T> result = new ArrayList<T>();
		if (type.isInstance(control)) {
			result.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				result.addAll(find(child, type));
			}
		}
		return result;
	}
}
