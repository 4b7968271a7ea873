package quanero;

import common.liste;

import java.util.Random;

public class game {

    static final int maxx = 40;
    static final int maxy = 32;
    static final int maxz = 8;

    static final int cmax = 144;
    static final int fmax = 36;

    static int xmax = maxx;
    static int ymax = maxy;
    static int zmax = maxz;

    sprite stein[] = new sprite[cmax];

    int rest = cmax;

    int zeit = 1000;

    String messi = "";

    /**
     * Stone id at each grid cell, or -1 when the cell is empty.
     */
    int f[][][] = new int[maxx][maxy][maxz]; // feld

    /**
     * sliste holds the player's removed pairs for undo, zliste the highlighted stones or move
     * pairs, and lliste the solution's removal order.
     */
    liste sliste = new liste(cmax);
    liste zliste = new liste(cmax*2);
    liste lliste = new liste(cmax);

    int tliste[] = new int[cmax]; // ... sorted by type ...
    int pliste[] = new int[cmax]; // ... sorted by priority ...
    
    int v[] = new int[cmax]; // temp. list for shuffle

    Thread thread0,thread1,thread2; 
    boolean gestoppt = false;

    Random r = new Random();

    public game(){
        for (int i=0;i<cmax;i++){
            stein[i] = new sprite(i);
        }
     }

    public int get_xmax(){
        return xmax;
    }

    public int get_ymax(){
        return ymax;
    }

    public int get_zmax(){
        return zmax;
    }

    /**
     * prepare next level:
     * read stone positions, calculate board size, ....
     * @param st
     */
    public void prepare_level(String[] st){
        int i,k;
        String s1[];

        k = 0;
        // st needs cmax entries of the form "x,y,z", each inside maxx, maxy and maxz, or writing
        // into f fails.
        for (i=0;i<cmax;i++){
            s1 = st[i].split(",");
            stein[i].set_koo(Integer.parseInt(s1[0]), Integer.parseInt(s1[1]), Integer.parseInt(s1[2]));
            stein[i].set_typ(k);
            // Every four consecutive stones share a type: stones 0-3 get type 0 and stones 140-143
            // get type 35, giving 36 types with four stones each.
            if (i%4 == 3) k++;
            f[stein[i].ix][stein[i].iy][stein[i].iz] = i;
            stein[i].on();
        }
        sync_feld(); // ... and set stein -> f[]
        xmax = 0;
        ymax = 0;
        zmax = 0;
        for (i=0;i<cmax;i++){
            if (xmax < stein[i].ix) xmax = stein[i].ix;
            if (ymax < stein[i].iy) ymax = stein[i].iy;
            if (zmax < stein[i].iz) zmax = stein[i].iz;
        }
        // A stone reaches 3 units right of ix and 2 rows below iy, so the board sizes get that
        // margin. zmax becomes the number of layers.
        xmax+=4;
        ymax+=4;
        zmax++;
        for (i=0;i<cmax;i++){
            stein[i].set_maxkoo(xmax, ymax, zmax);
        }
        // Priorities depend on the maximum sizes just set, so this must come after set_maxkoo.
        sort_prio();
        Main.resize();
    }
    /**
     * new game: all stones on, shuffle, restart
     */
    public void neu(){
        thread0 = null; // stop showing solution
        lliste.leeren();
        for (int i=0;i<cmax;i++){
            stein[i].on();
        }
        mischen();
        restart();
    }

    /**
     * Rotate the board by 180 degrees.
     */
    public void drehen(){
        for (int i=0;i<cmax;i++){
            // Mirrors x and y within the board, by the stone's right and bottom edge. The
            // priorities and f index by position, so both are rebuilt afterwards.
            stein[i].set_koo(xmax-stein[i].ix-4, ymax-stein[i].iy-3, stein[i].iz);
        }
        sort_prio();
        sync_feld();
    }

