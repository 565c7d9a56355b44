package com.ts.assembly.client.model;

import net.neoforged.neoforge.client.model.data.ModelProperty;

/**
 * 模型数据属性键注册
 * <p>
 * 使用 NeoForge {@link ModelProperty} 在 getModelData 与 getQuads 之间传递预计算的邻居信息。
 * </p>
 */
public class RuleTileModelProperties {

    /** 每个朝向的邻居掩码，按 Direction 的 3D 数据值索引。 */
    public static final ModelProperty<int[]> NEIGHBOR_MASKS = new ModelProperty<>();

    /** 上方是否存在匹配的同类邻居（用于垂直方向拓扑判定） */
    public static final ModelProperty<Boolean> HAS_MATCHING_ABOVE = new ModelProperty<>();

    /** 下方是否存在匹配的同类邻居 */
    public static final ModelProperty<Boolean> HAS_MATCHING_BELOW = new ModelProperty<>();

    /**
     * 被剔除的面掩码（6-bit），按 Direction 的 3D 数据值置位，
     * 用于为这些面生成背面四边形。
     */
    public static final ModelProperty<Integer> CULLED_FACES = new ModelProperty<>();
}
