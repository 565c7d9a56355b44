/*
 * Wraps an existing baked model. For blocks with registered rules, it swaps each matching quad's
 * texture coordinates for a tile picked from neighbour masks; other blocks only get faces filtered
 * or are passed through. getModelData runs per block position first and stores the position,
 * level, neighbour masks, above/below pane matches and a six-bit mask of faces hidden by other
 * blocks. getQuads reads those values back, sends every quad through processSingleQuad, and for
 * fake-cull blocks turns hidden faces into reversed backface quads. Render types, transforms,
 * particles and item data are taken from the wrapped model.
 */
package com.ts.assembly.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ts.assembly.client.config.RuleConfig;
import com.ts.assembly.client.config.TsAssemblyClientConfig;
import com.ts.assembly.client.registry.RuleTileRegistry;
import com.ts.assembly.client.util.FaceCullHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 纹理图块烘焙模型 - 运行时 UV 拓扑替换核心
 *
 * <p>实现 {@link IDynamicBakedModel}，在 {@link #getQuads} 中逐面执行:</p>
 * <ol>
 *   <li>按配置通过 {@link FaceCullHelper} 剔除面</li>
 *   <li>通过 {@link RuleTileRegistry#getMatchedRule} 判断该面是否注册</li>
 *   <li>通过 {@link NeighborDetector} 的邻居掩码与 {@link RuleTileSolver} 求得图块坐标</li>
 *   <li>根据拓扑对应的 TileCoord 进行 sub-UV 重映射</li>
 * </ol>
 *
 * <p><b>渲染类型无感继承:</b>{@link #getRenderTypes} 直接返回原模型的渲染类型。</p>
 */
@SuppressWarnings("deprecation")
public class RuleTileBakedModel implements IDynamicBakedModel {

    /**
     * Source of every base quad and of every delegated property; it is set once in the constructor
     * and never replaced.
     */
    private final BakedModel vanillaModel;

    /** 方块世界坐标 ModelData 属性键 */
    public static final ModelProperty<BlockPos> BLOCK_POS = new ModelProperty<>();

    /** 方块访问器 ModelData 属性键 */
    public static final ModelProperty<BlockGetter> LEVEL = new ModelProperty<>();

    /**
     * Cached once because Direction.values() returns a fresh array on each call, and this array is
     * walked per block and per quad pass.
     */
    private static final Direction[] DIRECTIONS = Direction.values();

    /**
     * Only these four horizontal connection flags are compared when deciding whether a block above
     * or below continues the same pane; other properties may differ.
     */
    private static final BooleanProperty[] HORIZONTAL_PROPERTIES = {
            BlockStateProperties.NORTH, BlockStateProperties.SOUTH,
            BlockStateProperties.EAST, BlockStateProperties.WEST
    };

    /**
     * 前表面法线偏移距离（朝方块内部）。
     */
    private static final float FRONT_INWARD_OFFSET = 0.0002F;

    /**
     * 背面四边形法线偏移距离。
     */
    private static final float BACK_INWARD_OFFSET = 0.0006F;

    public RuleTileBakedModel(BakedModel vanillaModel) {
        this.vanillaModel = vanillaModel;
    }

    public BakedModel getVanillaModel() {
        return vanillaModel;
    }

    /**
     * True when any of the four config cull modes applies; null (item rendering) is false.
     * shouldCullSameBlock receives the state as both arguments, so it is asked about the block
     * against its own kind.
     */
    private static boolean isCullCandidate(BlockState state) {
        if (state == null) return false;
        return TsAssemblyClientConfig.isCullInwardFaceBlock(state)
                || TsAssemblyClientConfig.isCullFacingBlock(state)
                || TsAssemblyClientConfig.shouldCullSameBlock(state, state)
                || TsAssemblyClientConfig.shouldCullFacingFullyOccluded(state);
    }

    /**
     * 预计算邻居连接性，写入 {@link RuleTileModelProperties} 中。
     */
    @Override
    @NotNull
    public ModelData getModelData(@NotNull BlockAndTintGetter level, @NotNull BlockPos pos,
                                  @NotNull BlockState state, @NotNull ModelData modelData) {
        // getQuads repeats these same two checks, so both methods agree on which path a block
        // takes.
        boolean hasRules = RuleTileRegistry.hasRulesFor(state.getBlock());
        boolean needCull = isCullCandidate(state);

        // Blocks that need neither keep the incoming data untouched, and getQuads returns their
        // base quads without reading it.
        if (!hasRules && !needCull) {
            return modelData;
        }

        // immutable() is needed because the caller's position may be a mutable cursor that moves
        // to other blocks after this returns.
        ModelData.Builder builder = modelData.derive()
                .with(BLOCK_POS, pos.immutable())
                .with(LEVEL, level);

        if (hasRules) {
            // One mask per face, indexed by Direction's 3D data value, which processSingleQuad
            // reads for the face it is handling.
            int[] masks = NeighborDetector.calculateMasks(level, pos, state);

            // A neighbour counts only if it is the same block with identical horizontal flags;
            // these two booleans drive pane-edge faces.
            BlockState aboveState = level.getBlockState(pos.above());
            boolean hasAbove = isMatchingPaneState(state, aboveState);
            BlockState belowState = level.getBlockState(pos.below());
            boolean hasBelow = isMatchingPaneState(state, belowState);

            int culledMask = 0;
            // Fake cull is switched off whenever 3D compatibility is active, using the same
            // formula as getQuads so both stay in step.
            boolean is3DCompat = TsAssemblyClientConfig.is3DCompatibilityActiveFor(state);
            boolean isFakeCull = !is3DCompat && TsAssemblyClientConfig.isFakeCullBlock(state);
            if (isFakeCull) {
                // Bits are set only for faces hidden by a different block. For example, a stone
                // block to the north that makes shouldRenderFace false sets bit 2 (NORTH's 3D
                // value), so culledMask becomes 4. A same-type neighbour never sets a bit.
                for (Direction dir : DIRECTIONS) {
                    BlockPos neighborPos = pos.relative(dir);
                    BlockState neighborState = level.getBlockState(neighborPos);
                    boolean isSameType = neighborState.is(state.getBlock());
                    if (!isSameType && !Block.shouldRenderFace(state, level, pos, dir, neighborPos)) {
                        culledMask |= (1 << dir.get3DDataValue());
                    }
                }
            }

            // CULLED_FACES stays 0 when fake cull is off, so getQuads then makes no backfaces for
            // hidden faces.
            builder.with(RuleTileModelProperties.NEIGHBOR_MASKS, masks)
                    .with(RuleTileModelProperties.HAS_MATCHING_ABOVE, hasAbove)
                    .with(RuleTileModelProperties.HAS_MATCHING_BELOW, hasBelow)
                    .with(RuleTileModelProperties.CULLED_FACES, culledMask);
        }

        // For cull-only blocks the result carries just BLOCK_POS and LEVEL, which is all
        // FaceCullHelper receives in getQuads.
        return builder.build();
    }

    /**
     * 判断两个方块状态是否视为同一"连接目标"（忽略非水平属性）。
     */
    private static boolean isMatchingPaneState(BlockState self, BlockState neighbor) {
        // A different block never matches, whatever its properties.
        if (!neighbor.is(self.getBlock())) return false;
        for (BooleanProperty prop : HORIZONTAL_PROPERTIES) {
            // A flag the own state lacks is skipped. A flag it has must exist on the neighbour
            // with an equal value, so NORTH=true/EAST=false against NORTH=true/EAST=true gives
            // false.
            if (self.hasProperty(prop)) {
                if (!neighbor.hasProperty(prop) || self.getValue(prop) != neighbor.getValue(prop)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * UV"Z"分量检查，判断四边形 UV 坐标系是否为镜像态。
     */
    private static boolean isUvMirrored(BakedQuad quad) {
        // Each vertex spans 8 ints, and ints 4 and 5 hold U and V, so indices 4/5, 12/13 and 28/29
        // are the UVs of vertices 0, 1 and 3. The sign of the cross product of the edges 0→1 and
        // 0→3 gives the UV winding: u1=0,v1=1,u3=1,v3=0 from the origin gives -1 (not mirrored),
        // while swapping them gives +1 (mirrored).
        int[] v = quad.getVertices();
        float u0 = Float.intBitsToFloat(v[4]);
        float v0 = Float.intBitsToFloat(v[5]);
        float u1 = Float.intBitsToFloat(v[12]);
        float v1 = Float.intBitsToFloat(v[13]);
        float u3 = Float.intBitsToFloat(v[28]);
        float v3 = Float.intBitsToFloat(v[29]);
        return ((u1 - u0) * (v3 - v0) - (v1 - v0) * (u3 - u0)) > 0f;
    }

    /**
     * 检查四边形是否处于方块几何中心的"内侧"（后方），即四个顶点的平均位置沿该朝向
     * 相对于方块正中心（0.5, 0.5, 0.5）是否为负值，用于判定前/背面。
     */
    private static boolean isQuadBehindCenter(BakedQuad quad, Direction side) {
        // Averages the four vertex positions, shifts them so the block centre is the origin, and
        // projects the result on the face normal. For SOUTH with a quad at z=0.25, avgZ is -0.25,
        // so it counts as behind. A quad on the z=1 boundary gives +0.5. The -0.0001 tolerance
        // keeps quads lying in the centre plane counted as in front.
        int[] v = quad.getVertices();
        float avgX = (Float.intBitsToFloat(v[0]) + Float.intBitsToFloat(v[8]) + Float.intBitsToFloat(v[16]) + Float.intBitsToFloat(v[24])) * 0.25f - 0.5f;
        float avgY = (Float.intBitsToFloat(v[1]) + Float.intBitsToFloat(v[9]) + Float.intBitsToFloat(v[17]) + Float.intBitsToFloat(v[25])) * 0.25f - 0.5f;
        float avgZ = (Float.intBitsToFloat(v[2]) + Float.intBitsToFloat(v[10]) + Float.intBitsToFloat(v[18]) + Float.intBitsToFloat(v[26])) * 0.25f - 0.5f;
        float dot = avgX * side.getStepX() + avgY * side.getStepY() + avgZ * side.getStepZ();
        return dot < -0.0001f;
    }

    /**
     * 将四边形沿指定方向偏移指定距离，用于消除 Z-Fighting。
     */
    private static BakedQuad offsetQuad(BakedQuad quad, Direction dir, float amount) {
        // A null direction or zero distance returns the same quad instance, not a copy.
        if (dir == null || amount == 0f) return quad;
        int[] src = quad.getVertices();
        // Assumes four vertices of 8 ints each. Only the three position ints are shifted, and the
        // remaining five per vertex are copied unchanged.
        int[] dst = new int[32];
        float offX = dir.getStepX() * amount;
        float offY = dir.getStepY() * amount;
        float offZ = dir.getStepZ() * amount;
        for (int i = 0; i < 4; i++) {
            int off = i * 8;
            dst[off + 0] = Float.floatToRawIntBits(Float.intBitsToFloat(src[off + 0]) + offX);
            dst[off + 1] = Float.floatToRawIntBits(Float.intBitsToFloat(src[off + 1]) + offY);
            dst[off + 2] = Float.floatToRawIntBits(Float.intBitsToFloat(src[off + 2]) + offZ);
            System.arraycopy(src, off + 3, dst, off + 3, 5);
        }
        // Tint, face direction, sprite, shading and ambient occlusion are carried over, so the
        // shifted quad lights like the original.
        return new BakedQuad(dst, quad.getTintIndex(), quad.getDirection(),
                quad.getSprite(), quad.isShade(), quad.hasAmbientOcclusion());
    }

    /**
     * 根据已替换好 UV 的前表面四边形，创建一个顶点顺序反转、沿反向法线偏移的背面四边形。
     */
    private static BakedQuad createBackfaceQuad(BakedQuad quad) {
        int[] src = quad.getVertices();
        int[] dst = new int[32];
        Direction origDir = quad.getDirection();
        // A quad with no direction gets no shift, and its backface keeps a null direction.
        Direction oppDir = origDir != null ? origDir.getOpposite() : null;
        float offX = oppDir != null ? oppDir.getStepX() * BACK_INWARD_OFFSET : 0f;
        float offY = oppDir != null ? oppDir.getStepY() * BACK_INWARD_OFFSET : 0f;
        float offZ = oppDir != null ? oppDir.getStepZ() * BACK_INWARD_OFFSET : 0f;

        // Order 0,3,2,1 reverses the winding so the quad faces the other way. Vertex 0 stays
        // first, and each UV moves with its position, so the texture is unchanged. Since
        // addOutputQuad already moved the front copy 0.0002 inward, a backface whose direction
        // matches its side ends up 0.0008 inside the original plane.
        copyVertexWithOffset(src, 0, dst, 0, offX, offY, offZ);
        copyVertexWithOffset(src, 3, dst, 1, offX, offY, offZ);
        copyVertexWithOffset(src, 2, dst, 2, offX, offY, offZ);
        copyVertexWithOffset(src, 1, dst, 3, offX, offY, offZ);

        return new BakedQuad(dst, quad.getTintIndex(), oppDir,
                quad.getSprite(), quad.isShade(), quad.hasAmbientOcclusion());
    }

    /**
     * Copies one vertex of 8 ints from slot srcIdx to slot dstIdx, shifting only its position.
     */
    private static void copyVertexWithOffset(int[] src, int srcIdx, int[] dst, int dstIdx,
                                             float offX, float offY, float offZ) {
        int sOff = srcIdx * 8;
        int dOff = dstIdx * 8;
        dst[dOff + 0] = Float.floatToRawIntBits(Float.intBitsToFloat(src[sOff + 0]) + offX);
        dst[dOff + 1] = Float.floatToRawIntBits(Float.intBitsToFloat(src[sOff + 1]) + offY);
        dst[dOff + 2] = Float.floatToRawIntBits(Float.intBitsToFloat(src[sOff + 2]) + offZ);
        System.arraycopy(src, sOff + 3, dst, dOff + 3, 5);
    }

    // ==================== 核心四边形处理 ====================

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                    RandomSource rand, ModelData extraData, @Nullable RenderType renderType) {
        // Base quads are always fetched first; a null state, as in item rendering, returns them
        // untouched.
        List<BakedQuad> baseQuads = vanillaModel.getQuads(state, side, rand, extraData, renderType);

        if (state == null) return baseQuads;

        // These are absent when getModelData returned the original data, and they are then passed
        // on as null.
        BlockPos pos = extraData.has(BLOCK_POS) ? extraData.get(BLOCK_POS) : null;
        BlockGetter level = extraData.has(LEVEL) ? extraData.get(LEVEL) : null;
        boolean hasRules = RuleTileRegistry.hasRulesFor(state.getBlock());
        boolean needCull = isCullCandidate(state);

        // 无规则：根据是否需要剔除决定直接返回或经过剔除过滤
        if (!hasRules) {
            if (needCull && !baseQuads.isEmpty()) {
                return FaceCullHelper.filterQuads(state, level, pos, baseQuads);
            }
            return baseQuads;
        }

        // 有规则：先剔除，后替换
        if (needCull && !baseQuads.isEmpty()) {
            baseQuads = FaceCullHelper.filterQuads(state, level, pos, baseQuads);
        }

        // All per-state config flags are read once here instead of once per quad.
        boolean checkRelative = TsAssemblyClientConfig.isRelativePositionBlock(state);
        boolean is3DCompat = TsAssemblyClientConfig.is3DCompatibilityActiveFor(state);
        boolean isFakeCull = !is3DCompat && TsAssemblyClientConfig.isFakeCullBlock(state);
        boolean invertCenterOnly = TsAssemblyClientConfig.isInvertBackfaceBlock(state);

        // masks is null if the data did not come from getModelData's rule branch;
        // processSingleQuad then uses mask 0.
        int[] masks = extraData.has(RuleTileModelProperties.NEIGHBOR_MASKS)
                ? extraData.get(RuleTileModelProperties.NEIGHBOR_MASKS) : null;
        boolean hasAbove = extraData.has(RuleTileModelProperties.HAS_MATCHING_ABOVE)
                && Boolean.TRUE.equals(extraData.get(RuleTileModelProperties.HAS_MATCHING_ABOVE));
        boolean hasBelow = extraData.has(RuleTileModelProperties.HAS_MATCHING_BELOW)
                && Boolean.TRUE.equals(extraData.get(RuleTileModelProperties.HAS_MATCHING_BELOW));

        // Only a size hint: 6 base quads with fake cull and a null side give 6*4+16 = 40 slots.
        int estimatedCap = baseQuads.size() * (isFakeCull ? 4 : 2) + (side == null && isFakeCull ? 16 : 0);
        List<BakedQuad> outputQuads = new ArrayList<>(estimatedCap);

        // ---- 前表面处理 ----
        for (int i = 0; i < baseQuads.size(); i++) {
            BakedQuad baseQ = baseQuads.get(i);
            // With 3D compatibility the quad's own direction always wins. Otherwise the requested
            // side is used, and side-null quads fall back to their own direction.
            Direction effectiveSide = is3DCompat ? baseQ.getDirection() : (side != null ? side : baseQ.getDirection());
            // Quads that report no direction are treated as UP so rule lookup and masks still have
            // a face.
            if (effectiveSide == null) effectiveSide = Direction.UP;
            processSingleQuad(outputQuads, state, baseQ, effectiveSide, masks,
                    hasAbove, hasBelow, checkRelative, isFakeCull, false, invertCenterOnly);
        }

        // ---- 背面生成 ----
        if (side == null && isFakeCull && extraData.has(RuleTileModelProperties.CULLED_FACES)) {
            // Only set bits are handled, so a mask of 0b000100 processes NORTH alone.
            int culledMask = extraData.get(RuleTileModelProperties.CULLED_FACES);
            for (Direction dir : DIRECTIONS) {
                if ((culledMask & (1 << dir.get3DDataValue())) == 0) continue;
                // These are the face quads for a face the neighbour hides; they are fetched
                // through the side-null pass so they can be emitted as backfaces.
                List<BakedQuad> dirQuads = vanillaModel.getQuads(state, dir, rand, extraData, renderType);
                // Marks where this direction's output begins, so only its quads are converted
                // below and earlier front quads are left alone.
                int startIdx = outputQuads.size();
                for (int i = 0; i < dirQuads.size(); i++) {
                    BakedQuad baseQ = dirQuads.get(i);
                    processSingleQuad(outputQuads, state, baseQ, dir, masks,
                            hasAbove, hasBelow, checkRelative, isFakeCull, true, invertCenterOnly);
                }
                // 将本方向的所有前表面改为背面
                int endIdx = outputQuads.size();
                // Conversion happens after remapping, so each backface keeps the tile UVs chosen
                // for the front copy.
                for (int i = startIdx; i < endIdx; i++) {
                    BakedQuad frontQuad = outputQuads.get(i);
                    outputQuads.set(i, createBackfaceQuad(frontQuad));
                }
            }
        }

        // ---- side != null 的背面生成 ----
        if (side != null && isFakeCull) {
            // For a specific side, the same base quads run a second time, with isBackface true.
            // This does not depend on CULLED_FACES, so every fake-cull face gets both a front and
            // a back copy.
            int startIdx = outputQuads.size();
            for (int i = 0; i < baseQuads.size(); i++) {
                BakedQuad baseQ = baseQuads.get(i);
                processSingleQuad(outputQuads, state, baseQ, side, masks,
                        hasAbove, hasBelow, checkRelative, isFakeCull, true, invertCenterOnly);
            }
            int endIdx = outputQuads.size();
            for (int i = startIdx; i < endIdx; i++) {
                BakedQuad frontQuad = outputQuads.get(i);
                outputQuads.set(i, createBackfaceQuad(frontQuad));
            }
        }

        return outputQuads;
    }

    /**
     * 处理单个四边形的拓扑评估与 UV 替换。
     *
     * @param invertCenterOnly 当此值为 true 时，背面仅翻转中心图块的 UV，边缘图块保持原样。
     */
    private void processSingleQuad(List<BakedQuad> output, BlockState state,
                                   BakedQuad baseQ, Direction effectiveSide,
                                   int[] masks, boolean hasAbove, boolean hasBelow,
                                   boolean checkRelative, boolean isFakeCull, boolean isBackface,
                                   boolean invertCenterOnly) {
        // The lookup uses block, face and the quad's own sprite. A quad with no rule passes
        // through, apart from the fake-cull inward shift.
        RuleConfig rule = RuleTileRegistry.getMatchedRule(state.getBlock(), effectiveSide, baseQ.getSprite());

        if (rule == null) {
            addOutputQuad(output, baseQ, effectiveSide, isFakeCull);
            return;
        }

        // Either sprite may be null, and each branch below falls back to the base quad or the
        // original texture when it is.
        TextureAtlasSprite mainSprite = RuleTileRegistry.getSprite(rule.texture);
        TextureAtlasSprite origSprite = rule.hasOriginalTexture
                ? RuleTileRegistry.getSprite(rule.original_texture) : null;

        // 背面仅中心图块翻转，边缘图块保持原样
        boolean isVertical = (effectiveSide == Direction.UP || effectiveSide == Direction.DOWN);
        // Flips apply only to backfaces with centre-only inversion: U for side faces, V for top
        // and bottom. Each branch then limits them to the centre tile.
        boolean flipCenterU = isBackface && invertCenterOnly && !isVertical;
        boolean flipCenterV = isBackface && invertCenterOnly && isVertical;

        // --- 边缘面板 ---
        if (rule.isPaneEdge) {
            // An UP face connects only to the block above and a DOWN face only to the block below.
            // Side faces connect if either exists.
            boolean isConnected;
            if (effectiveSide == Direction.UP) {
                isConnected = hasAbove;
            } else if (effectiveSide == Direction.DOWN) {
                isConnected = hasBelow;
            } else {
                isConnected = hasAbove || hasBelow;
            }

            if (isConnected) {
                if (rule.hasMainTexture && mainSprite != null) {
                    // A 1x1 grid at cell (0,0) maps the quad onto the whole sprite.
                    BakedQuad remapped = QuadSubUVMapper.remapToGrid(
                            baseQ, mainSprite, new RuleTileSolver.TileCoord(0, 0), 1, 1,
                            flipCenterU, flipCenterV);
                    addOutputQuad(output, remapped, effectiveSide, isFakeCull);
                }
            } else {
                if (rule.hasOriginalTexture && origSprite != null) {
                    BakedQuad remapped = QuadSubUVMapper.remapToGrid(
                            baseQ, origSprite, new RuleTileSolver.TileCoord(0, 0), 1, 1,
                            flipCenterU, flipCenterV);
                    addOutputQuad(output, remapped, effectiveSide, isFakeCull);
                } else {
                    addOutputQuad(output, baseQ, effectiveSide, isFakeCull);
                }
            }
            return;
        }

        // --- 标准/普通拓扑 ---
        int mask = (masks != null) ? masks[effectiveSide.get3DDataValue()] : 0;

        // A mirrored UV layout and a quad behind centre each flip the horizontal mask, so when
        // both are true they cancel and the mask is used as is.
        boolean shouldFlip = isUvMirrored(baseQ);
        if (checkRelative && isQuadBehindCenter(baseQ, effectiveSide)) {
            shouldFlip = !shouldFlip;
        }
        if (shouldFlip) {
            mask = RuleTileSolver.flipHorizontalMask(mask);
        }

        if (rule.isComposite) {
            // Composite mode can stack several 3x3 cells. Each layer whose mode is MAIN is emitted
            // as its own overlapping quad, and only cell (1,1) counts as centre.
            RuleTileSolver.TileCoord[] activeLayers = RuleTileSolver.resolveCompositeLayers(mask);
            boolean drawn = false;

            if (mainSprite != null) {
                for (RuleTileSolver.TileCoord layer : activeLayers) {
                    RuleConfig.TileMode mode = rule.tileModes[layer.col()][layer.row()];
                    if (mode == RuleConfig.TileMode.MAIN) {
                        boolean isCenterTile = (layer.col() == 1 && layer.row() == 1);
                        boolean flipU = isCenterTile && flipCenterU;
                        boolean flipV = isCenterTile && flipCenterV;
                        BakedQuad remapped = QuadSubUVMapper.remapToGrid(baseQ, mainSprite, layer, 3, 3,
                                flipU, flipV);
                        addOutputQuad(output, remapped, effectiveSide, isFakeCull);
                        drawn = true;
                    }
                }
            }

            // When no layer was drawn, because of a null sprite or no MAIN layers, the original
            // texture or the base quad is used instead, so the face does not vanish.
            if (!drawn) {
                if (rule.hasOriginalTexture && origSprite != null) {
                    BakedQuad remapped = QuadSubUVMapper.remapToGrid(
                            baseQ, origSprite, new RuleTileSolver.TileCoord(0, 0), 1, 1,
                            flipCenterU, flipCenterV);
                    addOutputQuad(output, remapped, effectiveSide, isFakeCull);
                } else {
                    addOutputQuad(output, baseQ, effectiveSide, isFakeCull);
                }
            }

        } else {
            // Full mode picks a single cell of a 6x6 grid. A null result means no tile fits, and
            // the base quad is kept.
            RuleTileSolver.TileCoord coord = RuleTileSolver.resolveFull(mask);
            if (coord == null) {
                addOutputQuad(output, baseQ, effectiveSide, isFakeCull);
                return;
            }

            boolean isFullCenter = (coord.col() == 1 && coord.row() == 1);
            boolean flipU = isFullCenter && flipCenterU;
            boolean flipV = isFullCenter && flipCenterV;

            // tileModes is indexed [col][row], the same order as the coordinate.
            RuleConfig.TileMode mode = rule.tileModes[coord.col()][coord.row()];

            switch (mode) {
                case MAIN -> {
                    if (mainSprite != null) {
                        BakedQuad remapped = QuadSubUVMapper.remapToGrid(baseQ, mainSprite, coord, 6, 6,
                                flipU, flipV);
                        addOutputQuad(output, remapped, effectiveSide, isFakeCull);
                    } else {
                        addOutputQuad(output, baseQ, effectiveSide, isFakeCull);
                    }
                }
                case ORIGINAL_TEXTURE -> {
                    if (origSprite != null) {
                        BakedQuad remapped = QuadSubUVMapper.remapToGrid(
                                baseQ, origSprite, new RuleTileSolver.TileCoord(0, 0), 1, 1,
                                flipU, flipV);
                        addOutputQuad(output, remapped, effectiveSide, isFakeCull);
                    } else {
                        addOutputQuad(output, baseQ, effectiveSide, isFakeCull);
                    }
                }
                // Both modes show the quad with its base texture.
                case FALLBACK_VANILLA, EMPTY ->
                        addOutputQuad(output, baseQ, effectiveSide, isFakeCull);
            }
        }
    }

    /**
     * 将处理后的四边形添加到输出列表。
     */
    private static void addOutputQuad(List<BakedQuad> output, BakedQuad quad,
                                      Direction effectiveSide, boolean isFakeCull) {
        // For fake-cull blocks every emitted quad, front or back, is shifted 0.0002 against its
        // face, that is into the block. A null side adds the quad unshifted.
        if (isFakeCull && effectiveSide != null) {
            output.add(offsetQuad(quad, effectiveSide.getOpposite(), FRONT_INWARD_OFFSET));
        } else {
            output.add(quad);
        }
    }

    // ==================== 渲染类型与代理方法 ====================

    /**
     * 渲染类型无感继承 - 直接返回原模型的渲染类型
     */
    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        // Keeping the wrapped model's render types means remapped quads are drawn in the same
        // chunk layers as before.
        return vanillaModel.getRenderTypes(state, rand, data);
    }

    /**
     * These overrides forward to the wrapped model, so item display, lighting flags and particles
     * behave exactly as without the wrapper.
     */
    @Override
    public BakedModel applyTransform(ItemDisplayContext transformType, PoseStack poseStack,
                                     boolean applyLeftHandTransform) {
        return vanillaModel.applyTransform(transformType, poseStack, applyLeftHandTransform);
    }

    @Override
    public List<BakedModel> getRenderPasses(ItemStack itemStack, boolean fabulous) {
        return vanillaModel.getRenderPasses(itemStack, fabulous);
    }

    @Override
    public ItemOverrides getOverrides() {
        return vanillaModel.getOverrides();
    }

    @Override
    public ItemTransforms getTransforms() {
        return vanillaModel.getTransforms();
    }

    @Override
    public boolean useAmbientOcclusion() {
        return vanillaModel.useAmbientOcclusion();
    }

    @Override
    public boolean isGui3d() {
        return vanillaModel.isGui3d();
    }

    @Override
    public boolean usesBlockLight() {
        return vanillaModel.usesBlockLight();
    }

    @Override
    public boolean isCustomRenderer() {
        return vanillaModel.isCustomRenderer();
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return vanillaModel.getParticleIcon();
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) {
        // The model data is passed on as received, so particle textures ignore the tile remapping.
        return vanillaModel.getParticleIcon(data);
    }

}
