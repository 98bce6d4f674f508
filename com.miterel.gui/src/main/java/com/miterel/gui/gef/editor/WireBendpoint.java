package com.miterel.gui.gef.editor;

import com.miterel.core.engine.statemachine.IWiredBendPoint;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/**
 * GEF side of a link bendpoint: its offsets from the link's source and target reference points,
 * and the model bendpoint it was made from or saved to.
 */
public class WireBendpoint implements Bendpoint {

	private float weight = 0.5f;
	private Dimension firstRelativeDimension;
	private Dimension secondRelativeDimension;
	private IWiredBendPoint original;

	public Dimension getFirstRelativeDimension() {
		return firstRelativeDimension;
	}

	public Dimension getSecondRelativeDimension() {
		return secondRelativeDimension;
	}

	public void setRelativeDimensions(Dimension dim1, Dimension dim2) {
		firstRelativeDimension = dim1;
		secondRelativeDimension = dim2;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float w) {
		weight = w;
	}

	public IWiredBendPoint getOriginal() {
		return original;
	}

	public void setOriginal(IWiredBendPoint original) {
		this.original = original;
	}

	/**
	 * The location depends on the connection the point belongs to, so this one has none; the
	 * connection uses a RelativeBendpoint built from the dimensions.
	 */
	public Point getLocation() {
		return null;
	}
}
