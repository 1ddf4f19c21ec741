/*
 * Drives the life counter through the phone stubs as a user would: taps views by id name, presses
 * Back, covers the screen. It then checks the static game state on TOP and VSLFCView, the sounds
 * recorded on the view's SoundPool, and pixels of frames the counter's surface posted. Frames are
 * compared with pixels read from the app's own drawables. Every test starts from lives of 10, the
 * SEMD, EFMD and FCMD flags set and all effect counters zero, because that state lives in static
 * fields.
 */
package jp.net.galnoto.vslifecounter4bdf.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.SoundPool;
import android.widget.ToggleButton;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import phone.Phone;
import phone.PhoneSurface;

/** The app's jobs, run as a user runs them: through the phone's launcher, keys and taps. */
@RunWith(RobolectricTestRunner.class)
public class LifeCounterTest {
	private Phone phone;
	private PhoneSurface counter;

	@Before
	public void launch() throws Exception {
		// Set before launch so each test starts from the same values whatever an earlier test left
		// in these static fields.
		TOP.LIFE1 = TOP.LIFE2 = 10;
		TOP.SEMD = TOP.EFMD = TOP.FCMD = true;
		VSLFCView.GAMEOVER = VSLFCView.DE1 = VSLFCView.DE2 = VSLFCView.HE1 = VSLFCView.HE2 = 0;
		phone = new Phone().launch();
		counter = Start.counter(phone);
	}

	@After
	public void close() throws Exception {
		phone.close();
		Thread.sleep(200); // lets the drawing thread finish its last frame
	}

	private int plays(int sound) {
		// SPD is read by reflection from the vsMain view, and Robolectric's shadow counts how
		// often each sound resource was played on it.
		SoundPool pool = ReflectionHelpers.getField(phone.first().findViewById(R.id.vsMain), "SPD");
		return shadowOf(pool).getResourcePlaybacks(sound).size();
	}

