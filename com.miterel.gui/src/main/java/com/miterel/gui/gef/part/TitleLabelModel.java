/*
 * Model behind a title label that holds its text, colours, owning edit part and optional named
 * item, and notifies listeners when the title changes.
 */
package com.miterel.gui.gef.part;

import com.miterel.commons.utils.INamedItem;
import com.miterel.core.DefaultObjectChangeSupport;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.gef.EditPart;
import org.eclipse.swt.graphics.Color;

public class TitleLabelModel extends DefaultObjectChangeSupport{
    private String title;
    private INamedItem item;
    /**
     * These defaults survive only with the item constructor; the other constructors overwrite both
     * colours, and the two-argument one sets them to null.
     */
    private Color backgroundColor = ColorConstants.black;
    private Color foregroundColor = ColorConstants.white;
    private EditPart owner;

    /**
     * Leaves the title and the owner null.
     */
    public TitleLabelModel(INamedItem item) {
        super();
        this.item = item;
    }

    public TitleLabelModel(EditPart owner, String title, Color backgroundColor, Color foregroundColor) {
        super();
        this.title = title;
        this.owner = owner;
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
    }

    public TitleLabelModel(EditPart owner, String title) {
        this(owner,title,null,null);
    }

    public INamedItem getItem() {
        return item;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    public EditPart getOwner() {
        return owner;
    }

    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
        // Reported as "name" with this model as the source; TitleLabelEditPart reacts to any
        // property by rereading the title.
        fireObjectChanged(this, "name");
    }
}
