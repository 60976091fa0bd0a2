/**
 * A shot fired by the player's ship
 */
public class ShotEntity extends Entity {

	private double moveSpeed = 300;
	private boolean used = false;
	private Game game;

	public ShotEntity(Game g, String r, int newX, int newY) {
		super(r, newX, newY);
		game = g;
		// A positive dx moves the shot toward larger x.
		dx = moveSpeed;
	}

	@Override
	public void move(long delta) {
		super.move(delta);
		if (x > game.WIDTH) {
			game.removeEntity(this);
		}
	}

	@Override
	public void collidedWith(Entity e) {
		// Once used is set, later collisions do nothing.
		if(used)
			return;
		if(e instanceof AlienEntity){
			game.removeEntity(this);
			game.removeEntity(e);
			game.notifyAlienKilled();
			used = true;
		}
	}
}
