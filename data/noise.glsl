uniform vec2 iResolution;
uniform float iGlobalTime;

void main() {
  vec2 cell = floor(gl_FragCoord.xy / iResolution * vec2(320.0, 180.0)) + floor(24.0 * iGlobalTime);
  float grain = fract(sin(dot(cell, vec2(12.9898, 78.233))) * 43758.5453);
  gl_FragColor = vec4(vec3(grain), 0.15 * grain);
}
