package com.miterel.core;

/**
 * The engine's serializer handle, as the project builder holds it; projects are read by
 * {@link com.miterel.core.engine.ProjectSerializer}.
 */
public class Serializer {
}
