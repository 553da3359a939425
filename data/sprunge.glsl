uniform ivec2 iResolution;
uniform float iGlobalTime;
uniform float iSaturation;

void main() {
  vec2 uv = gl_FragCoord.xy / vec2(iResolution);
  vec3 col = 0.5 + 0.5 * sin(vec3(0.0, 2.0, 4.0) + 10.0 * uv.x + 7.0 * uv.y + 3.0 * iGlobalTime);
  float grey = dot(col, vec3(0.299, 0.587, 0.114));
  gl_FragColor = vec4(mix(vec3(grey), col, iSaturation), 1.0);
}
