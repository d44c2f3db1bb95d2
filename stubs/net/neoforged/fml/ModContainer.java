// Stand-in for FML's ModContainer: one loaded mod.
package net.neoforged.fml;

import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {

    private final IModInfo info;

    /**
     * The FML loader builds real containers itself, and the class is abstract there.
     */
    public ModContainer(String modId, String displayName) {
        this.info = new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }
        };
    }

    public IModInfo getModInfo() {
        return info;
    }

    public String getModId() {
        return info.getModId();
    }
}
