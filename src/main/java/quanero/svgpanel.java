/*
 * Draws a tile-stacking game inside a Swing panel, with tile images rasterized from SVG files. The
 * constructor loads tileset 0, sizes it to the default panel size and starts a thread that
 * repaints every 100 ms. Each paint reads Main.my_game and shows either the board or the list of
 * remaining tiles, depending on the static screenid. calc_size scales the static layout fields
 * (dx, dy, breite, hoehe and others), which all instances share. set_size then re-renders the tile
 * bitmaps and the hexagon outline, so images and mouse hits follow the current scale.
 */
package quanero;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGException;
import com.kitfox.svg.SVGUniverse;

import common.loadsave;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.net.URI;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public final class svgpanel extends JPanel
{
	static final int fxmax = 32;
    static final int fymax = 24;
    static final int fzmax = 8;

    static final int wxoff = 100;		// Breite der Frontseite + Platz
    static final int wyoff = 128;		// Hoehe ...
    /**
     * Base sizes at scale 1.0. calc_size multiplies wbreite, whoehe, wdx, wdy, wdzx, wdzy and
     * woverlap by the scale factor.
     */
    static final int wbreite = 100;		// Breite des Bildes ...
	static final int whoehe = 70;		// Hoehe ...
	static final int wdx = 25;			// versatz zum nächsten Stein X
	static final int wdy = 25;			// versatz zum nächsten Stein Y
	static final int wdzx = 0;			// versatz zum nächsten Stein X
	static final int wdzy = 20;			// versatz zum nächsten Stein Y
	static final int woverlap = 0;		// prozentuales Überlappen vorheriges Bild
	static final int rand = 16; 		// linker Rand (wegen Steinen)

	// der aktuellen Skalierung entsprechend
	static int breite, hoehe;			// Breite des Bildes ...
	/**
	 * These start at rand and calc_size adds the scaled stack offset.
	 */
	static int xoff = rand;						// Abstand zur nächsten Spalte X
	static int yoff = rand;						// Abstand zur nächsten Spalte Y

	static int dx;							// versatz zum nächsten Stein X
	static int dy;							// versatz zum nächsten Stein Y
	static int dzx = 0;							// versatz zum nächsten Stein X
	static int dzy = 20; 						// versatz zum nächsten Stein Y
	static int overlap;						// prozentuales Überlappen vorheriges Bild

	/**
	 * The constructor's first render uses these 800x600 defaults, until set_size is called with
	 * the real size.
	 */
	static int panelx = 800;        // Breite des Fensters
	static int panely = 600;
	static int screenid = 0;

	/**
	 * calc_size overwrites these with the board extent computed from the game's dimensions.
	 */
	static int sxmax = 1000;	// Breite des gesamtem Spielbereichs
    static int symax = 1016;

    public static final long serialVersionUID = 0;

    Thread refresh;
    int aktstein = -1;
    /**
     * There is one SVG diagram, bitmap, graphics context and URI per tile type, indexed by the
     * tile's get_typ().
     */
    int numpics = game.fmax;
    SVGUniverse svgu = new SVGUniverse();
    SVGDiagram[] dia = new SVGDiagram[numpics];
    BufferedImage[] bild = new BufferedImage[numpics];
    Graphics2D[] bg2 = new Graphics2D[numpics];
    URI[] uri = new URI[numpics];

    /**
     * Field initializers run before the constructor body. The mask keeps RGB and ANDs the alpha
     * byte, so a fully opaque pixel ends up with alpha 0xFF & 0x70 = 0x70.
     */
    Image alpha = my_trans(hole_ima("alpha.jpg"),0x70ffffff);
    Image drago = my_trans(hole_ima("drache0.jpg"),0x60ffffff);

    Color hili = new Color(255,255,255,64); 	// markiereSteine
    Color show = new Color(0,0,0,64);	// zeige
    Color schatten = new Color(0,0,0,96); // markiereSteine
    /**
     * set_size builds the outline at the origin. Painting moves it to each tile and back, because
     * all tiles share this one polygon.
     */
    Polygon sechseck = new Polygon();

    static Color bgcolor =new Color(0,0,64);
    Font font = new Font("arial", Font.BOLD, 14);

    game p_game;

    public svgpanel() {
	    setPreferredSize(new Dimension(1024,768));
	    // This needs Main.my_game to exist already, since set_size reaches calc_size, which reads
	    // the game's dimensions.
	    set_tileset(0);
	    screenid = 0;
	    refresh = new Thread() {
            @Override public void run() {
                // The loop runs until refresh becomes null or the thread is interrupted.
                while (refresh!=null) {
                    repaint();
                    try {
                        Thread.sleep(100L);
                    }
                    catch (InterruptedException e) {
                        break;
                    }
                }
            }
        };
        refresh.start();
   }

    @Override
    public void paintComponent(Graphics g) {
        g.setColor(bgcolor);
        g.fillRect(0,0,panelx,panely);
        // While tiles remain, the first backdrop fills the panel. Otherwise the second one starts
        // 28 pixels down, below the status line drawn at y=24.
        if(Main.my_game.rest>0) g.drawImage(alpha, 0, 0, panelx, panely, this);
        else g.drawImage(drago, 0, 28, panelx, panely-28, this);
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setFont(font);
        if(screenid == 0) zeige_brett(g2);
        else zeige_reststeine(g2);
    }

	void zeige_brett(Graphics2D g){
		int k;
		p_game = Main.my_game;
		g.setColor(Color.WHITE);
		g.drawString(Main.langdef.get("RESTSTEINE")+": "+p_game.rest
			+"         "+Main.langdef.get("ZEIT")+": "+p_game.zeit
			+"         "+p_game.messi,16,24);

        // The stroke width follows the scale: dx=25 gives 5 pixels.
        g.setStroke(new BasicStroke(dx/5));
		// Tiles are drawn in pliste order, so a later tile covers an earlier one where they
		// overlap.
		for(int i=0; i<game.cmax; i++)
		{
			k = p_game.pliste[i];
			if(p_game.stein[k].is_aktiv()) {
				// The rand offset is undone in calc_maus, so clicks line up with the drawn
				// positions.
				int sx = p_game.stein[k].get_x()+rand;
				int sy = p_game.stein[k].get_y()+rand;
				g.drawImage(bild[p_game.stein[k].get_typ()], sx, sy, this);
                // The move-list outline takes precedence, and the free-tile highlight shows only
                // for the hovered tile aktstein.
                if(p_game.show_zugliste && p_game.zliste.in_liste(k)>=0) {
                    g.setColor(Color.white);
 					sechseck.translate(sx,sy);
                    g.drawPolygon(sechseck);
                    g.setColor(hili);
                    g.fillPolygon(sechseck);
					sechseck.translate(-sx,-sy);
                }
                else if(Main.showfree && aktstein==k && p_game.ist_frei(k)) {
				    g.setColor(hili);
 					sechseck.translate(sx,sy);
				    g.fillPolygon(sechseck);
					sechseck.translate(-sx,-sy);
				}
			}
		}
	}

	void zeige_reststeine(Graphics2D g){
		int k;
		int ix, iy;
		g.setColor(Color.WHITE);
		g.drawString(Main.langdef.get("RESTSTEINE"),16,24);
		p_game = Main.my_game;

		// Grid cells are as wide (4*dx) and as tall (2*dy) as the hexagon outline.
		int deltax = 4*dx;
		int deltay = 2*dy;
		ix = rand;
		iy = 32;

		for(int i=0; i<game.cmax; i++)
		{
			k = p_game.tliste[i];
			if(p_game.stein[k].is_aktiv()) {
				g.drawImage(bild[p_game.stein[k].get_typ()], ix, iy, this);
				// The test runs after drawing. With panelx=800, rand=16 and deltax=100, x goes 16,
				// 116 … 616, then wraps, giving seven tiles per row.
				if(ix > panelx - rand - 2*deltax)
				{
					ix = rand;
					iy = iy + deltay;
				}
				else ix = ix + deltax;
			}
		}
	}

	// schalter=0: Spiel, schalter=1: Anzeigenseite
	public void set_screen(int nr){
		screenid = nr;
	}

	public int get_screen(){
		return screenid;
	}

	public void set_aktstein(int nr){
		aktstein = nr;
	}

	// gibt 'oberste' Steinnummer am ueber px,py zurueck
	public int calc_maus(int px, int py){
		// The result stays -1 when no active tile is under the point.
		int k = -1;
		p_game = Main.my_game;
		for(int i=0; i<game.cmax; i++){
			if(p_game.stein[i].is_aktiv()){
				if (p_game.stein[i].geklickt(px-rand,py-rand)){
					if(k<0){
						k = i;
					}else if(p_game.stein[i].get_iz()
							>p_game.stein[k].get_iz()){
						k = i;
					}
				}
			}
		}
		return k;
	}

    final Image hole_ima(String filnam){
        Image myima = null;
        // On any failure it prints a message and returns null.
        try {myima = ImageIO.read(getClass().getResource("/bilder/"+filnam));
        } catch (Exception e) { System.out.println(filnam+" not found or valid"); }
        return myima;
    }

    public void hole_bild(int id, String filnam){
    	loadsave fh = new loadsave();
    	StringReader reader = new StringReader(fh.get_ressource(filnam));
        // The SVG text comes from loadsave and is registered in the universe under the name
        // "tile"+id.
        dia[id] = svgu.getDiagram(svgu.loadSVG(reader,"tile"+id));
        reader.close();
    }

    // berechnet die Groessen neu und rendert alle Steinbilder
    public void set_size(int ix, int iy){
		int i;
		// calc_size must run first, because breite, hoehe, dx and dy size the bitmaps and the
		// hexagon.
		calc_size(ix,iy);

		for(i = 0; i < numpics; i++) {
		    try {
			    bild[i] = new BufferedImage(breite,hoehe, BufferedImage.TYPE_INT_ARGB_PRE);
    	        bg2[i] = (Graphics2D)bild[i].getGraphics();
        	    bg2[i].setRenderingHint(
	   	            RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
    		    dia[i].setIgnoringClipHeuristic(true);
		 	    // The viewport scales each diagram to fill a breite by hoehe bitmap.
		 	    dia[i].setDeviceViewport(new Rectangle(0, 0, breite, hoehe));
    	    	dia[i].render(bg2[i]);
	        } catch(SVGException e){ System.out.println("Fehler bei Bild "+i); }
	        // dispose sits outside the try, so the context is released even when rendering throws.
	        bg2[i].dispose();
    	}
		sechseck.reset();
		// With dx=dy=25 the points are (0,25), (25,0), (75,0), (100,25), (75,50), (25,50), closed
		// back at (0,25).
		sechseck.addPoint(0,dy);
		sechseck.addPoint(dx,0);
		sechseck.addPoint(3*dx,0);
		sechseck.addPoint(4*dx,dy);
		sechseck.addPoint(3*dx,2*dy);
		sechseck.addPoint(dx,2*dy);
		sechseck.addPoint(0,dy);
    }

    public void calc_size(int ixmax, int iymax){
		p_game = Main.my_game;
		// die folgenden Variablen sind erst jetzt vorhanden
        panelx = ixmax;
        panely = iymax;
        int cxmax = p_game.get_xmax();
        int cymax = p_game.get_ymax();
        int czmax = p_game.get_zmax();
		// Example: with cxmax=30, cymax=16, czmax=5 and rand=16, sxmax = 31*25 + 0 + 48 = 823 and
		// symax = 17*25 + 100 + 48 = 573.
		sxmax = (cxmax+1)*wdx + czmax*wdzx + 3*rand;
		symax = (cymax+1)*wdy + czmax*wdzy + 3*rand;
		
    	double fac  = (double)panelx/sxmax;
    	double facy = (double)panely/symax;
    	// Taking the smaller factor makes the board fit in both directions with its aspect kept.
    	// For 800x600 this is min(0.972, 1.047) = 0.972, which gives breite 97 and dx 24.
    	if(fac > facy) fac = facy;
    	
        breite = (int)(fac*wbreite);
        hoehe = (int)(fac*whoehe);
        dx = (int)(fac*wdx);
        dy = (int)(fac*wdy);

        dzx = (int)(fac*wdzx);
        dzy = (int)(fac*wdzy);
		overlap = (int)(fac*woverlap);
        xoff = rand+(int)(fac*czmax*wdzx);
        yoff = rand+(int)(fac*czmax*wdzy);

        // Each of the cmax tiles gets the newly scaled step sizes.
        for(int i=0; i<game.cmax; i++)
			p_game.stein[i].set_sizes(dx,dy,dzx,dzy);
    }
    
    public void set_bg(int id) {
    	// Any id other than 1–5 falls back to the initial dark blue. bgcolor is static, so every
    	// panel shares it.
    	switch (id) {
    	    case 1:  bgcolor = new Color(64,0,0);
    	    	break;
        	case 2:  bgcolor = new Color(160,160,128);
        		break;
       	    case 3:  bgcolor = new Color(64,96,32);
       	    	break;
        	case 4:  bgcolor = new Color(240,240,240);
        		break;
        	case 5:  bgcolor = new Color(0,0,0);
        		break;
        	default: bgcolor = new Color(0,0,64);
        		break;
        }
    }

    public void set_tileset(int id) {
    	String sid;
		// Clearing drops the diagrams already loaded before they are read in again.
		if(svgu != null) svgu.clear();
    	// For example, id 2 and i 7 load "/bilder/tileset2/tile2_7.svg".
    	sid = "/bilder/tileset"+id+"/tile"+id+"_";
	
        for(int i=0; i < numpics; i++) {
   			hole_bild(i,sid+i+".svg");
    	}
        set_size(panelx,panely);
    }

    /**
     * Each pixel's non-premultiplied ARGB value is ANDed with filter, so filter bits set to zero
     * are cleared in every pixel.
     */
    Image my_trans(Image in, int filter) {
        int w = in.getWidth(null);
        int h = in.getHeight(null);
        BufferedImage ein = new BufferedImage(w,h,BufferedImage.TYPE_4BYTE_ABGR);
        BufferedImage ret = new BufferedImage(w,h,BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D gt = ein.createGraphics();
        gt.drawImage(in,0,0,this);
        for(int j=0; j<h; j++)
            for(int i=0; i<w; i++)
                ret.setRGB(i,j,(ein.getRGB(i,j) & filter));
        gt.dispose();
        return ret;
    }
}
