/*
 * Swing front end for a tile-matching game: it builds the window and menus, passes mouse, resize
 * and menu events to the svgpanel and game objects, and keeps the user options in static fields.
 * Startup shows a waiting label, then on the event thread builds the menus and panel, reads
 * options.ini, applies the language texts and selections, and starts a new game. Menu commands are
 * told apart by action-command strings; their positions in the string arrays fix the menu layout,
 * the dispatch numbers in buttonklick and the radio-item offsets in set_select. Options are
 * written back to options.ini by save_opt in the same key=value form that load_opt reads.
 */
package quanero;

import common.ffilter;
import common.filereq;
import common.loadsave;
import common.sound;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class Main {
    static final String titel="SVG-HexaJongg";
    static final String lbr=System.getProperty("line.separator");
    /**
     * Each entry titles the matching element of menu and is also the langdef key for its
     * translated text.
     */
    static final String[] commtitel={"DATEI","OPTIONS","INFO"};
    /**
     * An entry's position is its mitem index and its case number in buttonklick (0 to 14), so
     * reordering changes both; shortcut is parallel to this array.
     */
    static final String[] commands={"NEW","SOLVABLE","RESTART","LOADGAME","SAVEGAME","UNDO","TURN",
        "SHOWMOVE","REST","MIX","QUIT","LEVEL","SAVEOPT","HELP","ABOUT"};
    /**
     * Positions 0-4 are the tile-set radio group, 5-10 the backgrounds and 11-12 the languages;
     * buttonklick maps them to cases 15-27 and set_select relies on the offsets 5 and 11.
     */
    static final String[] subcomms={"TSET0","TSET1","TSET2","TSET3","TSET4","DBLAU","DROT","SAND","MOOS","WHITE","BLACK","LANG0","LANG1"};
    /**
     * Mapped to cases 28 and 29; cbitem[0] mirrors mit_sound and cbitem[1] mirrors showfree.
     */
    static final String[] cbcomms={"SOUND","SHOWFREE"};
    /**
     * Key codes combined with Ctrl in mach_menu, with -1 meaning no accelerator; for example index
     * 1 (SOLVABLE) gets Ctrl+L, while LOADGAME and SAVEGAME get none.
     */
    static final int[] shortcut={java.awt.event.KeyEvent.VK_N, java.awt.event.KeyEvent.VK_L,
        java.awt.event.KeyEvent.VK_R, -1, -1,  java.awt.event.KeyEvent.VK_B,
        java.awt.event.KeyEvent.VK_T, -1, -1, java.awt.event.KeyEvent.VK_M,
        java.awt.event.KeyEvent.VK_Q, -1,  java.awt.event.KeyEvent.VK_S,
         java.awt.event.KeyEvent.VK_H, java.awt.event.KeyEvent.VK_A};
    /**
     * The position in this list is the number passed to play.
     */
    static final String[] wavliste={"klick0.wav","klick1.wav","undo.wav","drago.wav"};
    static JLabel startupmess=null;
    /**
     * Default values that stay in effect when options.ini is absent or lacks a key; sx and sy are
     * the frame's preferred size.
     */
    static int bgid=0,tileid=0,langid=0,sx=800,sy=600;
    /**
     * loesbar decides whether the MIX item runs zeige_lsg or mischen.
     */
    static boolean loesbar=false,mit_sound=false,showfree=false;
    /**
     * An empty string means no pattern file is loaded at startup.
     */
    static String patternid="";
    static JFrame my_frame;
    static svgpanel my_panel;
    static game my_game=new game();
    static JMenuBar my_menu;
    static JMenu[] menu=new JMenu[3];
    static JMenuItem[] mitem=new JMenuItem[commands.length];
    static JRadioButtonMenuItem[] rbitem=new JRadioButtonMenuItem[subcomms.length];
    static JCheckBoxMenuItem[] cbitem=new JCheckBoxMenuItem[cbcomms.length];
    static ButtonGroup[] rbutt=new ButtonGroup[3];
    static String[] langtext;
    /**
     * Filled by set_lang; loading another language overwrites equal keys, but keys missing from
     * the new file keep their old text.
     */
    public static HashMap<String,String> langdef=new HashMap<String,String>();
    static loadsave fh=new loadsave();
    static ffilter ff;
    static filereq fq=new filereq();
    static sound my_sound=new sound("/sounds/",wavliste);
    
    /**
     * One listener is shared by every menu item; buttonklick tells them apart by action command.
     */
    static ActionListener alist=new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            buttonklick(e);
        }
    };

    static MouseAdapter mausdap= new MouseAdapter() {
        public void mouseReleased(MouseEvent e) {
            mausklick(e.getX(), e.getY());
        }
    };

    static MouseMotionAdapter mausmovedap= new MouseMotionAdapter() {
        public void mouseMoved(MouseEvent e) {
            mausmove(e.getX(), e.getY());
        }
    };
    
    static ComponentAdapter compdap= new ComponentAdapter() {
        public void componentResized(ComponentEvent e) {
            resize();
        }
    };

    public static void mausklick(int mx,int my) {
        // Every click first puts the panel back on screen 0, leaving the REST view, before
        // calc_maus turns the pixel position into the value that game.klick takes.
        my_panel.set_screen(0);
        my_game.klick(my_panel.calc_maus(mx, my));
    }
    
    public static void mausmove(int mx,int my) {
        my_panel.set_aktstein(my_panel.calc_maus(mx, my));
    }
    
    public static void resize() {
    // The content pane's size, without the menu bar and frame borders, is what the panel gets.
    int fx=(int)my_frame.getContentPane().getBounds().getWidth();
    int fy=(int)my_frame.getContentPane().getBounds().getHeight();
        my_panel.set_size(fx, fy);
    }

    /**
     * The frame is made visible with only the startup label, and the remaining setup is queued on
     * the event dispatch thread.
     */
    public static void main(String[] args) {
        startupmess=new JLabel("Starting SVG-HexaJongg, please wait!",JLabel.CENTER);
        startupmess.setForeground(Color.YELLOW);
        my_frame=new JFrame(titel);
        URL iconUrl = Main.class.getResource("/bilder/mjicon.png");
        if (iconUrl != null) {
            my_frame.setIconImage(Toolkit.getDefaultToolkit().getImage(iconUrl));
        }
        my_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        my_frame.setMinimumSize(new Dimension(480,360));
        my_frame.setLayout(new BorderLayout());
        my_frame.getContentPane().setBackground(Color.BLACK);
        my_frame.getContentPane().add(startupmess);
        my_frame.setVisible(true);
        SwingUtilities.invokeLater(new Runnable() { @Override
            public void run() {
                // mach_menu must run before load_opt, because set_lang and set_select write into
                // the menu items; my_panel must also exist by then, since set_background and
                // set_tileset call it.
                mach_menu();
                my_panel=new svgpanel();
                my_panel.addMouseListener(mausdap);
                my_panel.addMouseMotionListener(mausmovedap);
                my_frame.addComponentListener(compdap);
                my_frame.setJMenuBar(my_menu);
                load_opt();
                set_loadbutt();
                set_select();
                // sx and sy hold the values load_opt has just read.
                my_frame.setPreferredSize(new Dimension(sx,sy));
                my_frame.getContentPane().remove(startupmess);
                my_frame.add(my_panel);
                my_frame.pack();
                // Called after pack so the panel receives the content pane's final size.
                resize();
                // neu reads langdef, which is filled only after load_opt has run.
                neu();
            }
        });
    }

    public static void popup(String t) {
        String out;
        // The message dialog shows plain text, so HTML-style breaks become platform line
        // separators.
        out=t.replace("<br>", lbr);
        JOptionPane.showMessageDialog(null,out,"Info:",JOptionPane.INFORMATION_MESSAGE);
    }
    
    static void htmpopup(String t) {
        JEditorPane jep=new JEditorPane("text/html",t);
        JScrollPane jsp=new JScrollPane(jep);
        jep.setPreferredSize(new Dimension(580,480));
        // Puts the caret at the start of the HTML text.
        jep.select(0,0);
        jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        JOptionPane.showMessageDialog(null,jsp,"Info:",JOptionPane.INFORMATION_MESSAGE);
        JScrollBar scroll=jsp.getVerticalScrollBar();
        scroll.setValue(scroll.getMinimum());
    }
    
    static void mach_menu() {
        int i,k;
        my_menu=new JMenuBar();
        for(i=0;i<commtitel.length;i++) {
            menu[i]=new JMenu(commtitel[i]);
            my_menu.add(menu[i]);
        }
        // Item labels start as the command keys; set_lang replaces them with translated text.
        for(i=0;i<commands.length;i++) {
            mitem[i]=new JMenuItem(commands[i]);
            if(shortcut[i]>=0) {
                mitem[i].setAccelerator(KeyStroke.getKeyStroke(shortcut[i], java.awt.event.InputEvent.CTRL_MASK));
            }
            mitem[i].addActionListener(alist);
            mitem[i].setActionCommand(commands[i]);
        }
        for(i=0;i<cbitem.length;i++) {
            cbitem[i]=new JCheckBoxMenuItem(cbcomms[i],false);
            cbitem[i].addActionListener(alist);
            cbitem[i].setActionCommand(cbcomms[i]);
        }
        for(i=0;i<subcomms.length;i++) {
            rbitem[i]=new JRadioButtonMenuItem(subcomms[i]);
            rbitem[i].addActionListener(alist);
            rbitem[i].setActionCommand(subcomms[i]);
        }
        // The group sizes 5, 6 and 2 must match the layout of subcomms.
        for(i=0;i<rbutt.length;i++) { rbutt[i]=new ButtonGroup(); }
        k=0;
        for(i=0;i<5;i++) { rbutt[0].add(rbitem[k]); k++; }
        for(i=0;i<6;i++) { rbutt[1].add(rbitem[k]); k++; }
        for(i=0;i<2;i++) { rbutt[2].add(rbitem[k]); k++; }
        // The first eleven commands (NEW to QUIT) go into the first menu, with separators after
        // SAVEGAME (4) and MIX (9).
        for(i=0;i<11;i++) {
            menu[0].add(mitem[i]);
            if(i==4 || i==9) { menu[0].addSeparator(); }
        }
        // LEVEL heads the options menu and SAVEOPT ends it; HELP and ABOUT fill the info menu.
        menu[1].add(mitem[11]);
        menu[1].addSeparator();
        for(i=0;i<cbitem.length;i++) { menu[1].add(cbitem[i]); }
        menu[1].addSeparator();
        for(i=0;i<rbitem.length;i++) {
            menu[1].add(rbitem[i]);
            // Separators follow index 4, the last tile set, and index 10, the last background.
            if(i==4 || i==10) { menu[1].addSeparator(); }
        }
        menu[1].addSeparator();
        menu[1].add(mitem[12]);
        for(i=13;i<mitem.length;i++) { menu[2].add(mitem[i]); }
    }
    
    static void play(int nr) {
        if(mit_sound) { my_sound.play_sound(nr); }
    }
    
    static void set_lang(int nr) {
        langid=nr;
        // Each resource line has the form key=value; split keeps only the text up to a second '=',
        // so for "A=b=c" the stored value is "b".
        String[] rec=fh.get_ressourcelines("/texte/lang"+nr+".def");
        String[] temp;
        int i;
        for(i=0;i<rec.length;i++) {
            temp=rec[i].split("=");
            langdef.put(temp[0], temp[1]);
        }
        for(i=0;i<commtitel.length;i++) { menu[i].setText(langdef.get(commtitel[i])); }
        for(i=0;i<commands.length;i++) { mitem[i].setText(langdef.get(commands[i])); }
        for(i=0;i<subcomms.length;i++) { rbitem[i].setText(langdef.get(subcomms[i])); }
        for(i=0;i<cbcomms.length;i++) { cbitem[i].setText(langdef.get(cbcomms[i])); }
    }
        
    static void set_select() {
        // The groups are cleared first, then one item per group is selected by offset: tileid 0-4
        // maps to 0-4, bgid to 5-10 and langid to 11-12; for example bgid 2 selects rbitem[7],
        // SAND.
        for(int i=0;i<rbutt.length;i++) { rbutt[i].clearSelection(); }
        rbitem[tileid].setSelected(true);
        rbitem[bgid+5].setSelected(true);
        rbitem[langid+11].setSelected(true);
        cbitem[0].setSelected(mit_sound);
        cbitem[1].setSelected(showfree);
    }
    
    public static void buttonklick(ActionEvent e) {
    // Turns the action command into one number: commands give 0-14, subcomms 15-27 and cbcomms
    // 28-29. For example "DROT" is subcomms[6], so it becomes 21 and runs set_background(1); an
    // unknown string stays -1 and matches no case.
    int i,kommando=-1;
        for(i=0;i<commands.length;i++) {
            if(commands[i].equals(e.getActionCommand())) { kommando=i; }
        }
        if(kommando<0) {
            for(i=0;i<subcomms.length;i++) {
                if(subcomms[i].equals(e.getActionCommand())) {
                    kommando=i+commands.length;
                }
            }
        }
        if(kommando<0) {
            for(i=0;i<cbcomms.length;i++) {
                if(cbcomms[i].equals(e.getActionCommand())) {
                    kommando=i+commands.length+subcomms.length;
                }
            }
        }
        // Any menu action leaves the REST screen, so screen 1 stays up only until the next action
        // or click.
        my_panel.set_screen(0);
        switch(kommando) {
            case 0: neu(); break;
            case 1: loesbar(); break;
            case 2: reset(); break;
            case 3: loadgame(); break;
            case 4: savegame(); break;
            case 5: undo(); break;
            case 6: turn(); break;
            case 7: showmoves(); break;
            case 8: rest(); break;
            case 9: zeige_lsg(); break;
            case 10: System.exit(0); break;
            case 11: set_patt(); break;
            case 12: save_opt(); break;
            case 13:
                htmpopup(fh.get_ressource(langdef.get("HELPFILE")));
                break;
            case 14: popup(langdef.get("ABOUTINF")); break;
            // Subtracting the group's base gives a tile-set number of 0-4, and in the next case a
            // background number of 0-5.
            case 15: case 16: case 17: case 18: case 19: set_tileset(kommando-15); break;
            case 20: case 21: case 22: case 23: case 24: case 25: set_background(kommando-20); break;
            case 26:set_lang(0); break;
            case 27:set_lang(1); break;
            case 28:toggle_sound(); break;
            case 29:toggle_showfree(); break;
        }
    }
    
    static void neu() {
        // A new game leaves solvable mode, puts the MIX label back and blanks the undo label.
        loesbar=false;
        set_undobutt(false);
        mitem[9].setText(langdef.get("MIX"));
        my_game.neu();
    }
    
    static void reset() {
        set_undobutt(false);
        my_game.restart();
    }
    
    static void loadgame() {
        // An empty stored text means there is no saved game.
        if(fh.get_file("gamestor").isEmpty()) {
            popup(langdef.get("NOGAMESAVED"));
        } else {
            my_game.restore_status(fh.get_lines("gamestor"));
            // The undo label is shown only while sliste still holds entries.
            set_undobutt(my_game.sliste.get_size()>0);
        }
    }
    
    static void savegame() {
        fh.set_file("gamestor",my_game.backup_status());
        // Refreshes the load item's label, then reads the file back to report whether anything was
        // stored.
        set_loadbutt();
        if(fh.get_file("gamestor").isEmpty()) {
            popup(langdef.get("NOSAVE"));
        } else {
            popup(langdef.get("GAMESAVED"));
        }
    }
    
    static void turn() {
        my_game.drehen();
    }
    
    static void showmoves() {
        my_game.mach_zugliste();
    }

    static void set_tileset(int nr) {
        tileid=nr;
        my_panel.set_tileset(tileid);
    }
    
    static void set_background(int nr) {
        bgid=nr;
        my_panel.set_bg(bgid);
    }
    
    static void toggle_sound() {
        mit_sound=!mit_sound;
        cbitem[0].setSelected(mit_sound);
    }
    
    static void toggle_showfree() {
        showfree=!showfree;
        cbitem[1].setSelected(showfree);
    }
    
    static void loesbar() {
        loesbar=true;
        // In solvable mode the MIX item is relabelled, and zeige_lsg then shows the solution
        // instead of mixing.
        mitem[9].setText(langdef.get("SOLUTION"));
        my_game.mach_loesbar();
    }
    
    static void zeige_lsg() {
        if(loesbar) {
            my_game.zeige_lsg();
        } else {
            my_game.mischen();
        }
    }
    
    static void undo() {
        my_game.undo();
        // Once sliste is empty the undo label is blanked.
        set_undobutt(my_game.sliste.get_size()>0);
    }

    static void rest() {
        my_panel.set_screen(1);
    }

    static void set_undobutt(boolean flag) {
        // An empty text hides the label only; the item stays enabled and still sends UNDO when
        // chosen.
        if(flag) { mitem[5].setText(langdef.get("UNDO")); } else { mitem[5].setText(""); }
    }

    static void set_loadbutt() {
        if(fh.get_file("gamestor").isEmpty()) {
            mitem[3].setText("");
        } else {
            mitem[3].setText(langdef.get("LOADGAME"));
        }
    }

    static void set_patt() {
    String filnam;
        ff=new ffilter("pat","MahJongg Patterns");
        fq.set_params("Load Pattern",false);
        fq.set_selector("pat","MahJongg-Patterns");
        filnam=fq.openreq();
        // An empty name means the file dialog was cancelled.
        if(filnam.equals("")) {
            popup(langdef.get("STOPPED"));
        } else {
            // The chosen path is kept so that save_opt stores it and the next startup reloads the
            // pattern.
            patternid=filnam;
            my_game.prepare_level(fh.get_lines(filnam));
            neu();
        } 
    }
    
    static void load_opt() {
    String[] rec;
    String[] temp;
        rec=fh.get_lines("options.ini");
        // A file of two lines or fewer counts as missing. Other lines are matched by key, unknown
        // keys are skipped, and "sound=1" or "hover=1" set the flags, any other number clearing
        // them.
        if(rec.length>2) {
            for(int i=0;i<rec.length;i++) {
                temp=rec[i].split("=");
                if(temp[0].equals("lang")) { langid=Integer.parseInt(temp[1]); }
                else {
                    if(temp[0].equals("pattern")) { patternid=temp[1]; }
                    else {
                        if(temp[0].equals("background")) { bgid=Integer.parseInt(temp[1]); }
                        else {
                            if(temp[0].equals("tileset")) { tileid=Integer.parseInt(temp[1]); }
                            else {
                                if(temp[0].equals("sound")) { mit_sound=1==Integer.parseInt(temp[1]); }
                                else {
                                    if(temp[0].equals("hover")) { showfree=1==Integer.parseInt(temp[1]); }
                                    else {
                                        if(temp[0].equals("sx")) { sx=Integer.parseInt(temp[1]); }
                                        else {
                                            if(temp[0].equals("sy")) { sy=Integer.parseInt(temp[1]); }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            popup("options.ini is missing!"+lbr+"Starting with standard values...");
        }
        // Applied whether or not the file was read, so the defaults take effect when it is
        // missing.
        set_lang(langid);
        set_background(bgid);
        set_tileset(tileid);
        if(!patternid.equals("")) { my_game.prepare_level(fh.get_lines(patternid)); }
        set_select();
        // Needs langdef, so it runs after set_lang.
        cleanup_tset();
    }
    
    static void save_opt() {
    String t="lang="+langid+lbr;
    int k;
        t=t+"pattern="+patternid+lbr;
        t=t+"background="+bgid+lbr;
        t=t+"tileset="+tileid+lbr;
        k=mit_sound?1:0;
        t=t+"sound="+k+lbr;
        k=showfree?1:0;
        t=t+"hover="+k+lbr;
        // The current window size is stored, so the next start uses it as the preferred size.
        t=t+"sx="+my_frame.getWidth()+lbr;
        t=t+"sy="+my_frame.getHeight()+lbr;
        fh.set_file("options.ini",t);
        popup(langdef.get("OPTGESAVED"));
    }
    
    /**
     * Removes from the options menu each tile-set item (the first five subcomms) whose language
     * text is "-".
     */
    static void cleanup_tset() {
        for(int i=0;i<5;i++) {
            if(langdef.get(subcomms[i]).equals("-")) { menu[1].remove(rbitem[i]); }
        }
    }
}
