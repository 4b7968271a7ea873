package quanero;

/**
 * 3D sprite with sort priority
 */
public class sprite {

    int maxx = 36, maxy = 24, maxz = 8; // max. einheiten
    int dx = 75, dy = 25, // einheiten
        dzx = 0,dzy = 20; // versatz x, y
    int sizex = 100, sizey = 70, sizeyp = 50;

    int id;
    int ix,iy,iz;

    int prio, // sort priority
        x,y, // screen coordinates
        typ,
        xoff, yoff;

    boolean     im_spiel;

    public sprite(int nr){
        id = nr;
        ix = 0;  iy = 0;
        typ = nr % game.fmax;
        im_spiel = false;
    }
    /**
     * put the stone in play
     */
    public void on(){
        this.im_spiel = true;
    }

    public void off(){
        this.im_spiel = false;
    }

    public boolean is_aktiv(){
        return this.im_spiel;
    }

    public void set_typ(int nr){
        this.typ = nr;
    }
    public void set_koo(int xx, int yy,int zz){
        this.ix = xx;
        this.iy = yy;
        this.iz = zz;
        calc_prio();
        calc_koo();
    }
    
    public void set_maxkoo(int xx, int yy,int zz){
        this.maxx = xx;
        this.maxy = yy;
        this.maxz = zz;
        // calc_koo uses maxz and calc_prio uses maxx and maxy, so both are recomputed.
        calc_koo();
        calc_prio();
    }
    public void set_sizes(int xx, int yy, int zx, int zy){
        this.dx = xx;
        this.dy = yy;
        this.dzx = zx;
        this.dzy = zy;
        calc_koo();
    }

    public int get_id(){
        return this.id;
    }
    public int get_typ(){
        return this.typ;
    }

    public int get_x(){
        return x;
    }
    public int get_y(){
        return y;
    }

    public int get_prio(){
        return this.prio;
    }

    public int get_iz(){
        return iz;
    }

    public int get_ix(){
        return ix;
    }

    public int get_iy(){
        return iy;
    }
    /**
     * coordinates hit poly?
     * @param xx mouse x
     * @param yy mouse y
     * @return true = clicked
     */
    public boolean geklickt(int xx, int yy){
        // A cheap bounding-box test of 4*dx by 2*dy runs before the polygon test.
        boolean getroffen = (xx > x) && (xx < x + 4*dx);
        if (getroffen){
            getroffen = (yy > y) && (yy < y + 2*dy);
        }
        if (getroffen){
            getroffen = in_poly(xx,yy);
        }
        return getroffen;
    }

    void calc_prio(){
        // Layer dominates row: with maxx 40 and maxy 28, iz 1, iy 3 gives 1123, above any stone on
        // layer 0. ix plays no part.
        this.prio = this.iy + this.iz * maxx * maxy;
    }

    void calc_koo(){
        // Each higher layer shifts by dzx, dzy toward the origin. The offset of maxz layers keeps
        // the top layer at non-negative positions. Example: dy 25, dzy 20, maxz 8, iy 2, iz 1
        // gives y = 160 + 50 - 20 = 190.
        this.xoff = maxz*dzx;
        this.yoff = maxz*dzy;
        this.x = xoff + this.ix * dx - this.iz * dzx;
        this.y = yoff + this.iy * dy - this.iz * dzy;
    }

    /**
     * polygon test: check if point (xx, yy) is within the hexagon of this sprite
     * @param xx mouse x
     * @param yy mouse y
     * @return clicked
     */
    boolean in_poly(int xx, int yy){
        int pmax = 6;
        int i, k;
        // poly's corners
        int polyx[] = {x, x + dx, x + 3*dx, x + 4*dx, x + 3*dx, x + dx}; // corners
        int polyy[] = {y + dy, y, y, y + dy, y +2*dy, y+2*dy}; // corners

        int polyx1[] = new int[pmax],polyy1[] = new int[pmax];
        double sum = 0.0;

        for (i = 0;i<pmax;i++){
            polyx1[i] = polyx[i]-xx;
            polyy1[i] = polyy[i]-yy;
        }
        // Sums the angles the corners subtend around the point: about 2π inside the hexagon and
        // about 0 outside.
        for (i = 0;i<pmax;i++){
            k = (i+1)%pmax; // next corner
            sum += Math.atan2(polyy1[k]*polyx1[i]-polyx1[k]*polyy1[i],polyx1[k]*polyx1[i]+polyy1[k]*polyy1[i]);
        }
        return (Math.abs(sum) > 0.000001);
    }
}