    /**
     * restart -> all dice ON, clear move lists
     */
    public void restart(){
        if (thread0 != null){
            thread0 = null;
        }
        gewaehlt = -1;
        rest = cmax;
        zliste.leeren();
        sliste.leeren();
        steinsort();
        for (int i=0;i<cmax;i++){
            stein[i].on();
        }
        Main.set_undobutt(false);
        messi = "";
        zeit = 0;
        gestoppt = false;
        if (thread2 == null){
            start_timer();
        }
    }
    /**
     * show solution step by step
     */
    public void zeige_lsg(){
        restart();
        thread0 = new Thread(){

            int i;
            int k1;
            int k2;
            int k = 0;
            @Override
            public void run(){
                zliste.leeren(); // stop blink
                // One pass per pair: 6 half-steps of 250 ms blink the pair three times, then it is
                // removed. Setting thread0 to null or to a new replay stops this one at the next
                // half-step.
                while ((this != null) && (k < cmax)){
                    k1 = lliste.get_element(k);
                    k2 = lliste.get_element(k+1);
                    i = 6; // blink
                    while (i > 0){
                        if ((i % 2) == 0){
                            blink_on(k1);
                            blink_on(k2);
                        } else {
                            zliste.leeren();
                        }
                        i--;
                        if (thread0 != this){
                            break;
                        }
                        try{sleep(250);}catch(InterruptedException e){break;}
                    } // while i
                    if (thread0 != this) {
                        break;
                    }
                    stein[k1].off();
                    stein[k2].off();
                    zliste.leeren();
                    k+=2;
                } // while k
                // A replay stopped by a new one leaves the board to it.
                if ((thread0 == this) || (thread0 == null)){
                    restart();
                }
            } // run
        };
        // Nothing to replay until a solution has been found.
        if (lliste.get_size() > 0){
            thread0.start();
        } else {
            thread0 = null;
        }
    }
    /**
     * highlight a stone of the solution
     * @param nr stein nr.
     */
    void blink_on(int nr){
        zliste.add_liste(nr);
    }
    /**
     * step through the solution
     * @param ein step
     * @return next step
     */
    int zeichmal(int ein){
        int k = ein;
        aufraeumen();
        zliste.add_liste(lliste.get_element(k));
        k++;
        zliste.add_liste(lliste.get_element(k));
        k++;
        return k;
    }
    /**
     * remove the highlighted pair from the board
     */
    void aufraeumen(){
        // Expects zliste to hold at least two stones whenever it is not empty.
        if (zliste.get_size() > 0){
            stein[zliste.get_element(0)].off();
            stein[zliste.get_element(1)].off();
            zliste.leeren();
        }
    }
    /**
     * make move
     * mouse action
     * @param nr stone id
     */
    int gewaehlt = -1; // keiner gewählt
    public void klick(int nr){

        if (thread0 != null){
            thread0 = null; // stop showing solution
        }
        if (thread1 != null){
            thread1 = null; // stop looking for solution
        }
        // The timer pauses while a click is processed. It resumes at the end only while stones
        // remain, so the final pair stops it.
        if (thread2 != null){
            gestoppt = true; // stop timer
        }
        if (nr >= 0){ // any stone clicked?
            if (ist_frei(nr)){ // can be moved?
                zliste.leeren();
                if (gewaehlt < 0){
                    gewaehlt = nr;
                    zliste.add_liste(nr);
                    Main.play(0);
                } else {
                    if (nr != gewaehlt){
                        if (stein[nr].get_typ() == stein[gewaehlt].get_typ()){


                            Main.play(1);
                            // Pairs go onto sliste two at a time; after the first pair its size is
                            // 2, which turns the undo button on.
                            sliste.add_liste(nr);
                            sliste.add_liste(gewaehlt);
                            stein[nr].off();
                            stein[gewaehlt].off();
                            gewaehlt = -1;
                            rest-=2;
                            if (sliste.get_size() < 3){
                                Main.set_undobutt(true);
                            }
                            if ((rest > 0) && (false == is_move())){
                                Main.popup(Main.langdef.get("OUTAMOVES"));
                            } else {
                                if (rest == 0){
                                    Main.play(3);
                                }
                            }
                                
                        } else {
                            gewaehlt = nr;
                            zliste.add_liste(nr);
                            Main.play(0);
                        }
                    } else {
                        gewaehlt = nr;
                        zliste.add_liste(nr);
                        Main.play(0);
                    }
                }
            }
        }
        if (rest > 0) {
            gestoppt = false; // start timer
        }
    }
    /**
     * undo
     */
    public void undo(){
        // Puts back the last removed pair; one or no entry on sliste does nothing.
        int n0 = sliste.get_size();
        if (n0 > 1){
            Main.play(2);
            int n1 = sliste.get_element(n0-1);
            int n2 = sliste.get_element(n0-2);
            stein[n1].on();
            stein[n2].on();
            rest += 2;
            sliste.shorten(n0-2);
        }
        if (sliste.get_size()<2){
            Main.set_undobutt(false);
        }
    }
    
