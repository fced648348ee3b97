#version 150

// Magnifies the world inside the scope lens: an ellipse at ApertureCenter with LensRadius (screen units, 0..1),
// showing the image around SampleCenter enlarged Magnification times, with a feathered edge.
uniform sampler2D DiffuseSampler;

uniform vec2 InSize;
uniform float Magnification;
uniform float LensBlend;
uniform float EdgeFeather;
uniform float Sharpness;
uniform vec2 SampleCenter;
uniform vec2 DisplayCenter;
uniform vec2 ApertureCenter;
uniform vec2 LensRadius;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 base = texture(DiffuseSampler, texCoord);
    vec2 radius = max(LensRadius, vec2(0.0001));
    float dist = length((texCoord - ApertureCenter) / radius);
    float feather = EdgeFeather / min(radius.x, radius.y);
    float inside = (1.0 - smoothstep(1.0 - feather, 1.0, dist)) * LensBlend;
    vec2 uv = clamp(SampleCenter + (texCoord - DisplayCenter) / max(Magnification, 1.0), vec2(0.0), vec2(1.0));
    vec2 texel = 1.0 / InSize;
    vec4 zoomed = texture(DiffuseSampler, uv);
    vec4 blur = (texture(DiffuseSampler, uv + vec2(texel.x, 0.0)) + texture(DiffuseSampler, uv - vec2(texel.x, 0.0))
            + texture(DiffuseSampler, uv + vec2(0.0, texel.y)) + texture(DiffuseSampler, uv - vec2(0.0, texel.y))) * 0.25;
    zoomed = clamp(zoomed + (zoomed - blur) * Sharpness, 0.0, 1.0);
    fragColor = vec4(mix(base.rgb, zoomed.rgb, inside), 1.0);
}
