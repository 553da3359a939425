uniform ivec2 iResolution;
uniform float iGlobalTime;

varying vec4 vertColor;

void main() {
  vec2 uv = gl_FragCoord.xy / vec2(iResolution);
  vec3 tint = 0.5 + 0.5 * cos(iGlobalTime + 3.0 * uv.xyx + vec3(0.0, 2.0, 4.0));
  gl_FragColor = vec4(vertColor.rgb * tint, 1.0);
}
