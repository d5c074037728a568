/*
 * Drives the EggFrying activity and ScoreActivity under Robolectric, using fake accelerometer
 * events and a virtual clock so that the read throttle and the cooking timers run the same way on
 * every test. setUp supplies media info and a shadow accelerometer, and launch must register that
 * sensor before it builds the activity. The helpers build on each other: round presses start and
 * then taps the egg, tilt and tiltAfter move the clock forward and then send a reading, and flip
 * sends the two readings that make a fling. Each test checks view visibility, egg coordinates,
 * score text or the intent that was started.
 */
package org.dallarel.eggfrying;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** Plays the game on EggFrying, with Robolectric as the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.dallarel.eggfrying")
public class EggFryingTest {
	private ShadowSensorManager sensors;
	private Sensor accelerometer;
	private ActivityController<EggFrying> controller;
	private EggFrying app;

	@Before
	public void setUp() {
		// The provider returns an empty MediaInfo for any data source, so the activity's
		// MediaPlayer can prepare and play in the shadow without a real audio file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE));
		// The sensor is only created here and launch adds it, which lets the last test start the
		// activity with no accelerometer present.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	}

	private void launch() {
		// The sensor must be added before setup, because the last test shows that an activity
		// started without it registers no listener.
		sensors.addSensor(accelerometer);
		controller = Robolectric.buildActivity(EggFrying.class).setup();
		app = controller.get();
	}

	/** Start, then tap the egg, as a player begins a round. */
	private void round() {
		click(R.id.startBtn);
		click(R.id.eggButton);
	}

	private void click(int id) {
		app.findViewById(id).performClick();
	}

	/** Sends one accelerometer event, 101 ms after the last one. */
	private void tilt(float x, float y, float z) {
		// At 101 ms the gap is just over the 100 ms read interval, so each tilt is accepted, while
		// tiltAfter(50, ...) gives a gap that gets skipped.
		tiltAfter(101, x, y, z);
	}

	private void tiltAfter(long millis, float x, float y, float z) {
		// The clock moves forward before the event is sent, so the activity's time checks see the
		// gap.
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {x, y, z}).build());
	}

	private void flip() {
		// A strong upward z reading followed by a negative y/z reading counts as a fling.
		// strongFlingFlipsThePan roughly doubles these values (46, then -26/-26) to flip the pan
		// instead.
		tilt(0, 0, 21);
		tilt(0, -13, -13);
	}

	private MediaPlayer player() {
		// The private field is read by reflection. Tests capture it before a reset and then check
		// that this same instance has stopped playing.
		return ReflectionHelpers.getField(app, "mediaPlayer");
	}

	private String score() {
		return app.score.getText().toString();
	}

	/**
	 * The reset state is each given egg image hidden at (130, 150), and the score reading "Point :
	 * 0" in red.
	 */
	private void assertReset(ImageView... eggs) {
		for (ImageView egg : eggs) {
			assertEquals(View.INVISIBLE, egg.getVisibility());
			assertEquals(130f, egg.getX(), 0);
			assertEquals(150f, egg.getY(), 0);
		}
		assertEquals("Point : 0", score());
		assertEquals(Color.RED, app.score.getCurrentTextColor());
	}

	@Test
	public void startShowsPanButtonsAndScoreWithEggAndMessagesHidden() {
		launch();
		for (int id : new int[] {R.id.frypan, R.id.startBtn, R.id.stopBtn, R.id.placeBtn, R.id.score}) {
			assertEquals(View.VISIBLE, app.findViewById(id).getVisibility());
		}
		for (View v : new View[] {app.fry_first, app.fry_second, app.fry_finish, app.fry_burn,
				app.fry_finishR, app.eggBtn, app.frypan_reverse, app.burnText, app.dropText}) {
			assertEquals(View.INVISIBLE, v.getVisibility());
		}
		assertEquals("Point : 0", score());
		RoboMenu menu = new RoboMenu(app);
		assertTrue(app.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));
	}

	@Test
	public void startButtonResetsTheRoundAndShowsTheEggButton() {
		launch();
		round();
		flip();
		MediaPlayer sizzle = player();
		click(R.id.startBtn);
		assertReset(app.fry_first, app.fry_finishR);
		assertFalse(sizzle.isPlaying());
		assertEquals(View.VISIBLE, app.eggBtn.getVisibility());
		assertNotNull(app.eggBtn.getAnimation());
	}

	@Test
	public void stopButtonResetsTheRoundWithoutTheEggButton() {
		launch();
		round();
		tilt(1, 1, 0);
		MediaPlayer sizzle = player();
		click(R.id.stopBtn);
		assertReset(app.fry_first);
		assertFalse(sizzle.isPlaying());
		assertEquals(View.INVISIBLE, app.eggBtn.getVisibility());
		// After stop, a tilt no longer moves the egg, so stop also ends tilt handling.
		tilt(1, 1, 0);
		assertEquals(130f, app.fry_first.getX(), 0);
	}

	@Test
	public void tappingTheEggStartsTheRoundAndTheSizzle() {
		launch();
		click(R.id.startBtn);
		// Before the egg is tapped, this tilt leaves x at 130. After the tap, the same x=1 reading
		// moves it to 127, which is three pixels per unit.
		tilt(1, 1, 0);
		assertEquals(130f, app.fry_first.getX(), 0);
		click(R.id.eggButton);
		assertEquals(View.VISIBLE, app.fry_first.getVisibility());
		assertEquals(View.INVISIBLE, app.eggBtn.getVisibility());
		assertTrue(player().isPlaying());
		assertTrue(player().isLooping());
		tilt(1, 1, 0);
		assertEquals(127f, app.fry_first.getX(), 0);
		MediaPlayer sizzle = player();
		controller.pause().stop().destroy();
		assertFalse(sizzle.isPlaying());
	}

	@Test
	public void tiltMovesTheShownEgg() {
		launch();
		round();
		// x: 130 - 2*3 = 124, and y: 150 + 1*3 = 153, so x moves left and y moves down.
		tilt(2, 1, 0);
		assertEquals(124f, app.fry_first.getX(), 0);
		assertEquals(153f, app.fry_first.getY(), 0);
	}

	@Test
	public void tiltIsReadOncePer100msAndOnlyUnder10() {
		launch();
		round();
		tilt(1, 1, 0);
		// This event comes 50 ms after the last read, so it is dropped and x stays at 127.
		tiltAfter(50, 1, 1, 0);
		assertEquals(127f, app.fry_first.getX(), 0);
		// Readings of 10 and -10 fall outside the accepted range, so the egg stays at (127, 153).
		tilt(10, 0, 0);
		tilt(0, -10, 0);
		assertEquals(127f, app.fry_first.getX(), 0);
		assertEquals(153f, app.fry_first.getY(), 0);
	}

	@Test
	public void eggCooksInStagesAndBurnsAfterAFlippedRound() {
		launch();
		round();
		flip();
		click(R.id.stopBtn);
		round();
		// Each 10000 ms gap moves the egg one stage on: first, then second, then finish, then burn
		// with the burn message.
		tiltAfter(10000, 0, 0, 0);
		assertEquals(View.INVISIBLE, app.fry_first.getVisibility());
		assertEquals(View.VISIBLE, app.fry_second.getVisibility());
		tiltAfter(10000, 0, 0, 0);
		assertEquals(View.INVISIBLE, app.fry_second.getVisibility());
		assertEquals(View.VISIBLE, app.fry_finish.getVisibility());
		tiltAfter(10000, 0, 0, 0);
		assertEquals(View.VISIBLE, app.fry_burn.getVisibility());
		assertEquals(View.VISIBLE, app.burnText.getVisibility());
		// The burnt egg ignores tilt and stays at x=130.
		tilt(1, 1, 0);
		assertEquals(130f, app.fry_burn.getX(), 0);
	}

	@Test
	public void eggPushedOutOfThePanIsDropped() {
		launch();
		round();
		// Each -9 reading pushes x right by 27, so eleven reach 130 + 297 = 427 and the egg is
		// still in the pan. The next read, even at (0, 0, 0), drops it.
		for (int i = 0; i < 11; i++) {
			tilt(-9, 0, 0);
		}
		assertEquals(427f, app.fry_first.getX(), 0);
		assertEquals(View.INVISIBLE, app.dropText.getVisibility());
		tilt(0, 0, 0);
		// A drop resets all five egg images and shows dropText.
		assertReset(app.fry_first, app.fry_second, app.fry_finish, app.fry_burn, app.fry_finishR);
		assertEquals(View.VISIBLE, app.dropText.getVisibility());
		round();
		flip();
		// After a flip, twelve pushes would take x to 130 + 324 = 454, and the flipped egg has
		// been dropped as well.
		for (int i = 0; i < 12; i++) {
			tilt(-9, 0, 0);
		}
		assertReset(app.fry_first, app.fry_finishR);
		assertEquals(View.VISIBLE, app.dropText.getVisibility());
	}

	@Test
	public void flingFlipsTheEggBackAndForthForAPointEach() {
		launch();
		round();
		flip();
		assertEquals(View.INVISIBLE, app.fry_first.getVisibility());
		assertEquals(View.VISIBLE, app.fry_finishR.getVisibility());
		assertEquals("Point : 1", score());
		// Each flip switches between fry_first and fry_finishR and adds one point.
		flip();
		assertEquals(View.VISIBLE, app.fry_first.getVisibility());
		assertEquals(View.INVISIBLE, app.fry_finishR.getVisibility());
		assertEquals("Point : 2", score());
	}

	@Test
	public void strongFlingFlipsThePan() {
		launch();
		round();
		tilt(0, 0, 46);
		tilt(0, -26, -26);
		assertEquals(View.INVISIBLE, app.frypan.getVisibility());
		assertEquals(View.VISIBLE, app.frypan_reverse.getVisibility());
		assertReset(app.fry_first);
	}

	@Test
	public void plateOpensTheScoreScreenWithThePointsOnlyDuringARound() {
		launch();
		click(R.id.placeBtn);
		// With no round running, the plate button starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		round();
		flip();
		click(R.id.placeBtn);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ScoreActivity.class.getName(), intent.getComponent().getClassName());
		// The points travel as the int extra "Rkey", and the default of -1 would show that the
		// extra is missing.
		assertEquals(1, intent.getIntExtra("Rkey", -1));
		assertReset(app.fry_first, app.fry_finishR);
	}

	@Test
	public void scoreScreenShowsThePointsAndADish() {
		launch();
		round();
		flip();
		click(R.id.placeBtn);
		ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("1 Point", score.scoreText.getText().toString());
		assertEquals(View.VISIBLE, score.fry.getVisibility());
		assertEquals(View.INVISIBLE, score.mari.getVisibility());
	}

	@Test
	public void scoreScreenPicksTheDishByBucketsOfFive() {
		// Each pair holds points and the dish expected for them. The pairs 4/5, 14/15, 24/25 and
		// 49/50 sit on either side of each change of dish, and 55 checks the top dish.
		int[][] dishes = {{4, R.id.fry}, {5, R.id.mari}, {14, R.id.gym}, {15, R.id.jeon},
				{24, R.id.jeon}, {25, R.id.gratang}, {49, R.id.gratang}, {50, R.id.pizza},
				{55, R.id.pizza}};
		int[] all = {R.id.fry, R.id.mari, R.id.gym, R.id.jeon, R.id.gratang, R.id.pizza};
		for (int[] dish : dishes) {
			ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class,
					new Intent().putExtra("Rkey", dish[0])).setup().get();
			for (int id : all) {
				// Exactly one of the six images may be visible, and the message carries the points
				// so that a failing case names itself.
				assertEquals(dish[0] + " points", id == dish[1] ? View.VISIBLE : View.INVISIBLE,
						score.findViewById(id).getVisibility());
			}
		}
	}

	@Test
	public void listenerFollowsStartAndStopAndNeedsAnAccelerometer() {
		// This activity is built before the sensor is added, so it registers no listener, yet
		// round still shows the egg.
		app = Robolectric.buildActivity(EggFrying.class).setup().get();
		assertTrue(sensors.getListeners().isEmpty());
		round();
		assertEquals(View.VISIBLE, app.fry_first.getVisibility());
		// launch adds the sensor and builds a second activity; that activity registers a listener,
		// and stop removes it.
		launch();
		assertTrue(sensors.hasListener(app, accelerometer));
		controller.stop();
		assertFalse(sensors.hasListener(app));
	}
}
