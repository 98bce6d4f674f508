/*
 * Shows a Hint in a resizable title-area dialog. The shell is sized from the hint's character
 * dimensions, the area holds one sub-composite per hint column, and each cell becomes a FormText
 * that parses the cell text as form markup. setHint must be called before the dialog opens,
 * because configureShell and createMyDialogArea read the hint directly. The only button is Close.
 * An optional checkbox beside the buttons records whether the hint should be shown again, which
 * callers read afterwards through getShowDialogAgain.
 */
package com.miterel.gui.dialogs;

import com.miterel.gui.SharedImagesResource;

import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class HintDialog extends MyTitleAreaDialog {

	private Hint hint;

	private boolean enableShowAgainCheckbox = true;

	/**
	 * Mirrors the checkbox; it starts true to match the checkbox's initial selection.
	 */
	protected boolean showHintDialogAgain = true;

	public HintDialog(Shell parentShell) {
		super(parentShell);
		setTitleImage(SharedImagesResource.getImage("DESC_WIZBAN_QUICK_FIX"));
	}

	public void setHint(Hint hint) {
		this.hint = hint;
	}

	@Override
	protected void setShellStyle(int newShellStyle) {
		super.setShellStyle(newShellStyle | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Hint");

		// PixelConverter uses the shell's font metrics, so the default 100 by 30 characters become
		// pixels for the current font before the shell is centred.
		PixelConverter converter = new PixelConverter(newShell);
		int x = converter.convertWidthInCharsToPixels(hint.widthInChars);
		int y = converter.convertHeightInCharsToPixels(hint.heightInChars);
		newShell.setSize(x, y);
		center(newShell);
	}

	@Override
	protected boolean needsProgressMonitor() {
		return false;
	}

	@Override
	protected boolean needHint() {
		return false;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CLOSE_LABEL, true);
		getButton(IDialogConstants.CANCEL_ID).setFocus();
	}

	@Override
	protected Control createMyDialogArea(Composite parent) {
		// The toolkit supplies the hyperlink group and colours used by the cells; disposing it
		// with the container ties its lifetime to the dialog area.
		final FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		final Composite container = new Composite(parent, SWT.NO_FOCUS);
		container.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
		// The white background applies only when expandColor is set and windowBackground is not.
		// With windowBackground set, each cell gets the button colour further down instead.
		if (!hint.windowBackground) {
			if (hint.expandColor) {
				container.setBackground(ColorConstants.white);
			}
		}

		// One grid column per hint column; the columns are made equal width only when every
		// Col.width matches.
		GridLayout layout = new GridLayout(hint.cols.size(),
				hint.isEqualsColumns());
		container.setLayout(layout);
		boolean defaultBorder = hint.border;

		HyperlinkAdapter hyperLinkAdapter = new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				String url = e.getHref().toString();
				Program.launch(url);
			}
		};

		for (int i = 0; i < hint.cols.size(); i++) {
			Hint.Col c = hint.cols.get(i);
			// Borders resolve from cell to column to hint. For example, with the hint border true,
			// the column border null and the cell border false, that cell gets no border.
			boolean defBorder = c.border == null ? defaultBorder : c.border
					.booleanValue();
			Composite sub = new Composite(container, SWT.NONE);
			sub.setLayoutData(new GridData(GridData.FILL_BOTH));
			// Copies the container background so the column panels match whichever colour the
			// container ended up with.
			sub.setBackground(container.getBackground());
			GridLayout gl = new GridLayout(1, true);
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			sub.setLayout(gl);

			for (int j = 0; j < c.cells.size(); j++) {
				Hint.Cell cell = c.cells.get(j);
				boolean enableBorder = cell.border == null ? defBorder
						: cell.border.booleanValue();
				FormText formText = new FormText(sub, (Window
						.getDefaultOrientation() | SWT.WRAP)
						| SWT.NO_FOCUS
						| (enableBorder ? SWT.BORDER : SWT.NONE));
				formText.marginWidth = 5;
				formText.marginHeight = 0;
				formText.setHyperlinkSettings(toolkit.getHyperlinkGroup());
				toolkit.adapt(formText, false, true);
				formText.setMenu(parent.getMenu());
				formText.setWhitespaceNormalized(true);
				GridData gd = new GridData(GridData.FILL_BOTH);
				// A span of 2 makes the cell occupy two rows of its column's single-column grid.
				gd.verticalSpan = cell.span;
				formText.setLayoutData(gd);
				if (hint.windowBackground) {
					formText.setBackground(ColorConstants.button);
				}
				// Wrapping the text in form tags lets cells use FormText markup; setText below
				// parses tags but does not expand plain URLs.
				String txt = "<form>" + cell.text + "</form>";
				// Every hint image is registered on every cell, so markup in any cell can refer to
				// any image by its key.
				for (Map.Entry<String, Image> e : hint.images.entrySet()) {
					formText.setImage(e.getKey(), e.getValue());
				}

				// Registers a "header" font and colour key that cell markup may name.
				formText.setFont("header", JFaceResources.getHeaderFont());
				formText.setColor("header",
						toolkit.getColors().getColor(IFormColors.TITLE));

				formText.addHyperlinkListener(hyperLinkAdapter);

				// Malformed markup fails during parsing; the error is printed and the remaining
				// cells are still built.
				try {
					formText.setText(txt, true, false);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}

		}

		setTitle(hint.title);
		setMessage(hint.message);

		return container;
	}

	@Override
	protected void createButtonsLeft(Composite buttonBar) {
		if (enableShowAgainCheckbox) {
			final Button btnShowHintDialogAgain = new Button(buttonBar,
					SWT.CHECK);
			btnShowHintDialogAgain.setSelection(true);
			btnShowHintDialogAgain.setText("Show this hint");
			btnShowHintDialogAgain.setLayoutData(new GridData(
					GridData.HORIZONTAL_ALIGN_CENTER));
			// Assumes the button bar uses a GridLayout and adds one column to it, so the checkbox
			// gets its own slot beside the buttons.
			final GridLayout glButtons = (GridLayout) buttonBar.getLayout();
			glButtons.numColumns++;
			final GridData gdShowAgain = (GridData) btnShowHintDialogAgain
					.getLayoutData();
			gdShowAgain.horizontalIndent = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);

			btnShowHintDialogAgain.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					showHintDialogAgain = btnShowHintDialogAgain.getSelection();
				}
			});
		}
	}

	public void setEnableShowAgainCheckbox(boolean enableShowAgainCheckbox) {
		this.enableShowAgainCheckbox = enableShowAgainCheckbox;
	}

	public boolean getShowDialogAgain() {
		return showHintDialogAgain;
	}

}
