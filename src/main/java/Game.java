import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The class Shipwreck Showdown
 */
public class Game extends Canvas
{
	/** The strategy that allows us to use accelerated page flipping */
	private BufferStrategy strategy;

	/** True if we're holding up game play until a key has been pressed */
	private boolean waitingForKeyPress = true;

	/** True if left cursor key currently pressed */
	private boolean leftPressed = false;

	/** True if right cursor key currently pressed */
	private boolean rightPressed = false;

	/** True if firing */
	private boolean firePressed = false;

	/** True if up cursor key currently pressed */
	private boolean upPressed = false;

	/** True if down cursor key currently pressed */
	private boolean downPressed = false;

	private boolean poweredUp = false;
	private boolean reloading = false;
	/**
	 * Coins collected beyond the first; -1 means none. notifyPowerUp raises it before gameLoop
	 * reads it.
	 */
	private int stack = -1;

	/** True if the game is currently "running", i.e. the game loop is looping */
	private boolean gameRunning = true;

	/** The list of all the entities that exist in our game */
	private ArrayList entities = new ArrayList();

	/** The list of entities that need to be removed from the game this loop */
	private ArrayList removeEntities = new ArrayList();

	/** The entity representing the player */
	private Entity ship;

	/** The entity representing the player's enemies */
	private Entity alien;

	/** The speed at which the player's ship should move (pixels/sec) */
	private double moveSpeed = 600;

	/** The time at which last fired a shot */
	private long lastFire = 0;

	/** The interval between our players shot (ms) */
	private long firingInterval = 500;

	/** The number of aliens left on the screen */
	private int alienCount;

	/** The message to display which waiting for a key press */
	private String message = "";

	/** True if game logic needs to be applied this loop, normally as a result* of a game event */
	private boolean logicRequiredThisLoop = false;

	private long lastEnemyShotTime = 0;
	private long enemyShotInterval = 2000;

	final int WIDTH = 1920;
	final int HEIGHT = 1080;


	private int totalEnemiesCreated = 0;
	private Entity[] life = new Entity[3];
	private Entity[] shots = new Entity[10];
	private Entity powerUp;
	private Entity lifeUp;
	private int lifeCount;
	private int ammo;
	private boolean pause = false;
	private int paused = 0;
	private int counter = 0;
	private int commandNum = 0;
	private int deathScreen = 999;
	private int winScreen = 999;
	private int finalWin = 999;
	private int instructions = 999;


	private int level = 0;
	BufferedImage back = null; //double buffering
	BackGround backOne = new BackGround();
	//0th level
	//backTwo will start where backOne left
	BackGround backTwo = new BackGround(backOne.getImageWidth(), 0);



		/**
	 * Construct our game and set it running.
	 */
	public Game() {
		// create a frame to contain our game
		JFrame container = new JFrame("Shipwreck Showdown");

		// get hold the content of the frame and set up the resolution of the game
		JPanel panel = (JPanel) container.getContentPane();
		// With a null layout, the canvas keeps the bounds set below.
		panel.setPreferredSize(new Dimension(WIDTH,HEIGHT));
		panel.setLayout(null);

		// setup our canvas size and put it into the content of the frame
		setBounds(0,0,WIDTH,HEIGHT);
		panel.add(this);

		// Tell AWT not to bother repainting our canvas since we're going to do that ourselves in accelerated mode
		setIgnoreRepaint(true);

		// finally make the window visible
		container.pack();
		container.setResizable(false);
		// The frame is shown before createBufferStrategy, which needs a displayable canvas.
		container.setVisible(true);

		// add a listener to respond to the user closing the window. If they
		// do we'd like to exit the game
		container.addWindowListener(new WindowAdapter() {public void windowClosing(WindowEvent e) {System.exit(0);}});

		// add a key input system to detect player input
		addKeyListener(new KeyInputHandler());

		// request the focus so key events come to our game without the user having to click
		requestFocus();

		// create the buffering strategy which allows us to produce our game accelerated
		createBufferStrategy(2);
		strategy = getBufferStrategy();

		// initialise some entities
		initEntities();

		// start the game
		gameLoop();
	}

	/**
	 * Initialise the starting state of the entities (ship, hearts and bullets).
	 */
	private void initEntities() {
		ship = new ShipEntity(this,"sprites/ship.png",420,540);
		entities.add(ship);

		lifeCount = 3;
		for (int i = 0; i < 3; i++) {//repeat 3 times for 3 life points
			// life[i] is shown while lifeCount is above i; the fall-through switches rely on this
			// indexing.
			life[i] = new Visual(this, "sprites/heart.png", 25 + (i * 50), 30);
			entities.add(life[i]);
		}

		ammo = 10;
		for (int i = 0; i < 10; i++) {//repeat 10 times for 10 bullet points
			// shots[i] is shown while ammo is above i; the fall-through switches rely on this
			// order.
			shots[i] = new Visual(this, "sprites/bullet.png", 25 + (i * 30), 980);
			entities.add(shots[i]);
		}
	}

	public void createPowerUp() {

		powerUp = new PowerUps(this, "sprites/coin.png", (int)(Math.random() * WIDTH), -100);
		entities.add(powerUp);

	}
	public void createLifeUp() {

		if (lifeCount < 3) {
			lifeUp = new LifeUps(this, "sprites/heart.png", (int)(Math.random() * WIDTH), -100);
			entities.add(lifeUp);
		}
	}



