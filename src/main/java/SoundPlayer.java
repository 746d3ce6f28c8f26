/*
 * Loads tone clips from resource files into a table and plays them by index, remembering the
 * playing clip and the last one played for replay and playIfDifferent.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.InputStream;

public class SoundPlayer extends Thread {
 private Sound[] sounds = new Sound[11];
 private int currentIndex = -1;
 private int lastIndex = -1;
 private boolean enabled = true;
 private int volume = 0;
 private String soundNames[] = { "title","intro","bbi","bgm","0","today","book","buy","diodong","badending","happy"};
 private int[] soundLengths = new int[] { 129,45,15,106,0,30,21,27,21,69,102};
 GameCanvas game = null;

 public void loadSounds(){
  try {
   for (int i=0 ; i<11 ; i++) {
    // Slot 4 gets no clip and stays null, so playing it only reaches the catch in play.
    if(i!=4){
     sounds[i] = new Sound(readResource("/" + soundNames[i] + ".ott", soundLengths[i]), Sound.FORMAT_TONE);
    }
   }
  } catch (Exception e) {
  }
 }
 protected static byte[] readResource(String filename, int streamSize) {
  // readFully must fill the whole buffer, so a file shorter than streamSize throws and yields
  // null, while a longer one is cut short.
  byte[] buffer = new byte[streamSize];
  try {
   InputStream is = filename.getClass().getResourceAsStream(filename);
   new DataInputStream(is).readFully(buffer);
   is.close();
  } catch (Exception e) {
   return null;
  }
  return buffer;
 }
 public SoundPlayer(GameCanvas g){
  super();
  game = g;
 }
 public void replay() {
  this.play(lastIndex, volume);
 }
 public void playIfDifferent(int anIndex, int tempVol, boolean forceLoop) {
  if (anIndex != this.currentIndex) this.play(anIndex, tempVol);
 }
 public void play(int anIndex, int plusVolume) {
  // -1 becomes 254 and 0 becomes 1, and the mapped value is kept in volume for replay.
  if(plusVolume==-1){
   plusVolume = 254;
  }
  if(plusVolume == 0){
   plusVolume = 1;
  }
  this.volume = plusVolume;
  if (anIndex>=0) {
   if(enabled){
    stopCurrent();
    try {
     sounds[anIndex].play(plusVolume);
    } catch (Exception e) {
    }
    this.currentIndex = anIndex;
    this.lastIndex = anIndex;
   }
  }
 }
 public void stopCurrent() {
  try {
   // When nothing is playing, currentIndex is -1, so this access throws and the catch ignores it.
   sounds[currentIndex].stop();
   this.currentIndex=-1;
  } catch (Exception e) {}
 }
 public void setEnabled(boolean b) {
  enabled = b;
 }
 public void setVolume(int v){
  volume = v;
 }
}
