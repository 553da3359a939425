uniform vec2 iResolution;
uniform float iGlobalTime;
uniform float iBeats;

void main() {
  vec2 p = (2.0 * gl_FragCoord.xy - iResolution) / iResolution.y;
  float r = max(length(p), 0.01);
  float rings = step(0.5, fract(1.0 / r + 2.0 * iGlobalTime));
  float stripes = step(0.5, fract(atan(p.y, p.x) * 8.0 / 6.2832));
  float pulse = 0.6 + 0.4 * (1.0 - fract(iBeats));
  vec3 col = vec3(0.2, 0.5, 1.0) * abs(rings - stripes) * min(2.0 * r, 1.0) * pulse;
  gl_FragColor = vec4(col, 1.0);
}
