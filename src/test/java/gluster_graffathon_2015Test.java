/*
 * Runs the demo sketch once for the whole class and checks its timeline, music control, key
 * handling and rendering from the test thread. Work that must touch the sketch's drawing state is
 * queued in Frames and run by the animation thread after a frame is drawn, and onFrame blocks
 * until that work returns. Tests move the song with cue() and read the canvas with pixels(), while
 * everything printed to System.err is also kept in console so the tests can search it for
 * warnings.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import processing.core.PApplet;
import processing.event.KeyEvent;

/** Drives one running sketch, with the shipped data/ and song, as main() starts it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class gluster_graffathon_2015Test {

  /** Runs queued work on the sketch's animation thread, after each frame's draw(). */
  public static class Frames {
    /**
     * Concurrent because the test thread adds tasks while the animation thread polls them.
     */
    final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();

    /**
     * Called by Processing after each draw() because start() registers this object under the name
     * "post".
     */
    public void post() {
      // Work queued while this runs waits for the next frame.
      for (int n = tasks.size(); n > 0; --n) tasks.poll().run();
    }
  }

  /**
   * Holds every byte written to System.err since the sketch started, so tests can search it for
   * warnings.
   */
  static final ByteArrayOutputStream console = new ByteArrayOutputStream();
  static final Frames frames = new Frames();
  static gluster_graffathon_2015 sketch;

  @BeforeAll
  static void start() {
    PrintStream err = System.err;
    // Copies each byte to both console and the real stderr; the write is synchronized so bytes
    // from different threads land whole in console.
    System.setErr(new PrintStream(new OutputStream() {
      public synchronized void write(int b) {
        console.write(b);
        err.write(b);
      }
    }, true));
    sketch = new gluster_graffathon_2015();
    // Registered before runSketch so that the very first frame already runs queued work.
    sketch.registerMethod("post", frames);
    PApplet.runSketch(new String[] {"gluster_graffathon_2015"}, sketch);
    // Blocks until one frame has drawn, so setup() has finished before any test runs.
    onFrame(() -> null);
  }

  /** The value of work run inside the next frame. */
  static <T> T onFrame(Supplier<T> work) {
    CompletableFuture<T> result = new CompletableFuture<T>();
    // The supplier runs on the animation thread, so it sees a finished frame rather than one
    // half-drawn.
    frames.tasks.add(() -> result.complete(work.get()));
    try {
      // A timeout or interruption becomes an AssertionError, failing the test instead of hanging
      // it.
      return result.get(20, TimeUnit.SECONDS);
    } catch (Exception e) {
      throw new AssertionError("no frame was drawn", e);
    }
  }

  static int ms(float beat) {
    // Rounded to whole milliseconds so it can be compared exactly with song.position().
    return Math.round(1000 * sketch.beatsToSecs(beat));
  }

  /** Draws frames until the condition holds, for ten seconds at the most. */
  static boolean until(BooleanSupplier condition) {
    // Checks the condition before each frame, so a condition that already holds draws no frame.
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; onFrame(() -> null))
      if (condition.getAsBoolean()) return true;
    return false;
  }

  /** Pauses the song at a position and lets a whole frame draw there. */
  static void cue(float beat) {
    // Paused first so the position stays fixed while frames draw.
    sketch.timeline.song.pause();
    sketch.timeline.song.cue(ms(beat));
    assertTrue(until(() -> sketch.timeline.song.position() == ms(beat)));
    // The first task may run after a frame that began before the cue took effect, so a second
    // frame makes sure one whole frame was drawn at the new position.
    onFrame(() -> null);
    onFrame(() -> null);
  }

  /** The colours on the canvas. */
  static IntStream pixels() {
    return IntStream.of(onFrame(() -> {
      // loadPixels() on the animation thread makes pixels match the frame just drawn; the clone
      // keeps later frames from changing the copy.
      sketch.loadPixels();
      return sketch.pixels.clone();
    }));
  }

  static void press(char key, int keyCode) {
    sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, key, keyCode, false));
  }

  /**
   * Runs first, while the song is still near its start.
   */
  @Test
  @Order(1)
  void startsWithTheElevenScenesAndPlaysFromTheStart() {
    List<String> scenes = new ArrayList<String>();
    for (gluster_graffathon_2015.Scene s : sketch.timeline.scenes)
      scenes.add(s.getClass().getSimpleName() + " " + (int) s.duration);
    assertEquals(List.of("SnowflakeScene 64", "CylinderScene 32", "StairsScene2 32", "ShadertoyScene 64",
        "RobotikScene 32", "RotatingObjectScene 36", "RobotikScene 32", "CylinderScene 32", "GreezScene 32",
        "CreditsScene 32", "SnowflakeScene 64"), scenes);
    assertTrue(sketch.timeline.song.isPlaying());
    // Allows up to five seconds for sketch startup before this check.
    assertTrue(sketch.timeline.song.position() < 5000, "position " + sketch.timeline.song.position());
    assertEquals(0, sketch.timeline.currentScene);
  }

  @Test
  void timelineFollowsTheSongAndEndsBlack() {
    // Beat 80 falls in the second scene, which spans beats 64 to 96.
    cue(80);
    assertEquals(1, sketch.timeline.currentScene);
    assertEquals(64, sketch.timeline.currentStartTime);
    // The scene durations add up to 452 beats, so beat 454 is past the last scene.
    cue(454);
    assertEquals(-1, sketch.timeline.currentScene);
    assertTrue(pixels().allMatch(colour -> colour == 0xFF000000));
  }

  @Test
  void scenesSetUpOnEntryAndDrawBeatsFromTheirOwnStart() {
    // A separate timeline with its own song, so the running sketch is left alone; the song is
    // closed in finally.
    gluster_graffathon_2015.Timeline timeline = sketch.new Timeline(sketch, "data/Vector Space Odyssey.mp3");
    List<String> calls = new ArrayList<String>();
    // Ends exactly at the beat that the song position 1000 ms gives.
    gluster_graffathon_2015.Scene scene = sketch.new Scene(0.001f * 1000 / sketch.BEAT_DURATION) {
      public void setup() {
        calls.add("setup");
      }

      public void draw(float beat) {
        calls.add("draw " + beat);
      }
    };
    // The same scene added twice shows that setup() runs again on entering the second entry.
    timeline.addScene(scene);
    timeline.addScene(scene);
    try {
      // At position 0 the first call enters scene 0 and calls setup then draw, and the second call
      // only draws.
      timeline.drawScene();
      timeline.drawScene();
      // 1000 ms equals the first entry's duration, so the next draw switches to the second entry.
      timeline.song.cue(1000);
      timeline.drawScene();
      timeline.song.cue(1500);
      timeline.drawScene();
    } finally {
      timeline.song.close();
    }
    // The beats at 1500 ms minus those at 1000 ms, that is 500 ms measured from the second entry's
    // start.
    float later = 0.001f * 1500 / sketch.BEAT_DURATION - scene.duration;
    assertEquals(List.of("setup", "draw 0.0", "draw 0.0", "setup", "draw 0.0", "draw " + later), calls);
    assertEquals(1, timeline.currentScene);
  }

  @Test
  void keysSeekFourBeatsAndPause() throws Exception {
    cue(100);
    int at = sketch.timeline.song.position();
    press((char) PApplet.CODED, PApplet.RIGHT);
    assertTrue(until(() -> sketch.timeline.song.position() != at));
    // Compared within 100 ms because seeking and position reads are not exact.
    assertEquals(at + 1951, sketch.timeline.song.position(), 100);
    press((char) PApplet.CODED, PApplet.LEFT);
    // Waiting for a position below at + 1000 tells the backward seek apart from the forward one.
    assertTrue(until(() -> sketch.timeline.song.position() < at + 1000));
    assertEquals(at, sketch.timeline.song.position(), 100);

    // cue() left the song paused, so the first space resumes playback and the second pauses it.
    press(' ', ' ');
    assertTrue(until(() -> sketch.timeline.song.position() > at + 100), "the song plays on");
    press(' ', ' ');
    assertTrue(until(() -> !sketch.timeline.song.isPlaying()));
    int paused = sketch.timeline.song.position();
    // The position should not move while paused.
    Thread.sleep(300);
    assertEquals(paused, sketch.timeline.song.position());
  }

  @Test
  void keysDoNothingBeforePlaybackStarts() {
    cue(100);
    // A predelay this long cannot end during the test, so the key presses arrive before playback.
    sketch.PREDELAY_DURATION = Float.MAX_VALUE;
    sketch.predelay = true;
    try {
      press((char) PApplet.CODED, PApplet.RIGHT);
      press(' ', ' ');
      onFrame(() -> null);
      onFrame(() -> null);
      assertEquals(ms(100), sketch.timeline.song.position());
      assertFalse(sketch.timeline.song.isPlaying());
    } finally {
      // Ending the predelay lets the song play again for the tests that follow.
      sketch.PREDELAY_DURATION = 0;
      assertTrue(until(() -> sketch.timeline.song.isPlaying()));
    }
  }

  @Test
  void everySceneDrawsAPicture() {
    float start = 0;
    for (int i = 0; i < sketch.timeline.scenes.size(); ++i) {
      float duration = sketch.timeline.scenes.get(i).duration;
      // Cues the middle of each scene, for example beat 80 for the second scene, which starts at
      // 64 and lasts 32.
      cue(start + duration / 2);
      assertEquals(i, sketch.timeline.currentScene);
      assertTrue(pixels().distinct().count() > 1, "scene " + i + " draws one flat colour");
      start += duration;
    }
    // Searches the captured stderr for these messages printed while the scenes were drawn.
    assertFalse(console.toString().contains("doesn't have a uniform"), console.toString());
    assertFalse(console.toString().contains("clear() can only be used"), console.toString());
  }

  @Test
  void snowflakeCloudsStayClearOnceFaded() {
    cue(48);
    // Beat 48 is inside the first snowflake scene; fewer than a tenth of a 1280 by 720 canvas,
    // 92160 pixels, may be non-black.
    assertTrue(pixels().filter(colour -> colour != 0xFF000000).count() < 1280 * 720 / 10);
  }
}
