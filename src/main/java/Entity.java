import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.imageio.ImageIO;

/**
 * An entity is any element that appears in the game: it has a sprite, a position and a speed.
 */
public abstract class Entity {
	/** The current position of this entity */
	protected double x, y;

	/** The current speed of this entity (pixels/sec) */
	protected double dx, dy;

	/** The sprite that represents this entity */
	protected Image sprite;

	public Entity(String ref, int newX, int newY) {
		try{
			sprite = ImageIO.read(getClass().getClassLoader().getResource(ref));
		}catch(Exception e){
			System.out.println(e);
		}
		x = newX;
		y = newY;
	}

	/**
	 * Move the entity by its speed over the time elapsed
	 *
	 * @param delta The time that has elapsed since the last move (ms)
	 */
	public void move(long delta) {
		x += (delta * dx) / 1000;
		y += (delta * dy) / 1000;
	}

	public void setHorizontalMovement(double dx) {
		this.dx = dx;
	}

	public void setVerticalMovement(double dy) {
		this.dy = dy;
	}

	public double getHorizontalMovement() {
		return dx;
	}

	public void draw(Graphics g) {
		g.drawImage(sprite, (int) x, (int) y, null);
	}

	/**
	 * Game logic run when the game asks for it; entities without such logic do nothing.
	 */
	public void doLogic() {
	}

	public int getX() {
		return (int) x;
	}

	public int getY() {
		return (int) y;
	}

	/**
	 * @return True if the sprites of this entity and the other one overlap
	 */
	public boolean collidesWith(Entity other) {
		Rectangle me = new Rectangle((int) x, (int) y, sprite.getWidth(null), sprite.getHeight(null));
		Rectangle him = new Rectangle((int) other.x, (int) other.y, other.sprite.getWidth(null), other.sprite.getHeight(null));
		return me.intersects(him);
	}

	/**
	 * Notification that this entity collided with another.
	 */
	public abstract void collidedWith(Entity other);
}
