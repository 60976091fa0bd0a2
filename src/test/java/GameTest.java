/*
 * Plays the game end to end from JUnit. Each test starts Game.main on a thread, finds the game's
 * canvas among the open frames and sends it key events on the Swing event thread. It reads or sets
 * the game's private fields by reflection to check what is on screen. The helpers build on each
 * other: waitFor polls a condition and moves newly arrived coins off screen while it waits. key,
 * fire, shootDown, newGame and pickUp pair key events or field writes with waitFor, and all and
 * shown filter the game's entity list.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Plays the game as a player would: each test starts it as main does, on a thread of its own, and
 * gives its canvas key events. What the screen shows is read from the game's fields.
 */
public class GameTest {

	/**
	 * Set by start once the canvas is found; every helper reads the game through it.
	 */
	private Game game;
	/**
	 * Each GameTest instance owns one thread, and JUnit Jupiter makes a new instance per test, so
	 * every test starts its own game.
	 */
	private Thread loop = new Thread(() -> Game.main(null));

	@BeforeEach
	void start() throws Exception {
		loop.start();
		// The frame search runs inside the poll because the window may not exist yet when the
		// thread starts; the wait ends only once a canvas is found and its waitingForKeyPress
		// field is false.
		waitFor("the title screen", () -> {
			// Frames that earlier tests disposed are no longer displayable, so they are skipped
			// here.
			for (Frame frame : Frame.getFrames())
				if (frame.isDisplayable() && ((JFrame) frame).getContentPane().getComponentCount() > 0)
					game = (Game) ((JFrame) frame).getContentPane().getComponent(0);
			// The cast unboxes the field's value, so it throws if the field is not a boolean.
			return game != null && !(boolean) get(game, "waitingForKeyPress");
		});
	}

	@AfterEach
	void stop() throws Exception {
		// gameRunning is private to Game, so it is cleared by reflection; join then blocks until
		// the loop thread ends.
		Field running = Game.class.getDeclaredField("gameRunning");
		running.setAccessible(true);
		running.setBoolean(game, false);
		loop.join();
		// Disposing makes the frame undisplayable, which is how start in the next test skips it.
		SwingUtilities.getWindowAncestor(game).dispose();
	}

	/** Started as a child process by escapeQuits: presses Escape on the title screen */
	public static void main(String[] args) throws Exception {
		// Outside JUnit no annotated method runs, so start is called by hand; the loop thread is
		// never joined here, and escapeQuits checks how this process ends.
		GameTest test = new GameTest();
		test.start();
		test.key(KeyEvent.VK_ESCAPE);
	}

