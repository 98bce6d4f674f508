package com.miterel.core.datasource;

import com.miterel.core.engine.Agent;
import com.miterel.core.engine.IProjectItem;

/**
 * Where an agent's captured rows go.
 */
public interface IDatasource extends IProjectItem {

	Agent getAgent();
}
