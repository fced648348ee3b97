/*
 * Interface with a single accessor that returns a gun slot as an int.
 */
package com.minefen.scp5ktacz.refit;

public interface LaserColorMessageAccess {
	int pneuma$gunSlot();
}