	private static int colour(int drawable, int x, int y) {
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable)
			.getPixel(x, y);
	}

	/**
	 * Reads one pixel per 20-pixel band of the face drawable: frame 2 samples y 50.
	 */
	private static int face(int frame) { return colour(R.drawable.face, 10, frame * 20 + 10); }

	private Bitmap settledFrame() throws Exception {
		// Waiting first makes the frame show the final state rather than a step of an animation.
		Start.awaitAnimations(counter);
		return counter.frame();
	}

	/**
	 * Matches the exact ARGB value anywhere in the frame.
	 */
	private static boolean has(Bitmap frame, int colour) {
		int[] pixels = new int[frame.getWidth() * frame.getHeight()];
		frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
		for (int pixel : pixels) if (pixel == colour) return true;
		return false;
	}

	@Test
	public void startDrawsBothLivesAndFaces() throws Exception {
		Bitmap f = settledFrame();
		int w = f.getWidth(), h = f.getHeight();
		// Quarter and three-quarter width are the two players' halves; 10 lives should show the
		// n10 digits near the bottom.
		assertEquals(colour(R.drawable.n10, 20, 12), f.getPixel(w / 4, h - 10));
		assertEquals(colour(R.drawable.n10, 20, 12), f.getPixel(w * 3 / 4, h - 10));
		assertEquals(face(1), f.getPixel(w / 4, 60));
		assertEquals(face(1), f.getPixel(w * 3 / 4, 60));
	}

	@Test
	public void lifeButtonsChangeOnlyTheirLifeAndSoundWhenOn() throws Exception {
		phone.tap("Up1p");
		phone.tap("Down2p");
		assertEquals(11, TOP.LIFE1);
		assertEquals(9, TOP.LIFE2);
		assertEquals(1, plays(R.raw.jump1));
		assertEquals(1, plays(R.raw.bomb1));
		// With SEMD cleared, lives still change but both play counts stay at 1.
		TOP.SEMD = false;
		phone.tap("Up2p");
		phone.tap("Down1p");
		assertEquals(10, TOP.LIFE1);
		assertEquals(10, TOP.LIFE2);
		assertEquals(1, plays(R.raw.jump1));
		assertEquals(1, plays(R.raw.bomb1));
	}

	@Test
	public void livesStayWithin0To20AndGameOverStopsTheButtons() throws Exception {
		// Up at 20 stays 20, and down from 1 reaches 0 and starts game over, after which every
		// button is ignored.
		TOP.LIFE1 = 20;
		TOP.LIFE2 = 1;
		phone.tap("Up1p");
		phone.tap("Down2p");
		assertEquals(20, TOP.LIFE1);
		assertEquals(0, TOP.LIFE2);
		assertTrue(VSLFCView.GAMEOVER > 0);
		phone.tap("Down2p");
		phone.tap("Up2p");
		phone.tap("Down1p");
		assertEquals(20, TOP.LIFE1);
		assertEquals(0, TOP.LIFE2);
	}

	@Test
	public void effectRunsToItsEndAndTheFaceFollowsTheLife() throws Exception {
		// Two downs take 10 to 8, so the n08 digits and face frame 2 should show once the damage
		// effect has ended.
		phone.tap("Down1p");
		phone.tap("Down1p");
		Bitmap f = settledFrame();
		assertEquals(0, VSLFCView.DE1);
		assertEquals(face(2), f.getPixel(f.getWidth() / 4, 60));
		assertEquals(colour(R.drawable.n08, 20, 12), f.getPixel(f.getWidth() / 4, f.getHeight() - 10));
	}

	@Test
	public void gameOverPlaysThreeDamageRunsThenTheOverlay() throws Exception {
		TOP.LIFE1 = 1;
		phone.tap("Down1p");
		Bitmap f = settledFrame();
		// GAMEOVER reaches 4 after three damage runs, one bomb sound each, then the yellow overlay
		// appears.
		assertEquals(4, VSLFCView.GAMEOVER);
		assertEquals(3, plays(R.raw.bomb1));
		assertTrue(has(f, Color.YELLOW));
		phone.back();
		// Resets the game, then starts a second game over and leaves for settings mid-animation to
		// check it still completes.
		phone.tap("OpenTheFlag");
		TOP.LIFE2 = 1;
		phone.tap("Down2p");
		phone.back(); // during the damage runs
		phone.back(); // and back from the settings
		assertTrue(has(settledFrame(), Color.YELLOW));
	}

	@Test
	public void facesOffWidenTheNumbersAndAnimationOffShowsGameOverAtOnce() throws Exception {
		TOP.EFMD = false;
		TOP.FCMD = false;
		// Fresh frames are awaited so the cleared flags take effect; without faces the digits are
		// sampled at mid height.
		counter.awaitFrames(2);
		Bitmap f = counter.frame();
		assertEquals(colour(R.drawable.n10, 20, 12), f.getPixel(f.getWidth() / 4, f.getHeight() / 2));
		for (int k = 0; k < 6; k++) assertFalse(has(f, face(k)));
		TOP.LIFE2 = 1;
		phone.tap("Down2p");
		counter.awaitFrames(2);
		assertEquals(4, VSLFCView.GAMEOVER);
		// With EFMD cleared, game over jumps straight to 4 with a single bomb sound.
		assertEquals(1, plays(R.raw.bomb1));
		assertTrue(has(counter.frame(), Color.YELLOW));
	}

	@Test
	public void backClearsEffectsAndStopsDrawingAndResetDrawsAgain() throws Exception {
		phone.tap("Down1p");
		phone.tap("Up2p");
		phone.back();
		SettingSP settings = (SettingSP) phone.shown();
		// The OR is zero only when both effect counters were cleared.
		assertEquals(0, VSLFCView.DE1 | VSLFCView.HE2);
		int frames = counter.frames();
		// An unchanged frame count after 300 ms shows the drawing thread stopped while settings
		// are shown.
		Thread.sleep(300);
		assertEquals(frames, counter.frames());
		// Game over is set so the reset can be seen clearing it.
		VSLFCView.GAMEOVER = 4;
		phone.tap("OpenTheFlag");
		assertTrue(settings.isFinishing());
		assertTrue(phone.shown() instanceof TOP);
		assertEquals(10, TOP.LIFE1);
		assertEquals(10, TOP.LIFE2);
		assertEquals(0, VSLFCView.GAMEOVER);
		assertTrue(counter.awaitFrames(1));
	}

	@Test
	public void aDialogOverTheCounterPausesDrawingUntilItGoes() throws Exception {
		// Pausing without stopping keeps the surface, so only the activity pause can stop the
		// frames.
		phone.cover();
		int frames = counter.frames();
		Thread.sleep(300);
		assertEquals(frames, counter.frames());
		phone.uncover();
		assertTrue(counter.awaitFrames(1));
	}

	@Test
	public void togglesShowAndSetTheirFlags() throws Exception {
		TOP.SEMD = false;
		TOP.FCMD = false;
		phone.back();
		SettingSP settings = (SettingSP) phone.shown();
		assertFalse(((ToggleButton) settings.findViewById(R.id.SoundSW)).isChecked());
		assertTrue(((ToggleButton) settings.findViewById(R.id.AnimeSw)).isChecked());
		assertFalse(((ToggleButton) settings.findViewById(R.id.FaceSw)).isChecked());
		phone.tap("SoundSW");
		phone.tap("AnimeSw");
		phone.tap("FaceSw");
		assertTrue(TOP.SEMD);
		assertFalse(TOP.EFMD);
		assertTrue(TOP.FCMD);
	}

	@Test
	public void quitResetsAndMovesTheTaskToTheBack() throws Exception {
		TOP.LIFE1 = 0;
		VSLFCView.GAMEOVER = 4;
		phone.back();
		SettingSP settings = (SettingSP) phone.shown();
		phone.tap("QuitBtn");
		assertEquals(10, TOP.LIFE1);
		assertEquals(0, VSLFCView.GAMEOVER);
		// Quitting leaves no activity shown, as the stub reports when the task is sent back.
		assertTrue(shadowOf(settings).isTaskMovedToBack());
		assertNull(phone.shown());
	}
}
