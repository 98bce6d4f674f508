/*
 * Shows a message icon at the left, vertically centred, with markup text in a FormText filling the
 * rest. An anonymous Layout places both children itself and reports the size, and setText wraps
 * the markup in a form element and relayouts.
 */
package com.miterel.gui.forms.wizard;

import com.miterel.gui.SharedImagesResource;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RichLabel extends Composite {
	private FormText formText;
	private Label imgLabel;
	/**
	 * Taken from the icon's width and used as its height too, so the icon slot is square.
	 */
	private int imgSize;

	public RichLabel(Composite parent) {
		this(parent, SWT.NONE);
	}

	public RichLabel(Composite comp, int style) {
		super(comp, style);

		final FormToolkit toolkit = new FormToolkit(comp.getDisplay());
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});

		imgLabel = new Label(this, SWT.NONE);
		Image img = SharedImagesResource.getImage("OBJ_MESSAGE");
		imgLabel.setImage(img);

		imgSize = img.getBounds().width;

		formText = toolkit.createFormText(this, false);
		formText.marginHeight = 0;
		// The text borrows the parent's background as it is at construction.
		formText.setBackground(comp.getBackground());
		formText.setWhitespaceNormalized(true);
		formText.setText("<form></form>", true, false);


		setLayout(new Layout() {
			protected void layout(Composite composite, boolean flushCache) {
				Rectangle r = composite.getBounds();
				
				// Example: a height of 30 and a 16-pixel icon put the icon at y 7. Only the size
				// from getBounds() is used, so placement is relative to this composite.
				imgLabel.setBounds(0, r.height / 2 - imgSize / 2, imgSize, imgSize);
				
				formText.setBounds(imgSize, 0, r.width - imgSize, r.height);
			}

			protected Point computeSize(Composite composite, int wHint,
					int hHint, boolean flushCache) {
				
				if (wHint == SWT.DEFAULT) {
					// Without a width hint the size is fixed regardless of the text; for example,
					// a 16-pixel icon gives 66 by 16.
					return new Point(imgSize + 50, imgSize);
				}
				
				// With a width hint the text gets the hint less the icon width, as layout gives it.
				Point p = formText.computeSize(wHint - imgSize, hHint);
				
				return new Point(p.x + imgSize, p.y);
			}
		});
	}

	/**
	 * Setzt den anzuzeigenden Text
	 * 
	 * @param text
	 * 	Darf <code>null</code> sein.
	 */
	public void setText(String text) {
		StringBuffer txt = new StringBuffer();

		txt.append("<form>");
		txt.append(StringUtils.defaultString(text));
		txt.append("</form>");

		formText.setText(txt.toString(), true, false);
		layout();
	}

}
