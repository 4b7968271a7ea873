/*
 * Lets a Swing file chooser show directories, for browsing, and files ending in a dot plus ext;
 * ext "pat" matches "wall.pat" but not "wallpat".
 */
package common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * folders and files ending in .ext
 */
public class ffilter extends FileFilter {

    String ext;
    String description;

    public ffilter(String ext, String description){
        this.ext = "."+ext;
        this.description = description;
    }

    @Override
    public boolean accept(File f){
        return f.isDirectory() || f.getName().endsWith(ext);
    }

    @Override
    public String getDescription(){
        return description;
    }
}