    boolean show_zugliste = true;
    
    /**
     * set list of possible moves
     */
    public void mach_zugliste(){
        zliste.leeren();
        for (int i = 0; i<cmax-1; i++){
            if ((stein[i].is_aktiv()) && (ist_frei(i))){
                for (int j = i+1; j<cmax; j++){ // find partner with same type
                    if (stein[j].typ == stein[i].typ){
                        if (stein[j].is_aktiv()){
                            if (ist_frei(j)){
                                zliste.add_liste(i);
                                zliste.add_liste(j);
                            }
                        }
                    }
                }
            }
        }
    }
    void sync_feld(){
        for (int k = 0;k<maxz;k++){
            for (int j = 0;j<maxy;j++){
                for (int i = 0;i<maxx;i++){
                    f[i][j][k] = -1;
                }
            }
        }
        for (int i = 0;i<cmax;i++){
            f[stein[i].ix][stein[i].iy][stein[i].iz] = i;
        }
    }
    /**
     * are there any moves left on the board?
     * @return true, if possible
     */
    boolean is_move(){
        boolean ret;
        // mach_zugliste overwrites zliste, so any highlight is lost here.
        show_zugliste = false;
        mach_zugliste();
        ret = (zliste.get_size() > 0);
        zliste.leeren();
        show_zugliste = true;
        return ret;
    }
    /**
     * create list of element id's, sorted by priority
     */
    void sort_prio(){
        int wert[] = new int[cmax];
        for (int i = 0; i<cmax; i++){
            wert[i] = stein[i].get_prio();
        }
        pliste = shelsort(wert);
    }
    /**
     * create list of id's, sorted by type
     */
    void steinsort(){
        int wert[] = new int[cmax];
        for (int i = 0; i<cmax; i++){
            wert[i] = stein[i].get_typ();
        }
        tliste = shelsort(wert);
    }
    /**
     * shellsort algorithm
     * @param wert list of values to be sorted
     * @return sorted index list
     */
    int[] shelsort(int wert[]){
        int vec[] = new int[cmax];
        int i,k,delta,getauscht;

        for (i = 0; i < cmax; i++){vec[i] = i;}
        delta = cmax/2;
        while (delta > 0){
            getauscht = 0;
            for (i = 0; i < cmax-delta; i++){
                if (wert[vec[i]] > wert[vec[i+delta]]){
                    k = vec[i];
                    vec[i] = vec[i+delta];
                    vec[i+delta] = k;
                    getauscht = 1;
                }
            }
            if (0 == getauscht){
                delta = delta/2;
            }
        }
        return vec;
    }


