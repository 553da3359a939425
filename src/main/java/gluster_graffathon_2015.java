/*
 * Plays a song through Minim and draws a sequence of timed visual scenes synced to its beat.
 * setup() fills a Timeline with scenes in playback order, each lasting a number of beats, and
 * draw() starts the song once the predelay has passed. Each frame draw() calls Timeline.drawScene,
 * which turns the song position into a beat and finds the scene covering it. On entering a scene
 * it calls that scene's setup() once, then its draw() with the beat counted from the scene start.
 * All scenes share the applet's drawing state (shader, fill, stroke, rect mode, matrices), so each
 * sets what it relies on.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PShape;
import processing.opengl.PShader;

public class gluster_graffathon_2015 extends PApplet {

  /**
   * Base for a timed segment: the timeline calls setup() when the segment becomes active and
   * draw() every frame with the beat relative to the segment start.
   */
  abstract class Scene {
    public float duration; //in beats

    public Scene(float d) {
      duration = d;
    }

    public void setup() {
    }

    public void draw(float beat) {
    }
  }

  /**
   * Example: at 123 BPM a beat is about 0.4878 s, so 8 beats is about 3.9 s.
   */
  public float beatsToSecs(float beat) {
    return beat * BEAT_DURATION;
  }

  /**
   * Scenes play back to back in list order, so each scene's start beat is the sum of the durations
   * before it.
   */
  class Timeline { //Controls scene flow
    public Minim minim;
    public AudioPlayer song;
    public int currentScene; //index into the array 'scenes'

    public float currentStartTime; //beat
    public float currentEndTime; //beat

    public ArrayList<Scene> scenes;

    public Timeline(Object applet, String filename) {
      minim = new Minim(applet);
      song = minim.loadFile(filename);
      // -1 means no active scene, so the first matching scene counts as a change and gets its
      // setup() call.
      currentScene = -1;
      scenes = new ArrayList<Scene>();
    }

    public void addScene(Scene d) {
      scenes.add(d);
    }

    public void drawScene() {
      // position() is in milliseconds, so 0.001 turns it into seconds and dividing by the beat
      // length gives beats; e.g. 10000 ms is 10 s / 0.4878 ≈ 20.5 beats.
      float beat = 0.001f * song.position() / BEAT_DURATION;
      Scene scene = null;
      boolean changed = false;

      if (currentScene >= 0 && currentStartTime <= beat && beat < currentEndTime) {
        scene = scenes.get(currentScene);
      }

      boolean found = false;
      float t = 0;
      // Example with durations 64, 32, 32 at beat 100: [0,64) and [64,96) miss, [96,128) matches,
      // so index 2 draws with local beat 4.
      for (int i=0; i<scenes.size(); ++i) {
        scene = scenes.get(i);
        float et = t + scene.duration;

        if (t <= beat && beat < et) {
          found = true;
          changed = i != currentScene;

          currentScene = i;
          currentStartTime = t;
          currentEndTime = et;
          break;
        }

        t += scene.duration;
      }

      // A beat past the end of the last scene, for example after the song ends, leaves no scene
      // and the frame goes black.
      if (!found)
        currentScene = -1;

      if (currentScene < 0) {
        //no scene covers the current beat
        background(0);
        return;
      }

      // setup() runs before draw() so the state it sets already holds on a scene's first frame.
      if (changed) scene.setup();
      scene.draw(beat - currentStartTime);
    }
  }

  /**
   * Fills the screen green or red and prints the local beat at mid height, using the white fill
   * and text size set in setup().
   */
  class TestScene extends Scene {
    public boolean green;

    public TestScene(float duration, boolean green) {
      super(duration);
      this.green = green;
    }

    public void setup() {
      resetShader();
      textSize(32);
      noStroke();
      fill(255);
    }

    public void draw(float beat) {
      if (green)
        background(0, 255, 0);
      else
        background(255, 0, 0);
      text(""+beat, 10, 0.5f * CANVAS_HEIGHT);
    }
  }

  int CANVAS_WIDTH = 1280, CANVAS_HEIGHT = 720;
  float ASPECT_RATIO = (float)CANVAS_WIDTH / CANVAS_HEIGHT;
  float TEMPO = 123; //BPM
  /**
   * 60 / 123 ≈ 0.4878 seconds per beat.
   */
  float BEAT_DURATION = 60 / TEMPO;
  /**
   * round(4000 × 0.4878) = round(1951.2) = 1951 ms, the jump used by the arrow keys.
   */
  int SKIP_DURATION = round(4000 * BEAT_DURATION); //4 beats in ms
  /**
   * With 0, draw() starts the song on the first frame.
   */
  float PREDELAY_DURATION = 0; //seconds

  Timeline timeline;
  /**
   * Stays true until draw() starts the song; keyPressed ignores input until then.
   */
  boolean predelay = true;

  public void settings() {
    size(CANVAS_WIDTH, CANVAS_HEIGHT, P3D);
  }

  /**
   * Scene constructors load their shaders and models, so all assets are loaded here before
   * playback. The order of addScene calls is the playback order; the durations add up to 452
   * beats, about 220.5 s at 123 BPM.
   */
  public void setup() {
    timeline = new Timeline(this, "data/Vector Space Odyssey.mp3");
    timeline.addScene(new SnowflakeScene(64, false));
    timeline.addScene(new CylinderScene(32, false));
    timeline.addScene(new StairsScene2(32));
    timeline.addScene(new ShadertoyScene(64, "data/tunnel.frag"));
    timeline.addScene(new RobotikScene(32, false));
    timeline.addScene(new RotatingObjectScene(36));

    timeline.addScene(new RobotikScene(32, true));
    timeline.addScene(new CylinderScene(32, true));
    timeline.addScene(new GreezScene(32));
    timeline.addScene(new CreditsScene(32));
    timeline.addScene(new SnowflakeScene(64, true));

    frameRate(60);
    background(0);
    fill(255);
    smooth();
  }

  public void keyPressed() {
    if (predelay) return;
    // Arrow keys arrive as CODED; left skips by a negative offset, right by a positive one.
    if (key == CODED) {
      boolean back  = keyCode == LEFT;
      boolean front = keyCode == RIGHT;
      if (back || front)
        timeline.song.skip((back ? -1 : 1) * SKIP_DURATION);
    } else if (key == ' ') {
      if (timeline.song.isPlaying())
        timeline.song.pause();
      else
        timeline.song.play();
    }
  }

  public void clear() {
    // What clear() did on the main canvas in Processing 2; Processing 4 only warns there.
    background(0, 0, 0, 0);
  }

  public void draw() {
    if (predelay) {
      if (0.001f * millis() < PREDELAY_DURATION)
        return;
      predelay = false;

      // The leading factor is a start beat converted to milliseconds; with 0 the song plays from
      // its start.
      timeline.song.play(round(0 * 1000 * BEAT_DURATION));
    }

    timeline.drawScene();
  }

  public static void main(String[] args) {
    // Runs in present mode with a grey surround and no stop button; any command-line arguments are
    // appended.
    String[] java_args = {"--present", "--window-color=#666666", "--hide-stop", "gluster_graffathon_2015"};
    if (args != null) {
      PApplet.main(concat(java_args, args));
    } else {
      PApplet.main(java_args);
    }
  }

  /**
   * Draws a full-screen stardust shader background, then a textured, tinted cylinder under a
   * perspective camera. The shaking variant jitters the cylinder harder in later time windows; the
   * calm one fades in from black.
   */
  class CylinderScene extends Scene {

    PShader stardust;
    PShape cylinder;
    PImage texture;
    boolean shakeIt;

    public CylinderScene(float duration, boolean shakeIt) {
      super(duration);

      stardust = loadShader("stardust.glsl");
      stardust.set("iResolution", width, height);

      cylinder = loadShape("AbstractSylinder.obj");
      texture = loadImage("sheetmetal.jpg");

      this.shakeIt = shakeIt;
    }

    public void setup() {
      noStroke();
      textureWrap(REPEAT);
      textureMode(NORMAL);
    }

    public void draw(float beat) {
      float t = beatsToSecs(beat);

      pushMatrix();
      clear();

      rectMode(CORNER);
      shader(stardust);
      stardust.set("iGlobalTime", t);
      // Depth testing is off for the full-screen background quad and back on for the 3D cylinder.
      hint(DISABLE_DEPTH_TEST);
      rect(0, 0, width, height);
      hint(ENABLE_DEPTH_TEST);
      resetShader();


      // Use a perspective projection to draw the cylinder
      beginCamera();
      camera(
          0.0f, 0.0f, 14.0f,       // eyeX, eyeY, eyeZ
          0.0f, 0.0f, 0.0f,        // centerX, centerY, centerZ
          0.0f, 1.0f, 0.0f);       // upX, upY, upZ

      float fov = PI/3.0f;
      // cameraZ = 360 / tan(30°) ≈ 623.5, which gives near and far planes of about 6.2 and 6235.
      float cameraZ = (height/2.0f) / tan(fov/2.0f);
      perspective(fov, (float)width/(float)height,
          cameraZ/100.0f, cameraZ*10.0f);

      directionalLight(126, 126, 126, 0, 0, -1);
      ambientLight(102, 102, 102);

      pushMatrix();
      //Shake the cylinder
      if(shakeIt)
        translate(0.0f,sin(t*150)*0.1f,0.0f);

      // The windows are in seconds: 5–6 s is about beats 10.3–12.3 at this tempo.
      if(shakeIt && t > 5.0 && t < 6.0)
       translate(sin(t*200)*0.5f,0.0f,0.0f);

      if(shakeIt && t > 10.0 && t < 12.0)
       translate(sin(t*200)*0.5f,0.0f,sin(t*200)*0.25f); 

      if(shakeIt && t > 12.0)
       translate(sin(t*200)*0.7f,sin(t*200)*0.5f,sin(t*200)*0.3f);  

      rotateZ(PI / 2);
      rotateX(-5.8f);

      rotateY(t*0.5f);

      //Draw the cylinder
      beginShape();
      texture(texture);
      tint(0, 153, 204);
      shape(cylinder);
      endShape();

      popMatrix();
      endCamera();

      popMatrix();

      if (shakeIt) return;
      // Black overlay whose opacity is 1 − beat/8, clamped to 0..1: opaque at beat 0, half at beat
      // 4, gone from beat 8.
      float a = max(0, min(1, 1.0f - beat / 8.0f));
      fill(0, 0, 0, 255.0f * a);
      rect(0,0,CANVAS_WIDTH,CANVAS_HEIGHT);
    }
  }

  /**
   * Draws one full-screen rectangle through a fragment shader that is given the resolution, the
   * local beat and the local time in seconds.
   */
  class ShadertoyScene extends Scene {
    public PShader shader;

    public ShadertoyScene(float duration, String fragment) {
      super(duration);
      shader = loadShader(fragment);
      shader(shader);
    }

    public void setup() {
      fill(255);
      rectMode(CORNER);
    }

    public void draw(float beat) {
      clear();
      shader(shader);
      shader.set("iResolution", (float)CANVAS_WIDTH, (float)CANVAS_HEIGHT);
      shader.set("iBeats", beat);
      shader.set("iGlobalTime", beatsToSecs(beat));
      rect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
    }
  }

  /**
   * Same as its parent but also passes iRotate, and resets the shader after drawing.
   */
  class RobotikScene extends ShadertoyScene {
    public boolean rotate;

    public RobotikScene(float duration, boolean rotate) {
      super (duration, "data/robotik.frag");
      this.rotate = rotate;
    }

    public void draw(float beat) {
      clear();
      shader(shader);
      shader.set("iResolution", (float)CANVAS_WIDTH, (float)CANVAS_HEIGHT);
      shader.set("iBeats", beat);
      shader.set("iGlobalTime", beatsToSecs(beat));
      shader.set("iRotate", rotate);
      rect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
      resetShader();
    }
  }



  /**
   * Shows credit text as flickering vertical columns of glyphs, then draws a noise shader quad.
   */
  class CreditsScene extends Scene {
    public PShader shader;

    public CreditsScene(float duration) {
      super(duration);

      resetShader();
      shader = loadShader("noise.glsl");
      shader.set("iResolution", (float)CANVAS_WIDTH, (float)CANVAS_HEIGHT);
    }

    public void setup() {
      noStroke();
      fill(255);
      smooth();
    }

    /**
     * Each string in output becomes a column at x = i·50 with its characters every 40 units
     * downward, and speeds[i] sets how fast that column swings. Both arrays hold 15 entries, one
     * per string, and empty strings draw nothing.
     */
    public void effectMatrix(int millis) {

      String[] output = {
        "Credits",
        "","code","{","Kitai","ahihi", "Lumian",    "}",
        "","music",        "{","ahihi",    "}", "","@ Graffathon 2015"    };

      float[] speeds = { 1.0f ,  0.0f  , 1.5f       , 1.25f,    1.0f     , 1.5f  ,  1.0f   , 1.25f , 0.0f,     1.5f, 1.25f,  1.5f ,     1.25f,  1.0f ,  1.0f     };

      pushMatrix();

      scale(0.003f);
      rotateX(radians(180));
      // Alpha swings between 30 and 130 over time.
      fill(255, 255, 255,80 + 50 * sin(millis *0.001f));
      noStroke();

      textSize(40);
      for (int i=0; i< output.length; i++) {
        for (int j=0; j< output[i].length(); j++) {
          // Each frame each character has a 70% chance of showing itself and otherwise shows a
          // random printable ASCII glyph (33–126), which makes the text shimmer.
          if (random(10) < 7) {
            // The y offset is j·40 − 300 plus 300·sin(millis·0.0001·speed); with speed 0 the
            // column stays fixed.
            text(output[i].charAt(j), i*50 + sin(millis *0.001f), j*40-300 + 300 * sin(millis * 0.0001f * speeds[i]), 0);
          } else {
            text((char)random(33,127), i*50 + sin(millis *0.001f), j*40-300 + 300 * sin(millis * 0.0001f * speeds[i]), 0);
          }
        }
      }

      popMatrix();
    }


    public void draw(float beat) {
      clear();

      pushMatrix();
      translate(0, CANVAS_HEIGHT/2.0f, -800.0f);
      // 1.5 × 640 / 1.778 = 540 horizontally and −360 vertically; the negative scale flips y, and
      // the rotateX(180) inside effectMatrix flips the text back upright.
      scale(1.5f * (CANVAS_WIDTH / 2.0f) / ASPECT_RATIO, -CANVAS_HEIGHT / 2.0f);
      // Receives beat × 1000 rather than milliseconds, so the time factors inside effectMatrix
      // count in beats.
      effectMatrix((int) (beat * 1000));

      shader.set("iGlobalTime", beatsToSecs(beat));
      shader(shader);
      rectMode(CENTER);
      rect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
      resetShader();
      
      popMatrix();
    } 

  }


  /**
   * Draws recursive snowflakes that fall, or rise when reversed, then a clouds shader overlay,
   * then a black fade overlay.
   */
  class SnowflakeScene extends Scene {

    PShader shader;
    boolean reverse;

    public SnowflakeScene(float duration, boolean reverse) {
      super(duration);
      this.reverse = reverse;
      shader = loadShader("clouds.glsl");
      shader.set("iResolution", CANVAS_WIDTH, CANVAS_HEIGHT);
    }

    public void setup() {
      noStroke();
    }

    /**
     * Recursive branch drawer, where n is the remaining depth and stops below 0. A root call (rec)
     * draws nothing and starts limbs evenly spaced branches. Every other call draws three stacked
     * strokes, from wide and faint to thin and bright, then forks at 0° and ±40°. With n = 5 and 6
     * limbs that gives 6 × (1+3+9+27+81) = 726 segments.
     */
    public void tree(int millis, int n, int limbs, float x, float y, float angle, boolean rec) {
      if (n < 0) return;

      // Segment length is n·0.1, pulsing by ±10%, so deeper branches are shorter.
      float x2 = x + n * 0.1f * sin(angle) * (1.0f + 0.1f * sin(millis * 0.0005f * (n+1)));
      float y2 = y + n * 0.1f * cos(angle) * (1.0f + 0.1f * sin(millis * 0.0005f * (n+1)));

      if (!rec) {
        stroke(255, 255, 255, 20 + 10 * sin(millis*0.001f));
        strokeWeight(n / 5.0f + .1f);
        line(x,y,x2,y2);
        stroke(255, 255, 255, 30 + 30 * sin(millis*0.001f));
        strokeWeight(n / 15.0f + .1f);
        line(x,y,x2,y2);
        stroke(255, 255, 255, 100 + 50 * sin(millis*0.001f));
        strokeWeight(n / 30.0f + .1f);
        line(x,y,x2,y2);
      }

      if (rec) {
        for (int i=0; i<limbs; ++i) {
          // The integer division gives 60° steps for 6 limbs and 72° for 5.
          tree(millis, n-1, limbs, x2, y2, radians(i*360/limbs) + angle, false);
        }
      } else {
        tree(millis, n-1, limbs, x2, y2, radians(0)  + angle, false);
        tree(millis, n-1, limbs, x2, y2, radians(40) + angle, false);
        tree(millis, n-1, limbs, x2, y2, radians(-40)+ angle, false);
      }
    }

    /**
     * Draws ten flakes at fixed offsets with depths n, n−1 or n−2 and 5 or 6 limbs; n = 0 draws
     * nothing.
     */
    public void effectTree(int millis, int n, float angle) {
      if (n==0) return;
      pushMatrix();
      fill(255, 255, 255,80 + 50 * sin(millis *0.001f));
      scale(0.25f);
      stroke(255);
      strokeWeight(1);
      createFallingSnowFlake(millis, n,   5, 0,-1,0, true);
      createFallingSnowFlake(millis, n-1, 6, -2,0,0,  true);
      createFallingSnowFlake(millis, n,   5, 1,3,0, true);
      createFallingSnowFlake(millis, n-1, 6, 5,-3,0, true);
      createFallingSnowFlake(millis, n-1, 6, -4,1,0,  true);
      createFallingSnowFlake(millis, n-1, 6, 3.5f,-1,0, true);
      createFallingSnowFlake(millis, n-1, 5, 2,5,0, true);
      createFallingSnowFlake(millis, n-1, 5, -1,-3,0, true);
      createFallingSnowFlake(millis, n, 6, -1,-1.5f,0, true);
      createFallingSnowFlake(millis, n-2, 6, -2,4,0,  true);
      scale(0.03f);
      translate(0,-5, 0);
      rotateX(radians(180));
      popMatrix();
    }

    public void createFallingSnowFlake(int millis, int n, int limbs, float x, float y, float angle, boolean rec) {
      pushMatrix();
      // The modulo wraps each flake's travel, so it cycles from +20 to −20 (signs swap when
      // reversed), and flakes with larger |y| move faster. Example: millis 10000, y 0 gives 5 % 40
      // = 5, so yDif = −15.
      float yDif = (reverse?1:-1) * (20-(millis * (0.0005f + 0.0005f * abs(y)/2) % 40));
      translate(x - 1 + 2*sin(0.0005f * millis + x), yDif);
      rotateZ(radians(millis * 0.005f)); 
      tree(millis, n, limbs, x, y, angle, true);
      popMatrix();
    }

    public void draw(float beat) {
      rectMode(CORNER);
      pushMatrix();
      // Origin moves to the screen centre 800 units back; the negative y scale makes up positive.
      translate(CANVAS_WIDTH/2.0f,CANVAS_HEIGHT/2,-800);
      scale((CANVAS_WIDTH / 2.0f) / ASPECT_RATIO, -CANVAS_HEIGHT / 2.0f);
      clear();
      background(0);
      effectTree((int) (beat * 1000), 5, 0);
      popMatrix();

      float a = 0;
      if (!reverse)
        a = pow(max(0, min(1, 1.0f - beat / 32.0f)), 2);
      shader.set("iFade", a);
      shader.set("iBeats", beat);
      // iGlobalTime is given beats here, not seconds.
      shader.set("iGlobalTime", beat);
      shader(shader);
      fill(100, 100, 100, 0.5f);
      rect(0,0,CANVAS_WIDTH, CANVAS_HEIGHT);
      resetShader();

      float r=0;
      if (!reverse)
        r = max(0, min(1, (beat < 16) ? (1.0f - beat / 16.0f) : ((beat-56)/8.0f) ));
      else
        r = max(0, min(1, ((beat-24)/40.0f)));
      fill(0,0,0,255.0f*r);
      rect(0,0,CANVAS_WIDTH,CANVAS_HEIGHT);
    }
  }


  /**
   * Draws a tall clouds-shaded box with a spiral of steps winding around it, rising over time.
   */
  class StairsScene extends Scene {

    PShader shader;

    public StairsScene(float duration) {
      super(duration);
      shader = loadShader("clouds.glsl");
      
      shader.set("iResolution", CANVAS_WIDTH, CANVAS_HEIGHT);
      shader.set("iFade", 0.0f);
    }

    public void setup() {
      noStroke();

      background(10, 2, 12);
    }

    public void draw(float beat) {
      clear();
      int millis = round(beatsToSecs(beat) * 1000);
      shader.set("iGlobalTime", sin(millis * 0.001f));

      pushMatrix();
      translate(CANVAS_WIDTH/2,CANVAS_HEIGHT/2,-0.3f * CANVAS_WIDTH);
      lights();
      rotateY(-millis * 0.0005f);
      translate(0, millis * 0.1f, 0);

      fill(36,36,67);

      // Integer division: 1280 / 4 = 320.
      float d = CANVAS_WIDTH / 4;
      int h = 5 * CANVAS_HEIGHT;
      translate(0, -1.5f * CANVAS_HEIGHT,0);

      shader(shader);
      box(d,h,d);
      resetShader();

      int n = 5;
      float stepWidth = d / n;
      float stepHeight = CANVAS_WIDTH / 100;
      float stepDepth = d / 10.0f;
      // CANVAS_WIDTH / 100 is integer division, 12, and 12 × 1.7 = 20.4 truncates to 20.
      float stepOffset = (int)(stepHeight * 1.7f);
      translate(-0.5f*d,1.1f*CANVAS_HEIGHT,(d+stepDepth)/2.0f);
      // 25 flights of 5 steps, with each flight turned 90° so the steps wind around the box.
      for (int j=0; j<25; ++j) {
        for (int i=0; i<n; ++i) {
          fill(10,2,12);
          if(beat % 2 < 1.0f && i%3 * millis*0.001f < 1)
            {
            fill(152,146,193); //Medium
            fill(36,36,67); //Light
            fill(30,6,36); //Dark
            }
          if(beat % 4 < 1.0f && (i*j+i)*0.1f*beat %2 < 1)
            {
            fill(191,189,191);
            fill(152,146,193);
            }
          translate(stepWidth, -stepOffset,0);
          box(stepWidth, stepHeight,stepDepth);
        }
        rotateY(radians(90));
        translate(stepDepth/2.0f,0,stepDepth/2.0f);
      }
      popMatrix();
      resetShader();
    }
  }


  /**
   * Draws a full-screen shader background and overlays text: a heart on beats 0–2, and on the last
   * beat of each 4-beat bar a desaturated frame with one name.
   */
  class GreezScene extends Scene {

    PShader sprunge;

    public GreezScene(float duration) {
      super(duration);

      sprunge = loadShader("sprunge.glsl");
      sprunge.set("iResolution", width, height);
    }

    public void setup() {
      rectMode(CORNER);
      stroke(0);
    }

    public void draw(float beat) {
      clear();
      shader(sprunge); 
      String[] names = {"Peisik", "REN", "Epoch", "pants^", "Paraguay", "Mercury", "firebug\nsooda", "DOT"};
      // floor(beat/4) picks one name per bar; e.g. beat 13.5 gives index 3. Eight names cover
      // exactly 32 beats, so a longer duration would index past the array.
      int idx = floor(0.25f * beat);
      boolean showHeart = (0 <= beat && beat < 2);
      boolean desaturated = (beat % 4 >= 3);
      if(desaturated)
        sprunge.set("iSaturation", 0.0f);
      else 
        sprunge.set("iSaturation", 1.0f);
      sprunge.set("iGlobalTime", beatsToSecs(beat));
      
      rect(0, 0, width, height); 
      resetShader();

      fill(255, 0, 100);
      textSize(32);
      textAlign(CENTER, CENTER);
      String name = "";
      if (desaturated)
        name = names[idx];
      else if (showHeart) {
        name = "<3";
        fill(200);
      }

      text(name, width/2.0f, height/2.0f, 0);
    }
  }

  /**
   * Draws a rotating spiral of 30 five-step flights with pulsing highlights, then two line shaders
   * over the whole screen.
   */
  class StairsScene2 extends Scene {

    PShader shader;
    PShader shader2;

    public StairsScene2(float duration) {
      super(duration);
      shader = loadShader("lines2.glsl");
      shader.set("iResolution", CANVAS_WIDTH, CANVAS_HEIGHT);
      shader2 = loadShader("lines3.glsl");
      shader2.set("iResolution", CANVAS_WIDTH, CANVAS_HEIGHT);
    }

    public void setup() {
      resetShader();  
      noStroke();
    }

    public void draw(float beat) {
      clear();
      int millis = round(beatsToSecs(beat) * 1000);
      shader.set("iGlobalTime", millis * 0.001f);
      shader2.set("iGlobalTime", millis * 0.001f);
      pushMatrix();
      translate(CANVAS_WIDTH/2,CANVAS_HEIGHT/2,-0.3f * CANVAS_WIDTH);
      lights();
      rotateY(radians(135) + -millis * 0.0005f);
      translate(0, millis * 0.1f, 0);

      fill(36,36,67);
      float d = CANVAS_WIDTH / 3;

      translate(0, -2.0f * CANVAS_HEIGHT,0);

      int n = 5;
      float stepWidth = d / n;
      float stepHeight = CANVAS_WIDTH / 100;
      // stepOffset = (int)(12 × 3) = 36, so each step rises 36 units.
      float stepDepth = stepWidth;
      float stepOffset = (int)(stepHeight * 3);
      translate(-0.5f*d,1.1f*CANVAS_HEIGHT,(d+stepDepth)/2.0f);
      for (int j=0; j<30; ++j) {
        for (int i=0; i<n; ++i) {
          fill(36,36,67);
          // Highlights only on the first beat of each 2-beat pair, for steps where (i + j +
          // seconds) % 3 < 1, so the lit band drifts over time.
          if(beat % 2 < 1.0f && (i + j + millis * 0.001f)%3 < 1)
            fill(152,146,193);
          translate(stepWidth, -stepOffset,0);
          box(stepWidth, stepHeight,stepDepth);
        }
        rotateY(radians(90));
      }
      popMatrix();

      shader(shader);
      fill(100, 100, 100, 0.5f);
      rect(0,0,CANVAS_WIDTH, CANVAS_HEIGHT);

      shader(shader2);
      fill(100, 100, 100, 0.5f);
      rect(0,0,CANVAS_WIDTH, CANVAS_HEIGHT);

      resetShader();
    }
  }

  /**
   * Clears to black on entry and draws nothing afterwards.
   */
  class BlankScene extends Scene {

    public BlankScene(float dur) {
      super(dur);
    }

    public void setup() {
      background(0);
    }
  }




  /**
   * Renders an OBJ model through one shader, tumbling, orbiting and pulsing in scale on alternate
   * beats, then lays a full-screen line shader over it.
   */
  class RotatingObjectScene extends Scene {

    PShape metalObject;
    PShader shader;
    PShader shader2;

    public RotatingObjectScene(float duration) {
      super(duration);
      resetShader();

      metalObject = loadShape("metalObject.obj");
      shader = loadShader("lines.glsl");
      shader2 = loadShader("shaderLumian.glsl");

      shader.set("iResolution", CANVAS_WIDTH, CANVAS_HEIGHT);
      shader2.set("iResolution", CANVAS_WIDTH, CANVAS_HEIGHT);
    }

    public void setup() {
      noStroke();
    }

    public void draw(float beat) {
      clear();
      int millis = round(beatsToSecs(beat) * 1000);
      
      
      pushMatrix();

      translate(CANVAS_WIDTH/2,CANVAS_HEIGHT/2,-0.5f * CANVAS_WIDTH);
      lights();
      
      // Scale is 24 on the first beat of every two and 20 on the second, giving a beat pulse.
      if(beat % 2 < 1.0f)
        scale(24);
      else
        scale(20);
        
      shader.set("iGlobalTime", beatsToSecs(beat));
      shader2.set("iGlobalTime", beatsToSecs(beat));
      rotateX(sin(millis*0.001f));
      rotateY(cos(millis*0.0001f));
      rotateZ(sin(millis*0.0001f)*cos(millis*0.001f));
      translate(30*sin(millis*0.001f),30*cos(millis*0.001f),0.7f*sin(millis*0.01f));
      shader(shader2);
      shape(metalObject,0,0);
      resetShader();
      
      popMatrix();
           

      shader(shader);
      fill(100, 100, 100, 0.5f);
      rect(0,0,CANVAS_WIDTH, CANVAS_HEIGHT);
      resetShader();
    }
  }

}
