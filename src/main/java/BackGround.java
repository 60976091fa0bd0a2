/*
 * A scrolling background image for levels. It loads up to three level images at construction and
 * shifts 18 pixels left on every draw, wrapping after 1920. nextLevel and resetLevel switch which
 * loaded image is drawn.
 */
import java.awt.Graphics;
import java.awt.Image;

import javax.imageio.ImageIO;

public class BackGround {
    private Image image;
    private int x, y;
    private int currentLevel = 0;
    Image[] images = new Image[3];
    
    public BackGround() {
        this(0, 0);
    }

    public BackGround(int x, int y) {
        this.x = x;
        this.y = y;

        try{
        	 // Files are read as sprites/background0.jpg to background2.jpg, one per level index.
        	 for(int i = currentLevel; i < images.length; i++){
        		  images[i] = ImageIO.read(getClass().getClassLoader().getResource("sprites/background"+i+".jpg"));
        	 }    
        }catch(Exception e){
        	System.out.println(e);
        }
      image = images[0];
      draw(image.getGraphics());
      
    }

    public void nextLevel(){
    	// The level number indexes images directly, so only levels 0 to 2 have a picture.
    	currentLevel++;
    	image = images[currentLevel];
    }
    public void resetLevel(){
    	currentLevel = 0;
    	image = images[currentLevel];
    }
    public void draw(Graphics window) {
        window.drawImage(image, getX(), getY(), 1920, 1080, null);
        // From x = -1908, one draw makes it -1926, which is at most -1920, so it wraps to 1914.
        x -= 18;
        // wrap around once the image has scrolled fully off the left side
        if (x <= -1920)
            x += 3840;

    }
  
    public void setX(int x) {
        this.x = x;
    }
  
    public int getX() {
        return x;
    }
  
    public int getY() {
        return y;
    }

    public int getImageWidth() {
        return 1920;
    }
}
