/**
 * An alien sprite that moves horizontally. It tells the game of a death once it passes x = 10
 * while moving left, and asks for a logic update past WIDTH - 50 while moving right. The game's
 * update then has it reverse and step 10 pixels down.
 */
public class AlienEntity extends Entity {

    /**
     * Static, so every alien shares one speed; the constructor copies it, negated, into dx.
     */
    public static double moveSpeed = 35;
    private Game game;

    public void setmoveSpeed(double speed, int level){
        if(game.getLevel() == 0)
            moveSpeed = speed;
        if(game.getLevel() == 1)
            moveSpeed = 80;
    }
    public double getmoveSpeed(){
        return moveSpeed;
    }
    public AlienEntity(Game g, String r, int newX, int newY, int level) {
        super(r, newX, newY);
        game = g;
        dx = -moveSpeed;
        if(level == 1)
            moveSpeed = 80;
    }

    @Override
    public void move(long delta) {
        if((dx < 0) && (x < 10)){
            game.notifyDeath();
        }
        // near the right edge of the frame
        if((dx > 0) && (x > game.WIDTH - 50))
            game.updateLogic();
        super.move(delta);
    }

    @Override
    public void doLogic() {
        // Flipping the sign keeps the speed but sends the alien back the other way.
        dx *= -1;
        y += 10;
    }
    
    @Override
	public int getX(){
    	return (int) this.x;
    }
	
    @Override
	public int getY(){
    	return (int) this.y;
    }
	
    @Override
    public void collidedWith(Entity other) {
    }
}
