#version 150

uniform sampler2D DiffuseSampler;

in vec2 texCoord;

out vec4 fragColor;

// What the thermal mask painted white stays white; everything else becomes a dark monochrome.
void main() {
    vec3 color = texture(DiffuseSampler, texCoord).rgb;
    if (all(greaterThanEqual(color, vec3(1.0)))) {
        fragColor = vec4(1.0);
    } else {
        fragColor = vec4(vec3(dot(color, vec3(0.299, 0.587, 0.114)) * 0.3), 1.0);
    }
}
