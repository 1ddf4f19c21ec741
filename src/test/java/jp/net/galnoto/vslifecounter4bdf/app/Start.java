package jp.net.galnoto.vslifecounter4bdf.app;

import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;
import phone.PhoneSurface;

/**
 * The start: launches the app in Robolectric as a user does, then takes the actions given as
 * -Dtaps=Up1p,Down2p,back,SoundSW,OpenTheFlag,... (view ids, or back for the Back key) in order.
 * After each it prints what the user sees and writes the counter's last frame to a PNG file.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private int step;

	@Test
	public void run() throws Exception {
		Phone phone = new Phone().launch();
		show(phone, "start");
		// An unset or empty property splits to one empty string, which the next line skips.
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (tap.isEmpty()) continue;
			if (tap.equals("back")) phone.back(); else phone.tap(tap);
			show(phone, tap);
		}
		phone.close();
	}

	private void show(Phone phone, String action) throws Exception {
		PhoneSurface counter = counter(phone);
		// Waits only while the counter is shown. Otherwise no frames come, and each wait runs out
		// its timeout, up to 10 s plus 5 s.
		if (phone.shown() instanceof TOP) awaitAnimations(counter);
		// The step number comes first so that files sort in action order: 0-start.png, 1-Up1p.png
		// and so on.
		File png = new File("target/frames/" + step++ + "-" + action + ".png").getAbsoluteFile();
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			counter.frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.printf("%-11s screen=%s 1P=%d 2P=%d game-over=%s sound=%s animation=%s face=%s frame=%s%n",
			action, phone.shown() == null ? "home" : phone.shown().getClass().getSimpleName(),
			TOP.LIFE1, TOP.LIFE2, VSLFCView.GAMEOVER > 0, TOP.SEMD, TOP.EFMD, TOP.FCMD, png);
	}

	static PhoneSurface counter(Phone phone) {
		return PhoneSurface.of(phone.first().findViewById(R.id.vsMain));
	}

	/** Waits, while the counter draws, until no damage, heal or game-over animation is left to run. */
	static void awaitAnimations(PhoneSurface counter) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// GAMEOVER 0 or 4 counts as settled, and damage or heal counters count only while
		// animation is on.
		while (System.currentTimeMillis() < end && (VSLFCView.GAMEOVER % 4 != 0
				|| TOP.EFMD && (VSLFCView.DE1 | VSLFCView.DE2 | VSLFCView.HE1 | VSLFCView.HE2) != 0)) {
			counter.awaitFrames(1);
		}
		// Two frames, so the one returned began after the state settled.
		counter.awaitFrames(2);
	}
}
