package common;

/**
 * list of stone ids, grows when it is full
 */
public class liste {

    int[] el;
    int size = 0;

    public liste(int max){
        el = new int[max];
    }

    public void leeren(){
        size = 0;
    }

    public void add_liste(int nr){
        if (size == el.length){
            el = java.util.Arrays.copyOf(el, 2*el.length);
        }
        el[size] = nr;
        size++;
    }

    public int get_element(int i){
        return el[i];
    }

    public int get_size(){
        return size;
    }

    /**
     * keep the first n entries
     */
    public void shorten(int n){
        size = n;
    }

    /**
     * @return index of nr, or -1
     */
    public int in_liste(int nr){
        for (int i = 0; i < size; i++){
            if (el[i] == nr) return i;
        }
        return -1;
    }
}
