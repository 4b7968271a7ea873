/*
 * Plays the class-path WAV folder+names[nr] on a new thread for each call, so the caller never
 * waits for loading. Each clip closes itself on its STOP event. Any failure, including a missing
 * file, only prints a message.
 */
package common;

import java.io.BufferedInputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

/**
 * plays the WAVs folder+names[nr] from the class path
 */
public class sound {

    String folder;
    String[] names;

    public sound(String folder, String[] names){
        this.folder = folder;
        this.names = names;
    }

    public void play_sound(int nr){
        new Thread(){
            @Override
            public void run(){
                try {
                    Clip clip = AudioSystem.getClip();
                    clip.open(AudioSystem.getAudioInputStream(new BufferedInputStream(
                            getClass().getResourceAsStream(folder+names[nr]))));
                    clip.addLineListener(e -> { if (e.getType() == LineEvent.Type.STOP) clip.close(); });
                    clip.start();
                } catch (Exception e){
                    System.out.println("no sound "+names[nr]+": "+e);
                }
            }
        }.start();
    }
}
