/**
 * A projectile that travels left at 300 pixels per second. On its first hit on the ship it removes
 * itself and costs a life.
 */
public class EnemyShotEntity extends Entity {
	
	private double moveSpeed = -300;
	private boolean used = false;
	private Game game;
	
	public EnemyShotEntity (Game g, String r, int newX, int newY) {
		super (r, newX, newY);
		game = g;
		dx = moveSpeed;
	}
	
	@Override
	public void move (long delta) {
		super.move(delta);
		if ( x < -100 ) {
			game.removeEntity(this);
		}
	}

	@Override
	public void collidedWith(Entity e) {
		// The used flag stops one shot from costing a second life if it collides again before it
		// is removed.
		if(used)
			return;
		if(e instanceof ShipEntity){
			game.removeEntity(this);
			game.notifyLifeLoss();
			used = true;
		}
	}
}