	/**
	 * Create the next wave of aliens for the current level and add them to the game
	 */
	public void createEnemy() {
		// The wave is chosen from totalEnemiesCreated, so it must be 0 before a level's first
		// call, as startGame ensures. The totals checked here must stay in step with
		// notifyAlienKilled.
		if (level == 0) {
			AlienEntity.moveSpeed = 80; //first level

			int [] spawnLocationY = {
					400, 700, 500, 560, 450, 390, 800, 600, 500, 900
			};

			// Indices 0-1, 2-4 and 5-9 use each of the ten spawn heights once.
			if (totalEnemiesCreated < 2) {

				for (int i = 0; i < 2; i++) {

					// Aliens enter 75 px from the right edge (x 1845 with WIDTH 1920).
					alien = new AlienEntity(this, "sprites/enemy.png", WIDTH-75, spawnLocationY[i], level);
					entities.add(alien);

					totalEnemiesCreated++;
				}
				alienCount = 2;
			}
			else if (totalEnemiesCreated == 2) {
				for (int i = 0; i < 3; i++) {
					alien = new AlienEntity(this, "sprites/enemy.png", WIDTH - 75, spawnLocationY[i + 2], level);
					entities.add(alien);
					totalEnemiesCreated++;
				}
				alienCount = 3;
			}

			else if (totalEnemiesCreated == 5) {
				for (int i = 0; i < 5; i++) {
					alien = new AlienEntity(this, "sprites/enemy.png", WIDTH - 75, spawnLocationY[i + 5], level);
					entities.add(alien);
					totalEnemiesCreated++;
				}
				alienCount = 5;
			}
		}//end of first level

		if (level == 1) {
			AlienEntity.moveSpeed = 110; //moves a bit faster 


			int [] spawnLocationY = {
					800, 50, 125, 62, 200, 300, 520, 600, 950, 580, 680
			};


			if (totalEnemiesCreated < 2) {
				for (int i = 0; i < 2; i++) {

					alien = new AlienEntity(this, "sprites/enemy.png", WIDTH-75, spawnLocationY[i], level);
					entities.add(alien);

					totalEnemiesCreated++;
				}
				alienCount = 2;
			}

			else if (totalEnemiesCreated == 2) {
				for (int i = 0; i < 4; i++) {
					alien = new AlienEntity(this, "sprites/enemy.png", WIDTH - 75, spawnLocationY[i + 2], level);
					entities.add(alien);
					totalEnemiesCreated++;
				}
				alienCount = 4;
			}

			else if (totalEnemiesCreated == 6) {
				// This wave reads indices 4 through 8, the highest index used in this level.
				for (int i = 0; i < 5; i++) {
					alien = new AlienEntity(this, "sprites/enemy.png", WIDTH - 75, spawnLocationY[i + 4], level);
					entities.add(alien);
					totalEnemiesCreated++;
				}
				alienCount = 5;
			}
		}

		if (level == 2) {
			AlienEntity.moveSpeed = 150; //moves faster still

			int [] spawnLocationY = {
					800, 50, 125, 62, 200, 300, 520, 400, 300, 600, 700, 900, 450, 770, 970, 560
			};

			if (totalEnemiesCreated < 3) {//enemies 1-3 : starts with 3

				for (int i = 0; i < 3; i++) {

					alien = new AlienEntity(this, "sprites/enemy.png", WIDTH-75, spawnLocationY[i], level);
					entities.add(alien);
					totalEnemiesCreated++;
				}
				alienCount = 3;
			}

			else if (totalEnemiesCreated == 3) { //enemies 4-8
				for (int i = 0; i < 5; i++) {
					alien = new AlienEntity(this, "sprites/enemy.png", WIDTH - 75, spawnLocationY[i + 2], level);
					entities.add(alien);
					totalEnemiesCreated++;
				}
				alienCount = 5;
			}

			else if (totalEnemiesCreated == 8 && alienCount == 0) { 
				for (int i = 0; i < 5; i++) {
					alien = new AlienEntity(this, "sprites/enemy.png", WIDTH - 75, spawnLocationY[i +4], level);
					entities.add(alien);
					totalEnemiesCreated++;
				}
				alienCount = 5;
			}

			else if (totalEnemiesCreated == 13 && alienCount == 4) { 
				for (int i = 0; i < 3; i++) {
					alien = new AlienEntity(this, "sprites/enemy.png", WIDTH - 75, spawnLocationY[i +4], level);
					entities.add(alien);
					totalEnemiesCreated++;
				}
				alienCount = 7;
			}
		}

	}

	public void enemyFire() {
		long currentTime = System.currentTimeMillis();
		// One volley per interval: every alien present fires one shot from 10 px left of and 10 px
		// below its position.
		if (currentTime - lastEnemyShotTime < enemyShotInterval) {
			return;
		}
		lastEnemyShotTime = currentTime;

		// New shots are appended to the list being walked. They are not aliens, so the growing
		// size adds no extra shots.
		for (int i = 0; i < entities.size(); i++) { //loop
			Entity entity = (Entity) entities.get(i);
			if (entity instanceof AlienEntity) {
				EnemyShotEntity alienshot = new EnemyShotEntity(this, "sprites/bullet.png", entity.getX() - 10, entity.getY() + 10);
				entities.add(alienshot);  //add alien shots
			}
		}
	}

