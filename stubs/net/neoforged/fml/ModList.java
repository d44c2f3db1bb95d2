// Stand-in for FML's ModList: the mods the loader found.
package net.neoforged.fml;

import java.util.List;
import java.util.Optional;

import net.neoforged.neoforgespi.language.IModInfo;

public final class ModList {

    private static final ModList INSTANCE = new ModList();

    /**
     * This list is empty until setMods runs, whereas FML's loader fills the real list itself.
     */
    private List<ModContainer> mods = List.of();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    /** Host side: the loaded mods. */
    public void setMods(List<ModContainer> mods) {
        this.mods = List.copyOf(mods);
    }

    public boolean isLoaded(String modId) {
        return getModContainerById(modId).isPresent();
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(m -> m.getModId().equals(modId)).findFirst();
    }

    public List<IModInfo> getMods() {
        return mods.stream().map(ModContainer::getModInfo).toList();
    }
}
