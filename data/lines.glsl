uniform ivec2 iResolution;
uniform float iGlobalTime;

void main() {
  vec2 uv = gl_FragCoord.xy / vec2(iResolution);
  float line = step(0.9, fract(16.0 * uv.x + iGlobalTime));
  gl_FragColor = vec4(0.6, 0.9, 1.0, 0.4 * line);
}
