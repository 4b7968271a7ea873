/*
 * Runs end-to-end checks on the live Swing program: one instance starts for the whole class, and
 * before each test the shared game g is reset to a fresh hexagon board. Menu commands and clicks
 * are queued on the event thread. The helpers then drain the queue, and read, close and return any
 * dialog that opened. Tests read and set static fields of Main and g directly, for example keeping
 * only chosen stones active, to build positions.
 */
package quanero;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioSystem;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the program as it joins itself: Main.main in a working directory with copies of the
 * shipped options.ini and patterns, the menu through Main.buttonklick, the mouse through
 * Main.mausklick.
 */
public class MainTest {

    /**
     * Taken once from Main.my_game; every test works on this one object, which neues_spiel resets.
     */
    static game g;
    /**
     * Stone positions just after start, as "ix,iy,iz" strings; start compares them with the lines
     * of hexagon.pat.
     */
    static HashSet<String> startlage;

    @BeforeClass
    public static void starten() throws Exception {
        String basis = System.getProperty("basedir", "../..");
        // The copies go into the working directory and overwrite earlier ones; basedir defaults to
        // two levels up.
        Files.createDirectories(Paths.get("patterns"));
        for (String f : new String[]{"options.ini", "patterns/hexagon.pat", "patterns/wall.pat"}) {
            Files.copy(Paths.get(basis, f), Paths.get(f), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.deleteIfExists(Paths.get("gamestor"));
        start_main();
        g = Main.my_game;
        startlage = lagen();
    }

    static void start_main() throws Exception {
        // Then polls every 50 ms until my_panel and thread2 exist; the empty invokeAndWait returns
        // only after every event queued before it has run.
        Main.main(new String[0]);
        while (Main.my_panel == null || Main.my_game.thread2 == null) Thread.sleep(50);
        SwingUtilities.invokeAndWait(() -> {});
    }

    /** runs in a second JVM for the quit test: starts the program, then quits it as asked */
    public static void main(String[] a) throws Exception {
        start_main();
        SwingUtilities.invokeLater(() -> {
            // QUIT goes through the menu handler, anything else through a window-closing event;
            // beenden expects both to end this JVM with code 0.
            if (a[0].equals("QUIT")) Main.buttonklick(new ActionEvent(Main.my_frame, 0, "QUIT"));
            else Main.my_frame.dispatchEvent(new WindowEvent(Main.my_frame, WindowEvent.WINDOW_CLOSING));
        });
    }

    @Before
    public void neues_spiel() throws Exception {
        // Reloading hexagon.pat before NEW undoes boards left by other tests, such as wall.pat or
        // a turned board.
        g.prepare_level(Main.fh.get_lines("patterns/hexagon.pat"));
        befehl("NEW");
    }

    static HashSet<String> lagen() {
        HashSet<String> s = new HashSet<String>();
        for (sprite st : g.stein) s.add(st.ix+","+st.iy+","+st.iz);
        return s;
    }

    /** a menu command as the menu gives it; returns the text of a popup it opened, or null */
    static String befehl(String kommando) throws Exception {
        // invokeLater, not invokeAndWait: a command that opens a modal dialog stays inside
        // buttonklick until the dialog closes, so waiting would hang; popup closes it instead.
        SwingUtilities.invokeLater(() -> Main.buttonklick(new ActionEvent(Main.my_frame, 0, kommando)));
        return popup();
    }

    /** LEVEL from the menu; returns the file chooser it opened */
    static JFileChooser waehler() throws Exception {
        SwingUtilities.invokeLater(() -> Main.buttonklick(new ActionEvent(Main.my_frame, 0, "LEVEL")));
        SwingUtilities.invokeAndWait(() -> {});
        return finde(dialog(), JFileChooser.class);
    }

    /** the highest point in the middle of a stone's face where the mouse finds that stone */
    static int[] punkt(int nr) {
        sprite s = g.stein[nr];
        // Starts 2*dx right of s.x+rand and two pixels below s.y+rand. It then steps down while
        // calc_maus names another stone, and stops at s.y+rand+2*dy whether or not the stone was
        // found.
        int px = s.x+svgpanel.rand+2*s.dx, py = s.y+svgpanel.rand+2;
        while (Main.my_panel.calc_maus(px, py) != nr && py < s.y+svgpanel.rand+2*s.dy) py++;
        return new int[]{px, py};
    }

    static String klick(int nr) throws Exception {
        int[] p = punkt(nr);
        SwingUtilities.invokeLater(() -> Main.mausklick(p[0], p[1]));
        return popup();
    }

    static JDialog dialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
        }
        return null;
    }

