uniform ivec2 iResolution;
uniform float iGlobalTime;

void main() {
  vec2 uv = gl_FragCoord.xy / vec2(iResolution);
  float line = step(0.95, fract(8.0 * (uv.x + uv.y) + iGlobalTime));
  gl_FragColor = vec4(1.0, 1.0, 1.0, 0.3 * line);
}
