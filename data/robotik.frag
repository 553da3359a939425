uniform vec2 iResolution;
uniform float iGlobalTime;
uniform float iBeats;
uniform bool iRotate;

void main() {
  vec2 p = (2.0 * gl_FragCoord.xy - iResolution) / iResolution.y;
  if (iRotate)
    p = mat2(cos(iGlobalTime), sin(iGlobalTime), -sin(iGlobalTime), cos(iGlobalTime)) * p;
  vec2 g = abs(fract(3.0 * p) - 0.5);
  float edge = step(0.4, max(g.x, g.y));
  float pulse = 1.0 - fract(iBeats);
  vec3 col = mix(vec3(0.1, 0.1, 0.15), vec3(1.0, 0.4, 0.1), edge) + 0.3 * pulse * step(length(g), 0.2);
  gl_FragColor = vec4(col, 1.0);
}
