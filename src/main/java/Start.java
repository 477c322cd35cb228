/*
 * MIDlet entry point: builds the MainCanvas once in the constructor, shows it on start, calls
 * hideNotify on pause and clears the display on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Start
  extends MIDlet
{
  protected static Display display;
  protected static MainCanvas gameCanvas;
  protected static MIDlet midlet;
  
  public Start()
  {
    midlet = this;
    display = Display.getDisplay(this);
    try { gameCanvas = new MainCanvas(this); } catch(Exception e) {}
  }
  
  public void startApp() { display.setCurrent(gameCanvas); }
  
  public void pauseApp() { gameCanvas.hideNotify(); notifyPaused(); }
  
  public void destroyApp(boolean unconditional) { display.setCurrent(null); }
  
  /**
   * destroyApp runs before notifyDestroyed, so the display is cleared first.
   */
  public void quit() { destroyApp(false); notifyDestroyed(); }
}
