package com.miterel.core.engine.statemachine;

import java.util.ArrayList;
import java.util.List;

import com.miterel.commons.utils.ArrayHelper;
import com.miterel.core.DefaultObjectChangeSupport;
import com.miterel.core.engine.IStatement;

public class StateLink extends DefaultObjectChangeSupport implements IStateLink {

	public static final String P_BENDPOINTS = "bendpoints";

	private IState source;
	private IState target;
	private IStatement sourceStatement;
	private int type;
	private List<IBendPoint> bendpoints = new ArrayList<IBendPoint>();

	public StateLink(IState source, IState target, IStatement sourceStatement) {
		this.source = source;
		this.target = target;
		this.sourceStatement = sourceStatement;
	}

	public IState getSource() {
		return source;
	}

	public void setSource(IState source) {
		this.source = source;
	}

	public IState getTarget() {
		return target;
	}

	public IStatement getSourceStatement() {
		return sourceStatement;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public IBendPoint[] getBendpoints() {
		return ArrayHelper.toArray(bendpoints, IBendPoint.class);
	}

	public void setBendpoint(int index, IBendPoint point) {
		bendpoints.set(index, point);
		fireObjectChanged(this, P_BENDPOINTS);
	}

	public void insertBendpoint(int index, IBendPoint point) {
		bendpoints.add(index, point);
		fireObjectChanged(this, P_BENDPOINTS);
	}

	public void removeBendpoint(int index) {
		bendpoints.remove(index);
		fireObjectChanged(this, P_BENDPOINTS);
	}
}