    static String popup() throws Exception {
        SwingUtilities.invokeAndWait(() -> {});
        JDialog d = dialog();
        if (d == null) return null;
        Object m = finde(d, JOptionPane.class).getMessage();
        // A message that is not a String is not read; the text then comes from the first
        // JEditorPane in the dialog.
        String text = m instanceof String ? (String) m : finde(d, JEditorPane.class).getText();
        // Disposing the modal dialog lets the blocked handler go on; the next empty task waits
        // until it is done.
        SwingUtilities.invokeAndWait(d::dispose);
        SwingUtilities.invokeAndWait(() -> {});
        return text;
    }

    static <T> T finde(Container c, Class<T> k) {
        for (Component t : c.getComponents()) {
            if (k.isInstance(t)) return k.cast(t);
            if (t instanceof Container) {
                T r = finde((Container) t, k);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** a free pair on the board, {-1,-1} where there is none */
    static int[] freies_paar() {
        for (int i = 0; i < game.cmax; i++) {
            for (int j = i+1; j < game.cmax; j++) {
                if (g.stein[i].is_aktiv() && g.stein[j].is_aktiv() && g.stein[i].typ == g.stein[j].typ
                        && g.ist_frei(i) && g.ist_frei(j)) return new int[]{i, j};
            }
        }
        return new int[]{-1, -1};
    }

    static int nr_bei(int x, int y, int z) {
        for (int i = 0; i < game.cmax; i++) {
            if (g.stein[i].ix == x && g.stein[i].iy == y && g.stein[i].iz == z) return i;
        }
        return -1;
    }

    static void nur(int... an) {
        // Only active flags change and rest stays as it was, so tests that shrink the board set
        // g.rest themselves.
        for (sprite s : g.stein) s.off();
        for (int i : an) g.stein[i].on();
    }

    @Test
    public void start() throws Exception {
        assertEquals("SVG-HexaJongg", Main.my_frame.getTitle());
        assertEquals("Game", Main.menu[0].getText());
        assertEquals("patterns/hexagon.pat", Main.patternid);
        assertEquals(new HashSet<String>(Arrays.asList(Main.fh.get_lines("patterns/hexagon.pat"))), startlage);
        assertEquals(144, g.rest);
        int t = g.zeit;
        Thread.sleep(2100);
        assertTrue(g.zeit > t);
    }

    @Test
    public void maus_spielen() throws Exception {
        int[] p = freies_paar();
        // The stone at 18,6,0 must be blocked, and clicking it must leave gewaehlt at -1.
        int zu = nr_bei(18, 6, 0);
        assertFalse(g.ist_frei(zu));
        klick(zu);
        assertEquals(-1, g.gewaehlt);
        klick(p[0]);
        assertTrue(g.zliste.in_liste(p[0]) >= 0);
        // The matching second click must remove both stones without a dialog, taking rest from 144
        // to 142.
        assertNull(klick(p[1]));
        assertFalse(g.stein[p[0]].is_aktiv() || g.stein[p[1]].is_aktiv());
        assertEquals(142, g.rest);
        // two stones of other types stay after the last free pair: no move left
        int a = -1, b = -1;
        // a gets a typ other than the pair's and b a third typ, so among the four stones only the
        // pair matches.
        for (int i = 0; i < game.cmax && b < 0; i++) {
            if (g.stein[i].typ != g.stein[p[0]].typ) {
                if (a < 0) a = i; else if (g.stein[i].typ != g.stein[a].typ) b = i;
            }
        }
        // Four stones stay active and rest is set to match; removing the pair must then bring
        // OUTAMOVES, with each <br> replaced by lbr.
        nur(p[0], p[1], a, b);
        g.rest = 4;
        klick(p[0]);
        assertEquals(Main.langdef.get("OUTAMOVES").replace("<br>", Main.lbr), klick(p[1]));
        // the last pair: the game is won and the timer stops
        nur(p[0], p[1]);
        g.rest = 2;
        klick(p[0]);
        klick(p[1]);
        assertEquals(0, g.rest);
        assertTrue(g.gestoppt);
        int t = g.zeit;
        Thread.sleep(1100);
        assertEquals(t, g.zeit);
    }

    @Test
    public void paare_vergleichen() throws Exception {
        int[] p = freies_paar();
        int anders = -1;
        for (int i = 0; i < game.cmax; i++) {
            if (g.ist_frei(i) && g.stein[i].typ != g.stein[p[0]].typ) anders = i;
        }
        // Clicking p[0] twice and then another free typ must remove nothing and leave that stone
        // as gewaehlt; p[0] and p[1] must still pair up afterwards.
        klick(p[0]);
        klick(p[0]);
        klick(anders);
        assertEquals(144, g.rest);
        assertEquals(anders, g.gewaehlt);
        klick(p[0]);
        klick(p[1]);
        assertEquals(142, g.rest);
    }

    @Test
    public void neues_spiel_mischt() throws Exception {
        int[] typen = new int[game.cmax];
        int[] p = freies_paar();
        klick(p[0]);
        klick(p[1]);
        for (int i = 0; i < game.cmax; i++) typen[i] = g.stein[i].typ;
        befehl("NEW");
        assertEquals(144, g.rest);
        for (sprite s : g.stein) assertTrue(s.is_aktiv());
        assertEquals("", Main.mitem[5].getText());
        int gleich = 0;
        for (int i = 0; i < game.cmax; i++) if (typen[i] == g.stein[i].typ) gleich++;
        // At least 45 of 144 stones must get a new typ, since a shuffle may repeat some by chance.
        assertTrue(gleich < 100);
    }

    @Test
    public void loesbar_und_loesung() throws Exception {
        befehl("SOLVABLE");
        // Waits up to a minute for the search on thread1; then mitem[9] must read SOLUTION and
        // lliste must hold 144 entries, with the board untouched.
        g.thread1.join(60000);
        assertFalse(g.thread1.isAlive());
        assertEquals(Main.langdef.get("SOLUTION"), Main.mitem[9].getText());
        assertEquals(144, g.lliste.get_size());
        assertEquals(144, g.rest);
        // the recorded order removes free pairs of one type each, down to an empty board
        for (int k = 0; k < game.cmax; k += 2) {
            int n1 = g.lliste.get_element(k), n2 = g.lliste.get_element(k+1);
            assertTrue(g.stein[n1].is_aktiv() && g.stein[n2].is_aktiv());
            assertTrue(g.ist_frei(n1) && g.ist_frei(n2));
            assertEquals(g.stein[n1].typ, g.stein[n2].typ);
            g.stein[n1].off();
            g.stein[n2].off();
        }
        befehl("RESTART");
        // After RESTART, MIX must replay the found solution on thread0, so the first recorded pair
        // is gone 1.9 s later.
        befehl("MIX");
        Thread zeige = g.thread0;
        Thread.sleep(1900);
        assertFalse(g.stein[g.lliste.get_element(0)].is_aktiv());
        assertFalse(g.stein[g.lliste.get_element(1)].is_aktiv());
        // asking for the replay again ends the running one, and the new one goes on
        befehl("MIX");
        // The old replay must end within 0.6 s of the second MIX while the new thread0 runs.
        zeige.join(600);
        assertFalse(zeige.isAlive());
        assertTrue(g.thread0.isAlive());
        zeige = g.thread0;
        befehl("NEW");
        zeige.join(2000);
        // a click while the search runs ends the search
        Thread[] suche = new Thread[1];
        // Starting the search and clicking in one event-thread task makes the click land while
        // thread1 runs; suche keeps that exact thread for the join.
        SwingUtilities.invokeAndWait(() -> {
            Main.buttonklick(new ActionEvent(Main.my_frame, 0, "SOLVABLE"));
            suche[0] = g.thread1;
            Main.mausklick(1, 1);
        });
        suche[0].join(60000);
        assertTrue(g.lliste.get_size() < 144);
        assertEquals(144, g.rest);
    }

    @Test
    public void mischen() throws Exception {
        int[] p = freies_paar();
        klick(p[0]);
        klick(p[1]);
        int[] typen = new int[game.cmax];
        for (int i = 0; i < game.cmax; i++) typen[i] = g.stein[i].typ;
        befehl("MIX");
        // MIX must keep removed stones removed with their typ and change enough others: fewer than
        // 100 of 144 stay equal, the two removed included. It must also leave a free pair.
        assertEquals(typen[p[0]], g.stein[p[0]].typ);
        assertFalse(g.stein[p[0]].is_aktiv());
        int gleich = 0;
        for (int i = 0; i < game.cmax; i++) if (typen[i] == g.stein[i].typ) gleich++;
        assertTrue(gleich < 100);
        assertTrue(freies_paar()[0] >= 0);
    }

    @Test
    public void neu_starten() throws Exception {
        int[] typen = new int[game.cmax];
        for (int i = 0; i < game.cmax; i++) typen[i] = g.stein[i].typ;
        int[] p = freies_paar();
        klick(p[0]);
        klick(p[1]);
        // RESTART must bring back all 144 stones, each with its typ from before the move.
        befehl("RESTART");
        assertEquals(144, g.rest);
        for (int i = 0; i < game.cmax; i++) {
            assertTrue(g.stein[i].is_aktiv());
            assertEquals(typen[i], g.stein[i].typ);
        }
    }

    @Test
    public void zurueck() throws Exception {
        befehl("UNDO");
        assertEquals(144, g.rest);
        int[] p = freies_paar();
        klick(p[0]);
        klick(p[1]);
        assertEquals(Main.langdef.get("UNDO"), Main.mitem[5].getText());
        int[] q = freies_paar();
        klick(q[0]);
        klick(q[1]);
        // One UNDO must take back only the last pair q, leaving p removed and rest at 142; the
        // second UNDO restores p and empties the undo entry.
        befehl("UNDO");
        assertTrue(g.stein[q[0]].is_aktiv() && g.stein[q[1]].is_aktiv());
        assertFalse(g.stein[p[0]].is_aktiv());
        assertEquals(142, g.rest);
        befehl("UNDO");
        assertEquals(144, g.rest);
        assertEquals("", Main.mitem[5].getText());
    }

    @Test
    public void drehen() throws Exception {
        int x = g.stein[0].ix, y = g.stein[0].iy;
        befehl("TURN");
        // TURN maps ix to xmax-ix-4 and iy to ymax-iy-3, so ix 0 goes to xmax-4 and back again;
        // the range 0 to xmax-4 maps onto itself.
        assertEquals(game.xmax-x-4, g.stein[0].ix);
        assertEquals(game.ymax-y-3, g.stein[0].iy);
        // xmax-22, ymax-17 is where 18,14,0 lands (18+4, 14+3): the middle stone of
        // ist_frei_seiten_und_oben, which must stay blocked.
        assertFalse(g.ist_frei(nr_bei(game.xmax-22, game.ymax-17, 0)));
        int[] p = freies_paar();
        klick(p[0]);
        klick(p[1]);
        assertEquals(142, g.rest);
        // a board from the left edge stays within its width and height
        g.prepare_level(Main.fh.get_lines("patterns/wall.pat"));
        befehl("TURN");
        for (sprite s : g.stein) assertTrue(s.ix+4 <= game.xmax && s.iy+3 <= game.ymax);
    }

    @Test
    public void zuege_zeigen() throws Exception {
        // SHOWMOVE must put each free pair of equal typ into zliste, two entries per pair; the
        // count here skips is_aktiv, which is fine because the board is full.
        befehl("SHOWMOVE");
        int paare = 0;
        for (int i = 0; i < game.cmax; i++) {
            for (int j = i+1; j < game.cmax; j++) {
                if (g.stein[i].typ == g.stein[j].typ && g.ist_frei(i) && g.ist_frei(j)) paare++;
            }
        }
        assertEquals(2*paare, g.zliste.get_size());
        for (int k = 0; k < g.zliste.get_size(); k += 2) {
            assertEquals(g.stein[g.zliste.get_element(k)].typ, g.stein[g.zliste.get_element(k+1)].typ);
        }
    }

    @Test
    public void reststeine() throws Exception {
        // REST must switch to screen 1, with tliste ordering stones by ascending typ; a click at
        // 1,1 returns to screen 0.
        befehl("REST");
        assertEquals(1, Main.my_panel.get_screen());
        for (int i = 1; i < game.cmax; i++) {
            assertTrue(g.stein[g.tliste[i-1]].typ <= g.stein[g.tliste[i]].typ);
        }
        SwingUtilities.invokeAndWait(() -> Main.mausklick(1, 1));
        assertEquals(0, Main.my_panel.get_screen());
    }

    @Test
    public void spiel_speichern_laden() throws Exception {
        Files.deleteIfExists(Paths.get("gamestor"));
        // Without gamestor, LOADGAME must answer NOGAMESAVED.
        assertEquals(Main.langdef.get("NOGAMESAVED"), befehl("LOADGAME"));
        int[] p = freies_paar();
        klick(p[0]);
        klick(p[1]);
        // The first entry of backup_status starts with the clock before a comma; entries 1 to 144
        // must come back exactly.
        String[] vorher = g.backup_status();
        assertEquals(Main.langdef.get("GAMESAVED"), befehl("SAVEGAME"));
        assertTrue(new File("gamestor").exists());
        assertEquals(Main.langdef.get("LOADGAME"), Main.mitem[3].getText());
        befehl("NEW");
        befehl("LOADGAME");
        String[] nachher = g.backup_status();
        // the timer may have ticked since loading
        assertEquals(vorher[0].replaceFirst("\\d+", ""), nachher[0].replaceFirst("\\d+", ""));
        assertTrue(Math.abs(Integer.parseInt(vorher[0].split(",")[0]) - g.zeit) <= 1);
        assertArrayEquals(Arrays.copyOfRange(vorher, 1, 145), Arrays.copyOfRange(nachher, 1, 145));
        assertEquals(142, g.rest);
    }

    @Test
    public void laden_nach_drehen() throws Exception {
        befehl("TURN");
        boolean[] frei = new boolean[game.cmax];
        for (int i = 0; i < game.cmax; i++) frei[i] = g.ist_frei(i);
        // Freedom and pliste are kept from the turned board. After saving, loading a fresh hexagon
        // board and then the save, g.f at each stone's ix, iy, iz must give that stone's index,
        // with freedom and pliste unchanged.
        int[] prio = g.pliste.clone();
        befehl("SAVEGAME");
        g.prepare_level(Main.fh.get_lines("patterns/hexagon.pat"));
        befehl("NEW");
        befehl("LOADGAME");
        for (int i = 0; i < game.cmax; i++) {
            sprite s = g.stein[i];
            assertEquals(i, g.f[s.ix][s.iy][s.iz]);
            assertEquals(frei[i], g.ist_frei(i));
        }
        assertArrayEquals(prio, g.pliste);
    }

    @Test
    public void muster_laden() throws Exception {
        // A found solution and a move set mitem[9] and the undo entry, so the checks after loading
        // can see both reset.
        befehl("SOLVABLE");
        g.thread1.join(60000);
        int[] p = freies_paar();
        klick(p[0]);
        klick(p[1]);
        JFileChooser fc = waehler();
        assertTrue(fc.getFileFilter().accept(new File("patterns/wall.pat")));
        assertFalse(fc.getFileFilter().accept(new File("options.ini")));
        // Selecting and approving on the event thread ends the chooser as a user's pick would; the
        // next empty task lets the load finish.
        SwingUtilities.invokeAndWait(() -> {
            fc.setSelectedFile(new File("patterns/wall.pat"));
            fc.approveSelection();
        });
        SwingUtilities.invokeAndWait(() -> {});
        assertEquals(new HashSet<String>(Arrays.asList(Main.fh.get_lines("patterns/wall.pat"))), lagen());
        assertEquals(144, g.rest);
        assertEquals(Main.langdef.get("MIX"), Main.mitem[9].getText());
        assertEquals("", Main.mitem[5].getText());
        JFileChooser fc2 = waehler();
        // Cancelling the second chooser must bring a STOPPED dialog, which popup reads and closes.
        SwingUtilities.invokeLater(fc2::cancelSelection);
        assertEquals(Main.langdef.get("STOPPED"), popup());
        Main.patternid = "patterns/hexagon.pat";
    }

    @Test
    public void optionen_speichern() throws Exception {
        // Sets German, MOOS, tile set 1 and show-free, saves, changes each setting and reloads;
        // load_opt must restore langid 0, bgid 3, tileid 1 and showfree on, with sx equal to the
        // frame width.
        befehl("LANG0");
        befehl("MOOS");
        befehl("TSET1");
        befehl("SHOWFREE");
        assertEquals("Optionen gespeichert.", befehl("SAVEOPT"));
        befehl("LANG1");
        befehl("DBLAU");
        befehl("TSET0");
        befehl("SHOWFREE");
        SwingUtilities.invokeAndWait(Main::load_opt);
        assertEquals(0, Main.langid);
        assertEquals(3, Main.bgid);
        assertEquals(1, Main.tileid);
        assertTrue(Main.showfree);
        assertEquals(Main.my_frame.getWidth(), Main.sx);
        // Loading the shipped options.ini again brings English back for later tests.
        Files.copy(Paths.get(System.getProperty("basedir", "../.."), "options.ini"), Paths.get("options.ini"),
                StandardCopyOption.REPLACE_EXISTING);
        SwingUtilities.invokeAndWait(Main::load_opt);
        assertEquals("Game", Main.menu[0].getText());
    }

    @Test
    public void steine_wechseln() throws Exception {
        BufferedImage b = Main.my_panel.bild[0];
        // One pixel of the first tile image, at a quarter of its width and a third of its height,
        // must change with TSET1.
        int vorher = b.getRGB(b.getWidth()/4, b.getHeight()/3);
        befehl("TSET1");
        b = Main.my_panel.bild[0];
        assertNotEquals(vorher, b.getRGB(b.getWidth()/4, b.getHeight()/3));
        befehl("TSET0");
        for (int i = 2; i < 5; i++) {
            assertFalse(Arrays.asList(Main.menu[1].getMenuComponents()).contains(Main.rbitem[i]));
        }
    }

    @Test
    public void hintergrund() throws Exception {
        befehl("DROT");
        // DROT and DBLAU give dark red and dark blue, 64 in one channel.
        assertEquals(new Color(64, 0, 0), svgpanel.bgcolor);
        befehl("DBLAU");
        assertEquals(new Color(0, 0, 64), svgpanel.bgcolor);
    }

    @Test
    public void sprache() throws Exception {
        befehl("LANG0");
        assertEquals("Spiel", Main.menu[0].getText());
        assertEquals("Neues Spiel", Main.mitem[0].getText());
        assertTrue(befehl("ABOUT").contains("Solitär"));
        befehl("LANG1");
        assertEquals("Game", Main.menu[0].getText());
    }

    @Test
    public void sprachdateien() {
        String[] schluessel = {"HELPFILE", "ABOUTINF", "NOGAMESAVED", "NOSAVE", "GAMESAVED", "SOLUTION",
            "OUTAMOVES", "STOPPED", "OPTGESAVED", "RESTSTEINE", "ZEIT"};
        for (int n = 0; n < 2; n++) {
            HashSet<String> keys = new HashSet<String>();
            for (String z : Main.fh.get_ressourcelines("/texte/lang"+n+".def")) {
                // Each line needs exactly one '='; limit -1 keeps empty parts, so "KEY=" counts 2
                // and "A=B=C" counts 3.
                assertEquals(z, 2, z.split("=", -1).length);
                keys.add(z.split("=")[0]);
            }
            // Both files must define every key in Main.commtitel, commands, subcomms and cbcomms,
            // and in schluessel.
            for (String[] liste : new String[][]{Main.commtitel, Main.commands, Main.subcomms, Main.cbcomms, schluessel}) {
                assertTrue(keys.containsAll(Arrays.asList(liste)));
            }
        }
    }

    @Test
    public void klang() throws Exception {
        for (String w : Main.wavliste) {
            assertNotNull(AudioSystem.getAudioInputStream(Main.class.getResource("/sounds/"+w)));
        }
        // SOUND must switch mit_sound and cbitem[0] on; a move and an UNDO must still work with
        // sound on, and a second SOUND switches it off.
        befehl("SOUND");
        assertTrue(Main.mit_sound && Main.cbitem[0].isSelected());
        int[] p = freies_paar();
        klick(p[0]);
        klick(p[1]);
        befehl("UNDO");
        assertEquals(144, g.rest);
        befehl("SOUND");
        assertFalse(Main.mit_sound);
    }

    @Test
    public void freie_steine_zeigen() throws Exception {
        int nr = freies_paar()[0];
        int[] p = punkt(nr);
        int px = p[0], py = p[1];
        // The panel is painted into an image before and after hovering the free stone with
        // SHOWFREE on; & 0xff takes the blue channel, which must rise at that point.
        BufferedImage b = new BufferedImage(Main.my_panel.getWidth(), Main.my_panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> Main.my_panel.paint(b.getGraphics()));
        int ohne = b.getRGB(px, py) & 0xff;
        befehl("SHOWFREE");
        SwingUtilities.invokeAndWait(() -> {
            Main.mausmove(px, py);
            Main.my_panel.paint(b.getGraphics());
        });
        befehl("SHOWFREE");
        assertEquals(nr, Main.my_panel.aktstein);
        assertTrue((b.getRGB(px, py) & 0xff) > ohne);
    }

    @Test
    public void hilfe_und_info() throws Exception {
        assertTrue(befehl("HELP").contains("free"));
        // ABOUT must show ABOUTINF with each <br> replaced by lbr.
        assertEquals(Main.langdef.get("ABOUTINF").replace("<br>", Main.lbr), befehl("ABOUT"));
    }

    @Test
    public void beenden() throws Exception {
        for (String art : new String[]{"QUIT", "CLOSE"}) {
            // Runs this class's main in a fresh JVM with the same class path, once per mode; each
            // run must end within 60 s with code 0.
            Process p = new ProcessBuilder(System.getProperty("java.home")+"/bin/java", "-cp",
                    System.getProperty("java.class.path"), "quanero.MainTest", art).start();
            assertTrue(art, p.waitFor(60, TimeUnit.SECONDS));
            assertEquals(0, p.exitValue());
        }
    }

    @Test
    public void groesse_aendern() throws Exception {
        int breite = svgpanel.breite;
        // After 300 ms and a drained queue, growing the frame to 1100 by 800 must widen
        // svgpanel.breite and give stone 0 the panel's dx. The frame then returns to sx by sy.
        SwingUtilities.invokeAndWait(() -> Main.my_frame.setSize(1100, 800));
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> {});
        assertTrue(svgpanel.breite > breite);
        assertEquals(svgpanel.dx, g.stein[0].dx);
        SwingUtilities.invokeAndWait(() -> Main.my_frame.setSize(Main.sx, Main.sy));
    }

    @Test
    public void ist_frei_seiten_und_oben() {
        // Around s at 18,14,0: ro and ru sit at ix 21, iy 13 and 15; lo and lu at ix 15; o and u
        // at iy 12 and 16; drauf at iz 1.
        int s = nr_bei(18, 14, 0), ro = nr_bei(21, 13, 0), ru = nr_bei(21, 15, 0), lo = nr_bei(15, 13, 0),
            lu = nr_bei(15, 15, 0), o = nr_bei(18, 12, 0), u = nr_bei(18, 16, 0), drauf = nr_bei(18, 14, 1);
        nur(s);
        assertTrue(g.ist_frei(s));
        nur(s, drauf);
        assertFalse(g.ist_frei(s));
        // Going round s as o, ro, ru, u, lu, lo: each case expected free leaves two neighbouring
        // places empty, such as o and ro. Each case expected blocked leaves none, such as ro and u
        // in the last case.
        nur(s, lo, lu);
        assertTrue(g.ist_frei(s));
        nur(s, ro, ru);
        assertTrue(g.ist_frei(s));
        nur(s, ro, ru, lo, lu);
        assertFalse(g.ist_frei(s));
        nur(s, ru, lu, lo, u);
        assertTrue(g.ist_frei(s));
        nur(s, ro, ru, lu, u);
        assertTrue(g.ist_frei(s));
        nur(s, o, ro, lu, lo);
        assertTrue(g.ist_frei(s));
        nur(s, o, ro, ru, lo);
        assertTrue(g.ist_frei(s));
        nur(s, o, ru, lo, lu);
        assertFalse(g.ist_frei(s));
    }
}
