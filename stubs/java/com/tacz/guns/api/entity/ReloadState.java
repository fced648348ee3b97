// Stand-in for TACZ 1.1.x com.tacz.guns.api.entity.ReloadState: the reload phase of a shooter.
package com.tacz.guns.api.entity;

public class ReloadState {
    protected final StateType stateType;

    public ReloadState(StateType stateType) {
        this.stateType = stateType;
    }

    public StateType getStateType() {
        return stateType;
    }

    /**
     * Unlike TACZ, the empty and tactical feeding phases are missing.
     */
    public enum StateType {
        NOT_RELOADING, EMPTY_RELOAD_FINISHING, TACTICAL_RELOAD_FINISHING;

        public boolean isReloading() {
            return this != NOT_RELOADING;
        }

        public boolean isReloadFinishing() {
            return this == EMPTY_RELOAD_FINISHING || this == TACTICAL_RELOAD_FINISHING;
        }
    }
}
