/*
 * Declares an empty public class with no fields or methods.
 */
package com.fentalix.muscle.show.lib.filter.gpu.core;

public class GPUImageFilterParameterFactory
{
}
