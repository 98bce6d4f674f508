package com.miterel.gui.dialogs;

import static com.miterel.gui.forms.wizard.FormWizardTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormText;
import org.junit.jupiter.api.Test;

/**
 * A two-column hint built with the builders and shown in the hint dialog.
 */
public class HintDialogTest {

	@Test
	void showsTheHintColumnsAndRemembersTheShowAgainChoice() {
		Display display = Display.getDefault();
		Shell parent = new Shell(display);
		Image image = new Image(display, 16, 16);
		try {
			parent.setBounds(0, 0, 1200, 900);
			Hint hint = new HintBuilder().setTitle("Capturing data").setMessage("Select what to capture")
					.setBorder(true).addImage("pic", image)
					.addColumn(new HintColBuilder().setWidth(40).addCell("<p><img href=\"pic\"/> Select <b>items</b></p>", 2)
							.addCell("<p>plain</p>", false))
					.addColumn(new HintColBuilder().setWidth(40).setBorder(false).addCell("<p>column off</p>")
							.addCell("<p>cell on</p>", true).addCell("<p><b>broken</p>"))
					.build();
			HintDialog dialog = new HintDialog(parent);
			dialog.setHint(hint);
			dialog.setBlockOnOpen(false);
			dialog.open();
			Shell shell = dialog.getShell();
			assertEquals("Hint", shell.getText());
			assertTrue(texts(shell).contains("Capturing data"), texts(shell).toString());
			PixelConverter converter = new PixelConverter(shell);
			assertEquals(new Point(converter.convertWidthInCharsToPixels(100), converter.convertHeightInCharsToPixels(30)),
					shell.getSize());

			// borders: unset cell -> column -> hint; the malformed cell is still there, without text
			List<FormText> cells = find(shell, FormText.class);
			assertEquals(5, cells.size());
			boolean[] borders = { true, false, false, true, false };
			for (int i = 0; i < cells.size(); i++) {
				assertEquals(borders[i], (cells.get(i).getStyle() & SWT.BORDER) != 0, "cell " + i);
			}
			assertEquals(2, ((GridData) cells.get(0).getLayoutData()).verticalSpan);
			GridLayout columns = (GridLayout) cells.get(0).getParent().getParent().getLayout();
			assertEquals(2, columns.numColumns);
			assertTrue(columns.makeColumnsEqualWidth);

			Button showAgain = button(shell, "Show this hint");
			assertTrue(showAgain.getSelection() && dialog.getShowDialogAgain());
			showAgain.setSelection(false);
			showAgain.notifyListeners(SWT.Selection, new Event());
			button(shell, IDialogConstants.CLOSE_LABEL).notifyListeners(SWT.Selection, new Event());
			assertEquals(Window.CANCEL, dialog.getReturnCode());
			assertTrue(shell.isDisposed());
			assertFalse(dialog.getShowDialogAgain());
		} finally {
			image.dispose();
			parent.dispose();
		}
	}

	private static Button button(Shell shell, String text) {
		return find(shell, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	private static List<String> texts(Control control) {
		List<String> result = new ArrayList<String>();
		for (Label label : find(control, Label.class)) {
			result.add(label.getText());
		}
		return result;
	}
}