	/**
	 * Notification from a game entity that the logic of the game should be run at the next opportunity.
	 */
	public void updateLogic() {
		logicRequiredThisLoop = true;
	}

	/**
	 * Notification from a game entity that the player has lost a life.
	 */
	public void notifyLifeLoss() {
		lifeCount--;

		// Cases fall through: a drop to lifeCount n queues hearts n through 2. So 2 queues only
		// life[2], and 0 queues all three. Queuing a heart that is already gone has no effect.
		switch (lifeCount) {
			case 0:
				removeEntity(life[0]);
			case 1:
				removeEntity(life[1]);
			case 2:
				removeEntity(life[2]);
			default:
				break;
		}
		if (lifeCount == 0)
			notifyDeath();
	}

	public void notifyLifeUp() {

		if (lifeCount < 3) {

			// Cases fall through from life[lifeCount] down to life[0]. With lifeCount 1, both
			// life[1] and life[0] are added and the count then becomes 2.
			switch (lifeCount) {
			case 2:
				entities.add(life[2]);
			case 1:
				entities.add(life[1]);
			case 0:
				entities.add(life[0]);
			default:
				break;
			}
			lifeCount++;
		}
	}

	public void notifyPowerUp() {
		poweredUp = true;
		stack++;
	}

	public void notifyShotUsed() {

		// While powered up, shots cost no ammo and the icons stay.
		if (poweredUp == false) {

			ammo--;


			// Cases fall through: once ammo drops to n, icons n through 9 are queued. Going from 8
			// to 7 queues shots[7], shots[8] and shots[9].
			switch (ammo) {
			case 0:
				removeEntity(shots[0]);
			case 1:
				removeEntity(shots[1]);
			case 2:
				removeEntity(shots[2]);
			case 3:
				removeEntity(shots[3]);
			case 4:
				removeEntity(shots[4]);
			case 5:
				removeEntity(shots[5]);
			case 6:
				removeEntity(shots[6]);
			case 7:
				removeEntity(shots[7]);
			case 8:
				removeEntity(shots[8]);
			case 9:
				removeEntity(shots[9]);
			default:
				break;
			}
			// At zero, reloading blocks tryToFire until the reload step in gameLoop restores a
			// bullet or a coin refills the ammo.
			if (ammo == 0)
				reloading = true;
		}
	}

	/**
	 * Remove an entity from the game. The entity removed will no longer move or be drawn.
	 *
	 * @param entity The entity that should be removed
	 */
	public void removeEntity(Entity entity) {
		removeEntities.add(entity);
	}

	/**
	 * Notification that the player has died.
	 */
	public void notifyDeath() {
		// Both counter and deathScreen are set to 1, so gameLoop's match shows the death screen on
		// its next pass.
		deathScreen = 1;
		backOne.resetLevel();
		backTwo.resetLevel();
		counter = 1;
	}

	public void drawDeathScreen() {
		Graphics g = strategy.getDrawGraphics();

		g.setColor(new Color(130, 60, 80));
		g.fillRect(0,0,WIDTH,HEIGHT);

		g.setFont(new Font("TimesRoman", Font.PLAIN, 40));
		g.setColor(Color.white);
		g.drawString("You DIED", (WIDTH-g.getFontMetrics().stringWidth("You DIED"))/2, 540);
		g.setFont(new Font("TimesRoman", Font.PLAIN, 25));
		g.drawString("Try Again?", (WIDTH-g.getFontMetrics().stringWidth("Try Again?"))/2, 730);
		if (commandNum == 0) {
			// With WIDTH 1920 the cursor's x is 970 minus the label width, while a centred label
			// starts at 960 minus half its width. For a 100 px label that puts the label at 910
			// and the cursor at 870.
			g.drawString(">", (WIDTH - ( g.getFontMetrics().stringWidth("Try Again?"))) - 950, 730);
		}

		g.drawString("QUIT", (WIDTH-g.getFontMetrics().stringWidth("QUIT"))/2, 780);
		if (commandNum == 1) {
			g.drawString(">", (WIDTH - ( g.getFontMetrics().stringWidth("QUIT"))) - 965, 780);
		}

		g.dispose();
		strategy.show();
	}

	public void drawWinScreen() {
		Graphics g = strategy.getDrawGraphics();

		g.setColor(new Color(30, 100, 100));
		g.fillRect(0,0,WIDTH,HEIGHT);

		g.setFont(new Font("TimesRoman", Font.PLAIN, 40));
		g.setColor(Color.white);
		g.drawString("Level COMPLETE!", (WIDTH-g.getFontMetrics().stringWidth("Level COMPLETE!"))/2, 540);
		g.setFont(new Font("TimesRoman", Font.PLAIN, 25));
		g.drawString("Continue to next level?", (WIDTH-g.getFontMetrics().stringWidth("Continue to next level?"))/2, 730);

		if (commandNum == 0) {
			g.drawString(">", (WIDTH - ( g.getFontMetrics().stringWidth("Continue to next level?"))) - 950, 730);
		}
		g.drawString("QUIT", (WIDTH-g.getFontMetrics().stringWidth("QUIT"))/2, 780);
		if (commandNum == 1) {
			g.drawString(">", (WIDTH - ( g.getFontMetrics().stringWidth("QUIT"))) - 965, 780);
		}


		g.dispose();
		strategy.show();
	}

