/*
 * Shows a modal open or save file chooser in the working directory, using the title, type and
 * filter set earlier. set_params and set_selector must be called before openreq to have any
 * effect; without them the title is empty and the dialog type is open.
 */
package common;

import javax.swing.JFileChooser;

/**
 * file dialog, starting in the working directory
 */
public class filereq {

    String title = "";
    boolean save = false;
    ffilter filter;

    public void set_params(String title, boolean save){
        this.title = title;
        this.save = save;
    }

    public void set_selector(String ext, String description){
        filter = new ffilter(ext, description);
    }

    /**
     * @return path of the chosen file, "" when cancelled
     */
    public String openreq(){
        JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
        fc.setDialogTitle(title);
        fc.setDialogType(save ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
        fc.setFileFilter(filter);
        if (fc.showDialog(null, null) == JFileChooser.APPROVE_OPTION){
            return fc.getSelectedFile().getPath();
        }
        return "";
    }
}
