/*
 * Hosts the game: the first startApp builds, starts and shows a GameCanvas, while later calls,
 * such as on resume, only show it again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
  public Display display ;
  public GameCanvas canvas;
  public Midlet(){
    display = Display.getDisplay(this);
  }
  public void startApp(){
    if (canvas == null){
      canvas = new GameCanvas(this, display);
      canvas.start();
      this.display.setCurrent(this.canvas);
    }else{
       this.display.setCurrent(this.canvas);
    }
  }
  public void pauseApp(){
  }
  public void destroyApp(boolean unconditional){
      // Stops the canvas before its sound, then tells the platform the app is finished.
      canvas.stop();
      canvas.soundPlayer.stopCurrent();
      notifyDestroyed();
  }
  public void tick(){
  }
}
