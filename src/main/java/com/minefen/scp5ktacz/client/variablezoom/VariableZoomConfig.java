/*
 * Defines the client-side Forge config spec for continuous scope zoom and for rendering inside a
 * scope lens. A static initializer runs once, when the class is loaded. It builds every value
 * through one ForgeConfigSpec.Builder, inside two sections named variable_zoom and
 * scope_only_zoom, and then builds CLIENT_SPEC from them. Other code reads the public static final
 * handles. Each handle holds its key, its default and its allowed range, and reports the file's
 * value once Forge has loaded the spec. The class has no instance state.
 */
package com.minefen.scp5ktacz.client.variablezoom;

import net.minecraftforge.common.ForgeConfigSpec;

public final class VariableZoomConfig {
    /**
     * Built last in the static block, so it covers every value defined before it. These handles
     * only report file contents through this spec.
     */
    public static final ForgeConfigSpec CLIENT_SPEC;

    /**
     * Declaration order here does not set the order of entries in the config file. The file
     * follows the order of the define calls in the static block, which differs: shaderScissor is
     * declared here but defined near the end.
     */
    public static final ForgeConfigSpec.BooleanValue SCOPE_ONLY_ZOOM_ENABLED;
    public static final ForgeConfigSpec.DoubleValue SCOPE_ONLY_ZOOM_RADIUS;
    public static final ForgeConfigSpec.DoubleValue SCOPE_ONLY_ZOOM_INNER_SCALE;
    public static final ForgeConfigSpec.DoubleValue SCOPE_ONLY_ZOOM_CENTER_X;
    public static final ForgeConfigSpec.DoubleValue SCOPE_ONLY_ZOOM_CENTER_Y;

    public static final ForgeConfigSpec.DoubleValue SCOPE_ONLY_ZOOM_EDGE_FEATHER;
    public static final ForgeConfigSpec.DoubleValue SCOPE_ONLY_ZOOM_ACTIVATION_PROGRESS;
    public static final ForgeConfigSpec.DoubleValue SCOPE_ONLY_ZOOM_MIN_MAGNIFICATION;
    public static final ForgeConfigSpec.BooleanValue SCOPE_SHADER_SCISSOR_ENABLED;

    public static final ForgeConfigSpec.BooleanValue SCOPE_PIP_RERENDER_ENABLED;
    public static final ForgeConfigSpec.BooleanValue SCOPE_PIP_WITHOUT_SHADER_ENABLED;
    public static final ForgeConfigSpec.BooleanValue SCOPE_PIP_SHARP_NO_SHADER_ENABLED;
    public static final ForgeConfigSpec.DoubleValue SCOPE_PIP_SHARP_NO_SHADER_MIN_MAGNIFICATION;
    public static final ForgeConfigSpec.DoubleValue SCOPE_PIP_ACTIVATION_PROGRESS;
    public static final ForgeConfigSpec.DoubleValue SCOPE_PIP_REAL_MIN_MAGNIFICATION;
    public static final ForgeConfigSpec.DoubleValue SCOPE_PIP_SHADER_REAL_MIN_MAGNIFICATION;
    public static final ForgeConfigSpec.BooleanValue SCOPE_PIP_ADAPTIVE_REFRESH;
    public static final ForgeConfigSpec.IntValue SCOPE_PIP_STATIC_REFRESH_INTERVAL;
    public static final ForgeConfigSpec.IntValue SCOPE_PIP_MOVING_REFRESH_INTERVAL;
    public static final ForgeConfigSpec.IntValue SCOPE_PIP_SHADER_REFRESH_INTERVAL;
    public static final ForgeConfigSpec.DoubleValue SCOPE_PIP_CAMERA_REFRESH_THRESHOLD;
    public static final ForgeConfigSpec.DoubleValue SCOPE_PIP_POSITION_REFRESH_THRESHOLD;
    public static final ForgeConfigSpec.DoubleValue SCOPE_PIP_ZOOM_REFRESH_THRESHOLD;
    public static final ForgeConfigSpec.DoubleValue SCOPE_PIP_CAPTURE_SCALE;
    public static final ForgeConfigSpec.BooleanValue SCOPE_PIP_DYNAMIC_CAPTURE_SCALE;
    public static final ForgeConfigSpec.BooleanValue SCOPE_PIP_OCULUS_REUSE_SHADOWS;
    public static final ForgeConfigSpec.BooleanValue SCOPE_PIP_OCULUS_TEMPORAL_GUARD;
    public static final ForgeConfigSpec.DoubleValue SCOPE_SHADER_SHARPNESS;

