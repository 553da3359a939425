uniform ivec2 iResolution;
uniform float iGlobalTime;
uniform float iBeats;
uniform float iFade;

float hash(vec2 p) {
  return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}

float noise(vec2 p) {
  vec2 i = floor(p);
  vec2 f = smoothstep(0.0, 1.0, fract(p));
  return mix(mix(hash(i), hash(i + vec2(1.0, 0.0)), f.x),
             mix(hash(i + vec2(0.0, 1.0)), hash(i + vec2(1.0, 1.0)), f.x), f.y);
}

void main() {
  vec2 uv = gl_FragCoord.xy / vec2(iResolution) * vec2(6.0, 4.0) + vec2(0.05 * iGlobalTime, 0.0);
  float cloud = 0.6 * noise(uv) + 0.4 * noise(2.3 * uv);
  float pulse = 0.2 * (1.0 - fract(iBeats));
  gl_FragColor = vec4(vec3(0.7 + pulse), iFade * cloud);
}