	public void drawFinalWinScreen() {
		Graphics g = strategy.getDrawGraphics();

		g.setColor(new Color(30, 100, 100));
		g.fillRect(0,0,WIDTH,HEIGHT);

		g.setFont(new Font("TimesRoman", Font.PLAIN, 40));
		g.setColor(Color.white);
		g.drawString("YAY! You WON!", (WIDTH-g.getFontMetrics().stringWidth("YAY! You WON!"))/2, 540);
		g.setFont(new Font("TimesRoman", Font.PLAIN, 25));
		g.drawString("Restart?", (WIDTH-g.getFontMetrics().stringWidth("Restart?"))/2, 730);

		if (commandNum == 0) {
			g.drawString(">", (WIDTH - ( g.getFontMetrics().stringWidth("Restart?"))) - 950, 730);
		}
		g.drawString("QUIT", (WIDTH-g.getFontMetrics().stringWidth("QUIT"))/2, 780);
		if (commandNum == 1) {
			g.drawString(">", (WIDTH - ( g.getFontMetrics().stringWidth("QUIT"))) - 965, 780);
		}


		g.dispose();
		strategy.show();
	}

	public void notifyWin() {
		// Levels run 0 to 2. Clearing 0 or 1 shows the win screen and clearing 2 shows the final
		// screen. level rises in both cases and ends at 3.
		if (level < 2) { //max 2
			winScreen = 2;
			counter = 2;
			backOne.nextLevel();
			backTwo.nextLevel();
		}
		else {
			counter = 3;
			finalWin = 3;
		}
		level++;
	}

	/**
	 * Notification that an alien has been killed.
	 */
	public void notifyAlienKilled() {
		// reduce the alien count, then spawn the next wave or finish the level when a wave is cleared
		alienCount--;

		// Each wave sets alienCount to its size, so a count of 0 plus the running total identifies
		// the cleared wave. Totals 2, 5 and 10 match createEnemy's waves of 2, 3 and 5.
		if (level == 0) {
			if (alienCount == 0 && totalEnemiesCreated == 2) {
				createEnemy();
			}
			else if (alienCount == 0 && totalEnemiesCreated == 5) {
				createEnemy();
			}
			else if (alienCount == 0 && totalEnemiesCreated == 10) {
				notifyWin();
			}
		}

		// When level 0 is won in this same call, notifyWin has already raised level, so this block
		// runs with 10 created. That total matches none of its checks (2, 6 and 11, for waves of
		// 2, 4 and 5).
		if (level == 1) {
			if (alienCount == 0 && totalEnemiesCreated == 2) {
				createEnemy();
			}
			else if (alienCount == 0 && totalEnemiesCreated == 6) {
				createEnemy();
			}
			else if (alienCount == 0 && totalEnemiesCreated == 11) {
					notifyWin();
			}
		}

		// Level 2 has four waves (3, 5, 5, 3). The fourth arrives once one enemy of the third wave
		// is killed, not when that wave is cleared.
		if (level == 2) {
			if (alienCount == 0 && totalEnemiesCreated == 3) {
				createEnemy();
			}
			else if (alienCount == 0 && totalEnemiesCreated == 8) {
				createEnemy();
			}
			else if (alienCount == 4 && totalEnemiesCreated == 13) {
				createEnemy();
			}
			else if (alienCount == 0 && totalEnemiesCreated == 16) {
				notifyWin();
			}
		}

		// speed up all the existing aliens
			for (int i = 0; i < entities.size(); i++) {
				Entity entity = (Entity) entities.get(i);

				if (entity instanceof AlienEntity) {
					// speed up by 2%
					entity.setHorizontalMovement(entity.getHorizontalMovement() * 1.02D);  //with this the moving speed will increase every time we kill an alien
				}
			}
	}

	/**
	 * Attempt to fire a shot from the player. Its called "try" since we must first check that the player can fire at th moment, we don't want to fire too often.
	 */
	public void tryToFire() {
		// check that we have waited long enough to fire
		if (System.currentTimeMillis() - lastFire < firingInterval) {
			return;
		}

		// if we waited long enough, create the shot entity, and record the time
		lastFire = System.currentTimeMillis();
		// lastFire is already stamped, so an attempt while reloading still restarts the firing
		// interval.
		if (firePressed == true && reloading == false) {
			// The shot starts 60 px right of and 20 px below the ship's position.
			ShotEntity shot = new ShotEntity(this,"sprites/bullet.png",ship.getX() + 60,ship.getY() + 20);
			entities.add(shot);
			notifyShotUsed();
		}
	}

