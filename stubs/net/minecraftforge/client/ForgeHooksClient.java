// Stand-in for Forge's ForgeHooksClient: copying the armour layer's model state onto a custom armour model.
package net.minecraftforge.client;

import net.minecraft.client.model.HumanoidModel;

public final class ForgeHooksClient {
    private ForgeHooksClient() {
    }

    /**
     * Only the f_104207_ field of seven parts is copied; Forge also copies the model's pose
     * properties.
     */
    public static void copyModelProperties(HumanoidModel<?> original, HumanoidModel<?> replacement) {
        replacement.f_102808_.f_104207_ = original.f_102808_.f_104207_;
        replacement.f_102809_.f_104207_ = original.f_102809_.f_104207_;
        replacement.f_102810_.f_104207_ = original.f_102810_.f_104207_;
        replacement.f_102811_.f_104207_ = original.f_102811_.f_104207_;
        replacement.f_102812_.f_104207_ = original.f_102812_.f_104207_;
        replacement.f_102813_.f_104207_ = original.f_102813_.f_104207_;
        replacement.f_102814_.f_104207_ = original.f_102814_.f_104207_;
    }
}