    /**
     * mix pieces on the board. Test: is it possible to reach an end state?
     * @return true if possible
     */
    boolean mischen(){

        int ptr = 0; // pointer into v[]
        int fptr = 0; // free pointer
        zliste.leeren();

        for (int i = 0; i<cmax; i++){ // type
            if ((stein[i].is_aktiv())){
                v[ptr] = stein[i].get_typ();
                ptr++;
                if (ist_frei(i)){
                    fptr++;
                }
            }
        }

        if (fptr > 1){
            while (zliste.get_size() < 1){
                for (int i = 0; i < ptr; i++){
                    int k = (r.nextInt(ptr))%ptr;
                    int j = v[i];
                    v[i] = v[k];
                    v[k] = j;
                }
                ptr = 0;
                for (int i = 0;i<cmax;i++){
                    if ((stein[i].is_aktiv())){
                        stein[i].set_typ(v[ptr]);
                        ptr++;
                    }
                }
                mach_zugliste();
            }
        }

        steinsort();
        zliste.leeren();
        return (fptr > 1);
    }
    /**
     * is the stone with the given id free to move?
     * @param nr stone id
     * @return true, if free (no stone on left or right side, no stone above)
     */
    boolean ist_frei(int nr){
        boolean
                rechtso = true,
                rechtsu = true,
                linkso = true,
                linksu = true,
                oben = true,
                unten = true,
                frei = true;
        int ix,iy,iz;
        int i,j;

        ix = stein[nr].get_ix();
        iy = stein[nr].get_iy();
        iz = stein[nr].get_iz();

        // test position on level + 1 (up)
        if (iz < zmax - 1){
            j = iy;
            for (i = ix-3; i <= ix+3; i++){
                if ((i >= 0) && (i < xmax)){
                    if (f[i][j][iz + 1] >= 0){
                        if (stein[f[i][j][iz + 1]].is_aktiv() == true){
                            frei = false;
                        }
                    }
                }
            }
            j = iy-1;
            if (j >= 0){
                for (i = ix-2; i <= ix+2; i++){
                    if ((i >= 0) && (i < xmax)){
                        if (f[i][j][iz + 1] >= 0){
                            if (stein[f[i][j][iz + 1]].is_aktiv() == true){
                                frei = false;
                            }
                        }
                    }
                }
            }
            j = iy+1;
            if (j < ymax){
                for (i = ix-2; i <= ix+2; i++){
                    if ((i >= 0) && (i < xmax)){
                        if (f[i][j][iz + 1] >= 0){
                            if (stein[f[i][j][iz + 1]].is_aktiv() == true){
                                frei = false;
                            }
                        }
                    }
                }
            }
        }
        if (frei){
            // test above and below
            i = iy-2;
            if (i >= 0){
                if (f[ix][i][iz] >= 0){
                    if (stein[f[ix][i][iz]].is_aktiv() == true){
                        oben = false;
                    }
                }
            }
            i = iy + 2;
            if ( i < ymax){
                if (f[ix][i][iz] >= 0){
                    if (stein[f[ix][i][iz]].is_aktiv() == true){
                        unten = false;
                    }
                }
            }
            // test right
            i = ix+3;
            if (i < xmax){
                j = iy-1;
                if (j >= 0){
                    if (f[i][j][iz] >= 0){
                        if (stein[f[i][j][iz]].is_aktiv() == true){
                            rechtso = false;
                        }
                    }
                }
                j = iy+1;
                if (j < ymax){
                    if (f[i][j][iz] >= 0){
                        if (stein[f[i][j][iz]].is_aktiv() == true){
                            rechtsu = false;
                        }
                    }
                }
            }
            // test left
            i = ix-3;
            if (i >= 0){
                j = iy-1;
                if (j >= 0){
                    if (f[i][j][iz] >= 0){
                        if (stein[f[i][j][iz]].is_aktiv() == true){
                            linkso = false;
                        }
                    }
                }
                j = iy+1;
                if (j < ymax){
                    if (f[i][j][iz] >= 0){
                        if (stein[f[i][j][iz]].is_aktiv() == true){
                            linksu = false;
                        }
                    }
                }
            }
        }
        if (frei){
            // A stone is free when two adjacent sides of its hexagon are open: both right sides,
            // both left sides, or the top or bottom side together with the diagonal next to it.
            frei = (rechtso && rechtsu) || (linkso && linksu)
                    || (oben && rechtso) || (oben && linkso)
                    || (unten && rechtsu) || (unten && linksu);
        }
        return frei;
    }
    /**
     * find solution.
     * Thread based algorithm.
     */
    public void mach_loesbar(){
        // Searches for a solvable layout: state 0 deals a fresh shuffle, state 1 removes random
        // free pairs and reshuffles only the stones still in play. Removed stones keep their
        // types, so lliste stays a valid removal order for the final layout. The search gives up
        // after 100 fresh deals, and ends when thread1 is set to null or to a new search.
        thread1 = new Thread(){
    	int k = 0;
            int cnt = 0;
            int weitermit = 0;
            @Override
            public void run() {
                while ((thread1 == this) && ((weitermit >= 0))){
                    switch (weitermit){
                        case (0): // neu
                            cnt++;
                            neu();
                            lliste.leeren();
                            if (cnt < 100){
                                weitermit = 1;
                            } else {
                                weitermit = -99;
                            }
                            break;
                        case (1): // versuch
                            k = versuch();
                            // Zero free stones left ends the search and restart() shows the found
                            // layout; mischen() returning false (fewer than two free stones)
                            // forces a new deal.
                            if (k < 1){
                                weitermit = -1; // no free stones left -> exit loop
                            } else {
                                if (mischen()){
                                    weitermit = 1;
                                } else {
                                    weitermit = 0;
                                }
                            }
                            break;
                        default:
                    }
                    yield();
                } // while
                if (weitermit == -99){
                    Main.popup("Warning! Pattern too complicated!");
                } else {
                    // A search stopped by a new one leaves the board to it.
                    if ((thread1 == this) || (thread1 == null)){
                        restart();
                    }
                }
            }
    };
    thread1.start();
    }
    /**
     * attempt to find solution
     * @return number of free stones left (should be 0 at the end)
     */
    int versuch(){
        int n1,n2,i;
        int cnt;

        mach_zugliste();
        int k = zliste.get_size();
        while (k > 1){
            k /=2;
            // k is the number of pairs, half the number of entries in zliste.
            i = ((r.nextInt(k))% k);
            n1 = zliste.get_element(2*i);
            n2 = zliste.get_element(2*i+1);
            stein[n1].off();
            stein[n2].off();
            rest -= 2;
            lliste.add_liste(n1);
            lliste.add_liste(n2);
            mach_zugliste();
            k = zliste.get_size();
        }
        cnt = 0;
        for (i = 0; i < cmax; i++){
            if ((stein[i].is_aktiv())){
                if (ist_frei(i)){
                    cnt++;
                }
            }
        }
        return cnt;
    }
    void start_timer(){
        thread2 = new Thread(){

            @Override
            public void run(){
                while(thread2 != null){
                    // Counts seconds while not paused, capped at 999999.
                    if ((zeit < 999999) && (gestoppt == false)){
                        zeit++;
                    }
                    try{sleep(1000);}catch(InterruptedException ex){}
                }
            }
        };
        thread2.start();
    }