	/**
	 * Draw the title screen with its menu.
	 */
	public void drawTitleScreen() {
		Graphics g = strategy.getDrawGraphics();

		g.setColor(new Color(70, 120, 80));
		g.fillRect(0,0,WIDTH,HEIGHT);

		g.setFont(new Font("SansSerif", Font.PLAIN, 40));
		g.setColor(Color.white);
		g.drawString("Welcome", (WIDTH-g.getFontMetrics().stringWidth("Welcome"))/2, 540);
		g.setFont(new Font("SansSerif", Font.PLAIN, 50));
		g.setColor(Color.white);
		g.drawString("Shipwreck Showdown", (WIDTH-g.getFontMetrics().stringWidth("Shipwreck Showdown"))/2, 280);
		g.setFont(new Font("TimesRoman", Font.PLAIN, 25));
		g.drawString("NEW GAME", (WIDTH-g.getFontMetrics().stringWidth("NEW GAME"))/2, 730);

		if (commandNum == 0) {
				g.drawString(">", (WIDTH - ( g.getFontMetrics().stringWidth("NEW GAME"))) - 950, 730);
		}

		g.drawString("QUIT", (WIDTH-g.getFontMetrics().stringWidth("QUIT"))/2, 780);
		if (commandNum == 1) {
			g.drawString(">", (WIDTH - ( g.getFontMetrics().stringWidth("QUIT"))) - 965, 780);
		}

		g.drawString("INSTRUCTIONS", (WIDTH-g.getFontMetrics().stringWidth("INSTRUCTIONS"))/2, 830);

		if (commandNum == 2) {
			g.drawString(">", (WIDTH - ( g.getFontMetrics().stringWidth("INSTRUCTIONS"))) - 980, 830);
		}

		g.dispose();
		strategy.show();

	}	

	public void instructions() {
		Graphics g = strategy.getDrawGraphics();

		g.setColor(new Color(70, 60, 130));
		g.fillRect(0,0,WIDTH,HEIGHT);

		g.setFont(new Font("SansSerif", Font.PLAIN, 50));
		g.setColor(Color.white);  
		g.drawString("Instructions:", (WIDTH-g.getFontMetrics().stringWidth("Instructions:"))/2, 280);
		g.setFont(new Font("SansSerif", Font.PLAIN, 35));
		g.drawString("Use arrow keys to move and space to shoot", (WIDTH-g.getFontMetrics().stringWidth("Use arrow keys to move and space to shoot"))/2, 580);
		g.drawString("Defeat all enemy ships before they reach your side to move on to the next level",
				(WIDTH-g.getFontMetrics().stringWidth("Defeat all enemy ships before they reach your side to move on to the next level"))/2, 630);
		g.drawString("Grab HEARTS for heath and COINS for max ammo, increased movement, and shooting speed",
				(WIDTH-g.getFontMetrics().stringWidth("Grab HEARTS for heath and COINS for max ammo, increased movement, and shooting speed"))/2, 680);

		g.drawString("Play Now?", (WIDTH-g.getFontMetrics().stringWidth("Play Now?"))/2, 780);
		g.drawString("QUIT", (WIDTH-g.getFontMetrics().stringWidth("QUIT"))/2, 830);

		if (commandNum == 0) {
			g.drawString(">", (WIDTH - (g.getFontMetrics().stringWidth("Play Now?"))) - 950, 780);
		}
		else if (commandNum == 1) {
			g.drawString(">", (WIDTH - ( g.getFontMetrics().stringWidth("QUIT"))) - 965, 830);
		}

		g.dispose();
		strategy.show();

	}


