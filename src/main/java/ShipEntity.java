/**
 * The entity that represents the player's ship
 */
public class ShipEntity extends Entity {

	private Game game;

	public ShipEntity(Game g, String r, int newX, int newY) {
		super(r, newX, newY);
		game = g;
	}

	@Override
	public void move(long delta) {
		super.move(delta);
		// keep the ship inside the frame
		x = Math.max(0, Math.min(x, game.WIDTH - sprite.getWidth(null)));
		y = Math.max(0, Math.min(y, game.HEIGHT - sprite.getHeight(null)));
	}

	@Override
	public void collidedWith(Entity other) {
		// the shots, pickups and enemies handle their own hits on the ship
	}
}
