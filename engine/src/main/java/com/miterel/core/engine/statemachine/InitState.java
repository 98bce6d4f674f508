package com.miterel.core.engine.statemachine;

import com.miterel.core.engine.Script;

/**
 * The state where every run starts.
 */
public class InitState extends AbstractState {

	public InitState() {
		setName("Init");
	}

	@Override
	public Script getScript() {
		return (Script) super.getScript();
	}

	public Script getScriptOrCreateNew() {
		return (Script) getScriptOrCreate();
	}
}
