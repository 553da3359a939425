uniform ivec2 iResolution;
uniform float iGlobalTime;

void main() {
  vec2 uv = gl_FragCoord.xy / vec2(iResolution);
  float line = step(0.92, fract(12.0 * uv.y - 0.5 * iGlobalTime));
  gl_FragColor = vec4(0.6, 0.57, 0.76, 0.5 * line);
}
