// Stand-in for TACZ 1.1.x com.tacz.guns.resource.index.CommonAmmoIndex: a loaded ammo type.
package com.tacz.guns.resource.index;

public class CommonAmmoIndex {
    private final int stackSize;

    public CommonAmmoIndex(int stackSize) {
        this.stackSize = stackSize;
    }

    public int getStackSize() {
        return stackSize;
    }
}