    public static final ForgeConfigSpec.BooleanValue VARIABLE_SCOPE_WHEEL_ZOOM_ENABLED;
    public static final ForgeConfigSpec.DoubleValue VARIABLE_SCOPE_ZOOM_PER_SCROLL;
    public static final ForgeConfigSpec.DoubleValue VARIABLE_SCOPE_ZOOM_SMOOTH_SECONDS;
    public static final ForgeConfigSpec.BooleanValue VARIABLE_SCOPE_DETENTS_ENABLED;
    public static final ForgeConfigSpec.DoubleValue VARIABLE_SCOPE_DETENT_WINDOW;
    public static final ForgeConfigSpec.DoubleValue VARIABLE_SCOPE_HAND_RAISE_SECONDS;
    public static final ForgeConfigSpec.DoubleValue VARIABLE_SCOPE_HAND_LOWER_SECONDS;
    public static final ForgeConfigSpec.DoubleValue VARIABLE_SCOPE_HAND_RELEASE_DELAY_SECONDS;

    static {
        // A single builder serves both sections. Each push and pop changes the path under which
        // the following keys are stored, so the calls must stay paired.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Until the matching pop, keys go under this section. For example, the wheel toggle is
        // stored as variable_zoom.enableWheelZoom. Renaming a section or key string changes where
        // Forge looks in existing files, so values already saved under the old name are not picked
        // up.
        builder.push("variable_zoom");
        VARIABLE_SCOPE_WHEEL_ZOOM_ENABLED = builder
                .comment("Enable ADS mouse-wheel continuous magnification.", "启用 ADS 鼠标滚轮无极变倍。")
                .define("enableWheelZoom", true);
        // Reading this as a natural-log step, which matches the 16% figure (e^0.15 ≈ 1.162), the
        // allowed range 0.01 to 0.7 runs from about 1% per notch up to about 101% per notch (e^0.7
        // ≈ 2.01).
        VARIABLE_SCOPE_ZOOM_PER_SCROLL = builder
                .comment(
                        "Log-space magnification step per wheel notch. 0.15 is about 16% per notch.",
                        "每格滚轮的对数倍率步长；0.15 约等于每格改变 16%。"
                )
                .defineInRange("magnificationPerWheelNotch", 0.15D, 0.01D, 0.7D);
        // The lower bound is 0.0, so the stored smoothing time can be exactly zero.
        VARIABLE_SCOPE_ZOOM_SMOOTH_SECONDS = builder
                .comment(
                        "Continuous zoom smoothing time. 0.045s is close to TacZAdditions-style fast lens smoothing.",
                        "倍率平滑时间（秒）；0.045 秒接近 TacZAdditions 风格的快速镜片平滑。"
                )
                .defineInRange("zoomSmoothingSeconds", 0.045D, 0.0D, 1.0D);
        // Plain define with no range: the value is a boolean defaulting to true.
        VARIABLE_SCOPE_DETENTS_ENABLED = builder
                .comment(
                        "Soft-snap continuous zoom to the optic's original TaCZ magnification stops when passing near them.",
                        "无极变倍接近瞄具原本的 TaCZ 倍率档位时进行轻微吸附。"
                )
                .define("enableMagnificationDetents", true);
        // The upper bound 0.2 allows a window of about 22% (e^0.2 ≈ 1.221). The lower bound 0.0
        // allows a window of zero width.
        VARIABLE_SCOPE_DETENT_WINDOW = builder
                .comment(
                        "Detent capture window in logarithmic magnification space. 0.04 is about 4%.",
                        "倍率档位吸附窗口（对数空间）；0.04 约等于 4%。"
                )
                .defineInRange("magnificationDetentWindow", 0.04D, 0.0D, 0.2D);
        // Both hand durations have a floor of 0.02 seconds, so neither can be zero. Each is capped
        // at 1.5 seconds.
        VARIABLE_SCOPE_HAND_RAISE_SECONDS = builder
                .comment("Left hand raise duration.", "左手移动到调镜位置的时间。")
                .defineInRange("handRaiseSeconds", 0.18D, 0.02D, 1.5D);
        VARIABLE_SCOPE_HAND_LOWER_SECONDS = builder
                .comment("Left hand return duration.", "左手返回时间。")
                .defineInRange("handLowerSeconds", 0.20D, 0.02D, 1.5D);
        // Ranges from 0.05 to 3.0 seconds, with a default of half a second.
        VARIABLE_SCOPE_HAND_RELEASE_DELAY_SECONDS = builder
                .comment("Hand release delay after final wheel input.", "最后一次滚轮输入后的停留时间。")
                .defineInRange("handReleaseDelaySeconds", 0.5D, 0.05D, 3.0D);
        // Closes variable_zoom. Without this pop, the next push would nest scope_only_zoom inside
        // variable_zoom and change the path of every later key.
        builder.pop();

        builder.push("scope_only_zoom");

        SCOPE_ONLY_ZOOM_ENABLED = builder
                .comment("Only magnify the world inside a tracked TaCZ scope lens.", "仅放大 TaCZ 瞄准镜镜片内部世界。")
                .define("enabled", true);

        // At the upper bound of 0.45, a radius taken relative to screen height gives a diameter of
        // 0.9 screen heights.
        SCOPE_ONLY_ZOOM_RADIUS = builder
                .comment("Maximum tracked lens radius relative to screen height.", "镜内区域最大半径。")
                .defineInRange("lensRadius", 0.30D, 0.03D, 0.45D);

        // The default equals the upper bound of 1.00, so by default there is no inset. The lower
        // bound 0.50 allows shrinking the aperture by half.
        SCOPE_ONLY_ZOOM_INNER_SCALE = builder
                .comment("Inset scale applied to the tracked ocular aperture.", "镜片边缘内缩比例。")
                .defineInRange("lensInnerScale", 1.00D, 0.50D, 1.00D);

        // No comment call precedes this define, so the file entry has no description. The default
        // 0.5 is the midpoint of the 0 to 1 range.
        SCOPE_ONLY_ZOOM_CENTER_X = builder
                .defineInRange("lensCenterX", 0.5D, 0.0D, 1.0D);

        // Same shape as lensCenterX: no description, range 0 to 1, default at the midpoint.
        SCOPE_ONLY_ZOOM_CENTER_Y = builder
                .defineInRange("lensCenterY", 0.5D, 0.0D, 1.0D);

        // The floor of 0.0001 keeps the feather width above zero.
        SCOPE_ONLY_ZOOM_EDGE_FEATHER = builder
                .comment("Lens edge feather width.", "镜片边缘羽化宽度。")
                .defineInRange("lensEdgeFeather", 0.0035D, 0.0001D, 0.05D);

        // Capped at 0.98, so this threshold can never be set to the top of a 0 to 1 progress
        // range.
        SCOPE_ONLY_ZOOM_ACTIVATION_PROGRESS = builder
                .comment("ADS progress at which the scope pass begins.", "镜内放大开始淡入的 ADS 进度。")
                .defineInRange("lensActivationProgress", 0.72D, 0.0D, 0.98D);

        // The floor is exactly 1.0, and the default 1.01 sits just above it.
        SCOPE_ONLY_ZOOM_MIN_MAGNIFICATION = builder
                .comment("Minimum magnification required for the lens pass.", "启用镜内放大的最低倍率。")
                .defineInRange("minimumMagnification", 1.01D, 1.0D, 16.0D);

        SCOPE_PIP_RERENDER_ENABLED = builder
                .comment(
                        "Render a second narrow-FOV world frame for a true sharp PIP scope. Costs roughly one extra world render while ADS.",
                        "为瞄准镜额外渲染一次窄 FOV 世界，获得真正清晰的镜内 PIP；开镜时约增加一次世界渲染开销。"
                )
                .define("truePipRerender", true);

        // Still defined, so older files that contain truePipWithoutShaderPack keep a matching key.
        SCOPE_PIP_WITHOUT_SHADER_ENABLED = builder
                .comment(
                        "Legacy switch for second-render PIP without an external shader pack. Kept for config compatibility; the sharp no-shader path below now takes priority by default.",
                        "无外部光影包时二次渲染 PIP 的旧兼容开关。为旧配置保留；默认优先使用下面的无光影高清路径。"
                )
                .define("truePipWithoutShaderPack", true);

        SCOPE_PIP_SHARP_NO_SHADER_ENABLED = builder
                .comment(
                        "Prefer a full-resolution second world render for magnified scopes when no shader pack is active. This avoids enlarging the already-rendered main framebuffer, which cannot create the missing distant detail and therefore looks soft.",
                        "无光影时优先使用全分辨率二次世界渲染作为镜内画面。避免把主画面 framebuffer 再放大；后者无法补回远处细节，因此会发糊。"
                )
                .define("sharpNoShaderPip", true);

        // The floor of 1.01 is below the default of 1.05, and the cap is 4.0.
        SCOPE_PIP_SHARP_NO_SHADER_MIN_MAGNIFICATION = builder
                .comment(
                        "Magnification at which the sharp no-shader PIP takes over from the cheap framebuffer zoom. Keep close to 1 so nearly every real scope uses true PIP.",
                        "无光影高清 PIP 接管低成本 framebuffer 放大的最低倍率。建议接近 1，使绝大多数倍率镜都使用真实二次渲染。"
                )
                .defineInRange("sharpNoShaderPipMinMagnification", 1.05D, 1.01D, 4.0D);

        // A separate key from lensActivationProgress, with the same default of 0.72 and the same
        // 0.98 cap, so the two thresholds can be tuned independently.
        SCOPE_PIP_ACTIVATION_PROGRESS = builder
                .comment("ADS progress at which the true PIP rerender starts.", "真正 PIP 二次渲染开始的 ADS 进度。")
                .defineInRange("truePipActivationProgress", 0.72D, 0.0D, 0.98D);

        // The floor of 1.05 stays above sharpNoShaderPipMinMagnification's default. The default
        // 2.6 is far higher than the sharp path's default.
        SCOPE_PIP_REAL_MIN_MAGNIFICATION = builder
                .comment(
                        "Legacy no-shader true-PIP threshold used only when sharpNoShaderPip is disabled.",
                        "旧版无光影真实 PIP 阈值；仅在关闭 sharpNoShaderPip 时使用。"
                )
                .defineInRange("realPipMinMagnification", 2.6D, 1.05D, 16.0D);

        // The default 1.20 is lower than realPipMinMagnification's default of 2.6.
        SCOPE_PIP_SHADER_REAL_MIN_MAGNIFICATION = builder
                .comment(
                        "With Oculus/shader packs, switch to real PIP earlier because cropping the completed shader frame can contain held-item artifacts.",
                        "开启 Oculus/外部光影时更早切换真实 PIP，避免裁切最终帧时把持枪模型一起放进镜片。"
                )
                .defineInRange("shaderRealPipMinMagnification", 1.20D, 1.01D, 16.0D);

        SCOPE_PIP_ADAPTIVE_REFRESH = builder
                .comment(
                        "Reuse the previous real-PIP image between captures. Small camera/weapon movement is rate-limited; large recoil or rapid aiming still refreshes immediately.",
                        "在两次真实 PIP 渲染之间复用镜内画面。轻微镜头/武器移动受刷新间隔限制；明显后坐力或快速转向仍立即刷新。"
                )
                .define("adaptivePipRefresh", true);

        // All three refresh intervals are integers limited to 1 through 4, so none can be zero.
        // Going by the comments, 1 means every frame.
        SCOPE_PIP_STATIC_REFRESH_INTERVAL = builder
                .comment(
                        "Maximum frame interval for a stationary PIP image. 2 means at least every other frame.",
                        "静止时 PIP 的最大刷新帧间隔；2 表示至少隔帧刷新一次。"
                )
                .defineInRange("staticRefreshInterval", 2, 1, 4);

        SCOPE_PIP_MOVING_REFRESH_INTERVAL = builder
                .comment(
                        "Minimum frame interval between full secondary world renders during ordinary movement. 2 roughly halves PIP world renders at a steady frame rate; 1 restores per-frame refresh.",
                        "普通移动时两次完整镜内世界渲染的最小帧间隔。设为 2 通常可将二次渲染次数减半；设为 1 恢复逐帧刷新。"
                )
                .defineInRange("movingRefreshInterval", 2, 1, 4);

        // This is the only interval whose default is 3 rather than 2.
        SCOPE_PIP_SHADER_REFRESH_INTERVAL = builder
                .comment(
                        "Frame interval for the expensive Oculus/shader-pack PIP pass, including temporal-history copies. 3 lowers GPU work; 2 gives smoother scope motion; 1 refreshes every frame.",
                        "Oculus/光影包镜内二次渲染（含历史纹理复制）的帧间隔。3 更省 GPU，2 镜内运动更流畅，1 每帧刷新。"
                )
                .defineInRange("shaderRefreshInterval", 3, 1, 4);

        // All three refresh thresholds have positive floors: 0.001 degrees, 0.0001 blocks and
        // 0.00001 magnification. So a threshold of zero cannot be configured.
        SCOPE_PIP_CAMERA_REFRESH_THRESHOLD = builder
                .comment("Camera angle change in degrees that forces a real-PIP refresh.", "强制刷新真实 PIP 的镜头角度变化阈值（度）。")
                .defineInRange("cameraRefreshThresholdDeg", 0.020D, 0.001D, 1.0D);

        SCOPE_PIP_POSITION_REFRESH_THRESHOLD = builder
                .comment("Player movement in blocks that forces a real-PIP refresh.", "强制刷新真实 PIP 的玩家位移阈值（方块）。")
                .defineInRange("positionRefreshThreshold", 0.0025D, 0.0001D, 0.25D);

        SCOPE_PIP_ZOOM_REFRESH_THRESHOLD = builder
                .comment("Magnification change that forces a real-PIP refresh.", "强制刷新真实 PIP 的倍率变化阈值。")
                .defineInRange("zoomRefreshThreshold", 0.00075D, 0.00001D, 0.1D);

        // Ranges from 0.35 to 1.0 of screen size. The cap of 1.0 means the cached texture never
        // exceeds screen size through this setting.
        SCOPE_PIP_CAPTURE_SCALE = builder
                .comment(
                        "Upper bound for the cached real-PIP texture size relative to the screen. This does NOT lower the world render resolution.",
                        "真实 PIP 缓存纹理相对屏幕的尺寸上限；不会降低二次世界本身的渲染分辨率。"
                )
                .defineInRange("pipCaptureScale", 0.78D, 0.35D, 1.0D);

        SCOPE_PIP_DYNAMIC_CAPTURE_SCALE = builder
                .comment(
                        "Shrink the cached PIP texture to roughly the projected lens size, saving copy bandwidth without reducing world-render detail.",
                        "按镜片实际投影尺寸动态缩小 PIP 缓存纹理，节省拷贝带宽但不降低世界渲染细节。"
                )
                .define("dynamicCaptureScale", true);

        // Both Oculus toggles are plain booleans defaulting to true.
        SCOPE_PIP_OCULUS_REUSE_SHADOWS = builder
                .comment(
                        "During the secondary Oculus view, reuse the previous shadow map instead of rendering the full shadow pass again. Greatly reduces shader-pack PIP cost; scope shadows can lag by one normal frame.",
                        "Oculus 二次视角复用上一正常帧阴影图，不再次完整渲染 shadow pass；可显著降低光影 PIP 开销，但镜内阴影最多滞后一正常帧。"
                )
                .define("oculusReuseShadowMap", true);

        SCOPE_PIP_OCULUS_TEMPORAL_GUARD = builder
                .comment(
                        "Keep Oculus frame counters, frame time and previous matrices from treating the secondary scope view as another game frame.",
                        "防止 Oculus 的帧计数、帧时间和 previous matrix 把镜内二次视角误认为另一游戏帧。"
                )
                .define("oculusTemporalGuard", true);

        // Defined inside scope_only_zoom even though its field is declared among the lens fields
        // above, so it is stored as scope_only_zoom.shaderScissor.
        SCOPE_SHADER_SCISSOR_ENABLED = builder
                .comment(
                        "Restrict the scope shader to the tracked lens rectangle. This greatly reduces fragment cost at high resolutions.",
                        "仅在追踪到的镜片矩形内运行瞄准镜 shader；高分辨率下可显著降低片元开销。"
                )
                .define("shaderScissor", true);

        // The default 0.10 lies inside the 0.0 to 0.5 range. 0.0 is allowed and selects the
        // single-sample path the comment describes.
        SCOPE_SHADER_SHARPNESS = builder
                .comment(
                        "Cheap lens reconstruction sharpness. 0 uses one hardware-bilinear sample; small values add a 5-tap unsharp reconstruction.",
                        "镜内重建锐度。0 为单次硬件双线性采样；较小的正值启用 5-tap 轻量锐化。"
                )
                .defineInRange("shaderSharpness", 0.10D, 0.0D, 0.5D);

        // Closes scope_only_zoom before the build, so the builder is back at the root section.
        builder.pop();

        // Java requires each static final field to be assigned exactly once in this block. Every
        // handle above is assigned before this build call, so all of them belong to the built
        // spec.
        CLIENT_SPEC = builder.build();
    }

    /**
     * A private constructor with no body means the class is used only through its static members.
     */
    private VariableZoomConfig() {
    }
}