	/**
	 * The main game loop. This loop is running during all game play as is responsible for the following activities:
	 * - Working out the speed of the game loop to update moves
	 * - Moving the game entities
	 * - Drawing the screen contents (entities, text)
	 * - Updating game events
	 * - Checking Input
	 */
	public void gameLoop() {
		long lastLoopTime = System.currentTimeMillis();
		int powerUpTicks = 0;
		int reloadTicks = 0;

		while (gameRunning) {
			// work out how long its been since the last update, this
			// will be used to calculate how far the entities should
			// move this loop
			long delta = System.currentTimeMillis() - lastLoopTime;
			lastLoopTime = System.currentTimeMillis();

			// counter selects the screen, with 0 as the title. deathScreen, winScreen, finalWin
			// and instructions hold 999 until an event assigns them, so counter only matches them
			// after that. Any other value falls through to play.
			if (counter == 0) {
				waitingForKeyPress = false;
				drawTitleScreen();
				// These branches jump back to the top before the sleep at the end, so menu screens
				// redraw without pause.
				continue;
			}

			else if (counter == deathScreen) {
				waitingForKeyPress = false;
				drawDeathScreen();
				continue;
			}

			else if (counter == winScreen) {
				waitingForKeyPress = false;
				drawWinScreen();
				continue;
			}

			else if (counter == finalWin) {
				waitingForKeyPress = false;
				drawFinalWinScreen();
				continue;
			}

			else if (counter == instructions) {
				instructions();
				continue;
			}


			// Get hold of a graphics context for the accelerated surface
			Graphics2D g = (Graphics2D)strategy.getDrawGraphics();

			// The back buffer is created once, at the canvas size, on the first play frame.
			if (back == null)
				back = (BufferedImage) createImage(getWidth(), getHeight());
			// create a graphics reference to the back buffer we can draw 
			// the current frame
			Graphics buffer = back.createGraphics();

			// draw our backgrounds
			backOne.draw(buffer);
			backTwo.draw(buffer);

			backOne.draw(buffer);
			backTwo.draw(buffer);
			buffer.dispose();

			// now copy the image to the screen (back buffer)
			g.drawImage(back, null, 0, 0);

			// Entities are still drawn while paused or waiting; movement stops, and while paused so do
			// the volleys, pickups and timers below.
			if (waitingForKeyPress == false && pause == false) {  //entities only move while the game isn't waiting or paused
				// cycle round asking each entity to move itself
				for (int i = 0; i < entities.size(); i++) {
					Entity entity = (Entity) entities.get(i);

					entity.move(delta);  //delta is the time elapsed since the last loop
				}
			}


			for (int i = 0; i < entities.size(); i++) {
				Entity entity = (Entity) entities.get(i);

				entity.draw(g);
			}

			if (pause == false)
				enemyFire();


			//random chance to spawn a power-up
			if (pause == false && Math.random() * 2 >= Math.random() * 150)
				createPowerUp();


			if (poweredUp == true && pause == false) {
				powerUpTicks++;
			}

			//Powerup timer
			if (poweredUp == true && powerUpTicks <= 50) {
				firingInterval = 300; //.3 seconds

				moveSpeed = 700;  //new move speed

				//refill the ammo, once: the icons shown are taken off and all ten put back
			if (ammo < 10) {
				entities.removeAll(Arrays.asList(shots));
				for (int i = 0; i < 10; i++) {

						entities.add(shots[i]); 
					}
				ammo = 10;
				reloading = false;
			}
			}
			else if (powerUpTicks > 50 && stack >= 1) { //another stacked power-up keeps the boost going
				stack--;
				powerUpTicks = 0;

			}
			else if (powerUpTicks > 50) {
				firingInterval = 500;
				moveSpeed = 600;
				poweredUp = false;
				ammo = 10;
				powerUpTicks = 0;
				stack = -1;


			}

			//random chance to spawn a life-up
			if (pause == false && Math.random() * 2 >= Math.random() * 200)
				createLifeUp();


			// brute force collisions, compare every entity against every other entity. If any of them
			// collide notify both entities that the collision has occurred
			  for (int i = 0; i < entities.size(); i++) {
			  // j starts at i+1, so each pair is tested once and both entities are told.
			  for (int j = i+1; j < entities.size(); j++) {
			  Entity me = (Entity) entities.get(i);

			  Entity him = (Entity) entities.get(j);

			  if (me.collidesWith(him)) {
			  me.collidedWith(him); 
			  him.collidedWith(me); } } }
			  

			// reload one bullet every 50 loops, not while paused
			if (ammo < 10 && pause == false) {
				// Fifty loops at the 100 ms sleep is at least five seconds per restored bullet.
				if(++reloadTicks == 50) {

					// Cases fall through from shots[ammo] down to shots[0]. With ammo 7 this adds
					// shots[7] through shots[0], and ammo then becomes 8. The icons shown are taken
					// off first, so none is in the list twice.
					entities.removeAll(Arrays.asList(shots));
					switch (ammo) {
					case 9:
						entities.add(shots[9]);
					case 8:
						entities.add(shots[8]);
					case 7:
						entities.add(shots[7]);
					case 6:
						entities.add(shots[6]);
					case 5:
						entities.add(shots[5]);
					case 4:
						entities.add(shots[4]);
					case 3:
						entities.add(shots[3]);
					case 2:
						entities.add(shots[2]);
					case 1:
						entities.add(shots[1]);
					case 0:
						entities.add(shots[0]);
					default:
						break;
					}
					reloadTicks = 0;
					ammo++;
					reloading = false;
				}
			}

			// remove any entity that has been marked for clear up
			entities.removeAll(removeEntities);
			removeEntities.clear();

			// if a game event has indicated that game logic should be resolved, cycle round every entity requesting that
			// their personal logic should be considered.
			if (logicRequiredThisLoop) {
				for (int i = 0; i < entities.size(); i++) {
					Entity entity = (Entity) entities.get(i);
					entity.doLogic();
				}

				logicRequiredThisLoop = false;
			}

			// if we're waiting for an "any key" press then draw the current message
			if (waitingForKeyPress) {
				g.setColor(Color.white);
				g.drawString(message,(WIDTH-g.getFontMetrics().stringWidth(message))/2,HEIGHT/2);
				g.drawString("Press any key",(WIDTH-g.getFontMetrics().stringWidth("Press any key"))/2,HEIGHT-120);
			}


			if (paused == 1) {
				g.setColor(Color.white);
				
				g.drawString("Paused. Press P",(WIDTH-g.getFontMetrics().stringWidth("Paused. Press P"))/2,HEIGHT-120);
			}


			// finally, we've completed drawing so clear up the graphics and flip the buffer over
			g.dispose();
			strategy.show();

			// resolve the movement of the ship. First assume the ship isn't moving.  If either cursor key is pressed then update the movement appropraitely
			ship.setHorizontalMovement(0);
			ship.setVerticalMovement(0);

			   if ((leftPressed) && (upPressed) && (!rightPressed) &&
			   (!downPressed)) {

			   //diagonal: LEFT UP

			   ship.setHorizontalMovement(-moveSpeed);

			   ship.setVerticalMovement(-moveSpeed);

			   }

			   else if ((!leftPressed) && (upPressed) && (rightPressed) &&
			   (!downPressed)) {

			   //diagonal: RIGHT UP

			   ship.setHorizontalMovement(moveSpeed);

			   ship.setVerticalMovement(-moveSpeed);

			   }

			   else if ((leftPressed) && (!upPressed) && (!rightPressed) &&
			   (downPressed)) {

			   //diagonal: LEFT DOWN

			   ship.setHorizontalMovement(-moveSpeed);

			   ship.setVerticalMovement(moveSpeed);

			   }

			   else if ((!leftPressed) && (!upPressed) && (rightPressed) &&
			   (downPressed)) {

			   //diagonal: RIGHT DOWN

			   ship.setHorizontalMovement(moveSpeed);

			   ship.setVerticalMovement(moveSpeed);

			   }
			if (leftPressed && !rightPressed) {
				ship.setHorizontalMovement(-moveSpeed);
			} 
			else if (rightPressed && !leftPressed) {
				ship.setHorizontalMovement(moveSpeed);
			}

			if (upPressed && !downPressed) {
				ship.setVerticalMovement(-moveSpeed);
			}
			else if (downPressed && !upPressed) {
				ship.setVerticalMovement(moveSpeed);
			}


			// if we're pressing fire, attempt to fire

			if (firePressed) {
				tryToFire();
			}

			// finally pause for a bit
			try { Thread.sleep(100); } catch (Exception e) {} 

		}
	}