	/**
	 * getDeclaredField searches only the runtime class of owner, not its superclasses.
	 */
	static Object get(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			// Rethrown unchecked so that lambdas passed as a BooleanSupplier can call get.
			throw new IllegalStateException(e);
		}
	}

	int number(String name) {
		return (int) get(game, name);
	}

	/**
	 * A screen is shown when counter equals the int held in that screen's field; the title has
	 * counter 0.
	 */
	boolean showing(String screen) {
		return number("counter") == number(screen);
	}

	/**
	 * Any nonzero counter that matches none of the four other screens counts as play.
	 */
	boolean playing() {
		return number("counter") != 0 && !showing("deathScreen") && !showing("winScreen")
				&& !showing("finalWin") && !showing("instructions");
	}

	/** The entities of one type in the game, each once */
	ArrayList<Entity> all(Class<?> type) {
		// toArray copies the list before the loop, so iterating does not touch the live list the
		// game thread may be changing; contains keeps each entity once even when eachOnce would
		// fail.
		ArrayList<Entity> found = new ArrayList<>();
		for (Object entity : ((ArrayList<?>) get(game, "entities")).toArray())
			if (type.isInstance(entity) && !found.contains(entity))
				found.add((Entity) entity);
		return found;
	}

	/** How many of the heart ("life") or bullet ("shots") icons are shown */
	int shown(String icons) {
		// life and shots hold Entity arrays; an icon counts only while it is also in the entity
		// list.
		int count = 0;
		ArrayList<Entity> entities = all(Entity.class);
		for (Entity icon : (Entity[]) get(game, icons))
			if (entities.contains(icon))
				count++;
		return count;
	}

	/** True if no entity is in the game's list twice */
	boolean eachOnce() {
		// Entity does not override equals, so the set compares by identity; any entity listed
		// twice makes the set smaller than the array.
		Object[] entities = ((ArrayList<?>) get(game, "entities")).toArray();
		return new HashSet<>(Arrays.asList(entities)).size() == entities.length;
	}

	void waitFor(String what, BooleanSupplier done) throws Exception {
		// Each wait may take at most 30 seconds; assertTrue then fails the test naming what was
		// awaited.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "still waiting for " + what);
			// coins fall at random: those just come in are dropped, so that no test gets a boost it did not ask for
			if (game != null)
				for (Entity coin : all(Class.forName("Game$PowerUps")))
					if (coin.y < 0)
						coin.y = 2000;
			// Poll every 10 ms.
			Thread.sleep(10);
		}
	}

	void idle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Waiting through waitFor rather than a plain sleep keeps coins being dropped during the
		// wait.
		waitFor("time to pass", () -> System.currentTimeMillis() >= end);
	}

	void send(int id, int code, char typed) throws Exception {
		// invokeAndWait runs the dispatch on the event thread and returns only once it is done, so
		// a field read right after a key sees its effect.
		SwingUtilities.invokeAndWait(() -> game.dispatchEvent(new KeyEvent(game, id, System.currentTimeMillis(), 0, code, typed)));
	}

	void hold(int code) throws Exception {
		send(KeyEvent.KEY_PRESSED, code, KeyEvent.CHAR_UNDEFINED);
	}

	void release(int code) throws Exception {
		send(KeyEvent.KEY_RELEASED, code, KeyEvent.CHAR_UNDEFINED);
	}

	/** Presses and releases a key; all but the arrow keys type a character too */
	void key(int code) throws Exception {
		hold(code);
		// VK_LEFT to VK_DOWN are the four consecutive codes 37 to 40; any other code also gets a
		// KEY_TYPED whose char is the code itself, for example 'P' for VK_P (80).
		if (code < KeyEvent.VK_LEFT || code > KeyEvent.VK_DOWN)
			send(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, (char) code);
		release(code);
	}

	/** Holds space until a new shot leaves the ship */
	Entity fire() throws Exception {
		// Taken before space is held, so any shot not in this snapshot is new; containsAll turns
		// false once one appears.
		ArrayList<Entity> before = all(ShotEntity.class);
		hold(KeyEvent.VK_SPACE);
		waitFor("a shot", () -> !before.containsAll(all(ShotEntity.class)));
		release(KeyEvent.VK_SPACE);
		ArrayList<Entity> shots = all(ShotEntity.class);
		shots.removeAll(before);
		// If space was held long enough for several shots, the first new one in list order is
		// returned.
		return shots.get(0);
	}

	/** Puts the ship in front of an enemy, below its line of fire, and shoots until the enemy is hit */
	void shootDown(Entity alien) throws Exception {
		// The ship is placed directly instead of being steered; the loop retries for as long as
		// the enemy remains.
		Entity ship = (Entity) get(game, "ship");
		while (all(AlienEntity.class).contains(alien)) {
			// from here a shot meets the enemy after one frame of 100 to 250 ms
			ship.x = alien.x - 108;
			ship.y = alien.y + 25;
			Entity shot = fire();
			// Ends when the enemy leaves the list or the shot does, whether it flew off the right
			// edge or hit.
			waitFor("a hit or a miss", () -> !all(AlienEntity.class).contains(alien) || !all(ShotEntity.class).contains(shot));
			// a shot that hits goes with the enemy
			assertFalse(all(ShotEntity.class).contains(shot));
		}
	}

	void newGame() throws Exception {
		// Enter on the selected item starts play; the wait also needs a wave, so tests have
		// targets at once.
		key(KeyEvent.VK_ENTER);
		waitFor("the game", () -> playing() && !all(AlienEntity.class).isEmpty());
	}

	/** Puts a falling pickup on the ship until the ship picks it up */
	void pickUp(String pickup) throws Exception {
		Entity ship = (Entity) get(game, "ship");
		Entity falling = (Entity) get(game, pickup);
		waitFor("the pickup", () -> {
			// a frame's fall takes it onto the ship
			falling.x = ship.x;
			falling.y = ship.y - 20;
			// The position is set again on every poll because the game moves the pickup between
			// polls; the wait ends once the pickup is gone from the list.
			return !all(Entity.class).contains(falling);
		});
	}

	@Test
	void titleMenuWraps() throws Exception {
		assertEquals("Shipwreck Showdown", ((JFrame) SwingUtilities.getWindowAncestor(game)).getTitle());
		assertEquals(0, number("counter"));
		// Up from item 0 gives 2 and Down from 2 gives 0, so the menu wraps over three items.
		key(KeyEvent.VK_UP);
		assertEquals(2, number("commandNum"));
		key(KeyEvent.VK_DOWN);
		assertEquals(0, number("commandNum"));
		key(KeyEvent.VK_DOWN);
		assertEquals(1, number("commandNum"));
	}

	@Test
	void instructionsLeadToAGame() throws Exception {
		// Item 2, reached by one Up from 0, is the one Enter opens as the instructions.
		key(KeyEvent.VK_UP);
		key(KeyEvent.VK_ENTER);
		assertTrue(showing("instructions"));
		key(KeyEvent.VK_DOWN);
		assertEquals(0, number("commandNum"));
		newGame();
	}

	@Test
	void newGameStartsLevelZeroAfterAnyWaitOnTheTitle() throws Exception {
		// Three seconds on the title must not count as play time, which the enemy positions below
		// check.
		idle(3000);
		newGame();
		idle(300);
		Entity ship = (Entity) get(game, "ship");
		assertEquals(420, ship.getX());
		assertEquals(3, shown("life"));
		assertEquals(10, shown("shots"));
		assertEquals(2, all(AlienEntity.class).size());
		// the time on the title is not played out: the wave has only just come in
		for (Entity alien : all(AlienEntity.class))
			assertTrue(alien.getX() > 1780, "enemy at " + alien.getX());
		BackGround back = (BackGround) get(game, "backOne");
		int x = back.getX();
		// The background must still scroll once play starts.
		waitFor("the background to scroll", () -> back.getX() != x);
	}

	@Test
	void arrowsMoveTheShipWithinTheScreen() throws Exception {
		newGame();
		Entity ship = (Entity) get(game, "ship");
		hold(KeyEvent.VK_LEFT);
		hold(KeyEvent.VK_UP);
		// The ship starts at x 420 and y 540, so both coordinates falling shows both keys act.
		waitFor("a move", () -> ship.getX() < 420);
		assertTrue(ship.getY() < 540);
		waitFor("the top left corner", () -> ship.getX() == 0 && ship.getY() == 0);
		release(KeyEvent.VK_LEFT);
		release(KeyEvent.VK_UP);
		hold(KeyEvent.VK_RIGHT);
		hold(KeyEvent.VK_DOWN);
		// ShipEntity.move clamps x to WIDTH minus the sprite width and y to HEIGHT minus its
		// height, so the corner is 1920 − 60 by 1080 − 40.
		waitFor("the bottom right corner", () -> ship.getX() == 1920 - 60 && ship.getY() == 1080 - 40);
		// The keys stay held for 300 ms more; the clamp must keep the ship in the corner.
		idle(300);
		assertEquals(1920 - 60, ship.getX());
		assertEquals(1080 - 40, ship.getY());
	}

	@Test
	void shotsTakeBulletsThatReloadOneByOne() throws Exception {
		newGame();
		Entity shot = fire();
		int x = shot.getX();
		waitFor("the shot to fly right", () -> shot.getX() > x);
		// One shot takes one bullet from ammo and its icon from the list.
		waitFor("nine bullets", () -> shown("shots") == 9 && number("ammo") == 9);
		waitFor("the reload", () -> number("ammo") == 10);
		assertEquals(10, shown("shots"));
		// The reload puts an icon back, and it must not be added to the list twice.
		assertTrue(eachOnce(), "an icon is in the list twice");
		fire();
		waitFor("nine bullets", () -> shown("shots") == 9 && number("ammo") == 9);
		// with space held the row empties; at zero a shot leaves only after a reload
		hold(KeyEvent.VK_SPACE);
		waitFor("no bullets", () -> number("ammo") == 0);
		ArrayList<Entity> flying = all(ShotEntity.class);
		waitFor("a reload and its shot", () -> !flying.containsAll(all(ShotEntity.class)));
		waitFor("no bullets", () -> number("ammo") == 0 && shown("shots") == 0);
		ArrayList<Entity> last = all(ShotEntity.class);
		idle(1500);
		assertTrue(last.containsAll(all(ShotEntity.class)), "a shot left with no bullets");
		release(KeyEvent.VK_SPACE);
	}

	@Test
	void aHitRemovesTheEnemyAndAClearedWaveBringsTheNext() throws Exception {
		newGame();
		ArrayList<Entity> wave = all(AlienEntity.class);
		shootDown(wave.get(0));
		// After one kill the remaining enemy moves at −80 × 1.02 = −81.6 pixels per second.
		assertEquals(-80 * 1.02, wave.get(1).getHorizontalMovement(), 0.001);
		shootDown(wave.get(1));
		waitFor("the next wave", () -> all(AlienEntity.class).size() == 3);
	}

	@Test
	void clearingLevelZeroLeadsToLevelOne() throws Exception {
		newGame();
		while (!showing("winScreen"))
			shootDown(all(AlienEntity.class).get(0));
		assertEquals(1, number("level"));
		key(KeyEvent.VK_ENTER);
		waitFor("level one", () -> playing() && all(AlienEntity.class).size() == 2);
		BackGround back = (BackGround) get(game, "backOne");
		// Level one shows the background's second image.
		assertSame(back.images[1], get(back, "image"));
		assertEquals(-110, all(AlienEntity.class).get(0).getHorizontalMovement());
	}

	@Test
	void restartAfterTheFinalWinPlaysTheLevelsAgain() throws Exception {
		newGame();
		// Dying on level 0 and pressing Enter replays it, which starts the level cycle from 0.
		game.notifyDeath();
		key(KeyEvent.VK_ENTER);
		// Kills needed to finish levels 0, 1 and 2; the Enter after the last one leads past the
		// final win back to level 0.
		int[] enemies = { 10, 11, 16 };
		for (int level = 0; level < 3; level++) {
			waitFor("level " + level, () -> playing());
			for (int i = 0; i < enemies[level]; i++)
				game.notifyAlienKilled();
			key(KeyEvent.VK_ENTER);
		}
		waitFor("level 0 again", () -> playing() && number("level") == 0);
		for (int i = 0; i < 10; i++)
			game.notifyAlienKilled();
		assertTrue(showing("winScreen"));
		key(KeyEvent.VK_ENTER);
		waitFor("level 1 again", () -> playing() && number("level") == 1);
	}

	@Test
	void enemyShotsTakeHeartsUntilDeath() throws Exception {
		newGame();
		waitFor("a volley", () -> all(EnemyShotEntity.class).size() == 2);
		Entity shot = all(EnemyShotEntity.class).get(0);
		int x = shot.getX();
		waitFor("the shot to fly left", () -> shot.getX() < x);
		Entity other = all(EnemyShotEntity.class).get(1);
		other.x = -95;
		waitFor("the shot past the left edge to go", () -> !all(EnemyShotEntity.class).contains(other));
		Entity ship = (Entity) get(game, "ship");
		// Matching the first enemy's height puts the ship in its line of fire.
		ship.y = all(AlienEntity.class).get(0).y;
		waitFor("a hit", () -> number("lifeCount") < 3);
		assertEquals(2, number("lifeCount"));
		waitFor("You DIED", () -> showing("deathScreen"));
		assertEquals(0, shown("life"));
	}

	@Test
	void anEnemyAtTheLeftEdgeKillsAndTryAgainReplaysTheLevel() throws Exception {
		newGame();
		fire();
		// An enemy moved to x 12 is at the left edge, which must end the game.
		all(AlienEntity.class).get(0).x = 12;
		waitFor("You DIED", () -> showing("deathScreen"));
		key(KeyEvent.VK_ENTER);
		waitFor("the level again", () -> playing() && all(AlienEntity.class).size() == 2);
		assertEquals(0, number("level"));
		assertEquals(3, shown("life"));
		assertEquals(10, shown("shots"));
		// Trying again restores all three hearts and all ten bullets.
		assertEquals(10, number("ammo"));
	}

	@Test
	void aCoinGivesABoostThatCoinsExtend() throws Exception {
		newGame();
		fire();
		game.createPowerUp();
		pickUp("powerUp");
		// A boost cuts the firing interval from 500 to 300 ms and raises the move speed to 700.
		waitFor("the boost", () -> (long) get(game, "firingInterval") == 300 && (double) get(game, "moveSpeed") == 700);
		assertEquals(10, shown("shots"));
		fire();
		// While boosted a shot takes no bullet.
		assertEquals(10, number("ammo"));
		assertTrue(eachOnce(), "an icon is in the list twice");
		game.createPowerUp();
		pickUp("powerUp");
		long start = System.currentTimeMillis();
		waitFor("the end of two coins' boost", () -> !(boolean) get(game, "poweredUp"));
		long twoCoins = System.currentTimeMillis() - start;
		assertEquals(500, (long) get(game, "firingInterval"));
		assertEquals(10, number("ammo"));
		game.createPowerUp();
		pickUp("powerUp");
		waitFor("the boost", () -> (boolean) get(game, "poweredUp"));
		start = System.currentTimeMillis();
		waitFor("the end of one coin's boost", () -> !(boolean) get(game, "poweredUp"));
		long oneCoin = System.currentTimeMillis() - start;
		// Two coins must last roughly twice as long as one: between 1.5 and 2.5 times.
		assertTrue(twoCoins > 1.5 * oneCoin && twoCoins < 2.5 * oneCoin, twoCoins + " ms for two coins, " + oneCoin + " for one");
	}

	@Test
	void aHeartFallsOnlyWhileOneIsMissing() throws Exception {
		newGame();
		game.createLifeUp();
		// With all three hearts, createLifeUp adds no falling heart.
		assertTrue(all(Class.forName("Game$LifeUps")).isEmpty());
		game.notifyLifeLoss();
		waitFor("two hearts", () -> shown("life") == 2);
		game.createLifeUp();
		pickUp("lifeUp");
		waitFor("three hearts", () -> shown("life") == 3 && number("lifeCount") == 3);
	}

	@Test
	void pauseStopsTheGameUntilTheNextKey() throws Exception {
		newGame();
		key(KeyEvent.VK_P);
		// P sets paused to 1 and the next P sets it back to 0.
		assertEquals(1, number("paused"));
		Entity alien = all(AlienEntity.class).get(0);
		int x = alien.getX();
		ArrayList<Entity> shots = all(EnemyShotEntity.class);
		// longer than the two seconds between volleys
		idle(2500);
		assertEquals(x, alien.getX());
		// List equality compares the same enemy shots in order, so no volley may have been fired
		// while paused.
		assertEquals(shots, all(EnemyShotEntity.class));
		key(KeyEvent.VK_P);
		assertEquals(0, number("paused"));
		waitFor("the enemy to move", () -> alien.getX() < x);
	}

	@Test
	void escapeQuits() throws Exception {
		// A separate JVM with the same classpath keeps whatever the game does on Escape from
		// ending the test run; the test passes only if that process ends within 30 seconds with
		// exit code 0.
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "GameTest").inheritIO().start();
		try {
			assertTrue(child.waitFor(30, TimeUnit.SECONDS), "the game still runs");
			assertEquals(0, child.exitValue());
		} finally {
			// Destroying the child keeps a game that never quit from outliving the test.
			child.destroy();
		}
	}
}
