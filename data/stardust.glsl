uniform ivec2 iResolution;
uniform float iGlobalTime;

float hash(vec2 p) {
  return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
  vec2 uv = gl_FragCoord.xy / vec2(iResolution) + vec2(0.02 * iGlobalTime, 0.0);
  vec2 cell = floor(uv * vec2(320.0, 180.0));
  float star = step(0.99, hash(cell)) * hash(cell + 1.0);
  gl_FragColor = vec4(vec3(star), 1.0);
}
