/*
 * Four rotation values in quarter-turn steps, from none up to 270 degrees.
 */
package com.fentalix.muscle.show.lib.filter.gpu.util;

public enum Rotation
{
		NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;
}
