package com.miterel.core.engine.datacloud;

import com.miterel.core.engine.capture.IData;
import com.miterel.core.engine.statemachine.StateContext;

public interface ICaptureListener {

	void onDataReady(StateContext context, int tupleIndex, IData[] data);

	boolean acceptData(StateContext context, int tupleIndex, IData[] data);
}
