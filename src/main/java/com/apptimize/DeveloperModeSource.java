/*
 * Reports developer-mode state to its StateSource caller: enabled follows the HookManager
 * restricted-device check, while active is the flag fixed when the source is built.
 */
package com.apptimize;

/**
 * State source for developer mode
 */
final class DeveloperModeSource implements StateSource {

    final boolean mightBeDeveloperMode;

    DeveloperModeSource(boolean mightBeDeveloperMode) {
        this.mightBeDeveloperMode = mightBeDeveloperMode;
    }

    @Override
    public boolean isEnabled() {
        return HookManager.isRestrictedDevice();
    }

    @Override
    public boolean isActive() {
        return mightBeDeveloperMode;
    }
}