	/**
	 * level is not reset here, so callers set it first. Clearing entities also drops pickups and
	 * shots from the previous run.
	 */
	private void startGame() {
		// clear out any existing entities and intialise a new set
		entities.clear();
		totalEnemiesCreated = 0;
		initEntities();
		createEnemy();
		// blank out any keyboard settings that might exist
		leftPressed = false;
		rightPressed = false;
		upPressed = false;
		downPressed = false;
		firePressed = false;
		pause = false;
		poweredUp = false;
		reloading = false;
	}

	/**
	 * A class to handle keyboard input from the user. The class handles keyboard input for the menus and during game play,
	 * and also intercepts the "any key" to continue on the message screens.
	 *
	 */
	private class KeyInputHandler extends KeyAdapter {
		/** The number of key presses we've had while waiting for an "any key" press */
		private int pressCount = 1;

		/**
		 * Notification from AWT that a key has been pressed. Note that a key being used in combination with other keys (such as
		 * shift) will cause many key pressed events to be generated.
		 *
		 * @param e The event details from AWT
		 */
		public void keyPressed(KeyEvent e){

			// While waiting for the any-key press, keyTyped starts the game instead.
			if (waitingForKeyPress) {

				return;
			}


			// The screen blocks are separate ifs, so a block that changes counter can let a later
			// block handle the same key. Enter on INSTRUCTIONS sets counter to 4, and the
			// instructions block then sees commandNum 2, which matches none of its actions.
			if (counter == 0) {
				if (e.getKeyCode() == KeyEvent.VK_UP) {
					commandNum--;
					// The title menu has three items, wrapping within 0-2.
					if (commandNum < 0)
						commandNum = 2;
				}
				if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					commandNum++;
					if (commandNum > 2)
						commandNum = 0;
				}

				if (e.getKeyCode() == KeyEvent.VK_ENTER) {

					if (commandNum == 0) {
						pressCount = 1;
						startGame();
						counter++;
					}

					if (commandNum == 1)
						System.exit(0);

					if (commandNum == 2) {
						instructions = 4;
						counter = 4;

					}
				}
			}
			if (counter == instructions) { //Instructions
				if (e.getKeyCode() == KeyEvent.VK_UP) {
					commandNum--;
					// Two-item menus wrap within 0-1. A commandNum of 2 carried in from the title
					// becomes 1 on UP and 0 on DOWN.
					if (commandNum < 0)
						commandNum = 1;
				}
				if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					commandNum++;
					if (commandNum > 1)
						commandNum = 0;
				}

				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if (commandNum == 0) {
						pressCount = 1;
						startGame();
						counter++;
					}
					if (commandNum == 1)
						System.exit(0);
				}
			}

			if (counter == deathScreen) {
				if (e.getKeyCode() == KeyEvent.VK_UP) {
					commandNum--;
					if (commandNum < 0)
						commandNum = 1;
				}
				if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					commandNum++;
					if (commandNum > 1)
						commandNum = 0;
				}

				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if (commandNum == 0) {
						startGame();
						counter++;
					}
					if (commandNum == 1)
						System.exit(0);
				}
			}

			if (counter == winScreen) {
				if (e.getKeyCode() == KeyEvent.VK_UP) {
					commandNum--;
					if (commandNum < 0)
						commandNum = 1;
				}
				if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					commandNum++;
					if (commandNum > 1)
						commandNum = 0;
				}

				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if (commandNum == 0) {
						startGame();
						counter++;
						pressCount = 1;
					}

					if (commandNum == 1)
						System.exit(0);

				}
			}

			if (counter == finalWin) {
				if (e.getKeyCode() == KeyEvent.VK_UP) {
					commandNum--;
					if (commandNum < 0)
						commandNum = 1;
				}
				if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					commandNum++;
					if (commandNum > 1)
						commandNum = 0;
				}

				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if (commandNum == 0) {
						pressCount = 1;
						counter = 1;
						deathScreen = winScreen = finalWin = 999;
						level = 0;
						backOne.resetLevel();
						backTwo.resetLevel();
						startGame();
					}

					if (commandNum == 1)
						System.exit(0);

				}
			}

			// These flags are set on every screen, including when the arrows move a menu cursor.
			if (e.getKeyCode() == KeyEvent.VK_LEFT) {
				leftPressed = true;
			}

			if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
				rightPressed = true;
			}

			if (e.getKeyCode() == KeyEvent.VK_SPACE) {
				firePressed = true;
			}

			if (e.getKeyCode() == KeyEvent.VK_UP) {
				upPressed = true;
			}

			if (e.getKeyCode() == KeyEvent.VK_DOWN) {
				downPressed = true;
			}
			if (e.getKeyCode() == KeyEvent.VK_P) {
				pause = true;
			}
		}

		/**
		 * Notification from AWT that a key has been released.
		 *
		 * @param e The event details from AWT
		 */

		public void keyReleased(KeyEvent e){

			if (waitingForKeyPress) {
				return;
			}

			if (e.getKeyCode() == KeyEvent.VK_LEFT) {
				leftPressed = false;
			}

			if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
				rightPressed = false;
			}

			if (e.getKeyCode() == KeyEvent.VK_SPACE) {
				firePressed = false;
			}

			if (e.getKeyCode() == KeyEvent.VK_UP) {
				upPressed = false;
			}

			if (e.getKeyCode() == KeyEvent.VK_DOWN) {
				downPressed = false;
			}

		}

		/**
		 * Notification from AWT that a key has been typed. Note that typing a key means to both press and release it in that order.
		 *
		 * @param e The event details from AWT
		 */
		public void keyTyped(KeyEvent e) {
			// if we're waiting for an "any key" typed then we don't care what key was typed, we just want to continue

			if (waitingForKeyPress) {
				// The first typed key starts the game. After that, pressCount counts further keys
				// if waiting is set again.
				if (pressCount == 1) {
					// since we've now recieved our key typed event we can mark it as such and start out game loop running
					waitingForKeyPress = false;
					startGame();
					pressCount = 0;
				} 
				else {
					pressCount++;
				}
			}
			// P in keyPressed sets pause, and P's own typed event then raises paused to 1, which
			// shows the message. The next typed key clears both and resumes.
			if (pause == true) {
				if (paused == 1) {
					pause = false;
					paused = 0;
				} 
				else {
					paused++;
				}
			}

			// if we hit escape, then quit the game
			if (e.getKeyChar() == 27) {
				System.exit(0);
			}
		}


	}


	/**
	 * The entry point into the game. We'll simply create an instance of class which will start the display and game loop.
	 * 
	 */
	public static void main(String[] args) {
		// The constructor runs the game loop itself, so this call does not return while the game
		// runs.
		new Game();
	}

	public int getLevel() {
		return level;
	}


	/**
	 * This entity type is used only for the heart and bullet icons. Its collidedWith is empty, so
	 * a hit changes nothing on the icon itself.
	 */
	private class Visual extends Entity {

		private Game game;

		public Visual(Game owner, String sprite, int newX, int newY) {
			super(sprite, newX, newY);

			game = owner;
		}

		public void collidedWith(Entity other) {
			//visuals ignore collisions
		}

	}

	private class LifeUps extends Entity {
		/** The game in which the life-up exists */
		private Game game;
		private double moveSpeed = 300;

		/**
		 * Create a new life-up entity
		 * 
		 * @param owner The game in which the life-up is being created
		 * @param sprite The sprite to show for the life-up
		 * @param newX The initial x location of the life-up
		 * @param newY The initial y location of the life-up
		 */
		public LifeUps(Game owner, String sprite, int newX, int newY) {
			super(sprite,newX,newY);
			game = owner;
			dy = moveSpeed;
		}

		/**
		 * Request that this life-up moved based on time elapsed
		 * 
		 * @param delta The time that has elapsed since last move
		 */
		public void move(long delta) {
			super.move(delta);

			// The pickup falls from 100 px above the top and is removed once it passes 100 px
			// below the bottom, 1280 px in all.
			if (y > game.HEIGHT + 100) {
				game.removeEntity(this);
			}
		}

		public void collidedWith(Entity other) {
			// if the life-up hits the player ship then remove it

			if (other instanceof ShipEntity) {
				// notifyLifeUp does nothing when all three hearts are shown, but the pickup is
				// still consumed.
				game.removeEntity(this);
				game.notifyLifeUp();
			}
		}
	}

	private class PowerUps extends Entity {
		/** The game in which the power-up exists */
		private Game game;
		private double moveSpeed = 300;

		/**
		 * Create a new power-up entity
		 * 
		 * @param owner The game in which the power-up is being created
		 * @param sprite The sprite to show for the power-up
		 * @param newX The initial x location of the power-up
		 * @param newY The initial y location of the power-up
		 */
		public PowerUps(Game owner, String sprite, int newX, int newY) {
			super(sprite,newX,newY);
			game = owner;
			dy = moveSpeed;
		}

		/**
		 * Request that this power-up moved based on time elapsed
		 * 
		 * @param delta The time that has elapsed since last move
		 */
		public void move(long delta) {
			super.move(delta);

			if (y > game.HEIGHT + 100) {
				game.removeEntity(this);
			}
		}

		public void collidedWith(Entity other) {
			// if the power-up hits the player ship then remove it

			if (other instanceof ShipEntity) {
				game.removeEntity(this);
				// Each pickup adds to stack, so coins collected during a boost extend it.
				game.notifyPowerUp();
			}
		}
	}
}