    /**
     * Line 0 is "zeit,n,s1,...,sn" with the n removed ids from sliste. Line i+1 is
     * "ix,iy,iz,typ,active" for stone i, with active 1 or 0.
     */
    public String[] backup_status(){
        String[] gstat = new String[cmax + 1];
        int k;
        int i;
        k = sliste.get_size();
        gstat[0] = ""+zeit+","+k;
        for (i = 0; i < k; i++){
            gstat[0] = gstat[0] + "," + sliste.get_element(i);
        }
        for (i = 0;i<stein.length;i++){
            if (stein[i].is_aktiv()){
                k = 1;
            } else {
                k = 0;
            }
            gstat[i+1] = ""+stein[i].get_ix()+","+stein[i].get_iy()+","+stein[i].get_iz()+","
                    +stein[i].get_typ()+","+k;
        }
        return gstat;
    }

    public void restore_status(String[] gstat){
        int i;
        int k;
        String[] temp;
        temp = gstat[0].split(",");
        zeit = Integer.parseInt(temp[0]);
        k = Integer.parseInt(temp[1]);
        // Assumes every entry on sliste is a removed stone.
        rest = stein.length - k;
        sliste.leeren();
        for (i = 0; i < k; i++){
            sliste.add_liste(Integer.parseInt(temp[i+2]));
        }
        for (i = 0;i<stein.length;i++){
            temp = gstat[i+1].split(",");
            stein[i].set_koo(Integer.parseInt(temp[0]),
                    Integer.parseInt(temp[1]),
                    Integer.parseInt(temp[2]));
            stein[i].set_typ(Integer.parseInt(temp[3]));
            if (Integer.parseInt(temp[4]) == 0){
                stein[i].off();
            } else {
                stein[i].on();
            }
        }
        sync_feld();
        sort_prio();
        steinsort();

    }

}
